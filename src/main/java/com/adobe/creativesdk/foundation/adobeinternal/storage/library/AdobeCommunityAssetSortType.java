/*
 * Sort orders for community assets: featured, popular, relevance, views and likes, plus date and
 * alphabetical, each in plain, ascending and descending forms.
 */
package com.adobe.creativesdk.foundation.adobeinternal.storage.library;

public enum AdobeCommunityAssetSortType {
    AdobeCommunityAssetSortTypeFeatured,
    /**
     * Gives no direction of its own, unlike the next two constants.
     */
    AdobeCommunityAssetSortTypeDate,
    AdobeCommunityAssetSortTypeDateAscending,
    AdobeCommunityAssetSortTypeDateDescending,
    AdobeCommunityAssetSortTypePopular,
    AdobeCommunityAssetSortTypeAlphabetical,
    AdobeCommunityAssetSortTypeAlphabeticalAscending,
    AdobeCommunityAssetSortTypeAlphabeticalDescending,
    AdobeCommunityAssetSortTypeRelevance,
    AdobeCommunityAssetSortTypeViews,
    AdobeCommunityAssetSortTypeLikes
}
