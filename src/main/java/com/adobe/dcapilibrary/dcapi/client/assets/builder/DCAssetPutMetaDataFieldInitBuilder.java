/*
 * Builds request settings for replacing one metadata field of an asset. The asset URI path
 * parameter comes from the parent constructor. This constructor sets the content-type header,
 * stores the converted body, and adds the field name under the fields key. Unlike the get and
 * patch field builders, it sets no accept header.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.builder;

import androidx.annotation.StringDef;

import com.adobe.dcapilibrary.dcapi.client.assets.body.putMetadataField.DCAssetPutMetadataFieldBody;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DCAssetPutMetaDataFieldInitBuilder extends DCAssetUriInitBuilder<DCAssetPutMetaDataFieldInitBuilder> {

    private static final String FIELDS_KEY = "fields";

    /**
     * Arguments come in the order (body, assetUri, field), the same as the patch builder.
     */
    public DCAssetPutMetaDataFieldInitBuilder(DCAssetPutMetadataFieldBody body, String assetUri, @FIELDS String field) {
        super(assetUri);
        addContentTypeHeader(PUT_METADATA_CONTENT_TYPE_HEADER.VERSION_1);
        setBody(convertToString(body));
        addPathParameters(FIELDS_KEY, field);
    }

    @Override
    public DCAssetPutMetaDataFieldInitBuilder getThis() {
        return this;
    }

    /**
     * Five writable fields are listed. PAGE_NUM is sent as last_pagenum, and FAVOURITE as
     * favorite.
     */
    @StringDef({FIELDS.BOOKMARKS, FIELDS.FAVOURITE, FIELDS.LAST_ACCESS, FIELDS.PAGE_NUM, FIELDS.STARRED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FIELDS {
        String BOOKMARKS = "bookmarks";
        String FAVOURITE = "favorite";
        String LAST_ACCESS = "last_access";
        String PAGE_NUM = "last_pagenum";
        String STARRED = "starred";
    }

    /**
     * Its value is the same string that the get and patch builders use as their accept value.
     */
    @StringDef({PUT_METADATA_CONTENT_TYPE_HEADER.VERSION_1})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PUT_METADATA_CONTENT_TYPE_HEADER {
        String VERSION_1 = "asset_metadata_field_v1.json";
    }
}
