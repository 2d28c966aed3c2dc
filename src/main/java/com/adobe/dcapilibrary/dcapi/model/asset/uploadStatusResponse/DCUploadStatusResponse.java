/*
 * Gson model of an upload-status reply: the fields marked @Expose are filled from the JSON keys
 * named in @SerializedName, and any key absent from the reply leaves its field null. Status maps
 * the three wire strings to constants both during Gson parsing, through its @SerializedName
 * annotations, and by hand through fromValue(). Getters and setters are plain field access; the
 * with variants set a field and return this for chaining.
 */
package com.adobe.dcapilibrary.dcapi.model.asset.uploadStatusResponse;

import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.adobe.dcapilibrary.dcapi.model.asset.uploadAssetFinalizeResponse.DCMonitorLink;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class DCUploadStatusResponse extends DCAPIBaseResponse {

    @SerializedName("status")
    @Expose
    private Status status;
    @SerializedName("monitor_link")
    @Expose
    private DCMonitorLink monitorLink;
    @SerializedName("asset_result")
    @Expose
    private DCAssetResult assetResult;
    @SerializedName("error")
    @Expose
    private DCError error;
    /**
     * Boxed Integer, so callers must handle null when the reply carries no retry_interval.
     */
    @SerializedName("retry_interval")
    @Expose
    private Integer retryInterval;

    /**
     * @return The assetResult
     */
    public DCAssetResult getAssetResult() {
        return assetResult;
    }

    /**
     * @param assetResult The asset_result
     */
    public void setAssetResult(DCAssetResult assetResult) {
        this.assetResult = assetResult;
    }

    public DCUploadStatusResponse withAssetResult(DCAssetResult assetResult) {
        this.assetResult = assetResult;
        return this;
    }

    /**
     * @return The status
     */
    public Status getStatus() {
        return status;
    }

    /**
     * @param status The status
     */
    public void setStatus(Status status) {
        this.status = status;
    }

    public DCUploadStatusResponse withStatus(Status status) {
        this.status = status;
        return this;
    }

    /**
     * @return The error
     */
    public DCError getError() {
        return error;
    }

    /**
     * @param error The error
     */
    public void setError(DCError error) {
        this.error = error;
    }

    public DCUploadStatusResponse withError(DCError error) {
        this.error = error;
        return this;
    }

    /**
     * @return The monitorLink
     */
    public DCMonitorLink getMonitorLink() {
        return monitorLink;
    }

    /**
     * @param monitorLink The monitor_link
     */
    public void setMonitorLink(DCMonitorLink monitorLink) {
        this.monitorLink = monitorLink;
    }

    /**
     * @return The retry Interval
     */
    public Integer getRetryInterval() {
        return retryInterval;
    }

    /**
     * @param retryInterval The retry interval
     */
    public void setRetryInterval(Integer retryInterval) {
        this.retryInterval = retryInterval;
    }

    public enum Status {

        @SerializedName("done")
        DONE("done"),
        @SerializedName("in progress")
        IN_PROGRESS("in progress"),
        @SerializedName("failed")
        FAILED("failed");

        /**
         * Filled once in the static block from every constant's wire value, so lookups use "done",
         * "in progress" or "failed", not the constant names.
         */
        private static final Map<String, Status> CONSTANTS = new HashMap<String, Status>();

        static {
            for (Status c : values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private final String value;

        Status(String value) {
            this.value = value;
        }

        /**
         * Returns the wire value, so IN_PROGRESS prints as "in progress".
         */
        @Override
        public String toString() {
            return this.value;
        }

        public String value() {
            return this.value;
        }

        /**
         * Exact, case-sensitive lookup: fromValue("in progress") gives IN_PROGRESS, while
         * "IN_PROGRESS", "Done" or null find nothing and throw IllegalArgumentException carrying
         * that value.
         */
        public static Status fromValue(String value) {
            Status constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }
}
