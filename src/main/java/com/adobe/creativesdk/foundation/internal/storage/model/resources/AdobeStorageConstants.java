/*
 * Holds the JSON key names and fixed values used when reading storage resource data. The fields
 * are package-private, so only code in this package can use them. Link entries, metadata,
 * collaboration details, paging, etags and file attributes each have their own key.
 */
package com.adobe.creativesdk.foundation.internal.storage.model.resources;

/**
 * Keys used in storage resource data
 */

public class AdobeStorageConstants {
    /**
     * Links sit under "_links", and each entry is read through the "href" and "templated" keys
     * below.
     */
    static final String AdobeStorageResourceLinksKey = "_links";
    static final String ADOBE_STORAGE_RESOURCE_RENDERABLE_KEY = "renderable";
    static final String AdobeStorageResourceIdKey = "id";
    static final String AdobeStorageResourceHrefKey = "href";
    static final String AdobeStorageResourceTemplatedKey = "templated";
    static final String AdobeStorageResourceDCXNameKey = "dcx_name";

    /**
     * This key is a namespaced relation name inside the links object. It is used as a lookup key
     * and is not fetched.
     */
    static final String AdobeStorageResourcePathLinkKey = "http://ns.adobe.com/ccapi/path";

    static final String AdobeStorageResourceMetadataKey = "metadata";
    static final String AdobeStorageResourceTotalChildrenKey = "total_children";
    static final String AdobeStorageResourceChildrenKey = "children";
    static final String AdobeStorageResourceCollaborationKey = "collaboration";
    /**
     * "incoming" and "outgoing" are values that may appear under the collaboration key, not keys
     * themselves.
     */
    static final String AdobeStorageResourceCollaborationIncoming = "incoming";
    static final String AdobeStorageResourceCollaborationOutgoing = "outgoing";
    static final String AdobeStorageResourceCollaborationRoleKey = "collaboration_role";
    /**
     * This is an upper-case value of the collaboration role, so a comparison against it depends on
     * case.
     */
    static final String AdobeStorageResourceCollaborationVIEWER = "VIEWER";

    static final String AdobeStorageResourcePageKey = "page";
    static final String AdobeStorageResourceEtagKey = "etag";
    /**
     * "primary" names an entry inside the etag data, not a top-level key.
     */
    static final String AdobeStorageResourceEtagPrimaryKey = "primary";
    static final String AdobeStorageResourceCreatedKey = "created";
    static final String AdobeStorageResourceModifiedKey = "modified";
    static final String AdobeStorageResourceTypeKey = "type";
    static final String AdobeStorageResourceNameKey = "name";
    static final String AdobeStorageResourceSizeKey = "size";
    static final String AdobeStorageResourceVersionKey = "version";
    static final String AdobeStorageResourceMd5Key = "md5";
    static final String AdobeStorageResourceHeightKey = "height";
    static final String AdobeStorageResourceWidthKey = "width";
    static final String AdobeStorageResourceOrdinalKey = "ordinal";
    static final String AdobeStorageResourceRenditionKey = "rendition";

}
