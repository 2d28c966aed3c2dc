/*
 * Connects the HTTP layer to native code. Requests are built and started through a
 * DCHTTPSessionImpl that this class owns, and that session's status callbacks become calls on
 * native methods keyed by the caller's ptcRef. A successful download is written to disk first and
 * then reported with its file path. Any other success has its body read into a string. Failures go
 * to sendHTTPError, preceded by sendMultipartError when a multipart response was expected.
 * Progress callbacks are dropped. A caller first calls initRequest, then passes that request and
 * its own reference to invokeRequest.
 */
package com.adobe.libs.dcnetworkingandroid;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class DCNativeHTTPSession extends DCBaseHTTPSession
    implements DCHTTPSessionImpl.DCHTTPStatusHandler
{
    /**
     * Builds a rest client from the base URL, timeout and cache policy, and registers this object
     * as the status handler, so callbacks for requests started here return to this class.
     */
    public DCNativeHTTPSession(final String baseURL, final int readWriteTimeout, final int cachePolicy) {
        mDCHttpSession = new DCHTTPSessionImpl(new DCRestClientBuilder(baseURL).setReadWriteTimeOut(readWriteTimeout)
                                                   .setCachePolicy(cachePolicy).createDCRestClient(), this);
    }

    @Override
    public <T> void handleSuccess(final long ptcRef, final boolean isMultiPartCallExpected, final Call<T> t,
        final Response<T> response, final String responseFilePath)
    {
        // Both null and "" take the in-memory branch; any other path is treated as a download.
        boolean isDownloadRequest = !(responseFilePath == null || responseFilePath.isEmpty());
        if (isDownloadRequest) {
            writeResponseToDisk(ptcRef, response, responseFilePath, t, new DCSaveResponseToDiskCompletionHandler() {
                @Override
                public void onSuccess() {
                    // On a download, native code receives the file path in place of body text,
                    // with the body's content length and true as the last argument.
                    sendHTTPSuccess(ptcRef, responseFilePath, ((ResponseBody) response.body()).contentLength(),
                                    response.code(), true);
                }

                @Override
                public void onError() {
                    // A failed disk write is reported as code 601 with the cancellation message,
                    // the same way as a failed body read below.
                    DCHTTPError err = new DCHTTPError(601, "Request has been cancelled");
                    handleFailure(ptcRef, isMultiPartCallExpected, err);
                }
            });
        } else {
            // Unlike the download branch, this branch removes the task itself before reading the
            // body.
            mDCHttpSession.removeTask(ptcRef);
            // Empty data and zero length are sent if the body is null or not a ResponseBody.
            String data = "";
            long contentLength = 0;
            long responseCode = response.code();
            try {
                if (response.body() != null && response.body() instanceof ResponseBody) {
                    // string() reads the whole body into memory. An IOException jumps to the
                    // catch, which reports 601 and returns, so no success is also sent.
                    data = ((ResponseBody) response.body()).string();
                    contentLength = ((ResponseBody) response.body()).contentLength();
                }
            } catch (IOException e) {
                DCHTTPError err = new DCHTTPError(601, "Request has been cancelled");
                handleFailure(ptcRef, isMultiPartCallExpected, err);
                return;
            }
            sendHTTPSuccess(ptcRef, data, contentLength, responseCode, false);
        }
    }

    @Override
    public void handleFailure(long ptcRef, boolean isMultiPartCallExpected, DCHTTPError err) {
        final int errorCode = err.getErrorCode();
        final String errorMessage = err.getErrorResponseMessage();

        // For multipart calls native code gets two calls for one failure: first the multipart
        // error, then the general HTTP error.
        if (isMultiPartCallExpected) {
            sendMultipartError(ptcRef, errorCode, errorMessage);
        }
        // The message serves as both the response body and the error message, with its length as
        // the body length; a null message would make length() throw.
        sendHTTPError(ptcRef, errorMessage, errorMessage.length(), errorCode, errorMessage);
    }

    @Override
    public void sendRequestProgress(long ptcRef, long requestProgress, long requestContentLength) {
        // Progress is not forwarded to native
    }

    @Override
    public void sendResponseProgress(long ptcRef, long responseProgress, long responseContentLength,
        boolean boolProgressDone)
    {
        // Progress is not forwarded to native
    }

    public DCRequest initRequest(String name, String url)
    {
        // Just pass the request to Impl
        return mDCHttpSession.initRequest(name, url);
    }

    /**
     * ptcRef is used as the call id, so every native callback for this request carries the
     * caller's own reference back.
     */
    public void invokeRequest(DCRequest request, long ptcRef, boolean intercept) {
        mDCHttpSession.invokeRequest(request, ptcRef, intercept);
    }

    /**
     * Cancelling a single task from active calls
     *
     * @param callContextObj
     *            The call Context
     */
    public void cancelTask(long callContextObj)
    {
        mDCHttpSession.cancelTask(callContextObj);
    }

    /**
     * Helper function to execute test to verify JAVA/C++ interop.
     */
    public void Test() {
        executeTest();
    }

    /**
     * These native methods are resolved from a loaded native library; calling one before that
     * library is loaded throws UnsatisfiedLinkError.
     */
    private native void sendHTTPSuccess(long ptcRef, String data, long totalBytesSent, long responseCode,
                                        boolean inputStreamType);

    private native void sendHTTPError(long ptcRef, String responseBody, int responseBodyLength, int responseCode,
                                      String errorMessage);

    private native void sendMultipartError(long ptcRef, int responseCode, String errorMessage);

    private native void sendHTTPProgress(long httpReference, long totalBytesSent, long totalBytesExpected);

    private native void executeTest();

}
