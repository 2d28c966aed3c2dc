/*
 * Maps each constant to the HTTP verb string that AdobeNetworkHttpService passes to
 * HttpURLConnection.setRequestMethod; a request defaults to GET.
 */
package com.adobe.creativesdk.foundation.internal.net;

public enum AdobeNetworkHttpRequestMethod {
    AdobeNetworkHttpRequestMethodGET("GET"),
    AdobeNetworkHttpRequestMethodPOST("POST"),
    AdobeNetworkHttpRequestMethodPUT("PUT"),
    AdobeNetworkHttpRequestMethodDELETE("DELETE"),
    AdobeNetworkHttpRequestMethodHEAD("HEAD");

    private final String method;

    AdobeNetworkHttpRequestMethod(String method) {
        this.method = method;
    }

    /** The HTTP method name. */
    public String getMethod() {
        return method;
    }
}
