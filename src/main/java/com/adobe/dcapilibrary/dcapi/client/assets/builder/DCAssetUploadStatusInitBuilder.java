/*
 * Builds request settings for checking an upload's status. The constructor adds the given monitor
 * URI as a path parameter under its own key and sets the upload status accept header. It sets no
 * body and no content type.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.builder;

import androidx.annotation.StringDef;

import com.adobe.dcapilibrary.dcapi.model.DCRequestInit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DCAssetUploadStatusInitBuilder extends DCRequestInit.DCRequestInitBuilder<DCAssetUploadStatusInitBuilder> {

    private static final String ASSET_UPLOAD_STATUS_MONITOR_URI = "asset_upload_status_monitor_uri";

    /**
     * The monitor URI is stored unchanged.
     */
    public DCAssetUploadStatusInitBuilder(String monitorUri) {
        addPathParameters(ASSET_UPLOAD_STATUS_MONITOR_URI, monitorUri);
        addAcceptHeader(UPLOAD_ASSET_STATUS_ACCEPT_HEADER.VERSION_1);
    }

    @Override
    public DCAssetUploadStatusInitBuilder getThis() {
        return this;
    }

    @StringDef({UPLOAD_ASSET_STATUS_ACCEPT_HEADER.VERSION_1})
    @Retention(RetentionPolicy.SOURCE)
    public @interface UPLOAD_ASSET_STATUS_ACCEPT_HEADER {
        String VERSION_1 = "upload_status_v1.json";
    }
}
