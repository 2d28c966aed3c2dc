package com.adobe.libs.dcnetworkingandroid;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Class to handle HTTP requests, responses and callbacks in the JAVA layer
 * 
 *         Purpose of this class is to provide The helper functions for JAVA layer HTTP handling. This
 *         is an abstract Layer above DCHTTPSessionImpl.
 *         <p>
 *         Sequence of steps needs to be followed: First call DCJavaHTTPSession(DCRestClientModel
 *         obj) constructor. Then call initRequest method passing the params to obtain DCRequest
 *         object which can be later used to get the DCCallContext obj or setters. In order to make
 *         a call for the same request use invokeRequest method.
 */

public class DCJavaHTTPSession extends DCBaseHTTPSession
    implements DCHTTPSessionImpl.DCHTTPStatusHandler
{
    /**
     * Completion handlers keyed by call context id. An entry lives from invokeRequest until the
     * first success or failure callback for that id.
     */
    private HashMap<Long, DCRestClient.DCCompletionHandler> mCompletionHandlerMap;
    /**
     * Progress handlers, keyed by the same id. invokeRequestSynchronously registers only here, so
     * a synchronous call has no completion entry.
     */
    private HashMap<Long, DCRestClient.DCProgressHandler> mProgressHandlerMap;

    /**
     * The impl gets this object as its status handler, so every result and progress callback for
     * its requests comes back to this class.
     */
    public DCJavaHTTPSession(DCRestClientModel obj) {
        mDCHttpSession = new DCHTTPSessionImpl(obj, this);
        mCompletionHandlerMap = new HashMap<>();
        mProgressHandlerMap = new HashMap<>();
    }

    @Override
    public <T> void handleSuccess(final long sessionObj, final boolean isMultiPartCallExpected, final Call<T> t,
        final Response<T> response, final String responseFilePath)
    {
        // If no handler is registered for the id, or the call already completed, the whole
        // callback does nothing.
        final DCRestClient.DCCompletionHandler complete = mCompletionHandlerMap.get(sessionObj);

        if (complete != null) {
            // A non-empty response file path marks a download. The body is streamed to that file
            // before the handler is told.
            final boolean isRequestDownload = (responseFilePath != null && !responseFilePath.isEmpty());
            if (isRequestDownload) {
                writeResponseToDisk(sessionObj, response, responseFilePath, t,
                                    new DCSaveResponseToDiskCompletionHandler() {
                                        @Override
                                        public void onSuccess() {
                                            // The body bytes are on disk, so the handler gets a
                                            // Response with a null body. The length is still read
                                            // from the original body.
                                            Response success = Response.success(null, response.raw());
                                            complete.onHttpSuccess(success,
                                                                   ((ResponseBody) response.body()).contentLength(),
                                                                   true);
                                            mCompletionHandlerMap.remove(sessionObj);
                                        }

                                        @Override
                                        public void onError() {
                                            // A failed disk write is reported as error 601 through
                                            // handleFailure. That reports it once and clears the
                                            // handler entries.
                                            DCHTTPError httpError = new DCHTTPError(601,
                                                                                    "Request has been cancelled");
                                            handleFailure(sessionObj, isMultiPartCallExpected, httpError);
                                        }
                                    });
            } else {
                // Null bodies and bodies already converted to another type take the no-argument
                // success callback.
                if (response.body() != null && response.body() instanceof ResponseBody) {
                    complete.onHttpSuccess((Response) response, ((ResponseBody) response.body()).contentLength(),
                                           false);
                } else {
                    complete.onHttpSuccess();
                }

                // Remove the task from active call list on invoking
                // handleSuccess()
                mDCHttpSession.removeTask(sessionObj);
                // Removes the entry from map
                mCompletionHandlerMap.remove(sessionObj);
                mProgressHandlerMap.remove(sessionObj);
            }
        }
    }

    @Override
    public void handleFailure(long callId, boolean isMultiPartCallExpected, DCHTTPError err) {
        final DCRestClient.DCCompletionHandler complete = mCompletionHandlerMap.get(callId);
        // err must be non-null; its code is read before the handler lookup.
        final int errorCode = err.getErrorCode();

        if (complete != null) {
            // 600 marks a network failure
            if (errorCode == 600) {
                complete.onNetworkFailure();
            } else {
                complete.onHTTPError(err);
            }
            // Both entries are dropped, so later callbacks for this id are ignored.
            mCompletionHandlerMap.remove(callId);
            mProgressHandlerMap.remove(callId);
        }
    }

    @Override
    public void sendRequestProgress(long callId, long requestProgress, long requestContentLength) {
        DCRestClient.DCProgressHandler progress = mProgressHandlerMap.get(callId);

        if (progress != null) {
            progress.onRequestProgress(requestProgress, requestContentLength);
        }
    }

    @Override
    public void sendResponseProgress(long callId, long responseProgress, long responseContentLength,
        boolean boolProgressDone)
    {
        DCRestClient.DCProgressHandler progress = mProgressHandlerMap.get(callId);

        if (progress != null) {
            progress.onResponseProgress(responseProgress, responseContentLength, boolProgressDone);
        }
    }

    /**
     * Takes request name and url as parameters and create a DCRequest object
     * 
     * @param name
     *            The name of the call
     * @param url
     *            The Url of Request.
     * @return DCrequest obj
     */

    public DCRequest initRequest(String name, String url)
    {
        // Just pass the request to Impl
        return mDCHttpSession.initRequest(name, url);
    }

    /**
     * Handlers are stored before dispatch, so a callback issued while the request runs can find
     * them.
     */
    public DCCallContext invokeRequest(DCRequest request, boolean isChunkedCall,
                                       DCRestClient.DCCompletionHandler complete,
                                       DCRestClient.DCProgressHandler progress)
    {
        // Store the handlers for this call
        mCompletionHandlerMap.put(request.getCallContext().getId(), complete);
        mProgressHandlerMap.put(request.getCallContext().getId(), progress);
        // This id is the key every callback for the request arrives with.
        mDCHttpSession.invokeRequest(request, request.getCallContext().getId(), isChunkedCall);
        return request.getCallContext();
    }

    /**
     * The response is returned directly to the caller. Only the progress handler is registered,
     * and no completion handler is used.
     */
    public Response invokeRequestSynchronously(DCRequest request, boolean isInterceptUpload,
                                               DCRestClient.DCProgressHandler progress) throws IOException
    {
        mProgressHandlerMap.put(request.getCallContext().getId(), progress);
        return mDCHttpSession.invokeRequestSynchronously(request, request.getCallContext().getId(), isInterceptUpload);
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
     * Cancelling All task from active calls
     */
    public void cancelAllTasks()
    {
        mDCHttpSession.cancelActiveCalls();
    }

    /**
     * Cancel active tasks associated with TagsMap
     *
     * @param tags
     *            The list of tags that needs to be cancelled
     */
    public void cancelActiveTasks(List<Long> tags)
    {
        mDCHttpSession.cancelActiveCalls(tags);
    }

    /**
     * Returns a new array holding bytes1 then bytes2. For example, {1,2} and {3} give {1,2,3}.
     * Either array being null throws.
     */
    protected static byte[] combineBytesArray(byte[] bytes1, byte[] bytes2) {
        byte[] result = new byte[bytes1.length + bytes2.length];
        System.arraycopy(bytes1, 0, result, 0, bytes1.length);
        System.arraycopy(bytes2, 0, result, bytes1.length, bytes2.length);
        return result;
    }

    static public class DCCallContext
    {
        private long mId;

        DCCallContext() {
            // The id is the top 64 bits of a random UUID. Uniqueness is not checked, and two equal
            // ids would share handler entries.
            mId = UUID.randomUUID().getMostSignificantBits();
        }

        public long getId() {
            return mId;
        }
    }

}
