/*
 * Gson model of the rename_info object; name is null when the key is absent, and nothing else is
 * read from it.
 */
package com.adobe.dcapilibrary.dcapi.model.asset.uploadAssetFinalizeResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The name the server gave an upload whose name was taken. */
public class DCRenameInfo {
    @Expose
    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
