/*
 * Prepares a create-folder request. The constructor sets the accept and content-type header keys
 * and passes the given DCFolderCreationBody through convertToString into setBody. The header keys
 * are held in source-retention annotation types, which serve only as holders for compile-time
 * constants.
 */
package com.adobe.dcapilibrary.dcapi.client.folders.builder;

import androidx.annotation.NonNull;

import com.adobe.dcapilibrary.dcapi.client.folders.body.createFolder.DCFolderCreationBody;
import com.adobe.dcapilibrary.dcapi.model.DCRequestInit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DCCreateFolderInitBuilder extends DCRequestInit.DCRequestInitBuilder<DCCreateFolderInitBuilder> {
    public DCCreateFolderInitBuilder(@NonNull DCFolderCreationBody body) {

        addAcceptHeader(POST_CREATE_FOLDER_ACCEPT_HEADER.VERSION_1_KEY);

        addContentTypeHeader(POST_CREATE_FOLDER_CONTENT_TYPE_HEADER.VERSION_1_KEY);

        setBody(convertToString(body));
    }

    /**
     * Returns this builder as the concrete type named in the base class's type argument.
     */
    @Override
    public DCCreateFolderInitBuilder getThis() {
        return this;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface POST_CREATE_FOLDER_ACCEPT_HEADER {
        String VERSION_1_KEY = "folder_v1.json";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface POST_CREATE_FOLDER_CONTENT_TYPE_HEADER {
        String VERSION_1_KEY = "folder_creation_v1.json";
    }
}
