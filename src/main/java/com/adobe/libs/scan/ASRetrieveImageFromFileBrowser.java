/*
 * Loads one image chosen in a file browser in the background and, when loading succeeds, adds it
 * to the image handler for this task's list position.
 */
package com.adobe.libs.scan;

import android.content.Context;
import android.net.Uri;

public class ASRetrieveImageFromFileBrowser extends ASRetrieveImage {
    public ASRetrieveImageFromFileBrowser(Uri uri, String fileType, String fileName,
                                          Context activityContext, ASMultipleImagePreviewActivity activity,
                                          final int imageListPosition,
                                          ASImageAddedInterface imageAddedInterface) {
        super(EXECUTOR_TYPE.PARALLEL, imageListPosition);
        mUri = uri;
        mFileType = fileType;
        mFileName = fileName;
        mContext = activityContext;
        mActivity = activity;
        mImageAddedInterface = imageAddedInterface;
    }

    protected String doInBackground(String...params)
    {
        // The "SingleImage" tag makes the EXIF rotation check resolve mUri to a file path through
        // getImagePath.
        return getSingleImageFromGallery("SingleImage", params);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Only a null result means a bitmap is ready, since the base class has already shown any
        // error. Once the handler reports the image added, a count of one is passed to the
        // activity.
        if (result == null) {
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
    }


}
