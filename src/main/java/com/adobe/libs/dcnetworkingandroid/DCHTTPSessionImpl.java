/*
 * Sends HTTP requests through a Retrofit API interface built from a client model, and keeps the
 * session state those requests share. Callers create a DCRequest with initRequest, fill in
 * headers, bodies or multipart parts, then dispatch it by its method name. invokeRequest enqueues
 * the call and reports the outcome and progress to the DCHTTPStatusHandler.
 * invokeRequestSynchronously blocks and returns the response, after first saving it to a file or
 * parsing it as multipart where the request asks for that. In-flight calls are kept in a map keyed
 * by call id, which cancellation and download progress both use. Headers from the latest
 * asynchronous response stay on the session.
 */
package com.adobe.libs.dcnetworkingandroid;

import android.text.TextUtils;

import com.adobe.libs.buildingblocks.utils.BBLogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DCHTTPSessionImpl {

    /**
     * Status code of the synthetic error response returned when a multipart response has no
     * boundary that can be parsed.
     */
    private static final int BOUNDARY_PARSE_ERROR = 1425;

    private String mXAPIClientID;
    private String mUserAgent;
    /**
     * Headers of the latest asynchronous response, shared by every call on this session. Each
     * onResponse overwrites them, and the synchronous path never sets them, so the getters reflect
     * whichever enqueued call answered last.
     */
    private Headers mResponseHeader;

    private int mConnectionTimeout;
    private int mReadWriteTimeout;
    private boolean mRetryOnConnectionfailure;
    private int mCachePolicy;

    private DCAPIInterface mApiInterface;
    private String mBaseUrl;
    /**
     * In-flight calls keyed by the caller's call id. Entries are added at dispatch and removed
     * after a synchronous call finishes or through removeTask. The map is read for cancellation
     * and for filtering download progress.
     */
    private Map<Long, Call> mTaskMap;

    /**
     * Merged into each request with putAll at dispatch time, so a default replaces a per-request
     * header with the same key.
     */
    private Map<String, String> mDefaultRequestHeaders;

    private DCHTTPStatusHandler mHttpStatusHandler;
    private InputStream mResponseInputStream;
    private boolean mShouldDisableHttpLoggingInterceptor = false;

    /**
     * One download-progress listener is shared by the whole service. Updates are forwarded only
     * for ids still present in mTaskMap, so progress for id -1 or for a removed task is dropped.
     */
    private DCResponseBody.DCProgressCallbacks mResponseProgressCallback = new DCResponseBody.DCProgressCallbacks() {
        @Override
        public void onProgressUpdate(long taskId, long bytesRead, long contentLength, boolean done) {
            if (taskId != -1 && mTaskMap.containsKey(taskId)) {
                BBLogUtils.logFlow("DCResponseBody bytesRead : " + bytesRead + " contentLenght : " + contentLength);
                mHttpStatusHandler.sendResponseProgress(taskId, bytesRead, contentLength, done);
            }
        }
    };

    public DCHTTPSessionImpl(DCRestClientModel restClientModel, DCHTTPStatusHandler httpStatusHandler) {
        init(restClientModel, httpStatusHandler);
    }

    /**
     * The service is built only after the timeouts and flags are read, because they are passed to
     * it. mTaskMap is created after the service, and the progress listener reads the map only once
     * a response body is being read.
     */
    private void init(DCRestClientModel restClientModel, DCHTTPStatusHandler httpStatusHandler) {

        mBaseUrl = restClientModel.getBaseUrl();
        mConnectionTimeout = restClientModel.getConnectionTimeOut();
        mReadWriteTimeout = restClientModel.getReadWriteTimeout();
        mRetryOnConnectionfailure = restClientModel.getRetryOnConnectionFailure();
        mCachePolicy = restClientModel.getCachePolicy();
        mXAPIClientID = restClientModel.getXAPIClientID();
        mUserAgent = restClientModel.getUserAgent();
        mShouldDisableHttpLoggingInterceptor = restClientModel.getShouldDisableHttpLoggingInterceptor();

        mApiInterface = DCServiceGenerator.createService(DCAPIInterface.class, mBaseUrl, mConnectionTimeout, mReadWriteTimeout,
                                                         mRetryOnConnectionfailure, mCachePolicy,
                                                         mShouldDisableHttpLoggingInterceptor, mResponseProgressCallback);

        mDefaultRequestHeaders = new HashMap<>();

        // Null values are skipped, so no default entry is added for an unset client id or user
        // agent.
        if (mXAPIClientID != null) {
            mDefaultRequestHeaders.put("x-api-client-id", mXAPIClientID);
        }

        if (mUserAgent != null) {
            mDefaultRequestHeaders.put("User-Agent", mUserAgent);
        }

        mTaskMap = new HashMap<>();
        mHttpStatusHandler = httpStatusHandler;

        BBLogUtils.setLogTag("java_android_networking");
    }

    public void addHeader(DCRequest dcRequest, String key, String value) {
        dcRequest.mRequestHeaders.put(key, value);
    }

    /**
     * Adds to the existing defaults and replaces entries whose keys match. Nothing is removed.
     */
    public void setDefaultHeaders(Map<String, String> defaultRequestInputs) {
        mDefaultRequestHeaders.putAll(defaultRequestInputs);
    }

    /**
     * Upload progress is reported under the request's call context id, so the call context must be
     * set before any of the body setters is called.
     */
    public void setRequestBody(DCRequest dcRequest, String mimeType, String strRequestBody) {
        dcRequest.mRequestBody = DCRequestBody.createWithProgressListener(getParsedMediaType(mimeType),
                                                                          strRequestBody, getRequestProgressCallback(dcRequest.getCallContext().getId()));
    }

    public void setRequestBody(DCRequest dcRequest, String mimeType, byte[] byteRequestBody) {
        dcRequest.mRequestBody = DCRequestBody.createWithProgressListener(getParsedMediaType(mimeType), byteRequestBody,
                                                                          getRequestProgressCallback(dcRequest.getCallContext().getId()));
    }

    public void setRequestBodyFile(DCRequest dcRequest, String mediaType, String filePath) {
        dcRequest.mRequestBody = DCRequestBody.createWithProgressListener(getParsedMediaType(mediaType), new File(filePath),
                                                                          getRequestProgressCallback(dcRequest.getCallContext().getId()));
    }

    /**
     * The API interface is rebuilt only when the connection timeout actually changes. Later calls
     * use the new timeout. Calls already dispatched are not affected by the rebuild.
     */
    public void setRequestTimeout(int requestTimeout) {
        if (mConnectionTimeout != requestTimeout) {
            mConnectionTimeout = requestTimeout;
            mApiInterface = DCServiceGenerator.createService(DCAPIInterface.class, mBaseUrl, mConnectionTimeout, mReadWriteTimeout,
                                                             mRetryOnConnectionfailure, mCachePolicy, mShouldDisableHttpLoggingInterceptor,
                                                             mResponseProgressCallback);
        }
    }

    public void setResponseFilePath(DCRequest dcRequest, String responseFilePath) {
        dcRequest.mResponseFilePath = responseFilePath;
    }

    /**
     * Returns null until an asynchronous response has been received.
     */
    public String getResponseHeader(String key) {
        String value = null;
        if (mResponseHeader != null) {
            value = mResponseHeader.get(key);
        }
        return value;
    }

    public String getResponseHeaders() {
        return mResponseHeader != null ? mResponseHeader.toString() : null;
    }

    /**
     * Builds one entry per distinct header name from Headers.get, so a name that is repeated keeps
     * a single value.
     */
    public Map<String, String> getAllResponseHeaders() {
        Map<String, String> keyValueMap = new HashMap<>();
        if (mResponseHeader != null) {
            Set<String> keys = mResponseHeader.names();
            for (String key : keys) {
                keyValueMap.put(key, mResponseHeader.get(key));
            }
        }
        return keyValueMap;
    }

    /**
     * Alternates names and values. For example, headers A: 1 and B: 2 give [A, 1, B, 2].
     */
    public ArrayList<String> getAllResponseHeadersFlattened() {
        ArrayList<String> keyValueList = new ArrayList<>();
        if (mResponseHeader != null) {
            Set<String> keys = mResponseHeader.names();
            for (String key : keys) {
                keyValueList.add(key);
                keyValueList.add(mResponseHeader.get(key));
            }
        }
        return keyValueList;

    }

    /**
     * Only the name and the URL are stored. Dispatch matches the name exactly against method
     * strings such as "GET", so any other value makes invokeRequest throw a RuntimeException.
     */
    public DCRequest initRequest(String requestName, String url) {

        DCRequest dcRequest = new DCRequest();
        dcRequest.mUrl = url;
        dcRequest.mHttpResquestName = requestName;

        return dcRequest;
    }

    /**
     * Results come back through the status handler, not as a return value.
     */
    public void invokeRequest(DCRequest request, long callId, boolean isMultiRequestPart) {
        Call retrofitCall = getCallObj(request, isMultiRequestPart);
        executeRequest(retrofitCall, callId, isMultiRequestPart, request);
    }

    /**
     * Blocks the calling thread. The returned response may be replaced by a body-less success, a
     * DCInMultiPart or a 1425 error. It is null only when no call was built.
     */
    public Response invokeRequestSynchronously(DCRequest request, long callId, boolean isMultiRequestPart) throws IOException {
        Call retrofitCall = getCallObj(request, isMultiRequestPart);
        return executeRequestSynchronously(retrofitCall, callId, request);
    }

    private Call getCallObj(DCRequest request, boolean isMultiRequestPart) {
        Call retrofitCall;

        BBLogUtils.logFlow("multipartrequest : " + isMultiRequestPart);

        if (isMultiRequestPart) {
            retrofitCall = invokeMultipartRequest(request);
        } else {
            retrofitCall = invokeNormalRequest(request);
        }
        return retrofitCall;
    }

    /**
     * Only POST and PUT are supported. The default headers are merged in before the call is
     * created.
     */
    private Call invokeMultipartRequest(DCRequest request) {

        Call<ResponseBody> mulitpartCall;

        switch (request.mHttpResquestName) {
            case "POST" :

                request.mRequestHeaders.putAll(mDefaultRequestHeaders);
                // Form data parts take precedence; mixed parts are sent only when there is no form data
                mulitpartCall = mApiInterface.postWithMultipart(request.mUrl, request.mRequestHeaders,
                                                                request.mFormDataHolderList.isEmpty()
                                                                ? request.mMixedDataHolderList
                                                                : request.mFormDataHolderList);

                break;
            case "PUT" :

                request.mRequestHeaders.putAll(mDefaultRequestHeaders);
                mulitpartCall = mApiInterface.putWithMultipart(request.mUrl, request.mRequestHeaders,
                                                                request.mFormDataHolderList.isEmpty()
                                                                ? request.mMixedDataHolderList
                                                                : request.mFormDataHolderList);

                break;

            default:
                throw new RuntimeException("Only POST and PUT Multipart Request Allowed");
        }

        return mulitpartCall;
    }

    /**
     * Each supported method merges the default headers and picks the matching API method. The
     * match is case-sensitive, so "get" reaches the default branch and throws.
     */
    private Call invokeNormalRequest(DCRequest request) {
        Call retrofitCall;
        switch (request.mHttpResquestName) {
            case "HEAD":
                request.mRequestHeaders.putAll(mDefaultRequestHeaders);
                retrofitCall = mApiInterface.head(request.mUrl, request.mRequestHeaders);
                break;

            case "GET":
                request.mRequestHeaders.putAll(mDefaultRequestHeaders);
                // The streaming variant is chosen whenever the response goes to a non-empty file
                // path or the request is chunked.
                retrofitCall = (request.mResponseFilePath != null && !request.mResponseFilePath.isEmpty()) || request.getIsChunkedCall()
                               ? mApiInterface.getWithStreaming(request.mUrl, request.mRequestHeaders)
                               : mApiInterface.get(request.mUrl, request.mRequestHeaders);
                break;

            case "POST":
                request.mRequestHeaders.putAll(mDefaultRequestHeaders);
                retrofitCall = mApiInterface.post(request.mUrl, request.mRequestBody, request.mRequestHeaders);
                break;

            case "PUT":
                // Only PUT replaces a missing body, and it uses an empty zero-byte body.
                if (request.mRequestBody == null) {
                    request.mRequestBody = RequestBody.create(null, new byte[0]);
                }
                request.mRequestHeaders.putAll(mDefaultRequestHeaders);
                retrofitCall = mApiInterface.put(request.mUrl, request.mRequestBody, request.mRequestHeaders);
                break;

            case "PATCH":
                request.mRequestHeaders.putAll(mDefaultRequestHeaders);
                retrofitCall = mApiInterface.patch(request.mUrl, request.mRequestBody, request.mRequestHeaders);
                break;

            case "DELETE":
                request.mRequestHeaders.putAll(mDefaultRequestHeaders);
                retrofitCall = mApiInterface.delete(request.mUrl, request.mRequestHeaders);
                break;

            case "OPTIONS":
                request.mRequestHeaders.putAll(mDefaultRequestHeaders);
                retrofitCall = mApiInterface.options(request.mUrl, request.mRequestHeaders);
                break;

            default:
                throw new RuntimeException("No such request : " + request.mHttpResquestName + " will be processed");
        }

        return retrofitCall;
    }

    /**
     * The callback does not remove the mTaskMap entry. Callers take it out with removeTask after
     * they are notified.
     */
    private <T> void executeRequest(Call<T> retrofitCall, final long callId, final boolean isMultiPartRequest, final DCRequest request) {

        if (retrofitCall != null) {
            mTaskMap.put(callId, retrofitCall);
            retrofitCall.enqueue(new Callback<T>() {

                @Override
                public void onResponse(Call<T> call, Response<T> response) {

                    // Headers are recorded for both successful and HTTP-error responses before the
                    // handler runs, so the handler can read them through getResponseHeader.
                    setResponseHeader(response.headers());

                    if (response.isSuccessful()) {
                        mHttpStatusHandler.handleSuccess(callId, isMultiPartRequest, call, response,
                                                         request.getResponseFilePath());
                    } else {
                        // For non-2xx responses, the whole error body is read into a string and
                        // wrapped in a DCHTTPError together with the status code and headers.
                        int responseCode = response.code();
                        String errorMessage = getErrorMessageFromResponse(response);
                        DCHTTPError httpError = new DCHTTPError(responseCode, errorMessage, response.headers());
                        mHttpStatusHandler.handleFailure(callId, isMultiPartRequest, httpError);
                    }
                }

                @Override
                public void onFailure(Call<T> call, Throwable t) {

                    // If request is cancelled then configure DCHTTPError as cancelled request and fire it
                    if (call.isCanceled()) {
                        // Synthetic codes are 601 for cancellation, 415 for an unparsable content
                        // type and 600 for any other transport failure. Cancellation is checked
                        // first, so a cancelled call reports 601 whatever its exception was.
                        DCHTTPError httpError = new DCHTTPError(601, "Request has been cancelled", null);
                        mHttpStatusHandler.handleFailure(callId, isMultiPartRequest, httpError);
                    } else if (t.getMessage() != null && t.getMessage().contains("Malformed content type")) {
                        // The response content type could not be parsed
                        DCHTTPError httpError = new DCHTTPError(415, "UNSUPPORTED_MEDIA_TYPE", null);
                        mHttpStatusHandler.handleFailure(callId, isMultiPartRequest, httpError);
                    } else {

                        // A throwable with no message is reported as "Network error".
                        String errorMessage = t.getMessage() != null ? t.getMessage() : "Network error";
                        DCHTTPError httpError = new DCHTTPError(600, errorMessage, null);
                        mHttpStatusHandler.handleFailure(callId, isMultiPartRequest, httpError);
                    }
                }
            });
        } else {
            BBLogUtils.logError("Call is NULL");
        }
    }

    /**
     * Post-processing runs only when the response is successful and the call was not cancelled. A
     * non-empty response file path takes precedence over multipart parsing.
     */
    private Response executeRequestSynchronously(Call retrofitCall, final long callId, final DCRequest request) throws IOException {

        Response response = null;
        if (retrofitCall != null) {
            mTaskMap.put(callId, retrofitCall);
            response = retrofitCall.execute();

            String filePath = request.getResponseFilePath();
            if (response.isSuccessful() && !retrofitCall.isCanceled() && filePath != null && !filePath.isEmpty()) {

                // If the write succeeds, the body is replaced by a null success that still carries
                // the raw response's code and headers. If it fails, the original response is
                // returned.
                if (DCNetworkUtils.writeResponseToDiskWithCancellationSignal(retrofitCall, (ResponseBody) response.body(), filePath)) {
                    response = Response.success(null, response.raw());
                } else {
                    BBLogUtils.logWithTag("java_android_networking", "saving response to disk failed");
                }
            } else if (response.isSuccessful() && !retrofitCall.isCanceled() && request.getIsMultiPartResponseExpected()) {
                // The boundary is taken from the first Content-Type header value only.
                String boundary = getMultipartBoundary(response.headers().values("Content-Type").get(0));
                if (boundary != null) {
                    InputStream responseStream = ((ResponseBody) response.body()).byteStream();
                    // The body stream is passed to the parser without being closed. The caller
                    // reads the parts through the returned DCInMultiPart iterator.
                    DCInMultiPart inMultipart = new DCInMultiPart(new MultiPartParser(responseStream, boundary));
                    response = Response.success(inMultipart, response.raw());
                } else {
                    ResponseBody errorBody = (ResponseBody) response.body();
                    BBLogUtils.logWithTag("java_android_networking", "Response parse error");
                    if (errorBody != null) {
                        errorBody.close();
                    }
                    // When no boundary is found, the original body is closed and the response
                    // becomes an error with code 1425 and a short text/plain body.
                    response = Response.error(BOUNDARY_PARSE_ERROR, ResponseBody.create(MediaType.parse("text/plain"), "<h1>1425 Response parse error </h1>"));
                }
            }
            // Reached on every path that does not throw. If execute or the disk write throws
            // IOException, the entry stays in mTaskMap.
            mTaskMap.remove(callId);
        } else {
            BBLogUtils.logError("Call is NULL");
        }
        return response;
    }

    /**
     * For example, "multipart/mixed; boundary=\"abc\"" splits into "multipart/mixed" and "
     * boundary=\"abc\"". Splitting the trimmed second piece on "boundary=" gives "" and "\"abc\"",
     * which yields abc. Only the second parameter is checked, so "multipart/mixed; charset=x;
     * boundary=abc" returns null, and so does any type that does not start with multipart.
     */
    String getMultipartBoundary(String contentType) {
        String[] tag = contentType.split(";");
        if (tag.length > 1 && tag[0].trim().startsWith("multipart")) {
            String[] parts = tag[1].trim().split("boundary=");
            String boundary;
            if (parts.length > 1) {
                // The regex removes one leading and one trailing double quote, if present.
                boundary = (tag[1].trim().split("boundary=")[1].replaceAll("^\"|\"$", ""));    // extracted boundary from BOUNDARY Parameter
            } else {

                boundary = null;
            }
            return boundary;
        } else {
            return null;
        }
    }

    /**
     * Returns an empty string when there is no error body or when reading it fails. Reading
     * consumes the error body.
     */
    private <T> String getErrorMessageFromResponse(Response<T> response) {
        String errorMsg = "";
        try {
            ResponseBody errorBody = response.errorBody();
            if (errorBody != null) {
                errorMsg = errorBody.string();
            }

        } catch (IOException e) {
            // Ignore this error
        }

        return errorMsg;
    }

    /**
     * A holder in file-path form becomes a file part named by its fileName, or by the file's own
     * name when fileName is null. Any other holder sends getData as a string part. Parts are
     * appended in array order.
     */
    public void handleMultipartFormData(DCRequest request, DCMultipartHolder.MultipartFormDataHolder[] mulitpartFormDataHolders) {

        for (int i = 0; i < mulitpartFormDataHolders.length; i++) {
            DCMultipartHolder.MultipartFormDataHolder currentFormDataHolder = mulitpartFormDataHolders[i];
            final String partName = currentFormDataHolder.getPartName();
            final String fileName = currentFormDataHolder.getFileName();
            final File dataFile = new File(currentFormDataHolder.getData());
            final String mimeType = currentFormDataHolder.getContentType();

            if (currentFormDataHolder.isDataInFilePathForm()) {
                request.mFormDataHolderList.add(DCNetworkUtils.prepareFormPart(partName, fileName != null ? fileName : dataFile.getName(),
                                                                               prepareFormFileRequestBody(request, dataFile, mimeType)));

            } else {
                request.mFormDataHolderList.add(DCNetworkUtils.prepareFormPart(partName, fileName,
                                                                               prepareFormDataRequestBody(request, currentFormDataHolder.getData(), mimeType)));
            }

        }
    }

    /**
     * An empty mime type falls back to the type derived from the file path. For chunked calls, the
     * length is -1, meaning unknown, instead of the file size. For example, a 2048-byte file gives
     * 2048 when not chunked and -1 when chunked.
     */
    public RequestBody prepareFormFileRequestBody(DCRequest request, File dataFile, String mimeType) {
        // Fall back to the mime type derived from the file path
        mimeType = TextUtils.isEmpty(mimeType) ? DCNetworkUtils.getMimeType(dataFile.getPath()) : mimeType;
        long contentLength = request.getIsChunkedCall() ? -1 : dataFile.length();
        return DCRequestBody.createWithProgressListener(getParsedMediaType(mimeType), contentLength, dataFile,
                                                        getRequestProgressCallback(request.getCallContext().getId()));
    }

    /**
     * String parts get no progress listener. An empty mime type falls back to multipart/form-data.
     */
    public RequestBody prepareFormDataRequestBody(DCRequest request, String strValue, String mimeType) {
        return RequestBody.create(!TextUtils.isEmpty(mimeType) ? getParsedMediaType(mimeType) : MultipartBody.FORM, strValue);
    }

    /**
     * Each call creates a new listener bound to callId, which routes upload progress to the status
     * handler.
     */
    public DCRequestBody.DCProgressCallbacks getRequestProgressCallback(final long callId) {
        return new DCRequestBody.DCProgressCallbacks() {
            @Override
            public void onProgressUpdate(long bytesWritten, long totalBytes) {
                mHttpStatusHandler.sendRequestProgress(callId, bytesWritten, totalBytes);
            }
        };
    }

    /**
     * File parts take their mime type from the file path alone. In-memory parts are typed
     * multipart/mixed. Each part carries the holder's own headers, and parts are appended in array
     * order.
     */
    public void handleMultipartMixedData(DCRequest request, DCMultipartHolder.MultipartMixedDataHolder[] mulitpartMixedDataHolders) {

        for (int i = 0; i < mulitpartMixedDataHolders.length; i++) {
            DCMultipartHolder.MultipartMixedDataHolder currentBlendedPart = mulitpartMixedDataHolders[i];

            if (currentBlendedPart.isDataInFilePathForm()) {
                final File dataFile = new File(currentBlendedPart.getData());
                String mimeType = DCNetworkUtils.getMimeType(dataFile.getPath());
                request.mMixedDataHolderList.add(DCNetworkUtils.prepareMixedPart(Headers.of(currentBlendedPart.getHeader()),
                                                                                 DCRequestBody.createWithProgressListener(getParsedMediaType(mimeType), dataFile,
                                                                                                                          getRequestProgressCallback(request.getCallContext().getId()))));

            } else {
                request.mMixedDataHolderList.add(DCNetworkUtils.prepareMixedPart(Headers.of(currentBlendedPart.getHeader()),
                                                                                 DCRequestBody.createWithProgressListener(MultipartBody.MIXED, currentBlendedPart.getData(),
                                                                                                                          getRequestProgressCallback(request.getCallContext().getId()))));
            }

        }
    }

    /**
     * Unknown ids are ignored, and a call already cancelled is not cancelled again. Cancelling an
     * enqueued call makes its onFailure report code 601.
     */
    public void cancelTask(long id) {
        if (mTaskMap.containsKey(id)) {
            Call task = mTaskMap.get(id);
            if (!task.isCanceled()) {
                task.cancel();
            }
        }
    }

    /**
     * Cancels every call still in mTaskMap. The iteration is not disturbed, because cancelTask
     * only reads the map.
     */
    public void cancelActiveCalls() {
        Set set = mTaskMap.entrySet();
        Iterator i = set.iterator();

        while (i.hasNext()) {
            Map.Entry me = (Map.Entry) i.next();
            cancelTask((long) me.getKey());
        }
    }

    /**
     * Ids listed in cachedTasks are spared, and an empty list cancels everything. For example,
     * with tasks {1, 2, 3} and cachedTasks [2], calls 1 and 3 are cancelled.
     */
    public void cancelActiveCalls(List<Long> cachedTasks) {
        Set set = mTaskMap.entrySet();
        Iterator i = set.iterator();

        while (i.hasNext()) {
            Map.Entry me = (Map.Entry) i.next();
            if (cachedTasks.isEmpty() || !cachedTasks.contains(me.getKey())) {
                cancelTask((long) me.getKey());
            }
        }
    }

    /**
     * The asynchronous path relies on this method, because its callback never removes entries.
     */
    public void removeTask(long id) {
        mTaskMap.remove(id);
    }

    public void setResponseHeader(Headers responseHeader) {
        mResponseHeader = responseHeader;
    }

    /**
     * Null and empty values are both passed to MediaType.parse as an empty string. Any other value
     * is parsed as given.
     */
    private MediaType getParsedMediaType(String mediaType) {
        MediaType mediaTypeObj;
        if (TextUtils.isEmpty(mediaType)) {
            mediaTypeObj = MediaType.parse("");
        } else {
            mediaTypeObj = MediaType.parse(mediaType);
        }

        return mediaTypeObj;
    }

    /**
     * Receives the outcome and progress of calls. handleSuccess also gets the request's response
     * file path, which may be null.
     */
    public interface DCHTTPStatusHandler {
        <T> void handleSuccess(long callId, boolean isMultiPartRequest, Call<T> call, Response<T> response, String filePath);

        void handleFailure(long callId, boolean isMultiPartRequest, DCHTTPError error);

        void sendResponseProgress(long callId, long bytesWritten, long totalBytes, boolean done);

        void sendRequestProgress(long id, long bytesWritten, long totalBytes);
    }
}
