/*
 * Gson model of finalize_link; Gson parses the uri string into java.net.URI, so a malformed value
 * fails deserialization of the whole response.
 */
package com.adobe.dcapilibrary.dcapi.model.asset.uploadAssetInitializeResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.net.URI;

/** Where a block upload is finalized. */
public class DCFinalizeLink {
    @Expose
    @SerializedName("uri")
    private URI uri;

    public URI getUri() {
        return uri;
    }
}
