/*
 * Gson model of one part of a multipart operation: the part's name and a map of content-type keys,
 * both null when their JSON keys are missing.
 */
package com.adobe.dcapilibrary.dcapi.model.discovery.discover;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/** One part of a multipart operation in the discovery document: its name and its content-type keys. */
public class DCFormDataParameter {
    @SerializedName("name")
    private String name;

    @SerializedName("content_type")
    private Map<String, String> contentType;

    public String getName() {
        return name;
    }

    public Map<String, String> getContentType() {
        return contentType;
    }
}
