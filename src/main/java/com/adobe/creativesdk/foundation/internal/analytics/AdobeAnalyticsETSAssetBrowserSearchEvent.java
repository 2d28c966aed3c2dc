/*
 * Asset browser event whose type is always the app-search event type; the content type is passed
 * through to the base class.
 */
package com.adobe.creativesdk.foundation.internal.analytics;

import com.adobe.creativesdk.foundation.adobeinternal.analytics.AdobeAnalyticsEventParams;

public class AdobeAnalyticsETSAssetBrowserSearchEvent extends AdobeAnalyticsETSAssetBrowserBaseEvent {

    public AdobeAnalyticsETSAssetBrowserSearchEvent(String contentType) {
        super(AdobeAnalyticsEventParams.Type.AdobeEventTypeAppSearch.getValue(), contentType);
    }
}
