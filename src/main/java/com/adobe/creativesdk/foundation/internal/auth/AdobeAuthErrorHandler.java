/*
 * Turns failed authentication HTTP traffic into AdobeAuthException values. A URL is first matched
 * against the four host constants. An HTTP response body is parsed as JSON into an exception
 * carrying its status and message. A 429 web response becomes a service-down error that carries
 * the Retry-After value. When only a URL and status are known, HttpGetRequest fetches the URL
 * again on a background thread and passes the result to a RequestReloadObserver on the main
 * thread. If that fetch fails, the observer gets a built JSON error body instead.
 * getFallbackLocalizedMessage supplies the default message for both the parsed exceptions and the
 * built body.
 */
package com.adobe.creativesdk.foundation.internal.auth;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebResourceResponse;

import com.adobe.creativesdk.foundation.auth.AdobeAuthErrorCode;
import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.auth.R;
import com.adobe.creativesdk.foundation.internal.common.AdobeCommonApplicationContextHolder;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpResponse;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdobeAuthErrorHandler {
    /**
     * Matched with contains, so a URL holding any of these hosts anywhere, even inside a query
     * parameter, counts as an IMS URL.
     */
    private static final String IMS_HOST_URL_PROD = "https://ims-na1.adobelogin.com";
    private static final String IMS_HOST_URL_STAGE = "https://ims-na1-stg1.adobelogin.com";
    private static final String IMS_HOST_URL_QA_1 = "https://ims-na1-qa1.adobelogin.com";
    private static final String IMS_HOST_URL_QA_2 = "https://ims-na1-qa2.adobelogin.com";
    /**
     * This key is read by getAuthExceptionFrom and written into the built body in onPostExecute,
     * so both sides must use the same name.
     */
    public static final String MESSAGE_KEY = "message";
    private static final String ERROR_CODE_KEY = "error_code";

    /**
     * Receives the reloaded response from onPostExecute, so it runs on the main thread and is
     * never given null.
     */
    interface RequestReloadObserver {
        void onRequestReloaded(AdobeNetworkHttpResponse reloadedResponse);
    }

    /**
     * A null URL returns false rather than throwing.
     */
    boolean isIMSUrl(String url) {
        return (url != null &&
                (url.contains(IMS_HOST_URL_PROD) ||
                        url.contains(IMS_HOST_URL_STAGE) ||
                        url.contains(IMS_HOST_URL_QA_1) ||
                        url.contains(IMS_HOST_URL_QA_2)));
    }

    /**
     * If the body is not a JSON object, the JSONException is swallowed and an UNKNOWN_ERROR
     * exception is returned with no response attached.
     */
    AdobeAuthException getAuthExceptionFrom(AdobeNetworkHttpResponse response) {
        AdobeAuthException authException = null;
        JSONObject errorObject;
        try {
            errorObject = new JSONObject(response.getDataString());
            // A missing "message" key falls back to the localized default text, while the real
            // status code is kept.
            authException = new AdobeAuthException(response.getStatusCode(), errorObject.optString(MESSAGE_KEY, getFallbackLocalizedMessage()));
            authException.setResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (authException == null)
            return new AdobeAuthException(AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_UNKNOWN_ERROR);
        return authException;
    }

    /**
     * Only status 429 produces an exception; any other code returns null, meaning the response is
     * not throttled.
     */
    AdobeAuthException getImsThrottlingError(final WebResourceResponse imsParsedServerResponse) {

        if (imsParsedServerResponse.getStatusCode() == 429) {
            HashMap<String, Object> userInfo = new HashMap<>();
            // The value is stored as the raw header string, or "" when the header is absent.
            userInfo.put("retry_interval", getRetryIntervalFromWebResourceResponseHeaders(imsParsedServerResponse));
            return new AdobeAuthException(AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_SERVICE_DOWN, userInfo);
        }
        return null;
    }

    private String getRetryIntervalFromWebResourceResponseHeaders(final WebResourceResponse imsParsedServerResponse) {

        // Header names are compared without regard to case, and the first match wins.
        for (Map.Entry<String, String> stringEntry : imsParsedServerResponse.getResponseHeaders().entrySet()) {
            if (stringEntry.getKey().equalsIgnoreCase("retry-after")) {
                return stringEntry.getValue() != null ? stringEntry.getValue() : "";
            }
        }
        return "";
    }

    void reloadRequestToObtainServerResponse(final Uri parsedServerResponse, final int statusCode, final RequestReloadObserver requestReloadObserver) {
        // Returns at once; the original statusCode travels with the task so that a failed fetch
        // can still report it.
        new HttpGetRequest(requestReloadObserver, statusCode).execute(parsedServerResponse.toString());
    }

    /**
     * Each instance runs once through execute, so every reload builds a new task.
     */
    static class HttpGetRequest extends AsyncTask<String, Integer, AdobeNetworkHttpResponse> {
        private final RequestReloadObserver requestReloadObserver;
        private final int statusCode;

        HttpGetRequest(final RequestReloadObserver requestReloadObserver, final int statusCode) {
            this.requestReloadObserver = requestReloadObserver;
            this.statusCode = statusCode;
        }

        /**
         * Both timeouts are in milliseconds, so each is 15 seconds.
         */
        static final int CONNECTION_TIMEOUT = 15000;
        static final int READ_TIMEOUT = 15000;
        static final String REQUEST_METHOD = "GET";
        /**
         * 8 * 4096 = 32768 bytes per read, also used as the output stream's starting capacity.
         */
        private static final int BUFFER_SIZE = 8 * 4096;

        @Override
        protected void onPostExecute(final AdobeNetworkHttpResponse adobeNetworkHttpResponse) {
            AdobeNetworkHttpResponse networkHttpResponse = adobeNetworkHttpResponse;

            // A null result means doInBackground hit an IOException. For a statusCode of 401, the
            // built body is {"error_code":"401","message":<fallback text>}, which
            // getAuthExceptionFrom can parse.
            if (networkHttpResponse == null) {
                networkHttpResponse = new AdobeNetworkHttpResponse();
                networkHttpResponse.setStatusCode(statusCode);

                networkHttpResponse.setData(ByteBuffer.wrap(("{\"" + ERROR_CODE_KEY + "\":\"" + statusCode
                        + "\",\"" + MESSAGE_KEY + "\":\"" + getFallbackLocalizedMessage() + "\"}").getBytes()));
            }

            requestReloadObserver.onRequestReloaded(networkHttpResponse);
        }

        @Override
        protected AdobeNetworkHttpResponse doInBackground(String... params) {
            // Only the first argument is used as the URL.
            String url = params[0];
            AdobeNetworkHttpResponse adobeNetworkHttpResponse = new AdobeNetworkHttpResponse();
            HttpURLConnection connection;
            InputStream inputStream;
            try {
                URL fileUrl = new URL(url);
                connection = (HttpURLConnection) fileUrl.openConnection();
                connection.setRequestMethod(REQUEST_METHOD);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECTION_TIMEOUT);
                connection.connect();

                adobeNetworkHttpResponse.setStatusCode(connection.getResponseCode());

                // determine the input stream to use.  If the status code is within the
                // acceptable bounds, use the input stream, otherwise, use the error stream
                if (adobeNetworkHttpResponse.getStatusCode() >= HttpURLConnection.HTTP_OK &&
                        adobeNetworkHttpResponse.getStatusCode() < 299) {
                    inputStream = connection.getInputStream();
                } else {
                    inputStream = connection.getErrorStream();
                }

                // getErrorStream can return null when there is no body, and then the response data
                // is left unset.
                if (inputStream != null) {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);

                    int count = inputStream.read(buffer, 0, buffer.length);
                    // read returns -1 at the end of the stream, which ends the loop.
                    while (count > 0) {
                        out.write(buffer, 0, count);
                        out.flush();

                        count = inputStream.read(buffer, 0, buffer.length);
                    }
                    // The whole body is buffered in memory before being wrapped.
                    adobeNetworkHttpResponse.setData(ByteBuffer.wrap(out.toByteArray()));
                    inputStream.close();
                    out.close();
                }

            } catch (IOException e) {
                AdobeLogger.log(Level.ERROR, AdobeAuthErrorHandler.class.getSimpleName(), "requestReloadObserver : encountered IO exception", e);
                // Returning null tells onPostExecute to build the fallback response.
                adobeNetworkHttpResponse = null;
            }
            return adobeNetworkHttpResponse;
        }
    }

    boolean isServerClientError(final int responseCode) {
        // Covers 400 through 599 inclusive, so 429 gives true and 302 gives false.
        return (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST && responseCode <= 599);
    }


    public static String getFallbackLocalizedMessage() {
        AdobeCommonApplicationContextHolder applicationContextHolder = AdobeCommonApplicationContextHolder.getSharedApplicationContextHolder();
        Context context = applicationContextHolder.getApplicationContext();
        // This text is used only when the shared holder has no application context.
        String localizedErrorString = "An error occurred while authenticating.\\nPlease try again later.";
        if(context != null)
            localizedErrorString = context.getString(R.string.adobe_csdk_common_error_view_unknown_authenticate_error);
        return localizedErrorString;
    }

}
