package com.adobe.creativesdk.foundation.adobeinternal.storage.dcx;

/**
 * Adobe DC Composite Constants
 *
 */
public abstract class AdobeDCXConstants {
    /** This field represents the manifest mime type for DCX */
    public static final String AdobeDCXManifestType = "application/vnd.adobe.dcx-manifest+json";

    /** This field represents the 'path' key in the DCX manifest */
    public static final String AdobeDCXPathManifestKey = "path";

    /** This field represents the 'manifest-format-version' key in the DCX manifest */
    public static final String AdobeDCXManifestFormatVersionManifestKey = "manifest-format-version";

    /** This field represents the 'local' key in the DCX manifest */
    public static final String AdobeDCXLocalDataManifestKey = "local";

    /** This field represents the pending server copy key in the DCX manifest */
    public static final String AdobeDCXComponentsPendingServerCopyManifestKey = "componentS2SCopy#srcHref";

    /** This field represents the unmanaged components key in the DCX manifest */
    public static final String AdobeDCXLocalStorageUnmanagedComponentsManifestKey = "unmanagedComponents";

    /** This field represents a local archival state in the DCX manifest */
    public static final String AdobeDCXCompositeArchivalStateActive = "activeArchival";
    /** This field represents a local archival state in the DCX manifest */
    public static final String AdobeDCXCompositeArchivalStatePending = "pendingArchival";
    /** This field represents a local archival state in the DCX manifest */
    public static final String AdobeDCXCompositeArchivalStateArchived = "committedArchival";

    /** This field represents a local asset state in the DCX manifest */
    public static final String AdobeDCXAssetStateUnmodified = "unmodified";
    /** This field represents a local asset state in the DCX manifest */
    public static final String AdobeDCXAssetStateModified = "modified";
    /** This field represents a local asset state in the DCX manifest */
    public static final String AdobeDCXAssetStatePendingDelete = "pendingDelete";
    /** This field represents a local asset state in the DCX manifest */
    public static final String AdobeDCXAssetStateCommittedDelete = "committedDelete";
}
