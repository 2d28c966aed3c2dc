/*
 * Names the asset to export by its URI, written as asset_uri. withAssetUri returns this, so it can
 * be built inline in a withAssetData call.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.body.exportAsset;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The asset to export. */
public class DCExportAssetData {
    @Expose
    @SerializedName("asset_uri")
    private String assetUri;

    public String getAssetUri() {
        return assetUri;
    }

    public DCExportAssetData withAssetUri(String assetUri) {
        this.assetUri = assetUri;
        return this;
    }
}
