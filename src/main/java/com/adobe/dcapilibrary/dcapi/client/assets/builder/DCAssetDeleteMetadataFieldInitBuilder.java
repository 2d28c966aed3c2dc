/*
 * Builds request settings for deleting one metadata field of an asset. The parent constructor
 * records the asset URI as a path parameter, and this constructor adds the field name under the
 * fields key.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.builder;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DCAssetDeleteMetadataFieldInitBuilder extends DCAssetUriInitBuilder<DCAssetDeleteMetadataFieldInitBuilder> {

    private static final String FIELDS_KEY = "fields";

    /**
     * Lint limits field to last_access, but any string still reaches addPathParameters unchanged
     * at run time.
     */
    public DCAssetDeleteMetadataFieldInitBuilder(@FIELDS String field, String assetUri) {
        super(assetUri);
        addPathParameters(FIELDS_KEY, field);
    }

    @Override
    public DCAssetDeleteMetadataFieldInitBuilder getThis() {
        return this;
    }

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({FIELDS.LAST_ACCESS})
    public @interface FIELDS {
        String LAST_ACCESS = "last_access";
    }
}
