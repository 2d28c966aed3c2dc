/*
 * Prepares a root-folder request. Its constructor only sets the "root_v1.json" accept-header key
 * and adds no parameters and no body. getThis returns the builder itself as a
 * DCRootFolderInitBuilder.
 */
package com.adobe.dcapilibrary.dcapi.client.folders.builder;

import androidx.annotation.StringDef;

import com.adobe.dcapilibrary.dcapi.model.DCRequestInit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DCRootFolderInitBuilder extends DCRequestInit.DCRequestInitBuilder<DCRootFolderInitBuilder> {

    public DCRootFolderInitBuilder() {
        addAcceptHeader(ROOT_FOLDER_ACCEPT_HEADER.VERSION_1_KEY);
    }

    @Override
    public DCRootFolderInitBuilder getThis() {
        return this;
    }

    @StringDef({ROOT_FOLDER_ACCEPT_HEADER.VERSION_1_KEY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ROOT_FOLDER_ACCEPT_HEADER {
        String VERSION_1_KEY = "root_v1.json";
    }
}
