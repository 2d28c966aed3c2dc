/*
 * Enumerates notification identifiers for authentication, storage, uploads, downloads, file
 * collaboration, cloud switching, paywall data and service disconnection events. They are typed
 * through IAdobeNotificationID so that an AdobeNotification can carry any of them. The constants
 * hold no data; each is known only by its name and its declared position.
 */
package com.adobe.creativesdk.foundation.internal.notification;

/**
 * Notification IDs
 */
public enum AdobeInternalNotificationID implements IAdobeNotificationID {

    // Authentication Notifications
    AdobeAuthLoginNotification,
    /**
     * Java assigns ordinals in declaration order, so inserting or reordering constants shifts
     * ordinal() values. Renaming a constant breaks valueOf lookups by its old name.
     */
    AdobeAuthLoginTimeoutNotification,
    AdobeAuthLoginFinishActivityNotification,
    AdobeAuthLoginExternalNotification,
    AdobeAuthLogoutNotification,
    AdobeAuthContiuableEventNotification,
    // Storage
    AdobeStorageSelectedAssetAssetCountChangeNotification,
    AdobeStorageSelectedAssetMultiselectModeDidChangeNotification,
    CCContainerViewControllerEndRefreshNotification,
    AdobeStorageDataSourceDidLoadNewPageNotification,

    AdobeNetworkStatusChangeNotification,
    // Upload notifications
    AdobeStorageLocalAssetUploadSessionStarted,
    AdobeStorageLocalAssetUploadStatusChange,
    AdobeStorageLocalAssetUploadSessionHandleUICancelAction,
    AdobeStorageLocalAssetUploadSessionCancelled,
    AdobeStorageLocalAssetUploadSessionCompleted,

    AdobeStorageServiceDisconnectedNotification,
    AdobePhotoCollectionsDataSourceDidLoadNewPageNotification,
    AdobePhotoAssetsDataSourceDidLoadNewPageNotification,
    AdobeAssetViewNavigateToCollectionNotification,
    AdobeCCFilesForceRefreshAssetsList,
    AdobeCCFilesUploadSessionStarted,
    AdobeCCFilesUploadSessionCancelled,
    AdobeCCFilesUploadSessionComplete,
    AdobeCCFilesUploadSessionStorageFull,
    AdobeLibraryOneUpControllerInitialized,
    AdobeMobilePackageOneUpControllerInitialized,
    AdobeAppOrientationConfigurationChanged,
    AdobeAssetEditProgressChanged,
    AdobeAssetHideMenu,
    AdobeAssetShowMenu,
    AdobeDataSourceReady,
    AdobeUxTabDataSourceChanged,
    AdobeUploadSessionsActive,
    AdobeNoUploadSessions,
    AdobeCCFilesDownloadSessionStarted,
    AdobeCCFilesDownloadSessionCancelled,
    AdobeCCFilesDownloadSessionComplete,
    AdobeCCFilesDownloadSessionStorageFull,
    AdobeCCFilesRefreshNotificationCount,
    AdobeCCFilesNotificationRefreshInvitation,
    AdobeCCFilesNotificationRefreshActivity,
    AdobeCCFilesNotificationRefreshCommentCount,
    AdobeCCFilesNotificationRefreshComment,
    AdobeCCFilesCollaborationChangeTitleToCollaborator,
    AdobeCCFilesCollaborationChangeTitleToTargetAsset,
    AdobeCloudManagerCloudsUpdatedNotification,
    AdobeCloudManagerDefaultCloudUpdatedNotification,

    AdobeEntitlementServiceDisconnectedNotification,
    AdobeEntilementUserProfileDataFetchNotification,
    AdobeImageServiceDisconnectedNotification,

    AdobePhotoServiceDisconnectedNotification,
    AdobeNotificationServiceDisconnectedNotification,
    AdobeNotificationManagerSwitchedToPublicCloudNotification,
    AdobeNotificationManagerSwitchedToPrivateCloudNotification,
    AdobeNotificationManagerNotificationSwitchChange,
    AdobeNotificationLibraryRoleChange,
    AdobeNotificationLibraryDeleted,
    AdobeNotificationContinualActivityClosed,
    AdobeCommunityServiceDisconnectionNotification,
    /**
     * AdobeNotification declares a PayWallData key constant for its info map.
     */
    AdobePayWallDataNotification,
    /**
     * A trailing comma before the closing brace is legal in a Java enum, so new constants can be
     * appended after it.
     */
    AdobeTokenLeakPreventionServiceDisconnectedNotification,
}
