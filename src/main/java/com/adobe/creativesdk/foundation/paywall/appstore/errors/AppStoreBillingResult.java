/*
 * Holds one store reply as a fixed code and message, set once in the constructor and only read
 * afterwards.
 */
package com.adobe.creativesdk.foundation.paywall.appstore.errors;

/** A store's answer to one billing call: a Play-style response code and the store's message. */
public class AppStoreBillingResult {
    private final int responseCode;
    private final String debugMessage;

    /**
     * Neither value is checked, so any int and a null message are kept as given.
     */
    public AppStoreBillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
