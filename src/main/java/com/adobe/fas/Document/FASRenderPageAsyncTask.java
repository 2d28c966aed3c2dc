/*
 * Computes a bitmap size in the background from the page's aspect ratio and the view size. It
 * renders the page onto a white ARGB bitmap and hands the bitmap, or null, to the listener on the
 * UI thread. The listener reads the page, scale and bitmap size back from the task; the size is
 * set only after a successful render.
 */
package com.adobe.fas.Document;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.SizeF;

import com.adobe.fas.DataStorage.FASPage;

/**
 * Renders one page into a bitmap that fits the given view size, times the zoom scale, keeping the
 * page's aspect ratio.
 */
public class FASRenderPageAsyncTask extends AsyncTask<Void, Void, Bitmap> {
    private final Context mContext;
    private final FASPage mPage;
    private final SizeF mViewSize;
    private final float mScale;
    private final boolean mShowFields;
    private final boolean mHighRes;
    private final OnPostExecuteListener mListener;
    private SizeF mBitmapSize = null;

    public FASRenderPageAsyncTask(Context context, FASPage page, SizeF viewSize, float scale, boolean showFields, boolean highRes, OnPostExecuteListener listener) {
        mContext = context;
        mPage = page;
        mViewSize = viewSize;
        mScale = scale;
        mShowFields = showFields;
        mHighRes = highRes;
        mListener = listener;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        SizeF pageSize = mPage.getPageSize();
        // Example at scale 2 with a 600x800 page (ratio 0.75): in a 1080x1920 view the height is
        // 1440, which fits, so the bitmap is 2160x2880. In a 1080x1200 view the height is capped
        // at 1200 and the width becomes 900. A view height of 0 or less sets no height limit.
        float pageRatio = pageSize.getWidth() / pageSize.getHeight();
        float width = mViewSize.getWidth();
        float height = width / pageRatio;
        if (mViewSize.getHeight() > 0 && height > mViewSize.getHeight()) {
            height = mViewSize.getHeight();
            width = height * pageRatio;
        }
        // Rounded and kept at least 1, since createBitmap rejects a zero size.
        int bitmapWidth = Math.max(1, Math.round(width * mScale));
        int bitmapHeight = Math.max(1, Math.round(height * mScale));
        try {
            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFFFFFFFF);
            mPage.renderPage(mContext, bitmap, mShowFields, mHighRes);
            mBitmapSize = new SizeF(bitmapWidth, bitmapHeight);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (mListener != null) {
            mListener.onPostExecute(this, bitmap);
        }
    }

    /** A cancelled render still reports, so a render waiting on this one can start. */
    @Override
    protected void onCancelled(Bitmap bitmap) {
        onPostExecute(bitmap);
    }

    public FASPage getPage() {
        return mPage;
    }

    public float getScale() {
        return mScale;
    }

    public SizeF getBitmapSize() {
        return mBitmapSize;
    }

    public interface OnPostExecuteListener {
        void onPostExecute(FASRenderPageAsyncTask task, Bitmap bitmap);
    }
}
