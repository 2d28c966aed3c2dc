/*
 * Two image formats for community assets: JPEG and PNG.
 */
package com.adobe.creativesdk.foundation.adobeinternal.storage.library;

public enum AdobeCommunityAssetImageType {
    AdobeCommunityAssetImageTypeJPEG,
    AdobeCommunityAssetImageTypePNG
}
