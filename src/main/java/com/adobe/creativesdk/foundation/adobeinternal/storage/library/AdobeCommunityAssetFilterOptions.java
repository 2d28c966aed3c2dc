/*
 * Names what a community asset filter can match on: tags, title, creator, owner or description,
 * plus a Defaults choice.
 */
package com.adobe.creativesdk.foundation.adobeinternal.storage.library;

public enum AdobeCommunityAssetFilterOptions {
    AdobeCommunityAssetFilterOptionDefaults,
    AdobeCommunityAssetFilterOptionTags,
    AdobeCommunityAssetFilterOptionTitle,
    AdobeCommunityAssetFilterOptionCreator,
    AdobeCommunityAssetFilterOptionOwner,
    AdobeCommunityAssetFilterOptionDescription,
}
