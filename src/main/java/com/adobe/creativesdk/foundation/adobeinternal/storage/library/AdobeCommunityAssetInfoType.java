/*
 * Three kinds of asset information: metadata, recommended assets and similar assets.
 */
package com.adobe.creativesdk.foundation.adobeinternal.storage.library;

public enum AdobeCommunityAssetInfoType {
    AdobeCommunityAssetInfoTypeMetadata,
    AdobeCommunityAssetInfoTypeRecommended,
    AdobeCommunityAssetInfoTypeSimilar
}
