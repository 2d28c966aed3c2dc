/*
 * Prepares a system-folders request. The constructor only sets the "system_folders_v1.json"
 * accept-header key and adds no path or query parameters and no body. getThis returns the builder
 * typed as itself.
 */
package com.adobe.dcapilibrary.dcapi.client.folders.builder;

import androidx.annotation.StringDef;

import com.adobe.dcapilibrary.dcapi.model.DCRequestInit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DCGetSystemFoldersInitBuilder extends DCRequestInit.DCRequestInitBuilder<DCGetSystemFoldersInitBuilder> {


    public DCGetSystemFoldersInitBuilder() {
        addAcceptHeader(GET_SYSTEM_FOLDERS_ACCEPT_HEADER.VERSION_1_KEY);
    }

    @Override
    public DCGetSystemFoldersInitBuilder getThis() {
        return this;
    }

    @StringDef({GET_SYSTEM_FOLDERS_ACCEPT_HEADER.VERSION_1_KEY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface GET_SYSTEM_FOLDERS_ACCEPT_HEADER {
        String VERSION_1_KEY = "system_folders_v1.json";
    }
}
