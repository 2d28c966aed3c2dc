/*
 * Converts one search-result JSON object into a SearchResultItem for Gson. "asset_id", "type" and
 * "asset_name" are read without a null check, while region, asset type, sub type and parent id are
 * set only when present. The value of "type" picks which key supplies the parent id. The full
 * object text and its "_links" object are stored last.
 */
package com.adobe.creativesdk.foundation.internal.UniversalSearch.ParseModule;

import android.util.Log;

import com.adobe.creativesdk.foundation.internal.UniversalSearch.Utils.SearchResultTypeUtil;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class SearchResultItemDeserializer implements JsonDeserializer<SearchResultItem> {

    private final static String T = SearchResultItemDeserializer.class.getSimpleName();

    @Override
    public SearchResultItem deserialize(JsonElement json, Type typeOfT,
                                        JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();

        SearchResultItem item = new SearchResultItem();

        // A result without "asset_id" makes get return null, and the NullPointerException leaves
        // this method uncaught.
        item.setAssetId(jsonObject.get("asset_id").getAsString());

        if (jsonObject.get("region") != null) {
            item.setRegion(jsonObject.get("region").getAsString());
        } else {
            item.setRegion(null);
        }

        if(jsonObject.get("creative_cloud_asset_type") != null) {
            item.setCreativeCloudAssetType(jsonObject.get("creative_cloud_asset_type").getAsString());
        }

        String type =  jsonObject.get("type").getAsString();
        item.setType(type);

        // Library and library-element results take their parent id from
        // "creative_cloud_composite_id"; every other type uses "parent_id".
        if(SearchResultTypeUtil.isTypeLibrary(type) || SearchResultTypeUtil.isTypeLibraryElement(type)) {
            JsonElement parentId = jsonObject.get("creative_cloud_composite_id");
            if(parentId != null) {
                item.setParentId(parentId.getAsString());
            }
        } else {
            JsonElement parentId = jsonObject.get("parent_id");
            if(parentId != null) {
                item.setParentId(parentId.getAsString());
            }
        }

        JsonElement assetSubType = jsonObject.get("asset_sub_type");
        if(assetSubType != null) {
            item.setAssetSubType(assetSubType.getAsString());
        }

        item.setAssetName(jsonObject.get("asset_name").getAsString());

        // The raw text is kept whole, so fields this method ignores stay available to callers.
        item.setItemJsonString(jsonObject.toString());
        try {
            // getAsJsonObject yields null when "_links" is absent, leaving the item's links null;
            // the rendition and source href getters then return null.
            item.setLinks(jsonObject.getAsJsonObject("_links"));
        } catch(JsonParseException ex) {
            Log.e(T, "error: " + ex.getMessage());
        }

        return item;
    }
}
