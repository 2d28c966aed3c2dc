/*
 * Builds request settings for an export-PDF job. One constructor sets the accept and content-type
 * header values, and the other chains to it and then adds the body.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.builder;

import androidx.annotation.StringDef;

import com.adobe.dcapilibrary.dcapi.client.assets.body.exportPdf.DCExportPdfBody;
import com.adobe.dcapilibrary.dcapi.model.DCRequestInit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DCAssetExportPdfInitBuilder extends DCRequestInit.DCRequestInitBuilder<DCAssetExportPdfInitBuilder> {

    /**
     * Sets the headers only; no body is stored here.
     */
    public DCAssetExportPdfInitBuilder() {
        addAcceptHeader("new_asset_job_v1.json");
        addContentTypeHeader(EXPORT_PDF_CONTENT_TYPE.VERSION_1_KEY);
    }

    public DCAssetExportPdfInitBuilder(DCExportPdfBody body) {
        // Chaining here sets the headers before the body, which keeps the header values in one
        // place for both constructors.
        this();
        setBody(convertToString(body));
    }

    @Override
    public DCAssetExportPdfInitBuilder getThis() {
        return this;
    }

    @StringDef({EXPORT_PDF_CONTENT_TYPE.VERSION_1_KEY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface EXPORT_PDF_CONTENT_TYPE {
        String VERSION_1_KEY = "exportpdf_parameters_v1.json";
    }
}
