/*
 * Builds request settings for patching tag metadata of an asset. The parent constructor records
 * the asset URI as a path parameter. This constructor then stores the converted body, adds the
 * field name under the fields key, and sets separate accept and content-type header values. FIELDS
 * lets one request name tags, custom tags or both.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.builder;

import androidx.annotation.StringDef;

import com.adobe.dcapilibrary.dcapi.client.assets.body.patchMetadataField.DCAssetPatchMetadataFieldBody;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DCAssetPatchMetadataFieldInitBuilder extends DCAssetUriInitBuilder<DCAssetPatchMetadataFieldInitBuilder> {

    private static final String FIELDS_KEY = "fields";

    /**
     * Arguments come in the order (body, assetUri, field); the two Strings can be swapped without
     * a compile error.
     */
    public DCAssetPatchMetadataFieldInitBuilder(DCAssetPatchMetadataFieldBody body, String assetUri, @FIELDS String field) {
        super(assetUri);
        setBody(convertToString(body));
        addPathParameters(FIELDS_KEY, field);
        addAcceptHeader(ASSET_PATCH_METADATA_ACCEPT_HEADER.VERSION_1_KEY);
        addContentTypeHeader(ASSET_PATCH_METADATA_CONTENT_TYPE.VERSION_1_KEY);
    }

    @Override
    public DCAssetPatchMetadataFieldInitBuilder getThis() {
        return this;
    }

    /**
     * The response is expected in the field metadata format, while the content type below
     * describes the patch body.
     */
    @StringDef({ASSET_PATCH_METADATA_ACCEPT_HEADER.VERSION_1_KEY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ASSET_PATCH_METADATA_ACCEPT_HEADER {
        String VERSION_1_KEY = "asset_metadata_field_v1.json";
    }

    @StringDef({ASSET_PATCH_METADATA_CONTENT_TYPE.VERSION_1_KEY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ASSET_PATCH_METADATA_CONTENT_TYPE {
        String VERSION_1_KEY = "asset_metadata_field_patch_v1.json";
    }


    /**
     * Lint accepts these three values for field; nothing checks it at run time.
     */
    @StringDef({FIELDS.TAGS, FIELDS.CUSTOM_TAGS, FIELDS.BOTH})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FIELDS {
        String TAGS = "tags";
        String CUSTOM_TAGS = "custom_tags";
        // BOTH joins the keys with a comma, giving tags,custom_tags. One path parameter therefore
        // names both fields, and because the value is a compile-time constant it can appear in the
        // StringDef list.
        String BOTH = TAGS + "," + CUSTOM_TAGS;
    }
}
