/*
 * Gives callers verb-level methods that build requests through a DCJavaHTTPSession. Each request
 * runs either asynchronously, with completion and progress callbacks, or synchronously, returning
 * a Retrofit Response. Every verb method asks the session for a DCRequest and may attach a string
 * or byte body, multipart parts, a response file path or a chunked flag. It then passes the
 * request to invokeRequest or invokeRequestSynchronously. Both of those copy the caller's headers,
 * add the call-id header read by DCServiceGenerator's interceptor, and hand off to the session.
 * The session is rebuilt from the shared model whenever the base url changes.
 */
package com.adobe.libs.dcnetworkingandroid;

import com.adobe.libs.buildingblocks.utils.BBFileUtils;
import com.adobe.libs.dcnetworkingandroid.DCJavaHTTPSession.DCCallContext;
import com.adobe.libs.dcnetworkingandroid.DCMultipartHolder.MultipartFormDataHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class DCRestClient {

    /**
     * The returned call context carries the id that cancelCall uses to stop this request.
     */
    public DCCallContext get(String strUrl,
            HashMap<String, String> addnHttpHeaders,
            DCCompletionHandler dcCompletionHandler) {

        DCRequest request = mDCHttpSession.initRequest("GET", strUrl);

        return invokeRequest(request, addnHttpHeaders, false, dcCompletionHandler, null);
    }
    
    /**
     * Flags the request for chunked, manually read streaming and a multipart response, then blocks
     * until the response arrives; it throws IOException on failure.
     */
    public Response getSyncCallWithMultipartResponse(String strUrl,
                                                     HashMap<String, String> addnHttpHeaders,
                                                     boolean useStreamingManualReading,
                                                     DCProgressHandler dcProgressHandler) throws IOException {
        DCRequest request = mDCHttpSession.initRequest("GET", strUrl);
        request.setChunkedCall(useStreamingManualReading);
        request.setMultiPartResponseExpected(true);
        return invokeRequestSynchronously(request, addnHttpHeaders, false, dcProgressHandler);
    }
    
    public Response getSyncCall(String strUrl,
                                HashMap<String, String> addnHttpHeaders,
                                DCProgressHandler dcProgressHandler) throws IOException {
        DCRequest request = mDCHttpSession.initRequest("GET", strUrl);
        return invokeRequestSynchronously(request, addnHttpHeaders, false, dcProgressHandler);
    }

    /**
     * The session is told to write the response to filePath before the request is sent.
     */
    public DCCallContext getWithStreaming(String strUrl,
            HashMap<String, String> addnHttpHeaders, String filePath, DCCompletionHandler dcCompletionHandler) {

        DCRequest request = mDCHttpSession.initRequest("GET", strUrl);
        mDCHttpSession.setResponseFilePath(request, filePath);

        return invokeRequest(request, addnHttpHeaders, false, dcCompletionHandler, null);
    }

    public DCCallContext delete(String strUrl,
            HashMap<String, String> addnHttpHeaders,
            DCCompletionHandler dcCompletionHandler) {

        DCRequest request = mDCHttpSession.initRequest("DELETE", strUrl);

        return invokeRequest(request, addnHttpHeaders, false, dcCompletionHandler, null);
    }

    public DCCallContext options(String strUrl,
             HashMap<String, String> addnHttpHeaders,
             DCCompletionHandler dcCompletionHandler) {

        DCRequest request = mDCHttpSession.initRequest("OPTIONS", strUrl);

        return invokeRequest(request, addnHttpHeaders, false, dcCompletionHandler, null);
    }

    public DCCallContext put(String strUrl,
            HashMap<String, String> addnHttpHeaders,
            String payload,
            DCCompletionHandler dcCompletionHandler) {

        DCRequest request = mDCHttpSession.initRequest("PUT", strUrl);
        // The content type is read from mContentType at call time, so setContentType affects only
        // requests built afterwards.
        mDCHttpSession.setRequestBody(request, mContentType, payload);
        
        return invokeRequest(request, addnHttpHeaders, false, dcCompletionHandler, null);
    }

    public Response putSynchronously(String strUrl,
                                     HashMap<String, String> addnHttpHeaders,
                                     byte[] payload,
                                     DCProgressHandler dcProgressHandler) throws IOException {
        
        DCRequest request = mDCHttpSession.initRequest("PUT", strUrl);
        // Uses the same content type as string bodies, but passes the payload as raw bytes.
        mDCHttpSession.setRequestBody(request, mContentType, payload);
        return invokeRequestSynchronously(request, addnHttpHeaders, false, dcProgressHandler);
    }

    public DCCallContext putWithMultipart(String strUrl,
            HashMap<String, String> addnHttpHeaders,
            MultipartFormDataHolder[] multipartFormDataHolders,
            DCCompletionHandler dcCompletionHandler) {

        DCRequest request = mDCHttpSession.initRequest("PUT", strUrl);
        mDCHttpSession.handleMultipartFormData(request, multipartFormDataHolders);

        // Passes true for isMultipartRequest because the body was built from form-data parts.
        return invokeRequest(request, addnHttpHeaders, true, dcCompletionHandler, null);
    }

    public DCCallContext post(String strUrl,
            HashMap<String, String> addnHttpHeaders,
            String payload,
            DCCompletionHandler dcCompletionHandler) {

        DCRequest request = mDCHttpSession.initRequest("POST", strUrl);
        mDCHttpSession.setRequestBody(request, mContentType, payload);

        return invokeRequest(request, addnHttpHeaders, false, dcCompletionHandler, null);
    }

    public DCCallContext postWithMultipart(String strUrl,
            HashMap<String, String> addnHttpHeaders,
            MultipartFormDataHolder[] multipartFormDataHolders,
            DCCompletionHandler dcCompletionHandler) {
        return postWithMultipart(strUrl, addnHttpHeaders, multipartFormDataHolders, dcCompletionHandler, null);
    }
    
 
    /**
     * Blocks until the response arrives. requestHandler must not be null, because it is called
     * with the call id before the request is sent, so the caller learns the id while this call is
     * still blocking.
     */
    public Response postSyncWithMultipart(String strUrl, HashMap<String, String> addnHttpHeaders, MultipartFormDataHolder[] multipartFormDataHolders, DCProgressHandler dcProgressHandler, boolean useChunkedStream, RequestHandler requestHandler) throws IOException {
        DCRequest request = mDCHttpSession.initRequest("POST", strUrl);
        requestHandler.onCallIDReceived(request.getCallContext().getId());
        request.setChunkedCall(useChunkedStream);
        mDCHttpSession.handleMultipartFormData(request, multipartFormDataHolders);
        return invokeRequestSynchronously(request, addnHttpHeaders, true, dcProgressHandler);
    }


    /**
     * Execute call with progress handler
     */
    public DCCallContext postWithMultipart(String strUrl,
                                                        HashMap<String, String> addnHttpHeaders,
                                                        MultipartFormDataHolder[] multipartFormDataHolders,
                                                        DCCompletionHandler dcCompletionHandler,
                                                        DCProgressHandler dcProgressHandler) {

        // Multipart POST with an optional progress handler, which may be null, as in the shorter
        // overload.
        DCRequest request = mDCHttpSession.initRequest("POST", strUrl);
        mDCHttpSession.handleMultipartFormData(request, multipartFormDataHolders);

        return invokeRequest(request, addnHttpHeaders, true, dcCompletionHandler, dcProgressHandler);
    }

    public void setRequestBody(DCRequest request, String body) {
        mDCHttpSession.setRequestBody(request, mContentType, body);
    }

    /**
     * Copies the list into an array of the same size; an empty list gives an empty array.
     */
    public void setFormParameters(DCRequest request, List<MultipartFormDataHolder> formParameters) {
        MultipartFormDataHolder[] multipartFormDataHolders =
                formParameters.toArray(new MultipartFormDataHolder[formParameters.size()]);
        mDCHttpSession.handleMultipartFormData(request, multipartFormDataHolders);
    }

    public DCCallContext postFileWithStreaming(String strUrl,
                                               HashMap<String, String> addnHttpHeaders,
                                               String urlEncodedFileContent,
                                               String filePath,
                                               DCCompletionHandler dcCompletionHandler) {
        return postFileWithStreaming(strUrl, addnHttpHeaders, urlEncodedFileContent, filePath, dcCompletionHandler, null);
    }
    
    
    public DCCallContext postFileWithStreaming(String strUrl,
                                               HashMap<String, String> addnHttpHeaders,
                                               String urlEncodedFileContent,
                                               String filePath,
                                               DCCompletionHandler dcCompletionHandler,
                                               DCProgressHandler dcProgressHandler) {
        DCRequest request = mDCHttpSession.initRequest("POST", strUrl);
        // The content type passed is the file's MIME type followed directly by
        // urlEncodedFileContent, with no separator added here.
        mDCHttpSession.setRequestBodyFile(request,
                BBFileUtils.getMimeTypeForFile(filePath) + urlEncodedFileContent, filePath);

        return invokeRequest(request, addnHttpHeaders, false, dcCompletionHandler, dcProgressHandler);

    }

    /**
     * Caller headers are added first and the call-id header last, so every request leaves carrying
     * its id for the network interceptor.
     */
    public DCCallContext invokeRequest(DCRequest request,
                                       HashMap<String, String> addnHttpHeaders, boolean isMultipartRequest,
                                       DCCompletionHandler dcCompletionHandler,
                                       DCProgressHandler dcProgressHandler) {
        addDefaultHeaders(request, addnHttpHeaders);
        addCallIdHeader(request);
        return mDCHttpSession.invokeRequest(request, isMultipartRequest, dcCompletionHandler, dcProgressHandler);
    }
    
    public Response invokeRequestSynchronously(DCRequest request,
                                               HashMap<String, String> addnHttpHeaders, boolean isMultipartRequest,
                                               DCProgressHandler dcProgressHandler) throws IOException {
        addDefaultHeaders(request, addnHttpHeaders);
        addCallIdHeader(request);
        return mDCHttpSession.invokeRequestSynchronously(request, isMultipartRequest, dcProgressHandler);
    }

    private void addCallIdHeader(DCRequest request) {
        // The id is written as a decimal string, for example 42 becomes "42", which the
        // interceptor parses back with Long.parseLong.
        request.mRequestHeaders.put(DCServiceGenerator.CALL_IDENTIFIER, String.valueOf(request.getCallContext().getId()));
    }

    private void addDefaultHeaders(DCRequest request, HashMap<String, String> addnHttpHeaders) {
        // A null header map is allowed and adds no headers.
        if(addnHttpHeaders != null) {
            for(Map.Entry<String, String> entry : addnHttpHeaders.entrySet()) {
                mDCHttpSession.addHeader(request, entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Cancellation goes by the context's id only.
     */
    public void cancelCall(DCCallContext dcCallContext) {
        mDCHttpSession.cancelTask(dcCallContext.getId());
    }

    public void cancelAllActiveCalls() {
        mDCHttpSession.cancelAllTasks();
    }

    public void cancelActiveCalls(List<Long> callContexts) {
        mDCHttpSession.cancelActiveTasks(callContexts);
    }

    public DCRestClient(String baseUrl, 
            int cachePolicy,
            int timeout) {
    }
    
    public DCRestClient(DCRestClientModel dcRestClientModel) {
        this.init(dcRestClientModel);
    }

    private void init(DCRestClientModel dcRestClientModel) {
        this.mDCRestClientModel = dcRestClientModel;
        this.mDCHttpSession = new DCJavaHTTPSession(this.mDCRestClientModel);
    }

    /**
     * Changes the shared model, then builds a fresh session from it, so requests built later go
     * through the new session.
     */
    public void setBaseUrl(String baseUrl) {
        this.mDCRestClientModel.setBaseUrl(baseUrl);
        this.mDCHttpSession = new DCJavaHTTPSession(this.mDCRestClientModel);
    }

    public void setContentType(String contentType) {
        this.mContentType = contentType;
    }
    
    public void setRequestTimeout(int timeout) {
        // Applies to the session object held now; a later setBaseUrl swaps in a new session built
        // from the model.
        this.mDCHttpSession.setRequestTimeout(timeout);
    }
    
    /**
     * Protected and replaced by setBaseUrl, so holding on to an earlier reference can point at a
     * discarded session.
     */
    protected DCJavaHTTPSession mDCHttpSession;
    private DCRestClientModel mDCRestClientModel;
    /**
     * Default media type for string and byte bodies set through put, post, putSynchronously and
     * setRequestBody.
     */
    private String mContentType = "application/json; charset=utf-8";

    /**
     * Both methods default to no-ops, so an implementer overrides only the direction it cares
     * about.
     */
    public interface DCProgressHandler {
        default void onRequestProgress(long bytesSent, long bytesTotal) { }
        default void onResponseProgress(long bytes, long bytesTotal, boolean done) { }
    }
    
    /**
     * Lets a synchronous caller receive the call id before the blocking request starts.
     */
    public interface RequestHandler {
        void onCallIDReceived(long callId);
    }
    
    public interface DCCompletionHandler {

        /**
         * Called with the successful response.
         */
        void onHttpSuccess(Response<ResponseBody> response, long callId, boolean isStreamed);

        void onHttpSuccess();

        /**
         * Returns error response sent by server
         */
        void onHTTPError(DCHTTPError httpError);

        /**
         * Network related failures where the request does not reach the server.
         */
        void onNetworkFailure();

        /* Reports transfer progress. */
        void sendHTTPProgress(long bytesSent, long totalBytes);
    }
}
