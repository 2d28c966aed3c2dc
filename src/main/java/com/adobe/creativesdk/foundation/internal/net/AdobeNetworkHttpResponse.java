/*
 * Holds what AdobeNetworkHttpService read back from a connection: the status, the URL that was
 * called, header lists keyed in lower case, and the body bytes unless they were streamed to a
 * download file. For a non-2xx status the service also attaches the AdobeNetworkException it
 * raised, so the response and the error point at each other.
 */
package com.adobe.creativesdk.foundation.internal.net;

import com.adobe.creativesdk.foundation.network.AdobeNetworkException;

import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/** A server's answer: status, headers (names compared without case) and body. */
public class AdobeNetworkHttpResponse {
    private int statusCode;
    private URL url;
    /**
     * Null when the connection gave no stream or when the body went to a download file.
     */
    private ByteBuffer data;
    private Map<String, List<String>> headers;
    private AdobeNetworkException networkException;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public URL getUrl() {
        return url;
    }

    public void setURL(URL url) {
        this.url = url;
    }

    public ByteBuffer getData() {
        return data;
    }

    public void setData(ByteBuffer data) {
        this.data = data;
    }

    /** The body as UTF-8 text, or null without a body. */
    public String getDataString() {
        if (data == null) {
            return null;
        }
        // Reading through a duplicate leaves the shared buffer's position untouched. The rewind
        // means the whole body, from index 0 to the limit, is decoded even if a reader already
        // consumed part of it.
        ByteBuffer copy = data.duplicate();
        copy.rewind();
        byte[] bytes = new byte[copy.remaining()];
        copy.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    /** The first value of the header, or null. */
    public String getHeaderValueForKey(String key) {
        if (headers == null || key == null) {
            return null;
        }
        // A linear scan that compares names without case, so it works whatever case the map's keys
        // have. An entry with a null or empty list is passed over and the search goes on.
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (key.equalsIgnoreCase(entry.getKey()) && entry.getValue() != null && !entry.getValue().isEmpty()) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }

    /** The server's request id (x-request-id). */
    public String getRequestId() {
        return getHeaderValueForKey("x-request-id");
    }

    public AdobeNetworkException getNetworkException() {
        return networkException;
    }

    public void setNetworkException(AdobeNetworkException networkException) {
        this.networkException = networkException;
    }
}
