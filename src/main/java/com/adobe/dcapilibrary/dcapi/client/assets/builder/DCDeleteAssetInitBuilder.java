/*
 * Passes the asset URI up to DCAssetUriInitBuilder and returns itself from getThis, so inherited
 * builder methods keep this concrete type.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.builder;

/** Deletes the asset at the given URI. */
public class DCDeleteAssetInitBuilder extends DCAssetUriInitBuilder<DCDeleteAssetInitBuilder> {
    public DCDeleteAssetInitBuilder(String assetUri) {
        super(assetUri);
    }

    @Override
    public DCDeleteAssetInitBuilder getThis() {
        return this;
    }
}
