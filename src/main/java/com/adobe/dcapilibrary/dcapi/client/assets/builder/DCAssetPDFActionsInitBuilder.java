/*
 * Builds request settings for a PDF actions job. The constructor stores the given parameters,
 * converted through convertToString, as the body, then sets the job accept header and the PDF
 * actions content-type header.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.builder;

import androidx.annotation.StringDef;

import com.adobe.dcapilibrary.dcapi.client.assets.body.pdfActions.DCPdfActionsParametersV1;
import com.adobe.dcapilibrary.dcapi.model.DCRequestInit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DCAssetPDFActionsInitBuilder extends DCRequestInit.DCRequestInitBuilder<DCAssetPDFActionsInitBuilder> {

    public DCAssetPDFActionsInitBuilder(DCPdfActionsParametersV1 body) {
        setBody(convertToString(body));
        addAcceptHeader("new_asset_job_v1.json");
        addContentTypeHeader(ASSET_PDF_ACTIONS_CONTENT_TYPE.VERSION_1_KEY);
    }

    @Override
    public DCAssetPDFActionsInitBuilder getThis() {
        return this;
    }

    /**
     * The annotation lists one key, so lint accepts only VERSION_1_KEY where this annotation marks
     * a parameter.
     */
    @StringDef({ASSET_PDF_ACTIONS_CONTENT_TYPE.VERSION_1_KEY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ASSET_PDF_ACTIONS_CONTENT_TYPE {
        String VERSION_1_KEY = "pdf_actions_parameters_v1.json";
    }
}
