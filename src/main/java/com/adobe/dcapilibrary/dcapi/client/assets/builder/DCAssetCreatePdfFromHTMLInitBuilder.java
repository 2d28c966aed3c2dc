/*
 * Builds request settings for a create-PDF-from-HTML job. The constructor sets the accept and
 * content-type header values, then passes the given body through convertToString and stores the
 * result with setBody, so a single constructor call produces a complete request description.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.builder;

import androidx.annotation.StringDef;

import com.adobe.dcapilibrary.dcapi.client.assets.body.createPDFFromHTML.DCAssetCreatePdfFromHTMLBody;
import com.adobe.dcapilibrary.dcapi.model.DCRequestInit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DCAssetCreatePdfFromHTMLInitBuilder extends DCRequestInit.DCRequestInitBuilder<DCAssetCreatePdfFromHTMLInitBuilder> {

    public DCAssetCreatePdfFromHTMLInitBuilder(DCAssetCreatePdfFromHTMLBody body) {
        addAcceptHeader("new_asset_job_v1.json");
        addContentTypeHeader(CREATE_PDF_CONTENT_TYPE.VERSION_1_KEY);
        setBody(convertToString(body));
    }

    @Override
    public DCAssetCreatePdfFromHTMLInitBuilder getThis() {
        return this;
    }

    /**
     * Retention is SOURCE, so lint can flag a string outside the listed key, but the annotation is
     * discarded after compiling and nothing checks the value at run time.
     */
    @StringDef({CREATE_PDF_CONTENT_TYPE.VERSION_1_KEY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CREATE_PDF_CONTENT_TYPE {
        String VERSION_1_KEY = "createpdf_from_html_parameters_v1.json";
    }
}
