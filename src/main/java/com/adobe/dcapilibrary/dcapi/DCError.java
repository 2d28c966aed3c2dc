/*
 * Keeps one failure as an immutable code, message and optional headers. The two-argument
 * constructor delegates with null headers, so getHeaders returns null for errors not built from a
 * response.
 */
package com.adobe.dcapilibrary.dcapi;

import okhttp3.Headers;

/** A failed DC API call: the HTTP status or one of the library's codes (600 no network, 602 signed out, 603 parse, 604/605 not in discovery). */
public class DCError {
    /**
     * HTTP statuses and the library's own codes, which all sit above the standard HTTP range,
     * share this one int.
     */
    private final int mErrorCode;
    private final String mErrorResponseMessage;
    private final Headers mHeaders;

    public DCError(int errorCode, String errorResponseMessage) {
        this(errorCode, errorResponseMessage, null);
    }

    public DCError(int errorCode, String errorResponseMessage, Headers headers) {
        mErrorCode = errorCode;
        mErrorResponseMessage = errorResponseMessage;
        mHeaders = headers;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorResponseMessage() {
        return mErrorResponseMessage;
    }

    public Headers getHeaders() {
        return mHeaders;
    }
}
