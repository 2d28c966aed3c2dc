/*
 * Five filter choices for community users: all, assets, likes, purchases and recommended, with All
 * declared first at ordinal zero.
 */
package com.adobe.creativesdk.foundation.adobeinternal.storage.library;

public enum AdobeCommunityUserFilterType {
    AdobeCommunityUserFilterTypeAll,
    AdobeCommunityUserFilterTypeAssets,
    AdobeCommunityUserFilterTypeLikes,
    AdobeCommunityUserFilterTypePurchases,
    AdobeCommunityUserFilterTypeRecommended,

}
