package com.adobe.libs.scan;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.adobe.libs.buildingblocks.utils.BBLogUtils;

/**
 * Handles a pick result that carries either a single data URI or ClipData. At most
 * remainingImagesToProcess ClipData items are loaded.
 */
public class ASRetrieveMultipleImagesAsyncTask extends ASRetrieveImage {

    private int mNumImagesAdded;
    private int mMaxImagesAdded;
    private int mMaxImagesToBeProcessed = 15;


    public ASRetrieveMultipleImagesAsyncTask(Intent intent, Context activityContext,
                                              ASMultipleImagePreviewActivity activity,
                                              final int imageListPosition, ASImageAddedInterface imageAddedInterface,
                                              final int remainingImagesToProcess) {
        super(EXECUTOR_TYPE.PARALLEL, imageListPosition);
        mIntent = intent;
        mContext = activityContext;
        mActivity = activity;
        mImageAddedInterface = imageAddedInterface;
        mMaxImagesToBeProcessed = remainingImagesToProcess;
    }


    /**
     * For file URIs, returns the last path segment. For content URIs, returns the MediaStore DATA
     * column, or null when the row or column is missing. Other schemes give null.
     */
    private String getFileName(Intent data) {
        String fileName = null;
        Uri uri = data.getData();
        String scheme = uri.getScheme();

        if (scheme.equals("file")) {
            fileName = uri.getLastPathSegment();
        } else if (scheme.equals("content")) {
            Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    int fileNameColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (fileNameColumnIndex != -1) {
                        fileName = cursor.getString(fileNameColumnIndex);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return fileName;
    }

    private String getFileType(Intent data) {
        String fileType = null;
        Uri uri = data.getData();
        String scheme = uri.getScheme();

        if (scheme.equals("file")) {
            fileType = data.getType();
        } else if (scheme.equals("content")) {
            fileType = mContext.getContentResolver().getType(uri);
        }

        return fileType;
    }

    @Override
    protected String doInBackground(String...params)
    {
        ClipData clip = mIntent.getClipData();
        String error = null;
        if (clip == null) {
            mUri = mIntent.getData();
            mFileType = getFileType(mIntent);
            mFileName = getFileName(mIntent);
            error = getSingleImageFromGallery("SingleImage", params);
            if (error == null) {
                ASImageAddedInterface imageAddedinterface = new ASImageAddedInterface()
                {
                    @Override
                    public void imageAdded() {
                        startImageViewActivity(1);
                    }
                };

                ASImageHandler imageHandler = ASMultipleImagePreviewActivity.getImageHandler(mImageListPosition);
                imageHandler
                        .addImage(mImageBitmap, ASImage.IMAGE_SOURCE.GALLERY, imageAddedinterface);
            }
        } else {
            // Example: 20 picked with 15 remaining loads the first 15, and 3 picked loads all 3.
            final int maxImagesToBeProcessed = Math.min(mMaxImagesToBeProcessed,  clip.getItemCount());
            mMaxImagesAdded = maxImagesToBeProcessed;
            for(int i = 0; i < maxImagesToBeProcessed; i++)
            {
                // Set before loading, so after the loop it holds the last index tried, even if
                // that item failed.
                mNumImagesAdded = i;
                try {
                    Uri uri = clip.getItemAt(i).getUri();
                    String type = mContext.getContentResolver().getType(uri);
                    // A GIF is sent to the catch below, which records the error and moves on to
                    // the next item. A null type ends up there too.
                    if(type.equals("image/gif")){
                        throw new Exception();
                    }
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
                    // Captured per iteration so each callback knows its own index.
                    final int numImagesAdded = i;
                    bitmap = checkImageRotation( bitmap, "MultipleImages", uri);
                    ASImageAddedInterface imageAddedinterface = new ASImageAddedInterface()
                    {
                        @Override
                        public void imageAdded() {
                            // Only the last item's callback acts. It hands over all items when
                            // none were cut off, and shows the limit dialog otherwise.
                            if(numImagesAdded == maxImagesToBeProcessed - 1){
                                if(clip.getItemCount() <= mMaxImagesToBeProcessed){
                                    startImageViewActivity(numImagesAdded + 1);
                                }
                                else{
                                    createMaxFileErrorDialog(mActivity, mMaxImagesToBeProcessed);
                                }
                            }
                        }
                    };

                    ASImageHandler imageHandler = ASMultipleImagePreviewActivity.getImageHandler(mImageListPosition);
                    imageHandler
                            .addImage(bitmap, ASImage.IMAGE_SOURCE.GALLERY, imageAddedinterface);
                }
                catch (Exception e)
                {
                    BBLogUtils.logException("Fetching the file failed", e);
                    // Only the last failure's message is kept, and later items still load.
                    error = mContext.getResources().getString(R.string.IDS_INVALID_IMAGE_ERROR_MESSAGE_STR);
                }
            }
        }
        return error;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // After an error, still hands over the images once the loop reached its last index. In the
        // single-URI path both counters stay 0, so this never fires.
        if(result != null  && mNumImagesAdded == mMaxImagesAdded - 1)
        {
            startImageViewActivity(mNumImagesAdded + 1);
        }
    }
}
