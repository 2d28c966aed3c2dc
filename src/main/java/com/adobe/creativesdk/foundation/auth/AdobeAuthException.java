/*
 * Auth error that holds an error code and, when the server replied, an HTTP status and message.
 * The status-based and cause-based constructors always use UNKNOWN_ERROR; errorFor in the IMS
 * client picks among them.
 */
package com.adobe.creativesdk.foundation.auth;

import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;

import java.util.HashMap;

/**
 * An auth failure: its error code, and the server's status and message when the server gave them.
 */
public class AdobeAuthException extends AdobeCSDKException {
    private final AdobeAuthErrorCode mErrorCode;
    private int mStatusCode;
    private String mMessage;

    public AdobeAuthException(AdobeAuthErrorCode errorCode) {
        // The cast selects the HashMap overload, because a bare null would be ambiguous between
        // the String and HashMap constructors.
        this(errorCode, (HashMap<String, Object>) null);
    }

    public AdobeAuthException(AdobeAuthErrorCode errorCode, String message) {
        this(errorCode, (HashMap<String, Object>) null);
        mMessage = message;
    }

    public AdobeAuthException(AdobeAuthErrorCode errorCode, HashMap<String, Object> userInfo) {
        super(userInfo);
        mErrorCode = errorCode;
    }

    /**
     * Only this constructor sets a status code; every other path leaves it at 0.
     */
    public AdobeAuthException(int statusCode, String message) {
        super(null);
        mErrorCode = AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_UNKNOWN_ERROR;
        mStatusCode = statusCode;
        mMessage = message;
    }

    public AdobeAuthException(Exception cause) {
        super(null, cause);
        mErrorCode = AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_UNKNOWN_ERROR;
        // The cause's message may be null. getDescription then falls back to the error code's
        // name.
        mMessage = cause.getMessage();
    }

    public AdobeAuthErrorCode getErrorCode() {
        return mErrorCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    /** For SERVICE_DOWN: how long the server asked callers to wait (its Retry-After), or null. */
    public String getRetryInterval() {
        // _data is the map given to the super constructor. errorFor places the Retry-After header
        // there under "retry_interval" for status 429.
        Object interval = _data == null ? null : _data.get("retry_interval");
        return interval == null ? null : interval.toString();
    }

    @Override
    public String getDescription() {
        return mMessage != null ? mMessage : mErrorCode.name();
    }

    /**
     * Delegating here makes logs and stack traces show the same text as getDescription.
     */
    @Override
    public String getMessage() {
        return getDescription();
    }
}
