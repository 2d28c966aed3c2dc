/*
 * Builds request settings for reading an asset's basic metadata. The asset URI goes in as a path
 * parameter through the parent constructor, and the accept header is set to the basic metadata
 * value.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.builder;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DCAssetGetMetaDataInitBuilder extends DCAssetUriInitBuilder<DCAssetGetMetaDataInitBuilder> {

    public DCAssetGetMetaDataInitBuilder(String assetUri) {
        super(assetUri);
        addAcceptHeader(ASSET_GET_METADATA_ACCEPT_HEADER.VERSION_1_KEY);
    }

    @Override
    public DCAssetGetMetaDataInitBuilder getThis() {
        return this;
    }

    /**
     * The value is SOURCE-retained, so lint checks it and the compiled code carries no check.
     */
    @StringDef({ASSET_GET_METADATA_ACCEPT_HEADER.VERSION_1_KEY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ASSET_GET_METADATA_ACCEPT_HEADER {
        String VERSION_1_KEY = "asset_metadata_basic_v1.json";
    }
}
