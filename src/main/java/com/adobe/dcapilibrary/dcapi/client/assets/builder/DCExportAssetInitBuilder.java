/*
 * Builds request settings for an asset export job. The constructor stores the converted body, adds
 * the given export URI as a path parameter, and sets the export content type together with the job
 * accept header.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.builder;

import androidx.annotation.StringDef;

import com.adobe.dcapilibrary.dcapi.client.assets.body.exportAsset.DCAssetExportBody;
import com.adobe.dcapilibrary.dcapi.model.DCRequestInit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DCExportAssetInitBuilder extends DCRequestInit.DCRequestInitBuilder<DCExportAssetInitBuilder> {

    /**
     * This key names the path parameter that holds the export URI.
     */
    private static String EXPORT_STR = "export_uri";

    public DCExportAssetInitBuilder(DCAssetExportBody body, String exportUri) {
        setBody(convertToString(body));
        addPathParameters(EXPORT_STR, exportUri);
        addContentTypeHeader(EXPORT_ASSET_CONTENT_TYPE.VERSION_1_KEY);
        addAcceptHeader("new_asset_job_v1.json");
    }

    @Override
    public DCExportAssetInitBuilder getThis() {
        return this;
    }

    /**
     * Lint accepts only VERSION_1_KEY where this annotation marks a parameter.
     */
    @StringDef({EXPORT_ASSET_CONTENT_TYPE.VERSION_1_KEY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface EXPORT_ASSET_CONTENT_TYPE {
        String VERSION_1_KEY = "asset_export_v1.json";
    }
}
