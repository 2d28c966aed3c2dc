/*
 * A Gson response model whose recent_searches array fills recentSearches. With @Expose, the field
 * is read even when Gson skips fields that lack that annotation.
 */
package com.adobe.libs.SearchLibrary.recentSearches.model;

import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The user's recent searches as the server lists them (recent_searches_v1.json). */
public class SLRecentSearchList extends DCAPIBaseResponse {
    @Expose
    @SerializedName("recent_searches")
    private List<SLRecentSearch> recentSearches;

    /**
     * Null when the JSON has no recent_searches key.
     */
    public List<SLRecentSearch> getRecentSearches() {
        return recentSearches;
    }
}
