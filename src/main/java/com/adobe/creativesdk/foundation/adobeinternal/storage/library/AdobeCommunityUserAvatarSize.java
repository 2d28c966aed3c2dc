/*
 * Three avatar sizes for a community user: small, medium and large.
 */
package com.adobe.creativesdk.foundation.adobeinternal.storage.library;

public enum AdobeCommunityUserAvatarSize {
    AdobeCommunityUserAvatarSizeSmall,
    AdobeCommunityUserAvatarSizeMedium,
    AdobeCommunityUserAvatarSizeLarge
}
