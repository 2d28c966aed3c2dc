/*
 * Gives every parsed response the transport details. Parsing never touches these fields, so they
 * hold only what is set through the setters, and before that they read as null, 0 and false.
 * getHeader and getRetryAfterHeader read through the stored OkHttp Headers and return null when no
 * headers were set.
 */
package com.adobe.dcapilibrary.dcapi.model;

import okhttp3.Headers;

/**
 * What every DC API response carries besides its JSON fields: the raw body, the headers and the HTTP status. The
 * fields are transient so that Gson leaves them alone when it parses or writes a response.
 */
public class DCAPIBaseResponse {
    private transient String mBody;
    private transient String mErrorBody;
    private transient Headers mHeaders;
    private transient int mResponseCode;
    private transient String mResponseMessage;
    private transient boolean mSuccessful;

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public String getErrorBody() {
        return mErrorBody;
    }

    public void setErrorBody(String errorBody) {
        mErrorBody = errorBody;
    }

    public Headers getHeaders() {
        return mHeaders;
    }

    public void setHeaders(Headers headers) {
        mHeaders = headers;
    }

    public String getHeader(String name) {
        // OkHttp matches the name ignoring case and returns the last value if the header repeats.
        return mHeaders != null ? mHeaders.get(name) : null;
    }

    public String getRetryAfterHeader() {
        // Returned as the raw header string, not parsed into seconds or a date.
        return getHeader("Retry-After");
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public void setResponseCode(int responseCode) {
        mResponseCode = responseCode;
    }

    public String getResponseMessage() {
        return mResponseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        mResponseMessage = responseMessage;
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }

    public void setSuccessful(boolean successful) {
        mSuccessful = successful;
    }
}
