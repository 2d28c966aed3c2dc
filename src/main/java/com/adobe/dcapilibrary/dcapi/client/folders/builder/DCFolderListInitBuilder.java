/*
 * Prepares a folder-listing request. The constructor sets the listing accept-header key and binds
 * the given path under the "folder_uri" path-parameter key. The optional setters add query
 * parameters for ordering, sort direction, page size and metadata level, and each returns the same
 * builder so calls can be chained. The ORDER_BY, SORT_ORDER and METADATA annotations list the
 * allowed strings for lint only. At runtime any string passed to a setter is forwarded unchecked.
 */
package com.adobe.dcapilibrary.dcapi.client.folders.builder;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import com.adobe.dcapilibrary.dcapi.model.DCRequestInit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DCFolderListInitBuilder extends DCRequestInit.DCRequestInitBuilder<DCFolderListInitBuilder> {



    /**
     * These are the keys under which values are handed to the base builder's path-parameter and
     * query-parameter methods.
     */
    private static final String FOLDER_URI = "folder_uri";
    private static final String ORDER_BY_KEY = "order_by";
    private static final String SORT_ORDER_KEY = "sort_order";
    private static final String PAGE_SIZE_KEY = "page_size";
    private static final String METADATA_KEY = "metadata";

    public DCFolderListInitBuilder(@NonNull String path) {

        addAcceptHeader(FOLDER_LIST_ACCEPT_HEADER.VERSION_1_KEY);

        addPathParameters(FOLDER_URI, path);
    }

    public DCFolderListInitBuilder setOrderBy(@ORDER_BY @NonNull String orderBy) {
        addQueryParameters(ORDER_BY_KEY, orderBy);
        return DCFolderListInitBuilder.this;
    }

    public DCFolderListInitBuilder setSortOrder(@SORT_ORDER @NonNull String sortOrder) {
        addQueryParameters(SORT_ORDER_KEY, sortOrder);
        return DCFolderListInitBuilder.this;
    }

    /**
     * No range check happens here: zero or a negative size is forwarded as given.
     */
    public DCFolderListInitBuilder setPageSize(int pageSize) {
        addQueryParameters(PAGE_SIZE_KEY, pageSize);
        return DCFolderListInitBuilder.this;
    }

    public DCFolderListInitBuilder setMetadata(@METADATA String metadata) {
        addQueryParameters(METADATA_KEY, metadata);
        return DCFolderListInitBuilder.this;
    }

    @Override
    public DCFolderListInitBuilder getThis() {
        return DCFolderListInitBuilder.this;
    }

    /**
     * With SOURCE retention these constraints exist only for compile-time lint checks and leave
     * nothing at runtime.
     */
    @StringDef({ORDER_BY.TYPE, ORDER_BY.CREATED, ORDER_BY.NAME, ORDER_BY.SIZE, ORDER_BY.MODIFIED, ORDER_BY.LAST_ACCESS, ORDER_BY.EXTENSION})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ORDER_BY {
        String TYPE = "type";
        String CREATED = "created";
        String NAME = "name";
        String SIZE = "size";
        String MODIFIED = "modified";
        String LAST_ACCESS = "last_access";
        String EXTENSION = "extension";
    }

    @StringDef({SORT_ORDER.DESCENDING, SORT_ORDER.ASCENDING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SORT_ORDER {
        String DESCENDING = "descending";
        String ASCENDING = "ascending";
    }

    @StringDef({METADATA.MIN, METADATA.BASIC})
    @Retention(RetentionPolicy.SOURCE)
    public @interface METADATA {
        String MIN = "min";
        String BASIC = "basic";
    }


    @StringDef({FOLDER_LIST_ACCEPT_HEADER.VERSION_1_KEY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FOLDER_LIST_ACCEPT_HEADER {
        String VERSION_1_KEY = "folder_listing_v1.json";
    }
}
