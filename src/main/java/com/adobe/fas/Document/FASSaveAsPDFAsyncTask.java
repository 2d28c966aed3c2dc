/*
 * Writes a stored document to a PDF made of rasterised pages, on a background thread. If the
 * document has no local copy, it downloads the document and its form data by asset id and stores
 * the document first. It then reloads the document from the store and renders each page into a
 * white bitmap whose longer side equals the resolution. Each bitmap is added to the output at the
 * page's original size. Cancellation is checked before and after each render; the listener gets
 * the result when the task finishes, or false when it is cancelled.
 */
package com.adobe.fas.Document;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.SizeF;

import com.adobe.fas.DataStorage.FASDocMetaData;
import com.adobe.fas.DataStorage.FASDocStore;
import com.adobe.fas.DataStorage.FASDocument;
import com.adobe.fas.PDF.FASIPDFLibDoc;
import com.adobe.fas.PDF.FASPDFLibDocFactory;
import com.adobe.fas.model.GetFormdataResponse;
import com.adobe.fas.network.repository.RepoManager;

import kotlin.Pair;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class FASSaveAsPDFAsyncTask extends AsyncTask<Void, Void, Boolean>
{
    private Context mCtx = null;
    private String mUuid = null;
    private int mResolution = 2048;
    private String mSavePath = null;
    private OnPostExecuteListener mListener = null;
    private boolean mIncludePageElements;

    public FASSaveAsPDFAsyncTask(Context ctx, String uuid, String savePath, int resolution, boolean pageElements, OnPostExecuteListener listener)
    {
        super();

        mCtx = ctx;
        mUuid = uuid;
        mResolution = resolution;
        mSavePath = savePath;
        mIncludePageElements = pageElements;
        mListener = listener;
    }

    /**
     * Defaults to including page elements in the rendering.
     */
    public FASSaveAsPDFAsyncTask(Context ctx, String uuid, String savePath, int resolution, OnPostExecuteListener listener)
    {
        this(ctx, uuid, savePath, resolution, true, listener);
    }

    protected Boolean doInBackground(Void... params)
    {
        // The check matters because Looper.prepare throws if the thread already has a Looper.
        if(Looper.myLooper() == null)
            Looper.prepare();
        GetFormdataResponse result = null;
        FASDocStore docStore = FASDocStore.getInstance(mCtx.getApplicationContext());
        FASDocMetaData metaData = null;
        FASDocument doc = null;
        boolean isSuccess = false;
        long fileSize = docStore.getDocSize(mUuid);
        // A size of 0 is taken as "not cached". When the document is cached, result stays null and
        // null form data is passed to renderPage.
        if (fileSize == 0) {
            // doc is not cached. It may not have been downloaded
            metaData = docStore.getMetadata(mUuid);
            String assetId = metaData != null ? metaData.getAssetId() : null;
            // Without metadata or an asset id there is nothing to download, so the task fails.
            if (assetId == null)
                return false;
            Pair<ResponseBody, Response<GetFormdataResponse>> resultWrapedPair = RepoManager.formRepo.getCompleteDocumentBlocking(assetId);
            ResponseBody responseBody = resultWrapedPair.getFirst();
            Response<GetFormdataResponse> response = resultWrapedPair.getSecond();
            isSuccess = response.isSuccessful();
            if (isSuccess && null != response.body()) {
                result = response.body();
            } else {
                return false;
            }
            // Initialize the local source file
            doc = docStore.createDocumentFromMetaData(metaData, responseBody.byteStream());
            doc.initPageSizes();
            docStore.storeDocument(doc);
        }
        try
        {
            // Both paths load the document from the store here.
            doc = FASDocStore.getInstance(mCtx).getOrCreateDocument(mUuid);
            FASIPDFLibDoc pdfLibDoc = FASPDFLibDocFactory.createPDFLibDoc();
            pdfLibDoc.open(mSavePath);
            int numPages = doc.getNumPages();
            // Starts true so a document with zero pages still reports success.
            isSuccess = true;
            for(int i = 0; i < numPages; ++i)
            {
                if(isCancelled() == true)
                {
                    isSuccess = false;
                    break;
                }

                SizeF pageSize = doc.getPage(i).getPageSize();
                float width = pageSize.getWidth();
                float height = pageSize.getHeight();

                // Scales the longer side to mResolution. Example: a 612x792 page at 2048 gives sf
                // ≈ 2.586 and a 1583x2048 bitmap after rounding. Square pages take the else
                // branch.
                if(height > width)
                {
                    float sf = mResolution / height;
                    height = mResolution;
                    width *= sf;
                }
                else
                {
                    float sf = mResolution / width;
                    width = (float) mResolution;
                    height *= sf;
                }

                Bitmap bitmap = Bitmap.createBitmap(Math.round(width), Math.round(height), Bitmap.Config.ARGB_8888);
                // An opaque white base, so areas the renderer leaves untouched come out white.
                bitmap.setHasAlpha(false);
                bitmap.eraseColor(0xFFFFFFFF);
                doc.getPage(i).renderPage(mCtx, bitmap, mIncludePageElements, true, result);

                if(isCancelled() == true)
                {
                    isSuccess = false;
                    break;
                }
                else
                {
                    // The page keeps its original size in the PDF; only the pixel density depends
                    // on mResolution.
                    pdfLibDoc.addPage(pageSize, bitmap);
                    // Each page's pixels are freed before the next bitmap is allocated, keeping at
                    // most one page in memory.
                    bitmap.recycle();
                    isSuccess = true;
                }
            }

            // Also reached after a cancellation break, so a partial file is still closed.
            pdfLibDoc.close();
        }
        catch(OutOfMemoryError e)
        {
            isSuccess = false;
        }
        catch(Exception e)
        {
            isSuccess = false;
        }


        return isSuccess;
    }

    protected void onPostExecute(Boolean isSuccess)
    {
        if(mListener != null)
            mListener.onPostExecute(this, isSuccess);
    }

    /**
     * AsyncTask calls this instead of onPostExecute after cancel, and it reports failure through
     * the same listener method.
     */
    protected void onCancelled(Boolean values)
    {
        if(mListener != null)
            mListener.onPostExecute(this, false);
    }

    public interface OnPostExecuteListener
    {
        void onPostExecute(FASSaveAsPDFAsyncTask task, Boolean isSuccess);
    }
}
