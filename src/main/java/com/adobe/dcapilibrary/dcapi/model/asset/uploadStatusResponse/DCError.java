/*
 * Gson model of an upload failure with a numeric status, a string code and a message; status is
 * boxed, so it is null, not 0, when the key is missing.
 */
package com.adobe.dcapilibrary.dcapi.model.asset.uploadStatusResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Why an upload failed. */
public class DCError {
    @Expose
    @SerializedName("status")
    private Integer status;

    @Expose
    @SerializedName("code")
    private String code;

    @Expose
    @SerializedName("message")
    private String message;

    public Integer getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
