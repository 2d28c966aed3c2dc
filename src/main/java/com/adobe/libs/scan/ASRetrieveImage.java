/*
 * Base class for background tasks that load one picked or captured image into a bitmap. Subclasses
 * fill the protected fields and call getSingleImageFromGallery with a caller tag in
 * doInBackground. They treat a null result as success; a non-null result is an error message,
 * which onPostExecute shows in a dialog unless mSuccess is already set. Loading rejects GIFs,
 * decodes the stream, and then rotates by EXIF orientation or, failing that, by the orientation
 * the content provider reports. The error dialogs and the limit dialog hand control back to the
 * shared static activity.
 */
package com.adobe.libs.scan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.adobe.analytics.Analytics.AnalyticsWrapper;
import com.adobe.libs.buildingblocks.utils.BBAsyncTask;
import com.adobe.libs.buildingblocks.utils.BBFileUtils;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.scan.utils.ASCamToPDFUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ASRetrieveImage extends BBAsyncTask<String, Void, String> {

    /**
     * Static, so every task shares one activity reference; each subclass constructor overwrites
     * it, and dialogs shown later use whichever activity was set last.
     */
    protected static ASMultipleImagePreviewActivity mActivity = null; 
    protected Context mContext = null;
    protected String mCaller = null;
    protected Intent mIntent = null;
    /**
     * Set only by startImageViewActivity; while it is false, onPostExecute treats a non-null
     * result as an error to show.
     */
    protected boolean mSuccess = false;
    protected String mFileType = null;
    protected String mFileName = null;
    protected Bitmap mImageBitmap = null;
    protected Uri mUri = null;
    protected int mImageListPosition = 0;
    protected ASImageAddedInterface mImageAddedInterface = null;
    /**
     * Rotates about the origin and lets createBitmap move the result back into view, so 90 and 270
     * swap the dimensions, e.g. 3000x4000 becomes 4000x3000.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Cancelling and confirming both reopen the gallery picker through the static mActivity, so
     * that field must be set before this runs.
     */
    public static void showError(Context context, String msg){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, 5);
        alertDialogBuilder.setTitle(context.getString(R.string.IDS_ERROR_TITLE_STR));

        // set dialog message
        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mActivity.startGalleryActivityForResult();
                    }
                });

        alertDialogBuilder.setPositiveButton(context.getString(R.string.IDS_OK_STR),  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mActivity.startGalleryActivityForResult();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        // show dialog
        alertDialog.show();
    }

    public ASRetrieveImage(EXECUTOR_TYPE executorType,  final int imageListPosition){
        // The executorType argument is not read; every task runs on the parallel executor.
        super(EXECUTOR_TYPE.PARALLEL);
        mImageListPosition = imageListPosition;
    }

    @Override
    protected String doInBackground(String... params) {
        // The base task loads nothing; subclasses override this to call getSingleImageFromGallery.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A null result means success; error text is shown only while no image has been handed to
        // the activity.
        if (mSuccess == false && result != null) {
            showError(mActivity, result);
        }
    }

    /**
     * Returns null on success, with the bitmap left in mImageBitmap, or a localized error string.
     * The caller tag selects how checkImageRotation finds the file to read EXIF from; param is not
     * read here.
     */
    protected String getSingleImageFromGallery(String caller, String... param) {

        Uri uri = mUri;
        String type = mFileType;
        String fileName = mFileName;

        // A GIF is refused by either its MIME type or its file extension, before any stream is
        // opened.
        if ((type != null && type.equalsIgnoreCase("image/gif")
                || (fileName != null && BBFileUtils.getFileExtensionForFileName(fileName).equalsIgnoreCase("gif")))) {
            String error = mContext.getResources().getString(R.string.IDS_INVALID_IMAGE_ERROR_MESSAGE_STR);
            return error;
        }
        InputStream inputStream = null;
        try {
            inputStream = mContext.getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Forces 32-bit ARGB decoding.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap decodedBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            // EXIF rotation is applied first; the orientation the content provider reports is
            // applied only when EXIF turned nothing, so a photo both report is not turned twice.
            // A null decode result passes through unchanged and is caught by the check below.
            mImageBitmap = checkImageRotation(decodedBitmap, caller);
            if (mImageBitmap != null) {
                // Apply the orientation reported by the content provider
                int rotation = ASCamToPDFUtils.getOrientation(mContext, uri);
                if (rotation != 0 && mImageBitmap == decodedBitmap) {
                    mImageBitmap = ASCamToPDFUtils.rotateImage(mImageBitmap, rotation);
                }
            } else {

                String error = mContext.getResources().getString(R.string.IDS_INVALID_IMAGE_ERROR_MESSAGE_STR);
                return error;
            }
        } catch (FileNotFoundException e) {
            BBLogUtils.logException("File not found", e);
            String error =  mContext.getResources().getString(R.string.IDS_INVALID_IMAGE_ERROR_MESSAGE_STR);
            return error;
        } finally {
            // Runs on every exit, including the early returns inside try; a close failure is only
            // logged and does not change the result.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                BBLogUtils.logException("Failed to close input stream for image", e);
            }
        }

        return null;
    }

    /**
     * Maps a document-style URI to a file path. It reads the first column of the URI's row and
     * keeps the text after the last colon as a media ID (e.g. "image:42" gives "42"), then looks
     * that ID up in the external images table and reads its DATA column. Any exception, including
     * one caused by a null first cursor, is swallowed, and both that case and a missing match
     * return "".
     */
    public String getImagePath(Uri uri) {
        String imagePath = "";
        try {

            Cursor cursor = mActivity.getContentResolver().query(uri, null, null, null, null);

            cursor.moveToFirst();
            String document_id = cursor.getString(0);
            document_id = document_id.substring(document_id.lastIndexOf(":")+1);
            cursor.close();

            cursor = mActivity.getContentResolver().query(
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                    MediaStore.Images.Media._ID + " = ? ", new String[] { document_id }, null);

            if (cursor != null && cursor.moveToFirst()) {
                cursor.moveToFirst();
                // Link to the image
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                imagePath = cursor.getString(columnIndex);
                cursor.close();
            }
            cursor.close();

        } catch (Exception e) {
            
        }
        return imagePath;
    }

    /**
     * The tag chooses the EXIF source: "Camera" uses mUri's path directly as a file path,
     * "SingleImage" resolves mUri with getImagePath, and any other tag resolves params[0]. Only
     * the 90, 180 and 270 orientations rotate. Normal, mirrored or missing tags, and any exception
     * while reading, return the very same bitmap object, which is what the caller's identity check
     * relies on.
     */
    protected Bitmap  checkImageRotation(Bitmap bitmap, String caller, Uri... params )
    {
        try {
            ExifInterface exif = null;
            if(caller.equals("Camera"))
                exif = new ExifInterface(mUri.getPath());
            else if (caller.equals("SingleImage")) {
                exif = new ExifInterface(getImagePath(mUri));
            } else {
                exif = new ExifInterface(getImagePath(params[0]));
            }
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return RotateBitmap(bitmap, 180);
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return RotateBitmap(bitmap, 90);
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return RotateBitmap(bitmap, 270);
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Logs an analytics event and shows an error dialog; dismissing or confirming it both pass
     * numberOfImagesAdded to the activity through startImageViewActivity.
     */
    public void createMaxFileErrorDialog(Activity activity, final int numberOfImagesAdded) {
        AnalyticsWrapper.logEvent("FromCamRoll:Error", "FromCamRoll:Error:MoreThan15", "FromCamRoll:Error:MoreThan15", null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, 5);
        alertDialogBuilder.setTitle(R.string.IDS_ERROR_TITLE_STR);
        // set dialog message
        alertDialogBuilder
                .setMessage(R.string.MAX_FIFTEEN_IMAGES_ALLOWED)
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        startImageViewActivity(numberOfImagesAdded);
                    }
                });

        // set  buttons
        alertDialogBuilder.setPositiveButton(activity.getApplicationContext().getString(R.string.IDS_OK_STR),  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startImageViewActivity(numberOfImagesAdded);
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        // show dialog
        alertDialog.show();
    }

    /**
     * Sets mSuccess before passing the count on, so a later onPostExecute on this task shows no
     * error.
     */
    protected void startImageViewActivity(int imagesCount) {
        mSuccess = true;
        mActivity.addImageToQueue(imagesCount);
    }

}
