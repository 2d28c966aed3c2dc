/*
 * Adds a bearer access token to DCRequests before handing them to a DCRestClient. That client is
 * set up with the environment's base URI, user agent and client ID. The asynchronous path fetches
 * the token through DCAccessTokenFetchAsyncTask and sends the request from the fetch listener, and
 * token failures go to the request's completion handler. The synchronous path reads the token
 * directly from the client interface on the calling thread. Body, form-parameter and cancel calls
 * pass straight to the wrapped REST client.
 */
package com.adobe.dcapilibrary.dcapi.core;

import android.text.TextUtils;

import com.adobe.dcapilibrary.dcapi.DCAPIConstants;
import com.adobe.dcapilibrary.dcapi.DCAccessTokenFetchAsyncTask;
import com.adobe.dcapilibrary.dcapi.DCAccessTokenFetchListener;
import com.adobe.dcapilibrary.dcapi.client.DCAPIClient;
import com.adobe.libs.dcnetworkingandroid.DCHTTPError;
import com.adobe.libs.dcnetworkingandroid.DCJavaHTTPSession;
import com.adobe.libs.dcnetworkingandroid.DCMultipartHolder;
import com.adobe.libs.dcnetworkingandroid.DCRequest;
import com.adobe.libs.dcnetworkingandroid.DCRestClient;
import com.adobe.libs.dcnetworkingandroid.DCRestClientBuilder;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

public class DCAuthorizationRestClient {

    /**
     * Built once in the constructor. Every request from this instance uses its base URI, user
     * agent and client ID.
     */
    private DCRestClient mDCRestClient;
    private DCAPIClient.DCAPIClientInterface mDCAPIClientInterface;

    public DCAuthorizationRestClient(DCAPIClient.DCAPIClientInterface dcapiClientInterface) {
        mDCRestClient = new DCRestClient(new DCRestClientBuilder(DCAPIConstants.getDCAPIBaseURI(dcapiClientInterface
                .getEnvironment()))
                .setUserAgent(dcapiClientInterface.getUserAgent())
                .setXAPIClientID(dcapiClientInterface.getXAPIClientID())
                .createDCRestClient());
        mDCAPIClientInterface = dcapiClientInterface;
    }

    /**
     * Returns null at once because the request is only sent later, after the token fetch finishes.
     * The caller therefore gets no call context from this method to pass to cancelCall.
     */
    public DCJavaHTTPSession.DCCallContext invokeRequest(final DCRequest request, final HashMap<String, String> outputHeaderNames, final boolean returnCompleteResponseOnly, final DCRestClient.DCCompletionHandler completionHandler, final DCRestClient.DCProgressHandler progressHandler) {
        DCAccessTokenFetchAsyncTask dcAccessTokenFetchAsyncTask = new DCAccessTokenFetchAsyncTask(mDCAPIClientInterface, new DCSuccessfulAccessTokenFetch(completionHandler) {

            @Override
            void onSuccessfulAccessTokenReceived(String token) {
                // Changes the caller's request headers in place and overwrites any existing
                // Authorization value. mRequestHeaders must already be non-null.
                request.mRequestHeaders.put("Authorization", "Bearer " + token);
                mDCRestClient.invokeRequest(request, outputHeaderNames, returnCompleteResponseOnly, completionHandler, progressHandler);
            }
        });

        dcAccessTokenFetchAsyncTask.taskExecute();

        return null;
    }

    public Response invokeRequestSynchronously(final DCRequest dcRequest, final HashMap<String, String> outputHeaderNames, final boolean returnCompleteResponseOnly, final DCRestClient.DCProgressHandler progressHandler) throws IOException, ServiceThrottledException {

        // Unlike invokeRequest, the token is read synchronously on the calling thread and is not
        // checked for null or empty before it goes into the header.
        dcRequest.mRequestHeaders.put("Authorization", "Bearer " + mDCAPIClientInterface.getAccessToken());
        return mDCRestClient.invokeRequestSynchronously(dcRequest, outputHeaderNames, returnCompleteResponseOnly, progressHandler);
    }

    public void setRequestBody(DCRequest request, String body) {
        mDCRestClient.setRequestBody(request, body);
    }

    public void setFormParameters(DCRequest request, List<DCMultipartHolder.MultipartFormDataHolder> holders) {
        mDCRestClient.setFormParameters(request, holders);
    }

    public void cancelCall(DCJavaHTTPSession.DCCallContext callContext) {
        mDCRestClient.cancelCall(callContext);
    }

    /**
     * Adapts the token-fetch callbacks. A non-empty token goes to the subclass hook. A missing
     * token or a fetch error goes to the completion handler as an HTTP error, and in those cases
     * the request is never sent.
     */
    public abstract static class DCSuccessfulAccessTokenFetch implements DCAccessTokenFetchListener {
        private  DCRestClient.DCCompletionHandler mCompletionHandler;

        DCSuccessfulAccessTokenFetch(DCRestClient.DCCompletionHandler completionHandler) {
            mCompletionHandler = completionHandler;
        }

        @Override
        public void onFetchAccessToken(String token) {
            // TextUtils.isEmpty already treats null as empty, so a null or zero-length token both
            // take the error branch.
            if (token != null && !TextUtils.isEmpty(token)) {
                onSuccessfulAccessTokenReceived(token);
            } else {
                onErrorInReceivingToken();
            }
        }

        @Override
        public void onError(DCHTTPError dcError) {
            mCompletionHandler.onHTTPError(dcError);
        }

        abstract void onSuccessfulAccessTokenReceived(String token);

        private void onErrorInReceivingToken() {
            // A missing token becomes a DCHTTPError with code 602. Callers receive it through
            // onHTTPError in the same way as errors passed to onError.
            DCHTTPError dcHTTPError = new DCHTTPError(602, "The user is not signed in");
            this.mCompletionHandler.onHTTPError(dcHTTPError);
        }
    }
}
