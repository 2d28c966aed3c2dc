/*
 * Carries only the last_access value. withLastAccess stores the string as given and returns this,
 * with no check of its format.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.body.putMetadataField;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The body of put_metadata_field. */
public class DCAssetPutMetadataFieldBody {
    @Expose
    @SerializedName("last_access")
    private String lastAccess;

    public String getLastAccess() {
        return lastAccess;
    }

    public DCAssetPutMetadataFieldBody withLastAccess(String lastAccess) {
        this.lastAccess = lastAccess;
        return this;
    }
}
