/*
 * Forwards header, request-body, timeout, response-file and response-header operations to a
 * DCHTTPSessionImpl held in a protected field. It also adds writeResponseToDisk, which writes a
 * finished response body to a file on a background task. That task writes through DCNetworkUtils,
 * reports to a completion handler, and then tells the session to drop it by its id. Nothing in
 * this class assigns mDCHttpSession, so it must be set before any method here runs, or the call
 * fails with a NullPointerException.
 */
package com.adobe.libs.dcnetworkingandroid;

import com.adobe.libs.buildingblocks.utils.BBAsyncTask;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

class DCBaseHTTPSession {
    /**
     * Every forwarding method uses this delegate, and each disk-write task receives it only so the
     * task can remove itself once it finishes.
     */
    protected DCHTTPSessionImpl mDCHttpSession;

    public void addHeader(DCRequest request, String name, String value) {
        mDCHttpSession.addHeader(request, name, value);
    }

    public void setDefaultHeaders(Map<String, String> mapOfHeaders) {
        mDCHttpSession.setDefaultHeaders(mapOfHeaders);
    }

    public void setRequestBody(DCRequest request, String contentType, String bodyData) {
        mDCHttpSession.setRequestBody(request, contentType, bodyData);
    }

    public void setRequestBody(DCRequest request, String contentType, byte[] byteArrayRawData) {
        mDCHttpSession.setRequestBody(request, contentType, byteArrayRawData);
    }

    public void setRequestBodyFile(DCRequest request, String contentType, String filePath) {
        mDCHttpSession.setRequestBodyFile(request, contentType, filePath);
    }

    public void setRequestTimeout(int timeout) {
        mDCHttpSession.setRequestTimeout(timeout);
    }

    public void setResponseFilePath(DCRequest request, String filePath) {
        mDCHttpSession.setResponseFilePath(request, filePath);
    }

    public String getResponseHeaders() {
        return mDCHttpSession.getResponseHeaders();
    }

    public String getResponseHeader(String headerForField) {
        return mDCHttpSession.getResponseHeader(headerForField);
    }

    public ArrayList<String> getAllResponseHeadersFlattened() {
        return mDCHttpSession.getAllResponseHeadersFlattened();
    }

    public void handleMultipartFormData(DCRequest request, DCMultipartHolder.MultipartFormDataHolder[] dataHolderArray) {
        mDCHttpSession.handleMultipartFormData(request, dataHolderArray);
    }

    public void handleMultipartMixedData(DCRequest request, DCMultipartHolder.MultipartMixedDataHolder[] dataHolderArray) {
        mDCHttpSession.handleMultipartMixedData(request, dataHolderArray);
    }

    /**
     * This async task basically runs in background and calls {@link DCNetworkUtils#writeResponseToDiskWithCancellationSignal(Call, ResponseBody, String)}
     * to write response body on disk.
     */
    private static class DCWriteResponseToDiskAsyncTask<T> extends BBAsyncTask<Object, Void, Boolean> {

        private final Call<T> mCall;
        private final Response<T> mResponse;
        private final String mResponseFilePath;
        private final DCSaveResponseToDiskCompletionHandler mSaveResponseToDiskCompletionHandler;
        private final DCHTTPSessionImpl mDCHttpSession;
        private final long mId;

        /**
         * The constructor captures everything the background write needs, because the task runs
         * after writeResponseToDisk has already returned to its caller.
         */
        DCWriteResponseToDiskAsyncTask(DCHTTPSessionImpl DCHTTPSession, Call<T> call, Response<T> response,
                                       String responseFilePath, DCSaveResponseToDiskCompletionHandler saveResponseToDiskCompletionHandler, long id) {
            mCall = call;
            mResponse = response;
            mResponseFilePath = responseFilePath;
            mSaveResponseToDiskCompletionHandler = saveResponseToDiskCompletionHandler;
            mId = id;
            mDCHttpSession = DCHTTPSession;
        }

        @Override
        protected Boolean doInBackground(Object ... objects) {

            // The body is cast to ResponseBody, so this task only works when the response's body
            // is a ResponseBody; any other body type fails with a ClassCastException. The Call is
            // passed along so the write can check it for cancellation.
            return DCNetworkUtils.writeResponseToDiskWithCancellationSignal(mCall, (ResponseBody) mResponse.body(), mResponseFilePath);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Exactly one of the two callbacks runs for each task, chosen by the boolean the write
            // returned. The task is removed from the session only after that callback returns, so
            // the handler runs while the task is still registered under mId.
            if (result) {
                mSaveResponseToDiskCompletionHandler.onSuccess();
            } else {
                mSaveResponseToDiskCompletionHandler.onError();
            }

            //removing the task from the session
            mDCHttpSession.removeTask(mId);

        }
    }

    /**
     * This callback is the contract for writeResponseToDisk: onSuccess is called after a
     * successful write, and onError is called when the write returns false.
     */
    protected interface DCSaveResponseToDiskCompletionHandler {
        void onSuccess();

        void onError();
    }

    /**
     * Writes the response body on disk in a background task
     */
    <T> void writeResponseToDisk(long id, Response<T> response, String responseFilePath,
                                 Call<T> call, DCSaveResponseToDiskCompletionHandler saveResponseToDiskCompletionHandler) {

        // The method returns at once without waiting for the write. The id should be the one under
        // which the session tracks this task, because removeTask is called with it when the write
        // ends.
        new DCWriteResponseToDiskAsyncTask<>(mDCHttpSession, call,
                response, responseFilePath,
                saveResponseToDiskCompletionHandler, id).taskExecute();
    }
}
