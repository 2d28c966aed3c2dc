/*
 * Gson model of the JSON error body. The outer error key wraps an object with a code and a
 * message, so callers read getError() and then its fields, checking each step for null.
 */
package com.adobe.dcapilibrary.dcapi.model.error;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The JSON error body of a failed call. */
public class DCErrorV1 {
    @Expose
    @SerializedName("error")
    private Error error;

    public Error getError() {
        return error;
    }

    public static class Error {
        @Expose
        @SerializedName("code")
        private String code;

        @Expose
        @SerializedName("message")
        private String message;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
