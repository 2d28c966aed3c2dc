/*
 * Runs HTTP requests through a thread-safe client with fixed timeouts, and turns failures into
 * exceptions whose messages carry the status code and the server error code. getHttpMethodResponse
 * is the core: the executeHttpRequest overloads wrap it and parse the body as JSON. Its error path
 * uses getIOExceptionForStatusCode to build a message that the getStatusCode, getErrorCode and
 * getValueForName helpers later read back. Responses also update shared account state in
 * SVServicesAccount: a 401 may refresh or remove the account, and the shared-cloud flag is cleared
 * or restored depending on status. Access tokens come from SVGetAccessTokenTask, either
 * synchronously or through a background task that reports to a listener.
 */
package com.adobe.libs.services;

import android.text.TextUtils;

import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeUXAuthManagerRestricted;
import com.adobe.libs.buildingblocks.utils.BBAsyncTask;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.buildingblocks.utils.BBNetworkUtils;
import com.adobe.libs.buildingblocks.utils.BBServicesUtils;
import com.adobe.libs.dcnetworkingandroid.DCHTTPError;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.adobe.libs.services.auth.SVServicesAccount;
import com.adobe.libs.services.utils.SVConstants;
import com.adobe.libs.services.utils.SVUtils;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

/**
 * Use as single point network operation executor.
 */

public class SVCloudNetworkManager
{

    /**
     * Connect timeout in milliseconds (40 s), applied to every request.
     */
    private static final int CONNECTION_TIMEOUT = 40000;
    /**
     * Read timeout in milliseconds (120 s), used when the caller passes -1 as readTimeout.
     */
    private static final int SOCKET_TIMEOUT = 120000;

    /**
     * Receives the outcome of the background token fetch. onError is used only for throttling;
     * other failures reach onFetchAccessToken with a null token.
     */
    public interface SVAccessTokenFetchListener {
        void onFetchAccessToken(String token);
        void onError(DCHTTPError error);
    }

    public static JSONObject executeHttpRequest(final HttpRequestBase request, final SVConstants.HTTP_METHOD_TYPE method_type)
            throws IOException, ServiceThrottledException
    {
        // Any status of 300 or more throws inside getHttpMethodResponse, so only successful bodies
        // are parsed.
        HttpResponse response = getHttpMethodResponse(request, method_type);
        return BBServicesUtils.getResponseBodyJson(response);
    }

    public static JSONObject executeHttpRequest(final HttpRequestBase request, final SVConstants.HTTP_METHOD_TYPE method_type, int readTimeout)
            throws IOException, ServiceThrottledException
    {
        HttpResponse response = getHttpMethodResponse(request, method_type, readTimeout);
        return BBServicesUtils.getResponseBodyJson(response);
    }

    public static HttpResponse getHttpMethodResponse(final HttpRequestBase request, final SVConstants.HTTP_METHOD_TYPE method_type)
            throws IOException, ServiceThrottledException
    {
        // -1 selects SOCKET_TIMEOUT as the read timeout.
        return getHttpMethodResponse(request, method_type, -1);
    }

    public static HttpResponse getHttpMethodResponse(final HttpRequestBase request, final SVConstants.HTTP_METHOD_TYPE method_type, int readTimeout)
            throws IOException, ServiceThrottledException
    {
        SVUtils.logit("HttpRequest : " + request.getRequestLine().getMethod() + " | " + request.getRequestLine().getUri());
        final HttpParams httpParameters = new BasicHttpParams();
        if (readTimeout != -1) {
            HttpConnectionParams.setSoTimeout(httpParameters, readTimeout);
        }
        else {
            HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
        }
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
        HttpClient httpClient = BBNetworkUtils.getThreadSafeHttpClient(httpParameters);

        HttpResponse response = null;
        final HttpContext httpContext = new BasicHttpContext();
        // request must be the subclass matching method_type, or the cast throws
        // ClassCastException. Any type not handled here leaves response null, which leads to the
        // IOException below.
        switch (method_type) {
            case GET:
                response = httpClient.execute((HttpGet) request, httpContext);
                break;
            case POST:
                response = httpClient.execute((HttpPost) request, httpContext);
                break;
            case PUT:
                response = httpClient.execute((HttpPut) request, httpContext);
                break;
            case DELETE:
                response = httpClient.execute((HttpDelete) request, httpContext);
                break;
        }
        String errorCode;
        String retryAfter = null;
        if (response == null || response.getStatusLine() == null) {
            throw new IOException("Invalid http response !");
        }
        else if (response.getStatusLine().getStatusCode() >= HttpStatus.SC_MULTIPLE_CHOICES) {

            int statusCode = response.getStatusLine().getStatusCode();
            // A 401 first tries to repair the session. It refreshes when the auth manager is
            // signed in but its token is invalid, and drops the account when not signed in at all.
            // Execution then still reaches the status IOException, so the caller sees the failure
            // either way.
            if(statusCode == HttpStatus.SC_UNAUTHORIZED)
            {
                if (AdobeUXAuthManagerRestricted.getSharedAuthManagerRestricted().isAuthenticated()) {
                    if (!AdobeUXAuthManagerRestricted.getSharedAuthManagerRestricted().hasValidAccessToken()) {
                        SVServicesAccount.getInstance().refreshAccount();
                    }
                } else {
                    SVServicesAccount.getInstance().removeAccount();
                }
            } else if(statusCode == 429){
                Header retryAfterHeaders[] = response.getHeaders("Retry-After");
                if(retryAfterHeaders != null && retryAfterHeaders.length >= 1){
                    retryAfter = retryAfterHeaders[0].getValue();
                }
                throw new ServiceThrottledException("ErrorCode_429", retryAfter);
            }

            // Reads the body to get the server error code. Example: a 403 whose body has
            // error.code "UserEncrypted" becomes "StatusCode_403,ErrorCode_UserEncrypted" and
            // marks shared cloud as not accessible.
            IOException ex = getIOExceptionForStatusCode(response);
            errorCode = getErrorCodeFromException(ex);
            if (statusCode == HttpStatus.SC_FORBIDDEN && errorCode != null && errorCode.equals("UserEncrypted")) {
                SVServicesAccount.getInstance().setSharedCloudAccessible(false);
            }
            SVUtils.logit("HttpResponse : for HttpRequest : " + request.getRequestLine().getMethod() + " | " + request.getRequestLine().getUri()
                    + " status code = " + Integer.toString(response.getStatusLine().getStatusCode()));
            throw ex;
        }

        SVUtils.logit("HttpResponse : for HttpRequest : " + request.getRequestLine().getMethod() + " | " + request.getRequestLine().getUri()
                + " status code = " + Integer.toString(response.getStatusLine().getStatusCode()));
        // Any successful response restores the shared-cloud flag that a UserEncrypted 403 cleared.
        if (!SVServicesAccount.getInstance().isSharedCloudAccessible()) {
            SVServicesAccount.getInstance().setSharedCloudAccessible(true);
        }
        return response;
    }

    /**
     * Synchronous: runs the fetch on the calling thread and propagates throttling and IO failures.
     */
    public static String getAccessToken() throws IOException, ServiceThrottledException {
        return SVGetAccessTokenTask.INSTANCE.getAccessToken();
    }

    /**
     * Fetches the access token in the background and passes the result, or a throttling error,
     * to the listener.
     * @param accessTokenFetchListener the pass the fetch result to caller
     */
    public static void getAccessToken(SVAccessTokenFetchListener accessTokenFetchListener){
        new SVFetchAccessTokenAsyncTask(accessTokenFetchListener).taskExecute();
    }

    /**
     * Refreshes the account and returns its new access token, throwing IOException when
     * refreshAccount reports failure. A signed-in account is also re-initialised and its
     * subscription status updated. A failure of the update is only logged, so the token is still
     * returned.
     */
    public static String refreshTokens() throws IOException {
        SVUtils.logit("Refreshing access token using Device Token");
        SVServicesAccount svServicesAccount = SVServicesAccount.getInstance();

        if(!svServicesAccount.refreshAccount())
        {
            // Only the log differs for a signed-out user; the exception below is thrown either
            // way.
            if(!svServicesAccount.isSignedIn()) {
                SVUtils.logit("refreshTokens: failed to auto-refresh access token, require user input to proceed");
            }
            throw new IOException("Unable to refresh User's Access Token");
        }
        else {
            if(svServicesAccount.isSignedIn()) {

                svServicesAccount.initiateAccount();

                // Update the subscription status; a failure here is only logged.
                try {
                    SVUtils.updateSubscriptionStatus();
                } catch(Exception e) {
                    SVUtils.logit("refreshTokens: failed to get subscription status for the user account");
                }

            }
        }
        return svServicesAccount.getAccessToken();
    }


    /**
     * This method is used to get IOException instances for particular http status code response.
     * It will try to find an error code from the body of the response if possible. This will be passed in IOException
     * messages in the following format.
     *
     * "StatusCode_300,ErrorCode_1003"
     *
     * @param response http response whose status code is used.
     * @return IOException
     */
    public static IOException getIOExceptionForStatusCode(final HttpResponse response) {
        // Starts as an IOException with no message, returned as is when there is no status line.
        IOException result = new IOException();
        if ( response == null ||  response.getStatusLine() == null ) {
            return result;
        }

        String msg = "";

        // Parts are appended as the body is read, and finally always wraps whatever msg holds. So
        // a body that isn't JSON still yields, for example, "StatusCode_500".
        try {
            int statusCode = response.getStatusLine().getStatusCode();
            msg = "StatusCode_" + String.valueOf(statusCode);
            JSONObject responseBody = BBServicesUtils.getResponseBodyJson(response);
            if ( responseBody != null
                    && !responseBody.isNull("error") ) {
                JSONObject svJsonError = responseBody.getJSONObject("error");
                if ( svJsonError != null
                        && !svJsonError.isNull("code") ) {
                    msg += ",ErrorCode_" + svJsonError.getString("code");
                }
            }
            // For 503, the Retry-After value is appended, e.g. "StatusCode_503,Retry-After_120".
            if ( statusCode == 503 ) {
                Header retryAfter = response.getFirstHeader("Retry-After");
                if ( retryAfter != null ) {
                    String retryAfterValue = retryAfter.getValue();
                    if ( !TextUtils.isEmpty(retryAfterValue) ) {
                        msg += ",Retry-After_" + retryAfterValue;
                    }
                }
            }
        }
        catch (Exception e) {
            BBLogUtils.logError(e.getMessage());
        }
        finally {
            result = new IOException(msg);
        }

        return result;
    }

    /**
     * Returns -1 when the message has no StatusCode_ part or its value isn't an integer.
     */
    public static int getStatusCodeFromException(final Exception ex) {
        int statusCode = -1;
        try {
            final String statusCodeStr = getValueForNameFromException(ex, "StatusCode_");
            if ( statusCodeStr != null ) {
                statusCode = Integer.parseInt(statusCodeStr);
            }
        }
        catch (NumberFormatException e) {

        }
        return statusCode;
    }

    /**
     * This method is used to help extract the error code from the IOException as was set in
     * getIOExceptionForStatusCode(final HttpResponse response)
     */
    public static String getErrorCodeFromException(final Exception ex) {
        return getValueForNameFromException(ex, "ErrorCode_");
    }

    /**
     * Splits the message on commas and returns the text after name in the last part that starts
     * with it. Example: "StatusCode_503,ErrorCode_1003" with "ErrorCode_" gives "1003". Returns
     * null when nothing matches or the message is null; ex itself must not be null.
     */
    public static String getValueForNameFromException(final Exception ex, final String name) {
        String result = null;

        String message = ex.getMessage();
        if ( message != null ) {
            String[] messageSplit = message.split(",");
            for ( String messagePair : messageSplit ) {
                if ( !TextUtils.isEmpty(messagePair)
                        && messagePair.startsWith(name) ) {
                    result = messagePair.substring(name.length());
                }
            }
        }
        return result;
    }

    /**
     * Registers the reauth observers before calling reAuthenticate, so they are in place for
     * whatever it reports.
     */
    public static class SVReAuthenticateAccountAsyncTask extends BBAsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            SVServicesAccount.getInstance().registerReauthObservers();
            SVServicesAccount.getInstance().getUXAuthManager().reAuthenticate();
            return null;
        }
    }

    /**
     * Fetches the access token in the background and reports either the token or a throttling error
     * to the listener.
     */
    public static class SVFetchAccessTokenAsyncTask extends BBAsyncTask<Void, Integer, String> {

        private final SVAccessTokenFetchListener mAccessTokenFetchListener;
        /**
         * Set only when the fetch was throttled; it decides which listener method onPostExecute
         * calls.
         */
        private DCHTTPError mDCHTTPError;

        SVFetchAccessTokenAsyncTask(SVAccessTokenFetchListener listener) {
            mAccessTokenFetchListener = listener;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String token = null;
            try {
                token = SVGetAccessTokenTask.INSTANCE.getAccessToken();
            } catch (ServiceThrottledException ex) {
                // A throttled fetch becomes a DCHTTPError with code 429 and message "429". Other
                // exceptions leave both this error and the token null.
                mDCHTTPError = new DCHTTPError(429, String.valueOf(429));
                BBLogUtils.logException("ServiceThrottledException while refreshing access token", ex);
            } catch (Exception ex) {
                BBLogUtils.logException("Exception while refreshing access token", ex);
            }
            return token;
        }

        @Override
        protected void onPostExecute(String token) {
            super.onPostExecute(token);
            // A fetch that failed for a non-throttling reason reaches onFetchAccessToken with
            // null, so listeners must handle a null token.
            if (mDCHTTPError == null) {
                mAccessTokenFetchListener.onFetchAccessToken(token);
            } else {
                mAccessTokenFetchListener.onError(mDCHTTPError);
            }
        }
    }
}
