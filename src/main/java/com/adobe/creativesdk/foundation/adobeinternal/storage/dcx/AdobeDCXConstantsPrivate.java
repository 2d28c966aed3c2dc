package com.adobe.creativesdk.foundation.adobeinternal.storage.dcx;

/**
 * Mostly package-private constants used by the DCX manifest code.
 */
public class AdobeDCXConstantsPrivate {
    /** This field represents the manifest mime type for DCX */
    public static final String AdobeDCXManifestType = "application/vnd.adobe.dcx-manifest+json";

    /** This field represents the 'version' key in the DCX manifest */
    static final String AdobeDCXVersionManifestKey = "version";

    /** This field represents the 'version' used in the local dcx manifest */
    static final String AdobeDCXLocalVersionManifestKey = "version";

    /** This field represents the 'manifestVersion' key in the DCX manifest */
    static final String AdobeDCXManifestVersionManifestKey = "manifestVersion";

    /** This field represents the 'manifestSaveId' key in the DCX manifest */
    public static final String AdobeDCXManifestSaveIdManifestKey = "manifestSaveId";

    /** This field represents the 'manifestEtag' key in the DCX manifest */
    static final String AdobeDCXManifestEtagManifestKey = "manifestEtag";

    /** This field represents the 'children' key in the DCX manifest */
    static final String AdobeDCXChildrenManifestKey = "children";

    /** This field represents the 'collaboration' key in the DCX manifest */
    static final String AdobeDCXCollaborationManifestKey = "collaboration";
    /**
     * These are the values stored under the collaboration key: private, shared by this user, or
     * shared with this user. Code that reads the key must match these exact strings.
     */
    static final String AdobeDCXCollaborationTypePrivate = "private";
    static final String AdobeDCXCollaborationTypeSharedByUser = "sharedByUser";
    static final String AdobeDCXCollaborationTypeSharedWithUser = "sharedWithUser";
    

    /** This field represents the 'archivalState' key in the DCX manifest */
    static final String AdobeDCXArchivalStateManifestKey = "archivalState";

    /** This field represents the 'created' key in the DCX manifest */
    static final String AdobeDCXCreatedManifestKey = "created";

    /** This field represents the 'components' key in the DCX manifest */
    static final String AdobeDCXComponentsManifestKey = "components";

    /** This field represents the pending server copy key in the DCX manifest */
    public static final String AdobeDCXComponentsPendingServerCopyManifestKey = "componentS2SCopy#srcHref";

    /** This field represents the 'state' key in the DCX manifest */
    static final String AdobeDCXStateManifestKey = "state";

    /** This field represents the 'type' key in the DCX manifest */
    static final String AdobeDCXTypeManifestKey = "type";

    /** This field represents the 'etag' key in the DCX manifest */
    static final String AdobeDCXEtagManifestKey = "etag";

    /** This field represents the 'md5' key in the DCX manifest */
    static final String AdobeDCXMD5ManifestKey = "md5";

    /** This field represents the 'length' key in the DCX manifest */
    static final String AdobeDCXLengthManifestKey = "length";

    /** This field represents the 'height' key in the DCX manifest */
    static final String AdobeDCXHeightManifestKey = "height";

    /** This field represents the 'width' key in the DCX manifest */
    static final String AdobeDCXWidthManifestKey = "width";

    /** This field represents the '_links' key in the DCX manifest */
    static final String AdobeDCXLinksManifestKey = "_links";

    /** This field represents the 'getHref' key in the DCX manifest */
    static final String AdobeDCXHrefManifestKey = "getHref";

    /** This field represents the 'path' key in the DCX manifest */
    static final String AdobeDCXPathManifestKey = "path";

    /** This field represents the 'name' key in the DCX manifest */
    static final String AdobeDCXNameManifestKey = "name";

    /** This field represents the 'compositeHref' key in the DCX manifest */
    static final String AdobeDCXCompositeHrefManifestKey = "compositeHref";

    /** This field represents the 'id' key in the DCX manifest */
    static final String AdobeDCXIdManifestKey = "id";

    /** This field represents the 'manifest-format-version' key in the DCX manifest */
    static final String AdobeDCXManifestFormatVersionManifestKey = "manifest-format-version";

    /** This field represents the 'local' key in the DCX manifest */
    static final String AdobeDCXLocalDataManifestKey = "local";

    /** This field represents the unmanaged components key in the DCX manifest */
    static final String AdobeDCXLocalStorageUnmanagedComponentsManifestKey = "unmanagedComponents";

    /** This field represents the asset Id map key for the local data in the DCX manifest */
    static final String AdobeDCXLocalStorageAssetIdMapManifestKey = "copyOnWrite#storageIds";

    /** This field represents the 'rel' key in the DCX manifest */
    static final String AdobeDCXRelationshipManifestKey = "rel";

    /** This field represents the DCX 'editor' role type */
    static final String AdobeDCXCollaborationRoleTypeEditor = "editor";

    /** This field represents the DCX 'viewer' role type */
    static final String AdobeDCXCollaborationRoleTypeViewer = "viewer";

    /** This field represents the DCX 'owner' role type */
    static final String AdobeDCXCollaborationRoleTypeOwner = "owner";

    /** This field represents the DCX 'collaboration role' in the DCX manifest */
    static final String AdobeDCXCollaborationRoleManifestKey = "collaboration_role";

    // Manifest Link Types
    public static final String AdobeDCXManifestLink = "http://ns.adobe.com/ccapi/manifest";
    /**
     * Link relation types used as names in the manifest's _links map. They are URIs that identify
     * a relation, so they must match exactly, including scheme, case and path.
     */
    public static final String AdobeDCXPathLink = "http://ns.adobe.com/ccapi/path";
    public static final String AdobeDCXComponentLink = "http://ns.adobe.com/ccapi/component";
    /**
     * Name of the manifest resource. It is the same literal as the last path segment of
     * AdobeDCXManifestLink.
     */
    public static final String AdobeDCXManifestName = "manifest";

    /**
     * Inside a single link entry, the key whose value holds the target URI.
     */
    public static final String AdobeDCXLinkHref = "href";
    /**
     * Placeholder inside a templated href. A href that contains it must have a component id put in
     * its place before it can be requested.
     */
    public static final String AdobeDCXLinkComponentId = "{component_id}";
    
    /**
     * The same literal as the asset state value AdobeDCXAssetStateModified in AdobeDCXConstants,
     * but here it serves as a manifest key rather than a state value.
     */
    static final String AdobeDCXModifiedManifestKey = "modified";
    /**
     * Key for the read-only flag in the manifest. It is package-private, like most keys in this
     * class.
     */
    static final String AdobeDCXReadOnlyManifestKey = "readOnly";

    // logging
    static final String AdobeDCXTag = "CSDK::Release::DCX";
}
