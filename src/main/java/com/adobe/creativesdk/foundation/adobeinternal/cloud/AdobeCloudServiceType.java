/*
 * The cloud services an endpoint can serve. Each constant's name() is both the key
 * AdobeCloudEndpoint stores its URL under and the name given to the HTTP service.
 */
package com.adobe.creativesdk.foundation.adobeinternal.cloud;

public enum AdobeCloudServiceType {
    AdobeCloudServiceTypeStorage,
    AdobeCloudServiceTypePhoto,
    AdobeCloudServiceTypeCommunity,
    AdobeCloudServiceTypeEntitlement,
    AdobeCloudServiceTypeAIS,
    AdobeCloudServiceTypeNGL,
    AdobeCloudServiceTypeTokenLeakPrevention
}
