/*
 * Gson model of one locale entry: a code and a name, each null when absent from the JSON.
 */
package com.adobe.dcapilibrary.dcapi.model.discovery.exportPdfOptions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A locale export-PDF can use. */
public class DCLocale {
    @Expose
    @SerializedName("code")
    private String code;

    @Expose
    @SerializedName("name")
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
