/*
 * Abstract base for builders that target one asset by URI. Its constructor adds the asset URI as a
 * path parameter, so each subclass must pass the URI to super.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.builder;

import com.adobe.dcapilibrary.dcapi.model.DCRequestInit;

/**
 * The self-referencing T lets inherited builder methods return the concrete subclass type.
 */
public abstract class DCAssetUriInitBuilder<T extends DCAssetUriInitBuilder<T>> extends DCRequestInit.DCRequestInitBuilder<T> {
    private static final String ASSET_URI = "asset_uri";

    public DCAssetUriInitBuilder(String assetUri) {
        addPathParameters(ASSET_URI, assetUri);
    }
}
