/*
 * Describes one entry of a folder listing, with separate asset and folder uri and id fields along
 * with size, page, time and tag data. Gson fills every field by reflection. Only name, asset id,
 * folder id and favorite have setters, so the other fields cannot change after parsing.
 */
package com.adobe.dcapilibrary.dcapi.model.folder.getFolderList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DCMember {

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("asset_uri")
    private String assetUri;
    @Expose
    @SerializedName("asset_id")
    private String assetId;
    @Expose
    @SerializedName("folder_uri")
    private String folderUri;
    @Expose
    @SerializedName("folder_id")
    private String folderId;
    /**
     * Integer covers values up to 2147483647. Gson fails the parse on a larger number or on one
     * with a fraction, such as 1.5, instead of truncating it; 3.0 is accepted as 3.
     */
    @Expose
    @SerializedName("size")
    private Integer size;
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("page_count")
    private Integer pageCount;
    /**
     * Timestamps are kept as the raw JSON strings, and no date parsing happens here, so comparing
     * or formatting them is left to callers.
     */
    @Expose
    @SerializedName("created")
    private String created;
    @Expose
    @SerializedName("modified")
    private String modified;
    @Expose
    @SerializedName("last_access")
    private String lastAccess;
    @Expose
    @SerializedName("last_pagenum")
    private Integer lastPagenum;
    @Expose
    @SerializedName("source")
    private String source;
    @Expose
    @SerializedName("favorite")
    private Boolean favorite;
    @Expose
    @SerializedName("starred")
    private Boolean starred;
    /**
     * Elements are typed Object, so Gson gives each one its natural type: a JSON string becomes a
     * String, a number such as 3 becomes the Double 3.0, and an object becomes a LinkedTreeMap.
     */
    @Expose
    @SerializedName("tags")
    private List<Object> tags = new ArrayList<Object>();
    @Expose
    @SerializedName("custom_tags")
    private List<Object> customTags = new ArrayList<Object>();

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getAssetUri() {
        return  assetUri;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getFolderUri() {
        return folderUri;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getFolderId() {
        return folderId;
    }

    public Integer getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    public Integer getPageCount() {
        return pageCount;
    }

    public String getCreated() {
        return created;
    }

    public String getModified() {
        return modified;
    }

    public String getLastAccess() {
        return lastAccess;
    }

    public Integer getLastPagenum() {
        return lastPagenum;
    }

    public String getSource() {
        return source;
    }

    public Boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(Boolean favorite){
        this.favorite = favorite;
    }

    public Boolean getStarred() {
        return starred;
    }

    public List<Object> getTags() {
        return tags;
    }

    public List<Object> getCustomTags() {
        return customTags;
    }

}
