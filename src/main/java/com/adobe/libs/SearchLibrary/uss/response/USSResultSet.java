/*
 * Base of a USS result set. name, total_hits and total_items come from JSON. The status is set by
 * code after parsing, and is transient so Gson neither reads nor writes it. Each subclass supplies
 * getItems from its own field.
 */
package com.adobe.libs.SearchLibrary.uss.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One result set of a USS search; its "name" (document_cloud, parcel, review, creative_cloud) picks the subclass. */
public abstract class USSResultSet<T> {
    @Expose
    @SerializedName("name")
    private String name;

    /**
     * 0 when the key is absent.
     */
    @Expose
    @SerializedName("total_hits")
    private int totalHits;

    @Expose
    @SerializedName("total_items")
    private int totalItems;

    /**
     * Null until setStatus is called. transient also keeps it out of Java serialization.
     */
    private transient HTTPStatusCode mStatus;

    /** The results, as the subclass of each scope holds them. */
    public abstract List<T> getItems();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTotalHits() {
        return totalHits;
    }

    public void setTotalHits(int totalHits) {
        this.totalHits = totalHits;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }

    public HTTPStatusCode getStatus() {
        return mStatus;
    }

    public void setStatus(HTTPStatusCode status) {
        mStatus = status;
    }

    /** The HTTP status a result set was read with. */
    public static class HTTPStatusCode {
        private final int mCode;

        public HTTPStatusCode(int code) {
            mCode = code;
        }

        public int getCode() {
            return mCode;
        }
    }
}
