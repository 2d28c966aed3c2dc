/*
 * Gson model of listing pages. next is kept as the server sent it and is null when absent; count
 * is boxed, so a missing value is null, not 0.
 */
package com.adobe.dcapilibrary.dcapi.model.folder.getFolderList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Paging of a folder listing. */
public class DCPages {
    @Expose
    @SerializedName("next")
    private String next;

    @Expose
    @SerializedName("count")
    private Integer count;

    public String getNext() {
        return next;
    }

    public Integer getCount() {
        return count;
    }
}
