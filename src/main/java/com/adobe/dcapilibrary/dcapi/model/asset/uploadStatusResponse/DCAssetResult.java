/*
 * Gson model of the asset a finished upload produced: its URI and id, read through getters and set
 * through chainable with-methods that return the same instance.
 */
package com.adobe.dcapilibrary.dcapi.model.asset.uploadStatusResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The asset a finished upload made. */
public class DCAssetResult {
    @Expose
    @SerializedName("asset_uri")
    private String assetUri;

    @Expose
    @SerializedName("asset_id")
    private String assetId;

    public String getAssetUri() {
        return assetUri;
    }

    /**
     * Changes this object in place rather than returning a copy.
     */
    public DCAssetResult withAssetUri(String assetUri) {
        this.assetUri = assetUri;
        return this;
    }

    public String getAssetId() {
        return assetId;
    }

    public DCAssetResult withAssetId(String assetId) {
        this.assetId = assetId;
        return this;
    }
}
