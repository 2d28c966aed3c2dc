/*
 * Holds the JSON request body that opens a block upload: asset URI, total size, block size,
 * persistence and content type. Callers fill it through setters or chained with methods, Gson
 * serializes it under the @SerializedName keys, and unset fields stay null. The nested Persistence
 * enum is also the type of the finalize body's persistence field, so changing its constants
 * changes what both requests can send.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.body.blockUploadInitialize;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class DCAssetBlockUploadInitializeBody {

    @SerializedName("asset_uri")
    @Expose
    private String assetUri;
    /**
     * Long, so a total size above Integer.MAX_VALUE, such as 3000000000, still fits.
     */
    @SerializedName("size")
    @Expose
    private Long size;
    /**
     * Integer while size is Long, so one block size cannot exceed Integer.MAX_VALUE. Nothing here
     * checks that it divides size or is positive.
     */
    @SerializedName("block_size")
    @Expose
    private Integer blockSize;
    @SerializedName("persistence")
    @Expose
    private Persistence persistence;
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

    public DCAssetBlockUploadInitializeBody withAssetUri(String assetUri) {
        this.assetUri = assetUri;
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

    public DCAssetBlockUploadInitializeBody withSize(Long size) {
        this.size = size;
        return this;
    }

    /**
     * 
     * @return
     *     The blockSize
     */
    public Integer getBlockSize() {
        return blockSize;
    }

    /**
     * 
     * @param blockSize
     *     The block_size
     */
    public void setBlockSize(Integer blockSize) {
        this.blockSize = blockSize;
    }

    /**
     * Returns this after setting the field, so it chains like the other with methods; the object
     * is mutated in place, not copied.
     */
    public DCAssetBlockUploadInitializeBody withBlockSize(Integer blockSize) {
        this.blockSize = blockSize;
        return this;
    }

    /**
     * 
     * @return
     *     The persistence
     */
    public Persistence getPersistence() {
        return persistence;
    }

    /**
     * 
     * @param persistence
     *     The persistence
     */
    public void setPersistence(Persistence persistence) {
        this.persistence = persistence;
    }

    public DCAssetBlockUploadInitializeBody withPersistence(Persistence persistence) {
        this.persistence = persistence;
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

    public DCAssetBlockUploadInitializeBody withContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public enum Persistence {

        @SerializedName("transient")
        TRANSIENT("transient"),
        @SerializedName("permanent")
        PERMANENT("permanent");
        private final String value;
        private final static Map<String, Persistence> CONSTANTS = new HashMap<String, Persistence>();

        static {
            for (DCAssetBlockUploadInitializeBody.Persistence c: values()) {
                // If two constants shared a value string, the later one would overwrite the
                // earlier entry here. Each value must be unique for fromValue to reach every
                // constant.
                CONSTANTS.put(c.value, c);
            }
        }

        private Persistence(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }

        public String value() {
            return this.value;
        }

        /**
         * fromValue("permanent") returns PERMANENT, but fromValue("PERMANENT"), the constant's
         * name, throws IllegalArgumentException. The map keys are the lowercase wire strings, not
         * the names.
         */
        public static DCAssetBlockUploadInitializeBody.Persistence fromValue(String value) {
            DCAssetBlockUploadInitializeBody.Persistence constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

}
