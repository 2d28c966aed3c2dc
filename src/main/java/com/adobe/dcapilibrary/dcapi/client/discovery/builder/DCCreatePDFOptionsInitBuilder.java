/*
 * Builds the request init for the create-PDF-options discovery call; its only set-up is the
 * version-1 accept header added at construction.
 */
package com.adobe.dcapilibrary.dcapi.client.discovery.builder;

import com.adobe.dcapilibrary.dcapi.model.DCRequestInit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DCCreatePDFOptionsInitBuilder extends DCRequestInit.DCRequestInitBuilder<DCCreatePDFOptionsInitBuilder> {

    @Retention(RetentionPolicy.SOURCE)
    public @interface CREATEPDF_OPTIONS_ACCEPT_HEADER {
        String VERSION_1_KEY = "createpdf_options_v1.json";
    }

    public DCCreatePDFOptionsInitBuilder(){
        // Every instance starts with this accept header.
        addAcceptHeader(DCCreatePDFOptionsInitBuilder.CREATEPDF_OPTIONS_ACCEPT_HEADER.VERSION_1_KEY);
    }

    @Override
    public DCCreatePDFOptionsInitBuilder getThis() {
        return this;
    }
}
