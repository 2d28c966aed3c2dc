/*
 * Gson model of the monitor_link object, holding a single uri string that is null if the key is
 * missing.
 */
package com.adobe.dcapilibrary.dcapi.model.asset.uploadAssetFinalizeResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Where the state of a finalizing upload is read. */
public class DCMonitorLink {
    @Expose
    @SerializedName("uri")
    private String uri;

    public String getUri() {
        return uri;
    }
}
