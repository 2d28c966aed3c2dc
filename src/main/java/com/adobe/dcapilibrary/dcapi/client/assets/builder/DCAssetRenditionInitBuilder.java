/*
 * Builds request settings for fetching an asset's rendition by asset URI. The parent constructor
 * adds the URI as a path parameter, and this constructor sets the rendition accept header.
 * withMakeTicket and withType add optional query parameters and return the same builder, so they
 * can be chained after construction in any order.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.builder;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DCAssetRenditionInitBuilder extends DCAssetUriInitBuilder<DCAssetRenditionInitBuilder> {

    private static String MAKE_TICKET_STR = "make_ticket";
    private static String TYPE_STR = "type";

    public DCAssetRenditionInitBuilder(String assetUri) {
        super(assetUri);
        addAcceptHeader(ASSET_RENDITION_ACCEPT_HEADER.VERSION_1);
    }

    public DCAssetRenditionInitBuilder withMakeTicket(boolean makeTicket) {
        // The boolean is passed as is, so both true and false are sent once this method is called;
        // leaving the method out adds no make_ticket parameter.
        addQueryParameters(MAKE_TICKET_STR, makeTicket);
        return this;
    }

    public DCAssetRenditionInitBuilder withType(@ASSET_TYPE String type) {
        addQueryParameters(TYPE_STR, type);
        return this;
    }

    @Override
    public DCAssetRenditionInitBuilder getThis() {
        return this;
    }

    /**
     * Lint limits withType to document or paged.
     */
    @StringDef({ASSET_TYPE.DOCUMENT, ASSET_TYPE.PAGED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ASSET_TYPE {
        String DOCUMENT = "document";
        String PAGED = "paged";
    }


    @StringDef({ASSET_RENDITION_ACCEPT_HEADER.VERSION_1})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ASSET_RENDITION_ACCEPT_HEADER {
        String VERSION_1 = "asset_uri_rendition_v1.json";
    }
}
