/*
 * Builds request settings for a create-PDF job. It has two constructors: one sets only the accept
 * and content-type header values, and the other adds a request body on top of them.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.builder;

import androidx.annotation.StringDef;

import com.adobe.dcapilibrary.dcapi.client.assets.body.createPdf.DCAssetCreatePdfBody;
import com.adobe.dcapilibrary.dcapi.model.DCRequestInit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DCAssetCreatePdfInitBuilder extends DCRequestInit.DCRequestInitBuilder<DCAssetCreatePdfInitBuilder> {

    /**
     * Sets the two headers and no body.
     */
    public DCAssetCreatePdfInitBuilder() {
        addAcceptHeader("new_asset_job_v1.json");
        addContentTypeHeader(CREATE_PDF_CONTENT_TYPE.VERSION_1_KEY);
    }

    public DCAssetCreatePdfInitBuilder(DCAssetCreatePdfBody body) {
        // Chaining to the no-argument constructor puts the headers in place first, so this
        // constructor repeats none of that setup and only adds the body.
        this();
        setBody(convertToString(body));
    }

    @Override
    public DCAssetCreatePdfInitBuilder getThis() {
        return this;
    }

    @StringDef({CREATE_PDF_CONTENT_TYPE.VERSION_1_KEY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CREATE_PDF_CONTENT_TYPE {
        String VERSION_1_KEY = "createpdf_parameters_v1.json";
    }
}
