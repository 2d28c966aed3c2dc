/*
 * Gson model of one source entry, holding the import and export URIs as plain strings that are
 * null when their keys are missing.
 */
package com.adobe.dcapilibrary.dcapi.model.discovery.sourceOptions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Where assets of one outside cloud are imported from and exported to. */
public class DCSourceOption {
    @Expose
    @SerializedName("import_uri")
    private String importUri;

    @Expose
    @SerializedName("export_uri")
    private String exportUri;

    public String getImportUri() {
        return importUri;
    }

    public String getExportUri() {
        return exportUri;
    }
}
