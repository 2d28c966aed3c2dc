/*
 * Holds the JSON request body that finalizes a block upload. Callers fill it through setters or
 * chained with methods, and Gson then serializes it under the snake_case keys named in each
 * @SerializedName. Every field has a reference or boxed type, so a field that is never set stays
 * null, and with Gson's default settings it is left out of the output. The persistence field
 * reuses the enum from the initialize body, so both requests accept the same wire values.
 * OnDupName here is its own enum and offers only the error and auto_rename choices.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.body.blockUploadFinalize;

import com.adobe.dcapilibrary.dcapi.client.assets.body.blockUploadInitialize.DCAssetBlockUploadInitializeBody;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class DCAssetBlockUploadFinalizeBody {

    @SerializedName("asset_uri")
    @Expose
    private String assetUri;
    @SerializedName("parent_uri")
    @Expose
    private String parentUri;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("on_dup_name")
    @Expose
    private OnDupName onDupName;
    /**
     * Typed as the initialize body's nested enum, so a value read from an initialize request can
     * be passed here unchanged.
     */
    @SerializedName("persistence")
    @Expose
    private DCAssetBlockUploadInitializeBody.Persistence persistence;
    /**
     * Serialized under the key "_links"; the leading underscore comes only from the annotation.
     */
    @SerializedName("_links")
    @Expose
    private DCUploadFinalizeLinks links;
    @SerializedName("upload_info")
    @Expose
    private String uploadInfo;
    /**
     * Boxed Long, so an unset size stays null and is omitted instead of defaulting to 0 and being
     * sent as a real size.
     */
    @SerializedName("size")
    @Expose
    private Long size;
    @SerializedName("content_md5")
    @Expose
    private String contentMd5;
    @SerializedName("content_type")
    @Expose
    private String contentType;

    /**
     * 
     * @return
     *     The assetUri
     */
    public String getAssetUri() {
        return assetUri;
    }

    /**
     * 
     * @param assetUri
     *     The asset_uri
     */
    public void setAssetUri(String assetUri) {
        this.assetUri = assetUri;
    }

    /**
     * Each with method sets the same field as its setter but returns this, so calls chain, as in
     * new DCAssetBlockUploadFinalizeBody().withName("a.pdf").withSize(1024L). Every call in a
     * chain mutates and returns the one instance.
     */
    public DCAssetBlockUploadFinalizeBody withAssetUri(String assetUri) {
        this.assetUri = assetUri;
        return this;
    }

    /**
     * 
     * @return
     *     The parentUri
     */
    public String getParentUri() {
        return parentUri;
    }

    /**
     * 
     * @param parentUri
     *     The parent_uri
     */
    public void setParentUri(String parentUri) {
        this.parentUri = parentUri;
    }

    public DCAssetBlockUploadFinalizeBody withParentUri(String parentUri) {
        this.parentUri = parentUri;
        return this;
    }

    /**
     * 
     * @return
     *     The name
     */
    public String getName() {
        return name;
    }

    /**
     * 
     * @param name
     *     The name
     */
    public void setName(String name) {
        this.name = name;
    }

    public DCAssetBlockUploadFinalizeBody withName(String name) {
        this.name = name;
        return this;
    }

    /**
     * 
     * @return
     *     The onDupName
     */
    public OnDupName getOnDupName() {
        return onDupName;
    }

    /**
     * 
     * @param onDupName
     *     The on_dup_name
     */
    public void setOnDupName(OnDupName onDupName) {
        this.onDupName = onDupName;
    }

    public DCAssetBlockUploadFinalizeBody withOnDupName(OnDupName onDupName) {
        this.onDupName = onDupName;
        return this;
    }

    /**
     * 
     * @return
     *     The persistence
     */
    public DCAssetBlockUploadInitializeBody.Persistence getPersistence() {
        return persistence;
    }

    /**
     * 
     * @param persistence
     *     The persistence
     */
    public void setPersistence(DCAssetBlockUploadInitializeBody.Persistence persistence) {
        this.persistence = persistence;
    }

    public DCAssetBlockUploadFinalizeBody withPersistence(DCAssetBlockUploadInitializeBody.Persistence persistence) {
        this.persistence = persistence;
        return this;
    }

    /**
     * 
     * @return
     *     The links
     */
    public DCUploadFinalizeLinks getLinks() {
        return links;
    }

    /**
     * 
     * @param links
     *     The _links
     */
    public void setLinks(DCUploadFinalizeLinks links) {
        this.links = links;
    }

    public DCAssetBlockUploadFinalizeBody withLinks(DCUploadFinalizeLinks links) {
        this.links = links;
        return this;
    }

    /**
     * 
     * @return
     *     The uploadInfo
     */
    public String getUploadInfo() {
        return uploadInfo;
    }

    /**
     * 
     * @param uploadInfo
     *     The upload_info
     */
    public void setUploadInfo(String uploadInfo) {
        this.uploadInfo = uploadInfo;
    }

    public DCAssetBlockUploadFinalizeBody withUploadInfo(String uploadInfo) {
        this.uploadInfo = uploadInfo;
        return this;
    }

    /**
     * 
     * @return
     *     The size
     */
    public Long getSize() {
        return size;
    }

    /**
     * 
     * @param size
     *     The size
     */
    public void setSize(Long size) {
        this.size = size;
    }

    public DCAssetBlockUploadFinalizeBody withSize(Long size) {
        this.size = size;
        return this;
    }

    /**
     * 
     * @return
     *     The contentMd5
     */
    public String getContentMd5() {
        return contentMd5;
    }

    /**
     * 
     * @param contentMd5
     *     The content_md5
     */
    public void setContentMd5(String contentMd5) {
        this.contentMd5 = contentMd5;
    }

    public DCAssetBlockUploadFinalizeBody withContentMd5(String contentMd5) {
        this.contentMd5 = contentMd5;
        return this;
    }

    /**
     * 
     * @return
     *     The contentType
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * 
     * @param contentType
     *     The content_type
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public DCAssetBlockUploadFinalizeBody withContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public enum OnDupName {

        @SerializedName("error")
        ERROR("error"),
        @SerializedName("auto_rename")
        AUTO_RENAME("auto_rename");
        private final String value;
        /**
         * Reverse lookup keyed by wire string. The static block fills it during class
         * initialization, and nothing modifies it afterwards.
         */
        private final static Map<String, DCAssetBlockUploadFinalizeBody.OnDupName> CONSTANTS = new HashMap<String, DCAssetBlockUploadFinalizeBody.OnDupName>();

        static {
            // Filled in a static block rather than in the constructor, because enum constants are
            // built before this static field is assigned. Inside the constructor the map would
            // still be null.
            for (DCAssetBlockUploadFinalizeBody.OnDupName c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private OnDupName(String value) {
            this.value = value;
        }

        /**
         * Returns the wire string rather than the constant name, so logging or concatenation shows
         * "auto_rename", not AUTO_RENAME.
         */
        @Override
        public String toString() {
            return this.value;
        }

        public String value() {
            return this.value;
        }

        /**
         * Exact, case-sensitive lookup: fromValue("auto_rename") gives AUTO_RENAME. "Auto_Rename",
         * any unknown string and null all find no entry, and the method throws
         * IllegalArgumentException with the given value as its message.
         */
        public static DCAssetBlockUploadFinalizeBody.OnDupName fromValue(String value) {
            DCAssetBlockUploadFinalizeBody.OnDupName constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

}
