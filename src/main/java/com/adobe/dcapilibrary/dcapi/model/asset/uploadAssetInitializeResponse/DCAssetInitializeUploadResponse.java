/*
 * Gson model of the first step of a block upload. It holds the links for each block and for
 * finalizing, the block size, and an upload_info string that is kept unparsed.
 */
package com.adobe.dcapilibrary.dcapi.model.asset.uploadAssetInitializeResponse;

import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** An initialized block upload (asset_block_upload_initialize_v1.json). */
public class DCAssetInitializeUploadResponse extends DCAPIBaseResponse {
    @Expose
    @SerializedName("_links")
    private DCLinks links;

    /**
     * Boxed, so a missing block_size reads as null rather than 0.
     */
    @Expose
    @SerializedName("block_size")
    private Integer blockSize;

    @Expose
    @SerializedName("upload_info")
    private String uploadInfo;

    public DCLinks getLinks() {
        return links;
    }

    public Integer getBlockSize() {
        return blockSize;
    }

    public String getUploadInfo() {
        return uploadInfo;
    }
}
