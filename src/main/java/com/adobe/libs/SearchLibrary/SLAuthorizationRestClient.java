/*
 * Adds a bearer token to requests sent through the networking library's REST client. Each
 * overridden verb asks the registered USSClientInterface for an access token and returns null at
 * once. The real superclass call runs from the token callback, after an "authorization: Bearer
 * <token>" header is added to the caller's map. A null or empty token sends nothing and reports
 * error 602 to the completion handler instead, so callers read every outcome from the handler and
 * get no call context back.
 */
package com.adobe.libs.SearchLibrary;

import android.text.TextUtils;

import com.adobe.libs.dcnetworkingandroid.DCHTTPError;
import com.adobe.libs.dcnetworkingandroid.DCJavaHTTPSession;
import com.adobe.libs.dcnetworkingandroid.DCRestClient;
import com.adobe.libs.dcnetworkingandroid.DCRestClientModel;

import java.util.HashMap;

@SuppressWarnings("WeakerAccess")
public class SLAuthorizationRestClient extends DCRestClient
{
    public SLAuthorizationRestClient(DCRestClientModel model) {
        super(model);
    }

    @Override
    public DCJavaHTTPSession.DCCallContext post(final String endPoint, final HashMap<String, String> headersMap, final String body, final DCCompletionHandler completionHandler) {
        
        // Sending waits for the host app's answer; the request goes out on whichever thread
        // invokes onFetchAccessToken.
        SLSearchClient.getInstance().getClientInterface().getAccessToken(new SLSuccessfulAccessTokenFetch(headersMap, completionHandler){
            @Override
            void onSuccessfulAccessTokenReceived(HashMap<String, String> headersMap) {
                // The qualified super reaches DCRestClient's post; an unqualified post would hit
                // this override again and fetch another token in a loop.
                SLAuthorizationRestClient.super.post(endPoint, headersMap, body, completionHandler);
            }
        });

        // No call context exists yet, because the request only starts inside the token callback.
        return null;
    }

    @Override
    public DCJavaHTTPSession.DCCallContext get(final String endPoint, final HashMap<String, String> headersMap, final DCCompletionHandler completionHandler) {
        
        SLSearchClient.getInstance().getClientInterface().getAccessToken(new SLSuccessfulAccessTokenFetch(headersMap, completionHandler){
            @Override
            void onSuccessfulAccessTokenReceived(HashMap<String, String> headersMap) {
                SLAuthorizationRestClient.super.get(endPoint, headersMap, completionHandler);
            }
        });

        return null;
    }

    @Override
    public DCJavaHTTPSession.DCCallContext delete(final String endPoint, final HashMap<String, String> headersMap, final DCCompletionHandler completionHandler) {
        
        SLSearchClient.getInstance().getClientInterface().getAccessToken(new SLSuccessfulAccessTokenFetch(headersMap, completionHandler){
            @Override
            void onSuccessfulAccessTokenReceived(HashMap<String, String> headersMap) {
                SLAuthorizationRestClient.super.delete(endPoint, headersMap, completionHandler);
            }
        });

        return null;
    }

    @Override
    public DCJavaHTTPSession.DCCallContext getWithStreaming(final String endPoint,
                                                            final HashMap<String, String> headersMap,
                                                            final String filePath,
                                                            final DCRestClient.DCCompletionHandler completionHandler)
    {
        SLSearchClient.getInstance().getClientInterface().getAccessToken(new SLSuccessfulAccessTokenFetch(headersMap, completionHandler){
            @Override
            void onSuccessfulAccessTokenReceived(HashMap<String, String> headersMap) {
                SLAuthorizationRestClient.super.getWithStreaming(endPoint, headersMap, filePath, completionHandler);
            }
        });

        return null;
    }

    /**
     * Holds the caller's headers and handler between the token request and its answer; subclasses
     * supply only the step that sends the request.
     */
    public abstract static class SLSuccessfulAccessTokenFetch implements SLAccessTokenFetchListener
    {
        private DCRestClient.DCCompletionHandler mCompletionHandler;

        private HashMap<String, String> mHeadersMap;

        SLSuccessfulAccessTokenFetch(HashMap<String, String> headersMap, DCRestClient.DCCompletionHandler completionHandler)
        {

            mHeadersMap = headersMap;
            mCompletionHandler = completionHandler;
        }

        @Override
        public void onFetchAccessToken(String token)
        {
            // Both null and "" take the error path, and the request is not sent.
            if (null == token || TextUtils.isEmpty(token))
            {
                onErrorInReceivingToken();
                return;
            }

            // Writes into the caller's own map, replacing any existing "authorization" entry.
            mHeadersMap.put("authorization", "Bearer " + token);

            onSuccessfulAccessTokenReceived(mHeadersMap);
        }

        private void onErrorInReceivingToken() {
            // A missing token is reported as code 602, "user not signed in", through the handler's
            // HTTP-error path.
            int ERROR_USER_NOT_SIGNED_IN = 602;
            DCHTTPError e = new DCHTTPError(ERROR_USER_NOT_SIGNED_IN, "The user is not signed in");
            mCompletionHandler.onHTTPError(e);
        }

        abstract void onSuccessfulAccessTokenReceived(HashMap<String, String> headersMap);
    }
}
