/*
 * Checked exception that carries the raw Retry-After header text next to the message, optionally
 * wrapping a cause.
 */
package com.adobe.libs.dcnetworkingandroid;

/** The server asked us to slow down (HTTP 429); the Retry-After header says when to try again. */
public class ServiceThrottledException extends Exception {
    /**
     * Kept as the header's text; nothing here parses it as seconds or as a date.
     */
    private final String mRetryAfterHeader;

    public ServiceThrottledException(String message, String retryAfterHeader) {
        super(message);
        mRetryAfterHeader = retryAfterHeader;
    }

    public ServiceThrottledException(String message, Throwable cause, String retryAfterHeader) {
        super(message, cause);
        mRetryAfterHeader = retryAfterHeader;
    }

    public String getRetryAfterHeader() {
        return mRetryAfterHeader;
    }
}
