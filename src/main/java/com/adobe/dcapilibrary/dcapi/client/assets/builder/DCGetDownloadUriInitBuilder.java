/*
 * Builds request settings for getting an asset's download URI. The parent constructor adds the
 * asset URI as a path parameter, and this constructor sets the download URI accept header.
 * withMakeTicket optionally adds a boolean query parameter and returns the same builder for
 * chaining.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.builder;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DCGetDownloadUriInitBuilder extends DCAssetUriInitBuilder<DCGetDownloadUriInitBuilder> {

    private static String MAKE_TICKET_STR = "make_ticket";

    public DCGetDownloadUriInitBuilder(String assetUri) {
        super(assetUri);
        addAcceptHeader(DOWNLOAD_URI_ACCEPT_HEADER.VERSION_1_KEY);
    }

    public DCGetDownloadUriInitBuilder withMakeTicket(boolean makeTicket) {
        // Whatever boolean is given is sent; if the method is never called, no make_ticket
        // parameter is added.
        addQueryParameters(MAKE_TICKET_STR, makeTicket);
        return this;
    }

    @Override
    public DCGetDownloadUriInitBuilder getThis() {
        return this;
    }

    @StringDef({DOWNLOAD_URI_ACCEPT_HEADER.VERSION_1_KEY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DOWNLOAD_URI_ACCEPT_HEADER {
        String VERSION_1_KEY = "asset_uri_download_v1.json";
    }
}
