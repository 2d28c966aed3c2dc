/*
 * Holds a list of URIs under object_uris and a single URI under object_uri. It has only getters,
 * so its values come from Gson setting the fields directly.
 */
package com.adobe.dcapilibrary.dcapi.client.operations.body.move;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/** What a move takes. */
public class DCSource {
    @Expose
    @SerializedName("object_uris")
    private List<String> objectUris;

    @Expose
    @SerializedName("object_uri")
    private String objectUri;

    public List<String> getObjectUris() {
        return objectUris;
    }

    public String getObjectUri() {
        return objectUri;
    }
}
