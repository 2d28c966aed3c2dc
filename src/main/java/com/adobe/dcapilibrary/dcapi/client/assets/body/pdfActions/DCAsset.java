/*
 * Pairs an asset URI with its include value, written by Gson as asset_uri and include. It uses
 * plain setters that return nothing, so unlike the body classes its calls don't chain.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.body.pdfActions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** One asset of a PDF action, with the pages it includes. */
public class DCAsset {
    @Expose
    @SerializedName("asset_uri")
    private String assetUri;

    @Expose
    @SerializedName("include")
    private String include;

    public String getAssetUri() {
        return assetUri;
    }

    public void setAssetUri(String assetUri) {
        this.assetUri = assetUri;
    }

    public String getInclude() {
        return include;
    }

    public void setInclude(String include) {
        this.include = include;
    }
}
