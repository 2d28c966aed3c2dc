/*
 * Builds request settings for an asset import job. The constructor stores the converted body, sets
 * the import content type, and uses the same job accept value as the create, export and actions
 * builders.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.builder;

import androidx.annotation.StringDef;

import com.adobe.dcapilibrary.dcapi.client.assets.body.importAsset.DCAssetImportBody;
import com.adobe.dcapilibrary.dcapi.model.DCRequestInit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DCImportAssetInitBuilder extends DCRequestInit.DCRequestInitBuilder<DCImportAssetInitBuilder> {

    public DCImportAssetInitBuilder(DCAssetImportBody body) {
        setBody(convertToString(body));
        addContentTypeHeader(IMPORT_ASSET_CONTENT_TYPE.VERSION_1_KEY);
        addAcceptHeader("new_asset_job_v1.json");
    }

    @Override
    public DCImportAssetInitBuilder getThis() {
        return this;
    }

    /**
     * Lint accepts only VERSION_1_KEY where this annotation marks a parameter.
     */
    @StringDef({IMPORT_ASSET_CONTENT_TYPE.VERSION_1_KEY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface IMPORT_ASSET_CONTENT_TYPE {
        String VERSION_1_KEY = "asset_import_v1.json";
    }
}
