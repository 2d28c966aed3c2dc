/*
 * Wraps the list of metadata operations sent as ops. withOps stores the caller's list itself and
 * returns this, so the list's order is the order sent.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.body.patchMetadataField;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/** The body of patch_metadata_field. */
public class DCAssetPatchMetadataFieldBody {
    @Expose
    @SerializedName("ops")
    private List<DCMetadataOp> ops;

    public List<DCMetadataOp> getOps() {
        return ops;
    }

    public DCAssetPatchMetadataFieldBody withOps(List<DCMetadataOp> ops) {
        this.ops = ops;
        return this;
    }
}
