/*
 * Carries the block links back to finalize under the JSON key upload_links. The list is stored and
 * returned as given, so its order is the order the caller set.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.body.blockUploadFinalize;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/** The uploaded blocks, in order, handed back to finalize. */
public class DCUploadFinalizeLinks {
    @Expose
    @SerializedName("upload_links")
    private List<com.adobe.dcapilibrary.dcapi.model.asset.uploadAssetInitializeResponse.DCUploadLink> uploadLinks;

    public List<com.adobe.dcapilibrary.dcapi.model.asset.uploadAssetInitializeResponse.DCUploadLink> getUploadLinks() {
        return uploadLinks;
    }

    /**
     * The reference is stored directly, so later changes to the caller's list show up here.
     */
    public void setUploadLinks(List<com.adobe.dcapilibrary.dcapi.model.asset.uploadAssetInitializeResponse.DCUploadLink> uploadLinks) {
        this.uploadLinks = uploadLinks;
    }
}
