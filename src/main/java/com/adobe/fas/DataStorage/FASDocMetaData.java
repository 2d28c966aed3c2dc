/*
 * Holds one document's stored metadata for Gson to write and read under the JSON names in
 * @SerializedName. These are an id, a title, a last-viewed date, a sync flag and an optional asset
 * id.
 */
package com.adobe.fas.DataStorage;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.Date;

public class FASDocMetaData {
    @SerializedName("asset_id")
    @Since(2.0)
    private String assetId;

    @SerializedName("uuid")
    @Since(1.0)
    private String mUuid = "";

    @SerializedName("title")
    @Since(1.0)
    private String mTitle = "";

    @SerializedName("last_view_date")
    @Since(1.0)
    private Date mLastViewedDate = null;

    @SerializedName("is_online")
    @Since(2.0)
    private boolean isSyncOnline;

    /**
     * Leaves assetId null, and replaces the empty-string defaults of uuid and title even when null
     * is passed.
     */
    public FASDocMetaData(String uuid, String title, Date lastViewedDate, boolean isSyncOnline) {
        mUuid = uuid;
        mLastViewedDate = lastViewedDate;
        mTitle = title;
        this.isSyncOnline = isSyncOnline;
    }

    /**
     * Runs the four-argument constructor first, then sets assetId.
     */
    public FASDocMetaData(String uuid, String title, Date lastViewedDate, String assetId, boolean isSyncOnline) {
        this(uuid, title, lastViewedDate, isSyncOnline);
        this.assetId = assetId;
    }

    public String getUuid() {
        return mUuid;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public Date getLastViewedDate() {
        return mLastViewedDate;
    }

    public void setLastViewedDate(Date lastViewedDate) {
        this.mLastViewedDate = lastViewedDate;
    }

    public boolean isSyncOnline() { return isSyncOnline; }

    public void setSyncOnline(boolean syncOnline) { isSyncOnline = syncOnline; }

    public String getAssetId() { return assetId; }

    public void setAssetId(String assetId) { this.assetId = assetId; }
}
