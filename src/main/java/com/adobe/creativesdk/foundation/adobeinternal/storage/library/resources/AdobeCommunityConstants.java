/*
 * Holds string constants for a community v2 service: request paths, a query suffix, HTTP header
 * names, and JSON keys for requests, responses, resource links and copy bodies. Every value is a
 * static final String literal or a concatenation of them, so each is a compile-time constant
 * copied into the classes that read it; after a change, those classes must be recompiled. Two
 * paths are built from the shared v2 prefix, so editing that prefix changes both.
 */
package com.adobe.creativesdk.foundation.adobeinternal.storage.library.resources;

/**
 * Community constants used across the classes.
 */
public class AdobeCommunityConstants {

    //community v2 resource path
    public static final String AdobeCommunityRequestV2Href = "/api/v2/";
    /**
     * Concatenates to "/api/v2/resources/" and keeps a trailing slash, unlike the limits path
     * below.
     */
    public static final String AdobeCommunityRequestGetPublishHref = AdobeCommunityRequestV2Href
        + "resources/";
    /**
     * Resolves to "/api/v2/limits", with no trailing slash.
     */
    public static final String AdobeCommunityRequestLimitsHref = AdobeCommunityRequestV2Href
        + "limits";

    //query params
    public static final String AdobeCommunityRequestCreateCompositeHref = "/:dir?tags"
        + "=collection_class:dcx_composite";

    /**
     * Begins with a colon rather than a slash, unlike the v2 paths, as does the composite query
     * string above it.
     */
    public static final String AdobeCommunityCopyHref = ":copy";

    //header
    public static final String AdobeCommunityRequestContentType = "Content-Type";
    /**
     * These request header names are capitalized, while the response keys further down are lower
     * case; "Content-Type" and "content-type" are distinct strings, so they do not match each
     * other in exact comparisons.
     */
    public static final String AdobeCommunityRequestXContentLength = "X-Content-Length";
    public static final String AdobeCommunityRequestIfMatch = "If-Match";
    public static final String AdobeCommunityRequestApplicationJSONType = "application/json";
    //Response
    public static final String AdobeCommunityResponseKey = "Response";
    /**
     * Apart from the capitalized "Response" entry above, the keys in this group are lower case.
     */
    public static final String AdobeCommunityResponseKeyEtag = "etag";
    public static final String AdobeCommunityResponseKeyLatestVersion = "x-latest-version";
    public static final String AdobeCommunityResponseKeyContentType = "content-type";
    public static final String AdobeCommunityResponseFileType = "application/vnd.adobe.file+json";

    //resource links
    public static final String AdobeCommunityResourceLinkKey = "_links";
    public static final String AdobeCommunityResourceManifestLinkKey = "dcx_manifest";
    public static final String AdobeCommunityResourceComponentLinkKey = "dcx_component";

    //resource
    public static final String AdobeCommunityResourceVersionKey = "version";
    public static final String AdobeCommunityResourceMD5Key = "md5";
    public static final String AdobeCommunityResourceSizeKey = "size";
    public static final String AdobeCommunityResourcePathKey = "path";
    public static final String AdobeCommunityResourceTypeKey = "type";
    public static final String AdobeCommunityResourceOriginal = "original";
    public static final String AdobeCommunityResourceManifest = "manifest";
    public static final String AdobeCommunityResourceCommunityIDkey = "communityId";
    public static final String AdobeCommunityResourceHrefKey = "href";

    //request json
    public static final String AdobeCommunityRequestJSONKeyMainResource = "main_resource";
    public static final String AdobeCommunityRequestJSONKeyResourceVersion = "resource_version";
    public static final String AdobeCommunityRequestJSONKeyResourceType = "resource_type";
    public static final String AdobeCommunityRequestJSONKeyResourcePath = "resource_path";
    public static final String AdobeCommunityRequestDCXManifestType =
        "application/vnd.adobe.dcx-manifest+json";
    public static final String AdobeCommunityRequestJSONKeyMetadata = "metadata";
    public static final String AdobeCommunityRequestJSONKeyReuseRequest = "ReuseRequest";
    public static final String AdobeCommunityRequestJSONKeyNoSooner = "NoSoonerThan";

    //response json
    public static final String AdobeCommunityResponseKeySmallFileUploadLimit =
        "small_file_upload_limit";
    public static final String AdobeCommunityJSONArtworkKey =
        "artwork";

    /**
     * Uses an underscore, unlike the hyphenated response header keys around it.
     */
    public static final String AdobeCommunityRequestContentLength = "content_length";
    public static final String AdobeCommunityResponseHeadersKeyContentMD5 = "content-md5";

    //response headers
    public static final String AdobeCommunityResponseHeadersKeyLocation = "location";
    public static final String AdobeCommunityResponseHeadersKeyRetryAfter = "retry-after";

    //copy json
    public static final String AdobeCommunityCopyJSONKeyCopy = "copy";
    public static final String AdobeCommunityCopyJSONKeyFile = "files";
    public static final String AdobeCommunityCopyJSONKeyDestination = "destination";
    public static final String AdobeCommunityCopyJSONKeySource = "source";
    public static final String AdobeCommunityCopyJSONKeyContentType = "content_type";
    public static final String AdobeCommunityCacheLinksDataKey = "links_data";
}
