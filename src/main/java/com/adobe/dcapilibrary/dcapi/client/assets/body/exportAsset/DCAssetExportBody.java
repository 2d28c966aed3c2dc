/*
 * Builds the export request body from two parts. Each is set through a with-method that returns
 * this, so the calls chain, e.g. new
 * DCAssetExportBody().withAssetData(a).withExternalAssetData(b).
 */
package com.adobe.dcapilibrary.dcapi.client.assets.body.exportAsset;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The body of export (asset_export_v1.json). */
public class DCAssetExportBody {
    @Expose
    @SerializedName("asset_data")
    private DCExportAssetData assetData;

    /**
     * If left null, a Gson with default settings leaves external_asset_data out of the written
     * JSON.
     */
    @Expose
    @SerializedName("external_asset_data")
    private DCExportExternalAssetData externalAssetData;

    public DCExportAssetData getAssetData() {
        return assetData;
    }

    public DCAssetExportBody withAssetData(DCExportAssetData assetData) {
        this.assetData = assetData;
        return this;
    }

    public DCExportExternalAssetData getExternalAssetData() {
        return externalAssetData;
    }

    public DCAssetExportBody withExternalAssetData(DCExportExternalAssetData externalAssetData) {
        this.externalAssetData = externalAssetData;
        return this;
    }
}
