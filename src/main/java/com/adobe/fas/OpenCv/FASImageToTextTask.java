package com.adobe.fas.OpenCv;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * This is a AsyncTask for an OCR task. Callers implement
 * its call back method which will be invoked when the AsyncTask has
 * completed.
 */
public class FASImageToTextTask extends AsyncTask<Void, Void, String> {
    private final String mLang = "eng";
    private FASIOcrOnTaskCompleted mListener;
    private Bitmap mCropImage = null;
    private Context mContext = null;
    private int mLeft = 0;
    private int mTop = 0;
    private int mRight = 0;
    private int mBottom = 0;
    /**
     * To construct this asyncronous task.
     *
     * @param cv is a instance of FASIOcrOnTaskCompleted -an interface.
     *           Only way to get back the result is to implement the cv#onOcrTaskCompleted(<parameters>)
     */
    FASImageToTextTask(FASIOcrOnTaskCompleted cv) {
        // The listener is called in onPostExecute without a null check, so it must be non-null.
        this.mListener = cv;
        mContext = null;
        mCropImage = null;
        mListener = cv;
    }

    /**
     * Supplies the cropped image, a context and the bounds the crop was cut from.
     */
    public void setImageParameters(Bitmap cropimage, Context context,int left, int top, int right, int bottom)
    {
        mCropImage = cropimage;
        mContext = context;
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    /**
     * To get the result of the above method which is running in background.
     */
    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread after doInBackground, so the listener may update views directly.
        mListener.onOcrTaskCompleted(result);
    }
    @Override
    protected String doInBackground(Void... arg0) {
        // No text recognition is performed; an empty result is returned
        String text = "";
        return text;
    }
}
