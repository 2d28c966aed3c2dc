/*
 * Prepares a request for the next page of a folder listing. The constructor binds the given URI
 * under the "next_page_uri" path-parameter key. It also sets the same listing accept-header string
 * as DCFolderListInitBuilder, but keeps its own copy of that constant.
 */
package com.adobe.dcapilibrary.dcapi.client.folders.builder;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import com.adobe.dcapilibrary.dcapi.model.DCRequestInit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DCFolderListNextPageInitBuilder extends DCRequestInit.DCRequestInitBuilder<DCFolderListNextPageInitBuilder> {

    private static final String NEXT_PAGE_URI = "next_page_uri";

    public DCFolderListNextPageInitBuilder(@NonNull String nextUri) {
        addPathParameters(NEXT_PAGE_URI, nextUri);
        addAcceptHeader(FOLDER_LIST_ACCEPT_HEADER.VERSION_1_KEY);
    }

    @Override
    public DCFolderListNextPageInitBuilder getThis() {
        return this;
    }

    @StringDef({FOLDER_LIST_ACCEPT_HEADER.VERSION_1_KEY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FOLDER_LIST_ACCEPT_HEADER {
        String VERSION_1_KEY = "folder_listing_v1.json";
    }
}
