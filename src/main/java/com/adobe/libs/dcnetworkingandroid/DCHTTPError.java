/*
 * Immutable value describing a failed HTTP call: a numeric code, a message and, optionally, the
 * OkHttp response headers.
 */
package com.adobe.libs.dcnetworkingandroid;

import okhttp3.Headers;

/** A failed call: the HTTP status (or 600 failure, 601 cancelled, 415 unsupported media type), its message and headers. */
public class DCHTTPError {
    private final int mErrorCode;
    private final String mErrorResponseMessage;
    private final Headers mHeader;

    public DCHTTPError(int errorCode, String errorResponseMessage) {
        // With this constructor the headers stay null, so callers of getHeader must allow for
        // null.
        this(errorCode, errorResponseMessage, null);
    }

    public DCHTTPError(int errorCode, String errorResponseMessage, Headers header) {
        mErrorCode = errorCode;
        mErrorResponseMessage = errorResponseMessage;
        mHeader = header;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorResponseMessage() {
        return mErrorResponseMessage;
    }

    public Headers getHeader() {
        return mHeader;
    }
}
