/*
 * Writes one bitmap as a JPEG into the images folder for a given list position on a background
 * thread, then reports completion through the supplied callback.
 */
package com.adobe.libs.scan;

import android.graphics.Bitmap;

import com.adobe.libs.buildingblocks.utils.BBAsyncTask;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ASSaveImageInCacheAsyncTask extends BBAsyncTask<Void, Void, Void> {

    /**
     * JPEG quality passed to Bitmap.compress, on its 0 to 100 scale.
     */
    private static final int IMAGE_QUALITY = 80;

    private Bitmap mImageBitmap;
    private String mFileName;
    public File mImagesFolder;
    private int mPosition;
    private ASImageAddedInterface mImageAddedInterface;

    public ASSaveImageInCacheAsyncTask(Bitmap bitmap, String fileName, ASImageAddedInterface cacheInterface, final int position) {
        super(EXECUTOR_TYPE.PARALLEL);
        mFileName = fileName;
        mImageBitmap = bitmap;
        mImageAddedInterface = cacheInterface;
        mPosition = position;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The target folder comes from ASMultipleImagePreviewActivity for mPosition;
        // FileOutputStream overwrites any existing file of the same name.
        File imageFile = new File(ASMultipleImagePreviewActivity.getImagesFolder(mPosition), mFileName);

        try {
            OutputStream fOut = new FileOutputStream(imageFile);
            mImageBitmap.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            BBLogUtils.logError("Could not dump image on disk at path: " + imageFile.getAbsolutePath());
        }
        return null;
       
    }

    @Override
    protected void onPostExecute(final Void result) {
        // Runs whether or not the write succeeded; a null callback is skipped.
        if(mImageAddedInterface != null)
        {
            mImageAddedInterface.imageAdded();
        }
        super.onPostExecute(result);
    }
}
