/*
 * Gson model of the export-PDF options holding a list of DCLocale entries; the list is null rather
 * than empty when locales is absent.
 */
package com.adobe.dcapilibrary.dcapi.model.discovery.exportPdfOptions;

import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/** The export-PDF options. */
public class DCExportpdfOptionsV1Response extends DCAPIBaseResponse {
    @Expose
    @SerializedName("locales")
    private List<DCLocale> locales;

    public List<DCLocale> getLocales() {
        return locales;
    }
}
