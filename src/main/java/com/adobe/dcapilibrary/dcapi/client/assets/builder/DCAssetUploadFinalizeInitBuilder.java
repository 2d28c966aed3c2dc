/*
 * Builds request settings for finalizing a block upload. The constructor stores the converted body
 * and sets the accept and content-type headers to the finalize values. It also adds the given URI
 * as a path parameter under its own key instead of the asset URI key, which is why the class
 * extends the plain request builder and not the asset URI base.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.builder;

import androidx.annotation.StringDef;

import com.adobe.dcapilibrary.dcapi.client.assets.body.blockUploadFinalize.DCAssetBlockUploadFinalizeBody;
import com.adobe.dcapilibrary.dcapi.model.DCRequestInit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DCAssetUploadFinalizeInitBuilder extends DCRequestInit.DCRequestInitBuilder<DCAssetUploadFinalizeInitBuilder> {

    private static final String ASSET_BLOCK_UPLOAD_FINALIZE_URI = "asset_block_upload_finalize_uri";

    public DCAssetUploadFinalizeInitBuilder(DCAssetBlockUploadFinalizeBody body, String uri) {
        setBody(convertToString(body));
        addAcceptHeader(UPLOAD_ASSET_FINALIZE_ACCEPT_HEADER.VERSION_1);
        addContentTypeHeader(UPLOAD_ASSET_FINALIZE_CONTENT_TYPE_HEADER.VERSION_1);
        // The finalize URI is supplied by the caller as a single argument and stored unchanged.
        addPathParameters(ASSET_BLOCK_UPLOAD_FINALIZE_URI, uri);
    }

    @Override
    public DCAssetUploadFinalizeInitBuilder getThis() {
        return this;
    }

    /**
     * The content type names the finalize parameters body format, and the accept value below names
     * the finalize response format.
     */
    @StringDef({UPLOAD_ASSET_FINALIZE_CONTENT_TYPE_HEADER.VERSION_1})
    @Retention(RetentionPolicy.SOURCE)
    public @interface UPLOAD_ASSET_FINALIZE_CONTENT_TYPE_HEADER {
        String VERSION_1 = "asset_block_upload_finalize_parameters_v1.json";
    }

    @StringDef({UPLOAD_ASSET_FINALIZE_ACCEPT_HEADER.VERSION_1})
    @Retention(RetentionPolicy.SOURCE)
    public @interface UPLOAD_ASSET_FINALIZE_ACCEPT_HEADER {
        String VERSION_1 = "asset_block_upload_finalize_v1.json";
    }
}
