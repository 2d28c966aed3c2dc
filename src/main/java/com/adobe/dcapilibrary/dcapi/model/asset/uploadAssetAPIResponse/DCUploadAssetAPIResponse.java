/*
 * Gson model of the body returned when an upload creates an asset. It holds the asset's URI and
 * id, plus rename info that reuses the finalize package's DCRenameInfo type. Every field stays
 * null when its key is absent from the JSON.
 */
package com.adobe.dcapilibrary.dcapi.model.asset.uploadAssetAPIResponse;

import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The asset an upload created (asset_v1.json). */
public class DCUploadAssetAPIResponse extends DCAPIBaseResponse {
    @Expose
    @SerializedName("uri")
    private String uri;

    @Expose
    @SerializedName("asset_id")
    private String assetId;

    /**
     * Null when the body has no rename_info key, so check it before reading a new name.
     */
    @Expose
    @SerializedName("rename_info")
    private com.adobe.dcapilibrary.dcapi.model.asset.uploadAssetFinalizeResponse.DCRenameInfo renameInfo;

    public String getUri() {
        return uri;
    }

    public String getAssetId() {
        return assetId;
    }

    public com.adobe.dcapilibrary.dcapi.model.asset.uploadAssetFinalizeResponse.DCRenameInfo getRenameInfo() {
        return renameInfo;
    }
}
