/*
 * Runs Apache HttpClient requests with fixed connect and read timeouts and parses successful
 * bodies into JSONObject. Failures become IOExceptions whose message is a comma-separated list of
 * tagged tokens, such as "StatusCode_503,ErrorCode_busy,Retry-After_30". getHttpMethodResponse
 * returns the response when the status is below 300; otherwise it throws the exception built by
 * getIOExceptionForStatusCode. getStatusCodeFromException, getErrorCodeFromException and
 * getValueForNameFromException read those tokens back, so the tag constants and the comma
 * separator must stay the same on both sides. The class also maps a cache location to a base
 * directory and a free-space figure, and logs JSON bodies only in pre-RC builds.
 */
package com.adobe.libs.buildingblocks.utils;

import android.content.Context;
import android.text.TextUtils;

import com.adobe.libs.buildingblocks.config.BBConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class BBServicesUtils {

    /**
     * Prefixes of the tokens written into IOException messages by getIOExceptionForStatusCode and
     * matched by getValueForNameFromException; the writer and the reader both use these constants.
     */
    public static final String ERROR_CODE_TAG = "ErrorCode_";
    public static final String STATUS_CODE_TAG = "StatusCode_";
    public static final String RETRY_AFTER_TAG = "Retry-After_";

    /**
     * Only this status adds a Retry-After token to the exception message.
     */
    public static final int SERVICE_UNAVAILABLE_CODE_503 = 503;

    private static final String LOG_CLOUD = "cloud_debug";
    /**
     * Both timeouts are in milliseconds: 40 s to connect, and a 120 s read timeout used when
     * callers pass no read timeout (-1).
     */
    private static final int CONNECTION_TIMEOUT = 40 * 1000;
    private static final int SOCKET_TIMEOUT = 120 * 1000;
    /**
     * Read once when the class loads; printJSON logs nothing unless BBConfig reports a pre-RC
     * build.
     */
    private static final boolean PRE_RC_ONLY = BBConfig.isPreRC();
    public static final int STATUS_CODE_INVALID_TOKEN = 401;

    public static final String HTTPS_STR = "https";


    public enum HTTP_METHOD_TYPE {
        GET, POST, DELETE, PUT
    }

    /**
     * 50 MiB in bytes: 50 * 1024 * 1024 = 52,428,800, which fits in int arithmetic before widening
     * to long.
     */
    public static final long CACHE_STORAGE_FREE_SIZE_LIMIT = 50 * 1024 * 1024;

    /**
     * Each constant carries the string that toString returns and fromString matches.
     */
    public enum CacheLocationValue {
        CACHE_LOCATION_SDCARD_VALUE("sdcard"),
        CACHE_LOCATION_INTERNAL_VALUE("internal");

        private String mStringVal;

        CacheLocationValue(String cacheLocationVal) {
            mStringVal = cacheLocationVal;
        }

        @Override
        public String toString() {
            return mStringVal;
        }

        /**
         * Matching is exact and case-sensitive. Null or an unknown value such as "SDCard" falls
         * back to CACHE_LOCATION_INTERNAL_VALUE.
         */
        public static CacheLocationValue fromString(String cacheLocationVal) {
            CacheLocationValue returnEnum = CACHE_LOCATION_INTERNAL_VALUE;
            if (cacheLocationVal != null) {
                for (CacheLocationValue cacheLocationEnum : CacheLocationValue.values()) {
                    if (cacheLocationVal.equals(cacheLocationEnum.mStringVal)) {
                        returnEnum = cacheLocationEnum;
                        break;
                    }
                }
            }
            return returnEnum;
        }
    }

    /**
     * Only a URL that parses and whose protocol equals "https" returns true. Null, malformed text,
     * or a scheme such as "http" gives false.
     */
    public static boolean isHttpsURI(String urlStr) {
        boolean isHttps = false;
        if (urlStr != null) {
            try {
                URL url = new URL(urlStr);
                String protocol = url.getProtocol();
                if (protocol != null) {
                    if (HTTPS_STR.equals(protocol)) {
                        isHttps = true;
                    }
                }
            } catch (MalformedURLException e) {
                isHttps = false;
            }
        }
        return isHttps;
    }

    /**
     * Pretty-prints with a 4-space indent and logs each line as its own entry, so a long body
     * spans many log lines.
     */
    public static void printJSON(JSONObject object) {
        if (!PRE_RC_ONLY) {
            return;
        }
        if (object == null) {
            BBLogUtils.logWithTag(LOG_CLOUD, "\nJSON response\n***************\n null");
            return;
        }

        try {
            BBLogUtils.logWithTag(LOG_CLOUD, "\nJSON response\n***************\n");
            String[] jsonssplit = object.toString(4).split("\n");
            for (String split : jsonssplit) {
                BBLogUtils.logWithTag(LOG_CLOUD, split + "\n");
            }
        } catch (JSONException e) {
            BBLogUtils.logWithTag(LOG_CLOUD, "Invalid JSON being logged !");
        }
    }

    /**
     * Reads the entity line by line as UTF-8, rejoins the lines with "\n" and parses the result as
     * one JSON object. It returns null when there is no entity or the body is empty. Any failure,
     * such as a JSON array or an HTML page, becomes an IOException with no message. The entity
     * stream is consumed here and closed in finally.
     */
    public static JSONObject getResponseBodyJson(HttpResponse httpResponse) throws IOException {
        JSONObject object = null;
        InputStream is = null;
        try {
            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity == null) {
                return object;
            }
            is = httpEntity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
            StringBuilder sb = new StringBuilder();
            String string = null;
            while ((string = reader.readLine()) != null) {
                sb.append(string).append("\n");
            }
            string = sb.toString();
            if (string == null) {
                throw new IOException();
            } else if (string.length() > 0) {
                object = new JSONObject(string);
                printJSON(object);
            }
        } catch (Exception e) {
            throw new IOException();
        } finally {
            if (is != null) {
                is.close();
            }
        }
        return object;
    }

    /**
     * Returns the parsed body for a status below 300; for other statuses the tagged IOException
     * from getHttpMethodResponse propagates.
     */
    public static JSONObject executeHttpRequest(HttpRequestBase httpRequest, HTTP_METHOD_TYPE httpMethodType) throws IOException {
        HttpResponse httpResponse = getHttpMethodResponse(httpRequest, httpMethodType);
        return getResponseBodyJson(httpResponse);
    }

    public static JSONObject executeHttpRequest(HttpRequestBase httpRequest, HTTP_METHOD_TYPE httpMethodType, int readTimeout) throws IOException {
        HttpResponse httpResponse = getHttpMethodResponse(httpRequest, httpMethodType, readTimeout);
        return getResponseBodyJson(httpResponse);
    }

    /**
     * -1 is the sentinel that selects the default SOCKET_TIMEOUT of 120 s.
     */
    public static HttpResponse getHttpMethodResponse(HttpRequestBase httpRequest, HTTP_METHOD_TYPE httpMethodType) throws IOException, SocketTimeoutException {
        return getHttpMethodResponse(httpRequest, httpMethodType, -1);
    }

    /**
     * Each call builds new params and asks BBNetworkUtils for a client configured with them.
     * httpMethodType must match the request's concrete class; a mismatch, such as POST with an
     * HttpGet, throws ClassCastException at the cast.
     */
    public static HttpResponse getHttpMethodResponse(HttpRequestBase httpRequest, HTTP_METHOD_TYPE httpMethodType, int readtimeout) throws IOException, SocketTimeoutException {
        BBLogUtils.logWithTag(LOG_CLOUD, "HttpRequest : " + httpRequest.getRequestLine().getMethod() + " | " + httpRequest.getRequestLine().getUri());
        BasicHttpParams httParams = new BasicHttpParams();
        // Any value other than -1 is passed through unchanged, including 0, which HttpClient
        // treats as no read timeout.
        if (readtimeout != -1) {
            HttpConnectionParams.setSoTimeout(httParams, readtimeout);
        } else {
            HttpConnectionParams.setSoTimeout(httParams, SOCKET_TIMEOUT);
        }
        HttpConnectionParams.setConnectionTimeout(httParams, CONNECTION_TIMEOUT);
        HttpClient client = BBNetworkUtils.getThreadSafeHttpClient(httParams);
        HttpResponse httpResponse = null;
        BasicHttpContext localContext = new BasicHttpContext();
        switch (httpMethodType) {
            case GET:
                httpResponse = client.execute((HttpGet) httpRequest, localContext);
                break;
            case POST:
                httpResponse = client.execute((HttpPost) httpRequest, localContext);
                break;
            case PUT:
                httpResponse = client.execute((HttpPut) httpRequest, localContext);
                break;
            case DELETE:
                httpResponse = client.execute((HttpDelete) httpRequest, localContext);
                break;
        }
        // This message has no StatusCode_ token, so getStatusCodeFromException returns -1 for it.
        if (httpResponse == null || httpResponse.getStatusLine() == null) {
            throw new IOException("Invalid http response !");
        }
        // Statuses below 300, including 1xx and 3xx, are returned with the body unread; the caller
        // then owns the entity.
        if (httpResponse.getStatusLine().getStatusCode() < 300) {   //success response
            BBLogUtils.logWithTag(LOG_CLOUD, "HttpResponse : for HttpRequest : " + httpRequest.getRequestLine().getMethod() + " | " + httpRequest.getRequestLine().getUri() + " status code = " + Integer.toString(httpResponse.getStatusLine().getStatusCode()));
            return httpResponse;
        } else {
            httpResponse.getStatusLine().getStatusCode();
            // Reads the error body to extract its error code, so the entity is consumed before the
            // exception is thrown.
            IOException ioException = getIOExceptionForStatusCode(httpResponse);
            BBLogUtils.logWithTag(LOG_CLOUD, "HttpResponse : for HttpRequest : " + httpRequest.getRequestLine().getMethod() + " | " + httpRequest.getRequestLine().getUri() + " status code = " + Integer.toString(httpResponse.getStatusLine().getStatusCode()));
            throw ioException;
        }
    }

    /**
     * The message starts with StatusCode_<n>. ErrorCode_<code> is added when the body is a JSON
     * object with a non-null error.code, and Retry-After_<value> is added for a 503 with a
     * non-empty header. For a 503 with body {"error":{"code":"busy"}} and header Retry-After: 30,
     * the message is "StatusCode_503,ErrorCode_busy,Retry-After_30". If the body is not JSON, the
     * catch keeps only "StatusCode_503", so no Retry-After token is added. A null response gives
     * an IOException with a null message.
     */
    private static IOException getIOExceptionForStatusCode(HttpResponse httpResponse) {
        IOException ioException = new IOException();
        String exceptionMessage = "";
        if (httpResponse != null && httpResponse.getStatusLine() != null) {
            try {
                int statuscode = httpResponse.getStatusLine().getStatusCode();
                exceptionMessage = STATUS_CODE_TAG + Integer.toString(statuscode);
                JSONObject parseResJson = BBServicesUtils.getResponseBodyJson(httpResponse);
                // isNull is true both for a missing key and for JSON null. If "error" is not an
                // object, getJSONObject throws and control goes to the catch.
                if (parseResJson != null && !parseResJson.isNull("error")) {
                    JSONObject errorObj = parseResJson.getJSONObject("error");
                    if (errorObj != null) {
                        if (!errorObj.isNull("code")) {
                            String errorCodeStr = errorObj.getString("code");
                            if (errorCodeStr != null) {
                                exceptionMessage = exceptionMessage + "," + ERROR_CODE_TAG + errorCodeStr;
                            }

                        }
                    }
                }

                if (statuscode == SERVICE_UNAVAILABLE_CODE_503) {
                    String  retryAfterTime = "";
                    Header retryHeader = httpResponse.getFirstHeader("Retry-After");
                    if (retryHeader != null) {
                        String durationStr = retryHeader.getValue();
                        if (!TextUtils.isEmpty(durationStr)) {
                            // The header value is copied verbatim, without parsing it as seconds
                            // or a date.
                            retryAfterTime = durationStr;
                            exceptionMessage = exceptionMessage + "," + RETRY_AFTER_TAG + retryAfterTime;

                        }

                    }

                }

                ioException = new IOException(exceptionMessage);
            } catch (Exception e) {
                ioException = new IOException(exceptionMessage);
                return ioException;
            } finally {
                ioException = new IOException(exceptionMessage);
            }
        }
        return ioException;
    }

    /**
     * Returns -1 when no StatusCode_ token exists or its value is not an integer.
     */
    public static int getStatusCodeFromException(Exception e) {
        int statusCode = -1;
        try {
            String statusCodeStr = getValueForNameFromException(e, STATUS_CODE_TAG);
            if (statusCodeStr != null) {
                statusCode = Integer.parseInt(statusCodeStr);
            }
        } catch (NumberFormatException e1) {

        }
        return statusCode;
    }

    public static String getErrorCodeFromException(Exception e) {
        return getValueForNameFromException(e, ERROR_CODE_TAG);
    }

    /**
     * Splits the message on commas and returns the text after the tag in the last token that
     * starts with it. It returns null when the message is null or no token matches. For
     * "StatusCode_404,ErrorCode_E1" with ERROR_CODE_TAG the result is "E1". A value that itself
     * contains a comma is cut at that comma. e must not be null.
     */
    public static String getValueForNameFromException(Exception e, String tagName) {
        String exceptionStr = e.getMessage();
        String valueString = null;
        if (exceptionStr != null) {
            String tokens[] = exceptionStr.split(",");
            for (String token : tokens) {
                if (!TextUtils.isEmpty(token)) {
                    if (token.startsWith(tagName)) {
                        valueString = token.substring(tagName.length());
                    }

                }

            }
        }
        return valueString;
    }

    /**
     * Returns getExternalFilesDir(null) for sdcard, which Android may return as null when external
     * storage is unavailable, and getFilesDir for internal. A null location throws
     * NullPointerException at the switch.
     */
    public static File getCloudCacheBaseDir(CacheLocationValue location, Context context) {
        File cacheBaseDir = null;
        switch (location) {
            case CACHE_LOCATION_SDCARD_VALUE:
                cacheBaseDir = BBServicesUtils.getAppPrivateExternalDir(context);
                break;
            case CACHE_LOCATION_INTERNAL_VALUE:
                cacheBaseDir = BBServicesUtils.getAppPrivateInternalDir(context);
                break;
        }
        return cacheBaseDir;
    }

    /**
     * Reports free bytes on the whole volume, not just within the app's directory.
     */
    public static long getAvailableDeviceStorageForCache(CacheLocationValue location) {
        long availableSpace = 0;
        switch (location) {
            case CACHE_LOCATION_SDCARD_VALUE:
                availableSpace = BBStorageUtils.getAvailableDeviceExternalStorage();
                break;
            case CACHE_LOCATION_INTERNAL_VALUE:
                availableSpace = BBStorageUtils.getAvailableDeviceInternalStorage();
                break;
        }
        return availableSpace;
    }

    public static File getAppPrivateExternalDir(Context context) {
        return context.getExternalFilesDir(null);
    }

    public static File getAppPrivateInternalDir(Context context) {
        return context.getFilesDir();
    }
}
