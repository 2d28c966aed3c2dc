/*
 * Gson model of a server job's state: a Status, the job URI, a retry interval, progress, and
 * either an asset result or an error. The nested Error class shadows java.lang.Error within this
 * file, so every Error here means the JSON error object.
 */
package com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse;

import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The state of a server job (new_asset_job_v1.json). */
public class DCAPIGetStatusResponse extends DCAPIBaseResponse {
    @Expose
    @SerializedName("status")
    private Status status;

    @Expose
    @SerializedName("job_uri")
    private String jobUri;

    /**
     * Boxed; null when the server sends no retry_interval, so callers must supply their own wait.
     */
    @Expose
    @SerializedName("retry_interval")
    private Integer retryInterval;

    @Expose
    @SerializedName("progress")
    private Integer progress;

    /**
     * Resolves to this package's DCAssetResult (uri, name, id), not the one in the upload status
     * package.
     */
    @Expose
    @SerializedName("asset_result")
    private DCAssetResult assetResult;

    @Expose
    @SerializedName("error")
    private Error error;

    public Status getStatus() {
        return status;
    }

    public String getJobUri() {
        return jobUri;
    }

    public Integer getRetryInterval() {
        return retryInterval;
    }

    public Integer getProgress() {
        return progress;
    }

    public DCAssetResult getAssetResult() {
        return assetResult;
    }

    public Error getError() {
        return error;
    }

    public static class Error {
        @Expose
        @SerializedName("status")
        private Integer status;

        @Expose
        @SerializedName("code")
        private String code;

        public Integer getStatus() {
            return status;
        }

        public String getCode() {
            return code;
        }
    }
}
