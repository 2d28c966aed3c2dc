/*
 * Gson model of the storage limits: quota, used and remaining as boxed doubles, each null when
 * missing. The three values are read as sent, and nothing here checks that remaining equals quota
 * minus used.
 */
package com.adobe.dcapilibrary.dcapi.model.user.getUserLimitsStorageDocumentCloud;

import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The user's storage quota and what is left of it. */
public class DCUserLimitsStorageDocumentCloudV1 extends DCAPIBaseResponse {
    @Expose
    @SerializedName("storage_quota")
    private Double storageQuota;

    @Expose
    @SerializedName("storage_used")
    private Double storageUsed;

    @Expose
    @SerializedName("storage_remaining")
    private Double storageRemaining;

    public Double getStorageQuota() {
        return storageQuota;
    }

    public Double getStorageUsed() {
        return storageUsed;
    }

    public Double getStorageRemaining() {
        return storageRemaining;
    }
}
