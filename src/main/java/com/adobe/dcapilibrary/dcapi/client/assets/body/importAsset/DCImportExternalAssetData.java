/*
 * Holds the four values of a request body for importing an asset from an external cloud store, as
 * a Gson-mapped object whose fields are written under snake_case keys such as cloud_type and
 * access_token. Callers fill it through either the setters or the with* methods. The with* methods
 * set the field and return the same instance, so calls can chain. Nothing in the class checks the
 * values it is given.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.body.importAsset;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DCImportExternalAssetData {

    /**
     * Source-retention annotation that serves only as a holder of the accepted cloud_type strings;
     * it is dropped after compilation, so setCloudType still accepts any String.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CLOUD_TYPE {
        String DROPBOX = "DROPBOX";
        String GOOGLE_DRIVE = "GDRIVE";
        String ONE_DRIVE = "ONEDRIVE";
    }

    /**
     * Accepted path_type strings, kept the same way as CLOUD_TYPE and likewise not enforced by
     * setPathType.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PATH_TYPE {
        String FILE_PATH = "FILE_PATH";
        String ID = "ID";
    }

    @Expose
    @SerializedName("cloud_type")
    private String cloudType;
    @Expose
    @SerializedName("asset")
    private String asset;
    @Expose
    @SerializedName("path_type")
    private String pathType;
    @Expose
    @SerializedName("access_token")
    private String accessToken;

    /**
     * 
     * @return
     *     The cloudType
     */
    public String getCloudType() {
        return cloudType;
    }

    /**
     * 
     * @param cloudType
     *     The cloud_type
     */
    public void setCloudType(String cloudType) {
        this.cloudType = cloudType;
    }

    /**
     * Mutates this instance rather than building a new one, so a chained
     * withCloudType(...).withAsset(...) ends with one object holding both values.
     */
    public DCImportExternalAssetData withCloudType(String cloudType) {
        this.cloudType = cloudType;
        return this;
    }

    /**
     * 
     * @return
     *     The asset
     */
    public String getAsset() {
        return asset;
    }

    /**
     * 
     * @param asset
     *     The asset
     */
    public void setAsset(String asset) {
        this.asset = asset;
    }

    public DCImportExternalAssetData withAsset(String asset) {
        this.asset = asset;
        return this;
    }

    /**
     * 
     * @return
     *     The pathType
     */
    public String getPathType() {
        return pathType;
    }

    /**
     * 
     * @param pathType
     *     The path_type
     */
    public void setPathType(String pathType) {
        this.pathType = pathType;
    }

    public DCImportExternalAssetData withPathType(String pathType) {
        this.pathType = pathType;
        return this;
    }

    /**
     * 
     * @return
     *     The accessToken
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * 
     * @param accessToken
     *     The access_token
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public DCImportExternalAssetData withAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }


}
