/*
 * Gson model of the _links object of an initialized block upload: the upload links in list order
 * and the link to finalize. Either is null when its key is missing.
 */
package com.adobe.dcapilibrary.dcapi.model.asset.uploadAssetInitializeResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/** The links of an initialized block upload. */
public class DCLinks {
    @Expose
    @SerializedName("upload_links")
    private List<DCUploadLink> uploadLinks;

    @Expose
    @SerializedName("finalize_link")
    private DCFinalizeLink finalizeLink;

    public List<DCUploadLink> getUploadLinks() {
        return uploadLinks;
    }

    public DCFinalizeLink getFinalizeLink() {
        return finalizeLink;
    }
}
