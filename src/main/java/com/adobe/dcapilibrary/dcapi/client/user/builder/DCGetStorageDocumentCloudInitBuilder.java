package com.adobe.dcapilibrary.dcapi.client.user.builder;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * GET request builder for the document cloud storage.
 * This is used to build a request for the GET document cloud storage API call.
 */
public class DCGetStorageDocumentCloudInitBuilder extends DCUserRequestInitBuilder<DCGetStorageDocumentCloudInitBuilder> {

    /**
     * Returns this so chained setters inherited from the generic base builder keep this subclass
     * type.
     */
    @Override
    public DCGetStorageDocumentCloudInitBuilder getThis(){
        return this;
    }

    /**
     * Passes a version key, not a media type, as the accept header; DCAPI swaps in the discovery
     * response's matching value.
     */
    public DCGetStorageDocumentCloudInitBuilder(){
        addAcceptHeader(GET_STORAGE_DOCUMENT_CLOUD_ACCEPT_HEADER.VERSION_1);
    }

    /**
     * SOURCE retention: lint checks this constraint, the runtime never does.
     */
    @StringDef({GET_STORAGE_DOCUMENT_CLOUD_ACCEPT_HEADER.VERSION_1})
    @Retention(RetentionPolicy.SOURCE)
    public @interface GET_STORAGE_DOCUMENT_CLOUD_ACCEPT_HEADER {
        String VERSION_1 = "user_storage_document_cloud_v1.json";
    }
}
