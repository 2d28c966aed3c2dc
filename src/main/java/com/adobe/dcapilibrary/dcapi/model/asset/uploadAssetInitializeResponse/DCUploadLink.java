/*
 * Gson model of one upload link parsed into a URI, with a plain setter and a chainable setter for
 * building or replacing links in code.
 */
package com.adobe.dcapilibrary.dcapi.model.asset.uploadAssetInitializeResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.net.URI;

/** One block's upload target. */
public class DCUploadLink {
    @Expose
    @SerializedName("uri")
    private URI uri;

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    /**
     * Same as setUri but returns this, so calls can be chained.
     */
    public DCUploadLink withUri(URI uri) {
        this.uri = uri;
        return this;
    }
}
