/*
 * Builds request settings that start a block upload. The constructor stores the converted body and
 * sets the initialize accept and content-type header values. No path parameter is added, so the
 * request carries no asset URI or other path value from this class.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.builder;

import androidx.annotation.StringDef;

import com.adobe.dcapilibrary.dcapi.client.assets.body.blockUploadInitialize.DCAssetBlockUploadInitializeBody;
import com.adobe.dcapilibrary.dcapi.model.DCRequestInit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DCAssetUploadInitializeInitBuilder extends DCRequestInit.DCRequestInitBuilder<DCAssetUploadInitializeInitBuilder> {

    public DCAssetUploadInitializeInitBuilder(DCAssetBlockUploadInitializeBody body) {
        setBody(convertToString(body));
        addAcceptHeader(UPLOAD_ASSET_INITIALIZE_ACCEPT_HEADER.VERSION_1);
        addContentTypeHeader(UPLOAD_ASSET_INITIALIZE_CONTENT_TYPE_HEADER.VERSION_1);
    }

    @Override
    public DCAssetUploadInitializeInitBuilder getThis() {
        return this;
    }

    /**
     * Both annotations here list one key each, so lint accepts only VERSION_1 in each place.
     */
    @StringDef({UPLOAD_ASSET_INITIALIZE_CONTENT_TYPE_HEADER.VERSION_1})
    @Retention(RetentionPolicy.SOURCE)
    public @interface UPLOAD_ASSET_INITIALIZE_CONTENT_TYPE_HEADER {
        String VERSION_1 = "asset_block_upload_initialize_parameters_v1.json";
    }

    /**
     * This accept value differs from the content type above, which names the request body format
     * instead.
     */
    @StringDef({UPLOAD_ASSET_INITIALIZE_ACCEPT_HEADER.VERSION_1})
    @Retention(RetentionPolicy.SOURCE)
    public @interface UPLOAD_ASSET_INITIALIZE_ACCEPT_HEADER {
        String VERSION_1 = "asset_block_upload_initialize_v1.json";
    }
}
