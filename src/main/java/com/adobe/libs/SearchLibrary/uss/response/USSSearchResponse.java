/*
 * USSResultSet is abstract, so Gson can fill this list only when a factory maps each name to a
 * subclass, as SLRuntimeTypeAdapterFactory can.
 */
package com.adobe.libs.SearchLibrary.uss.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A USS search answer: one result set per scope searched. */
public class USSSearchResponse {
    @Expose
    @SerializedName("result_sets")
    private List<USSResultSet> resultSets;

    public List<USSResultSet> getResultSets() {
        return resultSets;
    }
}
