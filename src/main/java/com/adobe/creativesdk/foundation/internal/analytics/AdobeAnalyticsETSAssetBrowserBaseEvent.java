/*
 * Abstract base for asset browser analytics events. After the ETS base constructor runs, it stores
 * three values in the inherited data map: the caller's content type, the component name
 * "asset_browser" and the SDK version from AdobeCSDKFoundation.getVersion(). Subclasses then only
 * pick the event type.
 */
package com.adobe.creativesdk.foundation.internal.analytics;

import com.adobe.creativesdk.foundation.AdobeCSDKFoundation;
import com.adobe.creativesdk.foundation.adobeinternal.analytics.AdobeAnalyticsEventParams;

public abstract class AdobeAnalyticsETSAssetBrowserBaseEvent extends AdobeAnalyticsETSEvent {

    public AdobeAnalyticsETSAssetBrowserBaseEvent(String eventType, String contentType) {
        super(eventType);

        data.put(AdobeAnalyticsEventParams.Content.AdobeEventPropertyContentType.getValue(), contentType);
        data.put(AdobeAnalyticsEventParams.Environment.AdobeEventPropertyComponentName.getValue(), "asset_browser");
        data.put(AdobeAnalyticsEventParams.Environment.AdobeEventPropertyComponentVersion.getValue(), AdobeCSDKFoundation.getVersion());
    }
}
