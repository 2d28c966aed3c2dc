package com.adobe.creativesdk.foundation.internal.net;

import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * One HTTP answer: status, headers, body and the URL it came from.
 */
public class AdobeNetworkHttpResponse {
    private int mStatusCode;
    private ByteBuffer mData;
    private URL mUrl;
    private Map<String, List<String>> mHeaders;

    public int getStatusCode() {
        return mStatusCode;
    }

    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }

    public void setData(ByteBuffer data) {
        mData = data;
    }

    public String getDataString() {
        if (mData == null) return null;
        return new String(mData.array(), mData.arrayOffset(), mData.limit(), StandardCharsets.UTF_8);
    }

    public URL getUrl() {
        return mUrl;
    }

    public void setURL(URL url) {
        mUrl = url;
    }

    public Map<String, List<String>> getHeaders() {
        return mHeaders;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        mHeaders = headers;
    }

    public String getHeaderValueForKey(String key) {
        if (mHeaders == null) return null;
        for (Map.Entry<String, List<String>> e : mHeaders.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(key) && !e.getValue().isEmpty()) return e.getValue().get(0);
        }
        return null;
    }
}
