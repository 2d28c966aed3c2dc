/*
 * Builds the request init for the export-PDF-options discovery call; the version-1 accept header
 * added in the constructor is its only configuration.
 */
package com.adobe.dcapilibrary.dcapi.client.discovery.builder;

import com.adobe.dcapilibrary.dcapi.model.DCRequestInit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DCExportPDFOptionsInitBuilder extends DCRequestInit.DCRequestInitBuilder<DCExportPDFOptionsInitBuilder> {

    @Retention(RetentionPolicy.SOURCE)
    public @interface EXPORTPDF_OPTIONS_ACCEPT_HEADER {
        String VERSION_1_KEY = "exportpdf_options_v1.json";
    }

    public DCExportPDFOptionsInitBuilder(){
        // Every instance starts with this accept header.
        addAcceptHeader(EXPORTPDF_OPTIONS_ACCEPT_HEADER.VERSION_1_KEY);
    }

    @Override
    public DCExportPDFOptionsInitBuilder getThis() {
        return this;
    }
}
