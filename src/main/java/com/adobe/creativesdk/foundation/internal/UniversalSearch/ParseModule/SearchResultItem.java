/*
 * Holds one parsed search result: its ids, region, name, type strings, the raw JSON text and the
 * "_links" object. The package-private setters are filled by SearchResultItemDeserializer. Callers
 * read the values through the public getters. The three href getters walk the links object to a
 * named entry's "href" string, returning null when a step is missing.
 */
package com.adobe.creativesdk.foundation.internal.UniversalSearch.ParseModule;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

public class SearchResultItem {

    /**
     * Log tag, the simple class name.
     */
    private final static  String T = SearchResultItem.class.getSimpleName();

    private String mType;
    private String mAssetId;
    private String mRegion;
    /**
     * The "_links" object of the result; null when the JSON had no "_links" entry.
     */
    private JsonObject links;
    /**
     * The whole result object re-serialized as JSON text, kept alongside the parsed fields.
     */
    private String mItemJsonString;
    private String mParentId;
    private String mAssetName;
    private String mAssetSubType;
    private String mCreativeCloudAssetType;
    /**
     * Not set by the deserializer, so it stays null unless a caller uses setSearchResultType.
     */
    private String mSearchResultType;

    public String getAssetName() {
        return mAssetName;
    }

    public void setAssetName(String assetName) {
        this.mAssetName = assetName;
    }

    public JsonObject getLinks() {
        return links;
    }

    public String getParentId() {
        return mParentId;
    }

    void setParentId(String parentId) {
        this.mParentId = parentId;
    }

    public String getCreativeCloudAssetType() {
        return mCreativeCloudAssetType;
    }

    void setCreativeCloudAssetType(String creativeCloudAssetType) {
        this.mCreativeCloudAssetType = creativeCloudAssetType;
    }

    void setAssetSubType(String assetSubType) {
        this.mAssetSubType = assetSubType;
    }

    public String getAssetSubType() {
        return mAssetSubType;
    }

    public void setSearchResultType(String resultType) {
        this.mSearchResultType = resultType;
    }

    public String getSearchResultType() {
        return mSearchResultType;
    }


    /**
     * Returns null unless the Creative Cloud asset type is "asset" or "collection", compared
     * ignoring case, so a result without an asset type also gets null.
     */
    public String getRenditionHref() {
        if("asset".equalsIgnoreCase(mCreativeCloudAssetType) || "collection".equalsIgnoreCase(mCreativeCloudAssetType)) {
            try {
                // A missing links object, "rendition" entry or "href" entry ends in a
                // NullPointerException, which is logged and turns into the null return below.
                return links.getAsJsonObject("rendition").get("href").getAsString();
            } catch (JsonParseException | NullPointerException ex) {
                Log.e(T, "getRenditionHref: " + ex.getMessage());
            }
        }
        return  null;
    }

    public String getOriginalHref() {
        // Uses the same asset-type gate as getRenditionHref but reads links.original.href.
        if("asset".equalsIgnoreCase(mCreativeCloudAssetType) || "collection".equalsIgnoreCase(mCreativeCloudAssetType)) {
            try {
                return links.getAsJsonObject("original").get("href").getAsString();
            } catch (JsonParseException ex) {
                Log.e(T, "getOriginalHref" + ex.getMessage());
            }
        }
        return  null;
    }

    /**
     * Has no asset-type gate: reads links.source.href for any result and returns null, after
     * logging, when a step is missing.
     */
    public String getSourceHrefForLR() {
        String retValue = null;
        try {
            retValue = links.getAsJsonObject("source").get("href").getAsString();
        } catch (JsonParseException | NullPointerException ex) {
            Log.e(T, "getSourceHrefForLR" + ex.getMessage());
        }

        return retValue;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getAssetId() {
        return mAssetId;
    }

    public String getRegion() {
        return mRegion;
    }


    void setAssetId(String assetId) {
        this.mAssetId = assetId;
    }

    void setRegion(String region) {
        this.mRegion = region;
    }


    void setLinks(JsonObject links) {
        this.links = links;
    }

    public String getItemJsonString() {
        return mItemJsonString;
    }

    void setItemJsonString(String itemJsonString) {
        this.mItemJsonString = itemJsonString;
    }
}
