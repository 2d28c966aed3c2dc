/*
 * Adds the folder URI as the folder_uri path parameter at construction, so a builder never exists
 * without it. getThis returns the concrete type for chained calls.
 */
package com.adobe.dcapilibrary.dcapi.client.folders.builder;

import com.adobe.dcapilibrary.dcapi.model.DCRequestInit;

/** Deletes the folder at the given URI. */
public class DCDeleteFolderInitBuilder extends DCRequestInit.DCRequestInitBuilder<DCDeleteFolderInitBuilder> {
    private static final String FOLDER_URI = "folder_uri";

    public DCDeleteFolderInitBuilder(String folderUri) {
        addPathParameters(FOLDER_URI, folderUri);
    }

    @Override
    public DCDeleteFolderInitBuilder getThis() {
        return this;
    }
}
