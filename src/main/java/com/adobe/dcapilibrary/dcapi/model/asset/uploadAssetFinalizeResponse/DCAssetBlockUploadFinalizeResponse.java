/*
 * Gson model of the finalize step of a block upload. It holds the asset's URI and id, a
 * DCMonitorLink for reading the finalizing state, and a DCRenameInfo. An absent key leaves the
 * matching field null.
 */
package com.adobe.dcapilibrary.dcapi.model.asset.uploadAssetFinalizeResponse;

import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A finalized block upload (asset_block_upload_finalize_v1.json). */
public class DCAssetBlockUploadFinalizeResponse extends DCAPIBaseResponse {
    @Expose
    @SerializedName("asset_uri")
    private String assetUri;

    @Expose
    @SerializedName("asset_id")
    private String assetId;

    /**
     * Held as a nested object rather than a bare string because the JSON wraps the URI under its
     * own uri key.
     */
    @Expose
    @SerializedName("monitor_link")
    private DCMonitorLink monitorLink;

    @Expose
    @SerializedName("rename_info")
    private DCRenameInfo renameInfo;

    public String getAssetUri() {
        return assetUri;
    }

    public String getAssetId() {
        return assetId;
    }

    public DCMonitorLink getMonitorLink() {
        return monitorLink;
    }

    public DCRenameInfo getRenameInfo() {
        return renameInfo;
    }
}
