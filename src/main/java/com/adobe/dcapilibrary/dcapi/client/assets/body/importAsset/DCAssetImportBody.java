/*
 * Builds the import request body by pairing the outside-asset part with the destination part. Each
 * is set through a with-method that returns this, so both can be set in one chained expression.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.body.importAsset;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The body of import (asset_import_v1.json). */
public class DCAssetImportBody {
    @Expose
    @SerializedName("external_asset_data")
    private DCImportExternalAssetData externalAssetData;

    /**
     * If left null, it drops out of JSON written by a Gson with default settings.
     */
    @Expose
    @SerializedName("asset_data")
    private DCImportAssetData assetData;

    public DCImportExternalAssetData getExternalAssetData() {
        return externalAssetData;
    }

    public DCAssetImportBody withExternalAssetData(DCImportExternalAssetData externalAssetData) {
        this.externalAssetData = externalAssetData;
        return this;
    }

    public DCImportAssetData getAssetData() {
        return assetData;
    }

    public DCAssetImportBody withAssetData(DCImportAssetData assetData) {
        this.assetData = assetData;
        return this;
    }
}
