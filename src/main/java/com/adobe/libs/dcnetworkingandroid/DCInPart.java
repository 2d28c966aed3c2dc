/*
 * Holds one part of a multipart response, with its headers and a stream over its body, filled in
 * by the package's multipart iterator.
 */
package com.adobe.libs.dcnetworkingandroid;

import java.io.InputStream;

public class DCInPart {
    private DCMultivaluedMap<String, String> mHeaders = new DCMultivaluedMap<>();
    private InputStream mInputStream;

    DCInPart() {
    }

    protected void setInputStream(InputStream mInputStream) {
        this.mInputStream = mInputStream;
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

    protected void setHeaders(DCMultivaluedMap<String, String> headers) {
        mHeaders = headers;
    }

    public DCMultivaluedMap<String, String> getHeaders() {return mHeaders;}

    public String getContentType() {
        String ct = getHeaders().getFirst("Content-Type");
        // Falls back to text/plain when the part has no Content-Type header.
        return ct == null ? "text/plain" : ct;
    }

}
