/*
 * Gson model of the asset a finished job made: uri, name and id strings, each null when missing.
 * It reads different keys from the upload status DCAssetResult, which reads asset_uri and
 * asset_id.
 */
package com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The asset a finished job made. */
public class DCAssetResult {
    @Expose
    @SerializedName("uri")
    private String uri;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("id")
    private String id;

    public String getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
