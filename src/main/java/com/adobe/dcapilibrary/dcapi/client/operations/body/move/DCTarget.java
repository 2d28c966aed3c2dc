/*
 * Holds the destination parent_uri. It has only a getter, so Gson fills it by writing the field
 * directly.
 */
package com.adobe.dcapilibrary.dcapi.client.operations.body.move;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Where a move puts it. */
public class DCTarget {
    @Expose
    @SerializedName("parent_uri")
    private String parentUri;

    public String getParentUri() {
        return parentUri;
    }
}
