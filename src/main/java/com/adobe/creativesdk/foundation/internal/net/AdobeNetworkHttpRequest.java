/*
 * A mutable description of one call that AdobeNetworkHttpService reads when it sends. The service
 * joins the query map onto the URL, applies the headers, and sends the body unless an upload file
 * takes its place. A new request is a GET that adds the client id.
 */
package com.adobe.creativesdk.foundation.internal.net;

import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** One HTTP request: URL, method, headers, query parameters and body. */
public class AdobeNetworkHttpRequest {
    private URL url;
    private AdobeNetworkHttpRequestMethod requestMethod = AdobeNetworkHttpRequestMethod.AdobeNetworkHttpRequestMethodGET;
    /**
     * getRequestProperties hands out this live map. A repeated key keeps only its last value, and
     * the service skips null values when sending.
     */
    private final Map<String, String> requestProperties = new HashMap<>();
    /**
     * Keeps insertion order, so parameters appear in the query string in the order they were put.
     */
    private Map<String, String> queryParams = new LinkedHashMap<>();
    private byte[] body;
    private boolean shouldAddClientId = true;

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public AdobeNetworkHttpRequestMethod getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(AdobeNetworkHttpRequestMethod requestMethod) {
        this.requestMethod = requestMethod;
    }

    public Map<String, String> getRequestProperties() {
        return requestProperties;
    }

    public void setRequestProperty(String key, String value) {
        requestProperties.put(key, value);
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    public void setQueryParams(Map<String, String> queryParams) {
        // Null resets this to an empty map. A non-null map is kept by reference, so later changes
        // to it still reach the request.
        this.queryParams = queryParams != null ? queryParams : new LinkedHashMap<String, String>();
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public boolean shouldAddClientId() {
        return shouldAddClientId;
    }

    public void setShouldAddClientId(boolean shouldAddClientId) {
        this.shouldAddClientId = shouldAddClientId;
    }
}
