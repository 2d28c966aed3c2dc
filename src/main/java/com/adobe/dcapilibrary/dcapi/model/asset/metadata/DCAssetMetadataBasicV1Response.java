/*
 * Maps the basic metadata JSON onto typed fields that Gson fills. There are only getters, so
 * values change only through parsing. The numbers are boxed Long and Integer, so a key missing
 * from the JSON reads back as null rather than 0, which matters when only one field is asked for.
 * favorite is a primitive boolean, so a missing key reads as false and can't be told apart from a
 * real false.
 */
package com.adobe.dcapilibrary.dcapi.model.asset.metadata;

import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Basic metadata of an asset (asset_metadata_basic_v1.json); a single field when asked for one. */
public class DCAssetMetadataBasicV1Response extends DCAPIBaseResponse {
    @Expose
    @SerializedName("asset_id")
    private String assetId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("uri")
    private String uri;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("parent_uri")
    private String parentUri;

    /**
     * A Long holds values above Integer.MAX_VALUE (2147483647), which an int field couldn't.
     */
    @Expose
    @SerializedName("size")
    private Long size;

    /**
     * Dates are kept as the raw JSON strings and are not parsed here.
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
    @SerializedName("page_count")
    private Integer pageCount;

    @Expose
    @SerializedName("bookmarks")
    private String bookmarks;

    @Expose
    @SerializedName("favorite")
    private boolean favorite;

    public String getAssetId() {
        return assetId;
    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    public String getType() {
        return type;
    }

    public String getParentUri() {
        return parentUri;
    }

    public Long getSize() {
        return size;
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

    public Integer getPageCount() {
        return pageCount;
    }

    public String getBookmarks() {
        return bookmarks;
    }

    /**
     * Named getFavorite rather than isFavorite; Gson reads the field, so the getter's name doesn't
     * affect parsing.
     */
    public boolean getFavorite() {
        return favorite;
    }
}
