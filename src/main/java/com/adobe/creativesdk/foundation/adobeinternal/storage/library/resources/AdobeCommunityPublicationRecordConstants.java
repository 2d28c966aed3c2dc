/*
 * Holds string constants for the keys of a community publication record: artwork type and file,
 * identifiers, descriptive fields, and keys for embedded data and requests. All are compile-time
 * constant literals. Some keys are hyphenated and others use underscores, so each must be used
 * exactly as written.
 */
package com.adobe.creativesdk.foundation.adobeinternal.storage.library.resources;

/**
 * Community Publication record internal constants used across classes
 */
public class AdobeCommunityPublicationRecordConstants {

    //Response keys
    public static final String AdobeCommuityPublicationNewArtworkTypeKey = "new-artwork-type";
    public static final String AdobeCommunityPublicationNewArtworFilekKey  = "new-artwork-file";
    public static final String AdobeCommunityPublicationAliasKey          = "alias";
    public static final String AdobeCommunityPublicationIdKey             = "id";
    public static final String AdobeCommunityPublicationTitleKey          = "title";
    public static final String AdobeCommunityPublicationCategoryKey       = "category";
    public static final String AdobeCommunityPublicationSubCategoryKey    = "sub_categories";
    public static final String AdobeCommunityPublicationDescKey           = "description";
    public static final String AdobeCommunityPublicationCreatorKey        = "creators";
    public static final String AdobeCommunityPublicationTagsKey           = "tags";
    public static final String AdobeCommunityPublicationCustomKey         = "custom";

    //external requests constants
    public static final String AdobeCommunityPublicationEmbeddedKey       = "_embedded";
    public static final String AdobeCommunityPublicationNewArtworkComponentIDKey   = "new-artwork-component-id";
    /**
     * Has the same value, "resource_path", as the request JSON key in AdobeCommunityConstants; the
     * two are separate constants, so changing one leaves the other as it is.
     */
    public static final String AdobeCommunityPublicationResourcePathKey = "resource_path";
    public static final String AdobeCommunityPublicationUndiscoverableKey = "undiscoverable";
}
