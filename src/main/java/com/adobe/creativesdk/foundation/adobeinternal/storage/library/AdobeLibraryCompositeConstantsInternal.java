/*
 * Holds only static constants for library composites: a manifest format version, community
 * platform hosts per environment, rendition file types, DCX group and folder names, manifest and
 * representation keys, bookmark keys and allowed domain suffixes. Many keys are built by joining
 * AdobeLibraryNamespace, "#" and a suffix, so editing that namespace changes every prefixed key at
 * once, while the plain keys such as "elements" or "tags" stay unchanged.
 */
package com.adobe.creativesdk.foundation.adobeinternal.storage.library;

public class AdobeLibraryCompositeConstantsInternal {
    /**
     * Manifest format version as an int, currently 1; the string key it would sit under is
     * AdobeLibraryCompositeVersionKey, which resolves to "library#version".
     */
    public static final int AdobeLibraryManifestVersion = 1;

    /**
     * Community platform hosts for each environment, each paired with its service name.
     */
    public static final String[][] AdobeLibraryCommunityPlatformHostStaging = new String[][]{ new String[] {"https://drakozoxj1229.cloudfront.net/", "cp"},
            new String[]{"https://cdn-stage.cp.adobe.io/", "cp"},
            new String[]{"https://public-stage.adobecc.com/", "storage"}};

    /**
     * Same shape as the staging table: each row is a pair of base URL ending in "/" and service
     * name ("cp" or "storage"). The first row is identical in both tables; only the second and
     * third rows differ by environment.
     */
    public static final String[][] AdobeLibraryCommunityPlatformHostProduction = new String[][]{ new String[] {"https://drakozoxj1229.cloudfront.net/", "cp"},
            new String[]{"https://cdn.cp.adobe.io/", "cp"},
            new String[]{"https://public.adobecc.com/", "storage"}};

    // Rendition file types
    public static final String AdobeLibraryRenditionFileExtension = "png";
    /**
     * PNG extension and content type form a pair, as do the JPG constants below; keep each pair in
     * step when changing one.
     */
    public static final String AdobeLibraryRenditionContentType = "image/png";

    public static final String AdobeLibraryRenditionFileExtensionJPG = "jpg";
    /**
     * The JPG content type is spelled "image/jpg" here, not derived from the extension constant.
     */
    public static final String AdobeLibraryRenditionContentTypeJPG = "image/jpg";

    /**
     * The DCX group name and the public folder name are plain strings, not prefixed with the
     * namespace.
     */
    public static final String AdobeLibraryDCXGroupName = "adobe-libraries";
    public static final String AdobeLibraryPublicFolderName = "public";

    /**
     * Prefix for namespaced keys; for example AdobeLibraryNamespace + "#created" yields
     * "library#created".
     */
    public static final String AdobeLibraryNamespace = "library";

    // DCX manifest keys
    public static final String AdobeLibraryCompositeCategoryKey = AdobeLibraryNamespace + "#category";
    /**
     * Node names in this run (elements, tags, categories, removed_elements) and the toolkit id key
     * carry no namespace prefix, unlike the neighbouring keys.
     */
    public static final String AdobeLibraryCompositeElementsNodeName = "elements";
    public static final String AdobeLibraryCompositeElementTagsKey = "tags";
    public static final String AdobeLibraryCompositeCategoriesNodeName = "categories";
    public static final String AdobeLibraryCompositeRemovedElementsNodeName = "removed_elements";
    public static final String AdobeLibraryCompositeToolkitIdKey = "toolkit#id";
    public static final String AdobeLibraryCompositeCreatedKey = AdobeLibraryNamespace + "#created";
    public static final String AdobeLibraryCompositeModifiedKey = AdobeLibraryNamespace + "#modified";
    public static final String AdobeLibraryCompositeCreatedDataKey = AdobeLibraryNamespace + "#createdData";
    public static final String AdobeLibraryCompositeModifiedDataKey = AdobeLibraryNamespace + "#modifiedData";
    public static final String AdobeLibraryCompositeDocumentTypeKey = AdobeLibraryNamespace + "#documentType";
    public static final String AdobeLibraryCompositeDocumentIdKey = AdobeLibraryNamespace + "#documentId";
    public static final String AdobeLibraryCompositeRemovedKey = AdobeLibraryNamespace + "#removed";
    /**
     * Resolves to "library#version".
     */
    public static final String AdobeLibraryCompositeVersionKey = AdobeLibraryNamespace + "#version";

    // DCX manifest values
    public static final String AdobeLibraryCompositeTypeValue = "application/vnd.adobe.library+dcx";

    // Representation keys
    public static final String AdobeLibraryCompositeRepresentationRelationshipKey = AdobeLibraryNamespace + "#rel";
    public static final String AdobeLibraryCompositeRepresentationWidthKey = AdobeLibraryNamespace + "#width";
    public static final String AdobeLibraryCompositeRepresentationHeightKey = AdobeLibraryNamespace + "#height";
    /**
     * Unprefixed "width" and "height" exist alongside the namespaced "library#width" and
     * "library#height" above, so two spellings of each dimension key are defined.
     */
    public static final String AdobeLibraryCompositeRepresentationOldWidthKey = "width";
    public static final String AdobeLibraryCompositeRepresentationOldHeightKey = "height";
    /**
     * Resolves to "library#representationOrder".
     */
    public static final String AdobeLibraryCompositeRepresentationOrderKey = AdobeLibraryNamespace + "#representationOrder";
    public static final String AdobeLibraryCompositeRepresentationUserIdKey = "userId";
    public static final String AdobeLibraryCompositeRepresentationDeviceKey = "device";
    public static final String AdobeLibraryCompositeRepresentationAppKey = "app";
    public static final String AdobeLibraryCompositeRepresentationTimeKey = "time";
    public static final String AdobeLibraryCompositeRepresentationDeviceIdKey = "deviceId";
    public static final String AdobeLibraryCompositeRepresentationFullSizeKey = AdobeLibraryNamespace + "#isfullSize";
    public static final String AdobeLibraryCompositeRepresentationLinkURLKey = AdobeLibraryNamespace + "#linkurl";
    public static final String AdobeLibraryCompositeRepresentationLinkContentTypeKey = AdobeLibraryNamespace + "#linktype";
    public static final String AdobeLibraryCompositeRepresentationLinkContentLengthKey = AdobeLibraryNamespace + "#length";
    /**
     * Unlike the other entries in this group, "ERROR" is a value rather than a key name.
     */
    public static final String AdobeLibraryCompositeRepresentationLinkFailedToDownload = "ERROR";

    // Representation values

    public static final String AdobeLibraryRepresentationLinkType = "application/vnd.adobe.library.link+dcx";

    /**
     * Bookmark keys are all unprefixed; "bookmarks" and "bookmarks_base" name two separate
     * entries.
     */
    public static final String AdobeLibraryBookmarkBookmarksKey = "bookmarks";
    public static final String AdobeLibraryBookmarkBookmarksBaseKey = "bookmarks_base";
    public static final String AdobeLibraryBookmarkURLKey = "url";
    public static final String AdobeLibraryBookmarkEtagKey = "etag";
    public static final String AdobeLibraryBookmarkIdKey = "id";

    // Whitelisted domain suffixes
    public static final String[] AdobeLibraryWhitelistedDomains = new String[]{
            ".adobe.com",
            ".adobe.io",
            ".fotolia.net",
            ".adobecc.com"
    };

}
