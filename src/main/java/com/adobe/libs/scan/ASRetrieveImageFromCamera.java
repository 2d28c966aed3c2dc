/*
 * Loads a camera capture from its URI in the background and, on success, appends the bitmap to the
 * image handler at this task's list position.
 */
package com.adobe.libs.scan;

import android.content.Context;
import android.net.Uri;

public class ASRetrieveImageFromCamera extends ASRetrieveImage {

    public ASRetrieveImageFromCamera(Uri uri, String fileType, String fileName,
                                     Context activityContext, ASMultipleImagePreviewActivity activity,
                                     final int imageListPosition, ASImageAddedInterface imageAddedInterface) {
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
        // The "Camera" tag makes the EXIF rotation check read mUri's path directly as a file.
        return getSingleImageFromGallery("Camera", params);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result == null) {
            ASImageAddedInterface imageAddedinterface = new ASImageAddedInterface()
            {
                @Override
                public void imageAdded() {
                    startImageViewActivity(1);
                }
            };
            // The image is tagged GALLERY, and its callback reports one added image to the
            // activity through startImageViewActivity rather than through the mImageAddedInterface
            // passed to the constructor.
            ASImageHandler imageHandler = ASMultipleImagePreviewActivity.getImageHandler(mImageListPosition);
            imageHandler
                    .addImage(mImageBitmap, ASImage.IMAGE_SOURCE.GALLERY, imageAddedinterface);
        }
    }
}
