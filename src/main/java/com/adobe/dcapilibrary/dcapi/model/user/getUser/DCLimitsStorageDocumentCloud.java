/*
 * Carries four storage figures, each filled by Gson from the snake_case JSON key named in its
 * SerializedName annotation and exposed through plain getters and setters. No field has an
 * initializer, so a key missing from the response leaves its getter returning null rather than
 * zero.
 */
package com.adobe.dcapilibrary.dcapi.model.user.getUser;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DCLimitsStorageDocumentCloud {

    @SerializedName("storage_quota")
    @Expose
    private Double storageQuota;
    @SerializedName("storage_slop")
    @Expose
    private Double storageSlop;
    @SerializedName("storage_used")
    @Expose
    private Double storageUsed;
    @SerializedName("storage_remaining")
    @Expose
    private Double storageRemaining;

    /**
     *
     * @return
     *     The storageQuota
     */
    public Double getStorageQuota() {
        return storageQuota;
    }

    /**
     *
     * @param storageQuota
     *     The storage_quota
     */
    public void setStorageQuota(Double storageQuota) {
        this.storageQuota = storageQuota;
    }

    /**
     *
     * @return
     *     The storageSlop
     */
    public Double getStorageSlop() {
        return storageSlop;
    }

    /**
     *
     * @param storageSlop
     *     The storage_slop
     */
    public void setStorageSlop(Double storageSlop) {
        this.storageSlop = storageSlop;
    }

    /**
     *
     * @return
     *     The storageUsed
     */
    public Double getStorageUsed() {
        return storageUsed;
    }

    /**
     *
     * @param storageUsed
     *     The storage_used
     */
    public void setStorageUsed(Double storageUsed) {
        this.storageUsed = storageUsed;
    }

    /**
     *
     * @return
     *     The storageRemaining
     */
    public Double getStorageRemaining() {
        return storageRemaining;
    }

    /**
     *
     * @param storageRemaining
     *     The storage_remaining
     */
    public void setStorageRemaining(Double storageRemaining) {
        this.storageRemaining = storageRemaining;
    }

}
