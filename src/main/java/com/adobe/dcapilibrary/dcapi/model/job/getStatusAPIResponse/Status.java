/*
 * Translates the four job states in a status response between their wire strings and enum
 * constants. Gson uses the SerializedName annotations when parsing, while fromValue looks strings
 * up in a map filled once from each constant's value when the enum class initializes.
 */
package com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public enum Status {

    @SerializedName("done")
    DONE("done"),
    @SerializedName("queued")
    QUEUED("queued"),
    @SerializedName("in progress")
    IN_PROGRESS("in progress"),
    @SerializedName("failed")
    FAILED("failed");
    private final String value;
    private final static Map<String, Status> CONSTANTS = new HashMap<String, Status>();

    static {
        for (Status c: values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    private Status(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }

    public String value() {
        return this.value;
    }

    public static Status fromValue(String value) {
        Status constant = CONSTANTS.get(value);
        // Matching is exact and case-sensitive, so "Done" or null finds nothing and throws with
        // that string as the message.
        if (constant == null) {
            throw new IllegalArgumentException(value);
        } else {
            return constant;
        }
    }

}
