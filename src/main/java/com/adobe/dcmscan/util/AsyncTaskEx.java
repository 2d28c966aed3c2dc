package com.adobe.dcmscan.util;

import android.os.AsyncTask;

/**
 * Completion and cancellation both report through one optional callback. Cancellation passes null,
 * so a callback cannot tell it apart from a task that returned null.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public interface ITaskCompleted<Result> {
        void onTaskCompleted(Result result);
    }

    ITaskCompleted mCallback;

    public ITaskCompleted getCallback() {
        return mCallback;
    }

    public void setCallback(ITaskCompleted callback) {
        mCallback = callback;
    }

    // This runs on the UI thread
    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    // This runs on a background thread
    @Override
    public Result doInBackground(Params... params) {
        // Subclasses override this. Left as is, the task completes with a null result.
        return null;
    }

    // This runs on the UI thread
    @Override
    public void onPostExecute(Result result) {
        super.onPostExecute(result);
        if (mCallback != null) {
            mCallback.onTaskCompleted(result);
        }
    }

    // This runs on the UI thread
    @Override
    public void onCancelled() {
        super.onCancelled();
        if (mCallback != null) {
            mCallback.onTaskCompleted(null);
        }
    }
}
