/*
 * Classifies one stored page image off the UI thread and hands the result to the callback given to
 * the constructor.
 */
package com.adobe.dcmscan.util;

import android.graphics.Bitmap;

import com.adobe.dcmscan.document.ImageRendition;
import com.adobe.magic_clean.DocClassificationUtils;

public class DocClassificationAsyncTask extends AsyncTaskEx<Void, Void, DocClassificationUtils.DocClassificationOutput> {
    private ImageRendition mImageRendition;

    public DocClassificationAsyncTask(ImageRendition imageRendition, AsyncTaskEx.ITaskCompleted callback) {
        mImageRendition = imageRendition;
        setCallback(callback);
    }

    @Override
    public DocClassificationUtils.DocClassificationOutput doInBackground(Void... params) {
        // Called on background thread

        // bailout if already canceled
        if (isCancelled()) {
            // A task cancelled before it starts returns null without decoding.
            return null;
        }

        DocClassificationUtils.DocClassificationOutput output = null;

        Bitmap bitmap = ImageFileHelper.decodeFile(mImageRendition.getFile(), Bitmap.Config.ARGB_8888, 1);
        if (bitmap != null) {
            output = DocumentClassification.getDocClassificationOutputFromBitmap(bitmap);
            // Recycled as soon as classification returns, releasing the decoded pixels before the
            // task ends.
            bitmap.recycle();
        }

        // Null when cancelled early, when decoding fails, or when classification fails and logs.
        return output;
    }

    /**
     * Passing through to super is what delivers the result to the callback.
     */
    @Override
    public void onPostExecute(DocClassificationUtils.DocClassificationOutput docClassificationOutput) {
        // This runs on the UI thread
        super.onPostExecute(docClassificationOutput);
    }

    @Override
    public void onCancelled() {
        // This runs on the UI thread
        super.onCancelled();
    }
}
