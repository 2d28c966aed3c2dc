/*
 * Static helpers for a camera-to-PDF scan flow: creating directories, naming images by timestamp,
 * decoding, reading orientation of and rotating bitmaps, storing a camera-grid flag, showing error
 * dialogs and asking the media scanner to index saved files. The grid preference helpers reach
 * their Context through ASContext, so ASContext.register must have run before they are called.
 * SingleMediaScanner connects when constructed, scans once connected, and disconnects after the
 * scan completes.
 */
package com.adobe.libs.scan.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.adobe.libs.buildingblocks.utils.BBCameraUtils;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.scan.R;
import com.adobe.libs.scan.context.ASContext;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ASCamToPDFUtils
{
    private static final String ADOBE_SCAN_PREFERENCES = "Adobe Scan Preferences";
    private static final String CAMERA_GRID_STATE = "Camera Grid State";

    private ASCamToPDFUtils()
    {
    }

    public static boolean createDirectory(String dirPath)
    {
        // Returns true only when the directory did not exist and exists after mkdirs; a null or
        // blank path, an existing directory, or a failed mkdirs all give false.
        boolean isNewDirCreationSuccessful = false;

        if( dirPath != null )
        {
            String trimmedDirPath = dirPath.trim();
            if( trimmedDirPath.length() > 0 )
            {
                File dir = new File(trimmedDirPath);
                if( !dir.exists() )
                {
                    dir.mkdirs();
                    isNewDirCreationSuccessful = dir.exists();
                }
            }
        }

        return isNewDirCreationSuccessful;
    }

    public static String generateUniqueSuffixForImage()
    {
        // Milliseconds in the pattern keep images taken within the same second distinct, but two
        // calls in the same millisecond produce the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HH-mm-ss-SSS").format( new Date() );
        return timeStamp + ".jpg";
    }

    public static boolean getCameraGridPreference()
    {
        final String PREFS_NAME = ADOBE_SCAN_PREFERENCES;
        final String PREF_KEY = CAMERA_GRID_STATE;

        SharedPreferences settings = ASContext.getInstance().getAppContext().getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
        // Gives false until setCameraGridPreference has stored a value.
        return settings.getBoolean( PREF_KEY, false );
    }

    public static Bitmap getImageBitmapFromPath(final String path, final int sampleSize)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 decodes a 4000x3000 file as about 1000x750, cutting memory
        // sixteenfold; decodeFile returns null when the file cannot be decoded.
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        return BitmapFactory.decodeFile(path, options);
    }

    public static int getOrientation(Context context, Uri mImagePath)
    {
        int rotatedCameraImageOrientation = 0;
        Cursor cursor = null;
        try
        {
            String[] projection = new String[] { MediaStore.Images.ImageColumns.ORIENTATION };
            cursor = context.getContentResolver().query( mImagePath, projection, null, null, null );
            // The ORIENTATION column holds a rotation in degrees; a null cursor, no rows or any
            // exception leaves the result at 0.
            if( (cursor != null) && cursor.moveToFirst() )
            {
                    rotatedCameraImageOrientation = cursor.getInt( 0 );
            }
        }
        catch( Exception e )
        {
            BBLogUtils.logFlow( "Orientation metadata not available" );
        }
        finally
        {
            if( cursor != null )
            {
                // Closing in finally releases the cursor even when the query or getInt throws.
                cursor.close();
            }
        }

        return rotatedCameraImageOrientation;
    }

    /**
     * Register the image with media store.
     */
    public static void indexFileInGallery(Context context, File file)
    {
        // The scanner instance is not kept; it runs itself through its connection callbacks.
        new SingleMediaScanner(context, file);
    }

    public static Bitmap rotateImage(Bitmap bitmap, int orientation)
    {
        Matrix matrix = new Matrix();
        // An orientation of 90 turns a 4000x3000 bitmap into 3000x4000; the final true argument
        // asks createBitmap to filter while transforming.
        matrix.postRotate(orientation);

        return Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static void setCameraGridPreference(Boolean b)
    {
        final String PREFS_NAME = ADOBE_SCAN_PREFERENCES;
        final String PREF_KEY = CAMERA_GRID_STATE;

        SharedPreferences settings = ASContext.getInstance().getAppContext().getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean( PREF_KEY, b );
        editor.apply();
    }

    public static boolean showCamToPDF()
    {
        return BBCameraUtils.backFacingCameraAvailable();
    }

     public static void showError(Context context, String errorMsg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle( context.getString( R.string.IDS_ERROR_TITLE_STR ) );
        builder.setMessage( errorMsg );
        // With a null listener the button only dismisses the dialog.
        builder.setPositiveButton( context.getString( R.string.IDS_OK_STR ), null );
        builder.show();
    }

     /**
       * Registers a file with the media scanner and disconnects once the scan completes.
       */
    public static class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient
    {
        private MediaScannerConnection mMs;
        private File mFile;

        public SingleMediaScanner(Context context, File f)
        {
            mFile = f;
            mMs = new MediaScannerConnection(context, this);
            // connect is asynchronous, so the scan cannot start here; it starts in
            // onMediaScannerConnected once the service is bound.
            mMs.connect();
        }

        @Override
        public void onMediaScannerConnected()
        {
            // A null MIME type lets the scanner infer the type from the file extension.
            mMs.scanFile(mFile.getAbsolutePath(), null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri)
        {
            // Disconnecting only after the scan completes keeps the connection open long enough
            // for the file to be indexed.
            mMs.disconnect();
        }
    }
}
