/*
 * Gson model of a created folder: its id and URI as strings, both null when the body lacks them.
 */
package com.adobe.dcapilibrary.dcapi.model.folder.create;

import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A created folder. */
public class DCCreateFolderResponse extends DCAPIBaseResponse {
    @Expose
    @SerializedName("folder_id")
    private String folderId;

    @Expose
    @SerializedName("uri")
    private String uri;

    public String getFolderId() {
        return folderId;
    }

    public String getUri() {
        return uri;
    }
}
