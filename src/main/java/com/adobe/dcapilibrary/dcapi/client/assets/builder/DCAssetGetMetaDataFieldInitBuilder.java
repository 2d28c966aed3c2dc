/*
 * Builds request settings for reading a single metadata field of an asset. The parent constructor
 * stores the asset URI as a path parameter. This constructor then adds the chosen field name under
 * the fields key and sets the accept header to the field response value. The FIELDS list gives
 * lint the set of field names it accepts.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.builder;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DCAssetGetMetaDataFieldInitBuilder extends DCAssetUriInitBuilder<DCAssetGetMetaDataFieldInitBuilder> {

    private static final String FIELDS_KEY = "fields";

    /**
     * Both arguments are Strings and the order here is (assetUri, field), the reverse of the
     * delete builder, so the compiler cannot catch a swapped call; only lint's FIELDS check might
     * flag it.
     */
    public DCAssetGetMetaDataFieldInitBuilder(String assetUri, @FIELDS String field) {
        super(assetUri);
        // The field string becomes the path parameter exactly as given; this class neither
        // validates nor rewrites it.
        addPathParameters(FIELDS_KEY, field);
        addAcceptHeader(ASSET_GET_METADATA_FIELD_ACCEPT_HEADER.VERSION_1_KEY);
    }

    @Override
    public DCAssetGetMetaDataFieldInitBuilder getThis() {
        return this;
    }

    /**
     * The PATCH builder uses this same accept value, so both requests expect the same response
     * type.
     */
    @StringDef({ASSET_GET_METADATA_FIELD_ACCEPT_HEADER.VERSION_1_KEY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ASSET_GET_METADATA_FIELD_ACCEPT_HEADER {
        String VERSION_1_KEY = "asset_metadata_field_v1.json";
    }


    /**
     * Twenty keys are listed. Some constant names differ from the strings sent: PAGE_NUM is
     * last_pagenum, and FAVOURITE is spelled favorite. A new key works with lint only once it is
     * added to both this list and the interface body.
     */
    @StringDef({FIELDS.ASSET_ID, FIELDS.BOOKMARKS, FIELDS.LAST_ACCESS, FIELDS.CREATED, FIELDS.CREATED_BY_CLIENT, FIELDS.TAGS,
            FIELDS.CUSTOM_TAGS, FIELDS.FAVOURITE, FIELDS.MD5_DIGEST, FIELDS.MODIFIED, FIELDS.NAME, FIELDS.PAGE_COUNT,
            FIELDS.PAGE_NUM, FIELDS.PARENT_URI, FIELDS.SIZE, FIELDS.SOURCE, FIELDS.STARRED, FIELDS.TYPE, FIELDS.URI, FIELDS.PARENT_ID})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FIELDS {
        String NAME = "name";
        String PARENT_URI = "parent_uri";
        String PARENT_ID = "parent_id";
        String TYPE = "type";
        String MODIFIED = "modified";
        String CREATED = "created";
        String CREATED_BY_CLIENT = "created_by_client";
        String BOOKMARKS = "bookmarks";
        String TAGS = "tags";
        String CUSTOM_TAGS = "custom_tags";
        String PAGE_COUNT = "page_count";
        String LAST_ACCESS = "last_access";
        String PAGE_NUM = "last_pagenum";
        String STARRED = "starred";
        String FAVOURITE = "favorite";
        String MD5_DIGEST = "md5_digest";
        String SIZE = "size";
        String ASSET_ID = "asset_id";
        String URI = "uri";
        String SOURCE = "source";
    }

}
