/*
 * Builds the request init for the source-options discovery call. It sets the version-1 accept
 * header at construction and can add an "asset_uri" query parameter.
 */
package com.adobe.dcapilibrary.dcapi.client.discovery.builder;

import com.adobe.dcapilibrary.dcapi.model.DCRequestInit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DCSourceOptionsInitBuilder extends DCRequestInit.DCRequestInitBuilder<DCSourceOptionsInitBuilder> {
    private String ASSET_URI = "asset_uri";

    @Retention(RetentionPolicy.SOURCE)
    public @interface SOURCE_OPTIONS_ACCEPT_HEADER {
        String VERSION_1_KEY = "source_options_v1.json";
    }
    public DCSourceOptionsInitBuilder(){
        addAcceptHeader(SOURCE_OPTIONS_ACCEPT_HEADER.VERSION_1_KEY);
    }

    /**
     * Passes the given value as the "asset_uri" query parameter and returns this builder for
     * chaining.
     */
    public DCSourceOptionsInitBuilder addAssetUri(String s) {
        addQueryParameters(ASSET_URI , s);
        return getThis();
    }

    @Override
    public DCSourceOptionsInitBuilder getThis() {
        return this;
    }
}
