/*
 * Asset browser event with the app-view event type. Besides the base fields, it stores the
 * caller's view type under the UI view type key.
 */
package com.adobe.creativesdk.foundation.internal.analytics;

import com.adobe.creativesdk.foundation.adobeinternal.analytics.AdobeAnalyticsEventParams;

public class AdobeAnalyticsETSAssetBrowserViewEvent extends AdobeAnalyticsETSAssetBrowserBaseEvent{
    public AdobeAnalyticsETSAssetBrowserViewEvent(String viewType, String contentType) {
        super(AdobeAnalyticsEventParams.Type.AdobeEventTypeAppView.getValue(), contentType);
        data.put(AdobeAnalyticsEventParams.UI.AdobeEventPropertyUiViewType.getValue(), viewType);
    }
}
