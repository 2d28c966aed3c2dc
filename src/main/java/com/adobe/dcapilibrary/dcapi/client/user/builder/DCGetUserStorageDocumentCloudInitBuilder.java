package com.adobe.dcapilibrary.dcapi.client.user.builder;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * GET request builder for the user's document cloud storage limits.
 * This is used to build a request for the GET user document cloud storage limits API call.
 */
public class DCGetUserStorageDocumentCloudInitBuilder extends DCUserRequestInitBuilder<DCGetUserStorageDocumentCloudInitBuilder> {

    @Override
    public DCGetUserStorageDocumentCloudInitBuilder getThis(){
        return this;
    }

    /**
     * Takes no input; the only value set is the accept key, which DCAPI resolves through the
     * discovery accept map.
     */
    public DCGetUserStorageDocumentCloudInitBuilder(){
        addAcceptHeader(GET_USER_STORAGE_DOCUMENT_CLOUD_ACCEPT_HEADER.VERSION_1);
    }

    /**
     * SOURCE retention, so only lint sees this constraint.
     */
    @StringDef({GET_USER_STORAGE_DOCUMENT_CLOUD_ACCEPT_HEADER.VERSION_1})
    @Retention(RetentionPolicy.SOURCE)
    public @interface GET_USER_STORAGE_DOCUMENT_CLOUD_ACCEPT_HEADER {
        String VERSION_1 = "user_limits_storage_document_cloud_v1.json";
    }
}
