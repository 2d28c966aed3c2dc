/*
 * Describes the outside destination of an export as four strings, each written under its own JSON
 * key. Every with-method sets one field and returns this, so a caller can chain them in any order.
 * Nothing checks that all four are set or that their values fit together.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.body.exportAsset;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Where in an outside cloud an asset is exported to. */
public class DCExportExternalAssetData {
    @Expose
    @SerializedName("cloud_type")
    private String cloudType;

    @Expose
    @SerializedName("asset")
    private String asset;

    @Expose
    @SerializedName("path_type")
    private String pathType;

    /**
     * Serialized with the rest of the body as access_token, so every copy of the written JSON
     * holds this token.
     */
    @Expose
    @SerializedName("access_token")
    private String accessToken;

    public String getCloudType() {
        return cloudType;
    }

    public DCExportExternalAssetData withCloudType(String cloudType) {
        this.cloudType = cloudType;
        return this;
    }

    public String getAsset() {
        return asset;
    }

    public DCExportExternalAssetData withAsset(String asset) {
        this.asset = asset;
        return this;
    }

    public String getPathType() {
        return pathType;
    }

    public DCExportExternalAssetData withPathType(String pathType) {
        this.pathType = pathType;
        return this;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public DCExportExternalAssetData withAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }
}
