/*
 * Adds to the base response only the uri field, which Gson reads from the JSON key uri. There is
 * no setter, so only parsing fills it, e.g. {"uri":"x"} gives getUri() equal to "x".
 */
package com.adobe.dcapilibrary.dcapi.model.asset.downloadUri;

import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Where an asset can be downloaded from (asset_uri_download_v1.json). */
public class DCAssetUriDownloadV1 extends DCAPIBaseResponse {
    @Expose
    @SerializedName("uri")
    private String uri;

    public String getUri() {
        return uri;
    }
}
