/*
 * App-library analytics event tagged with the component "app_library". Each track method writes
 * one fixed property, so calling it again overwrites the earlier value. endAndTrackEvent from the
 * base class then adds the duration and logs them all.
 */
package com.adobe.creativesdk.foundation.internal.analytics;

import com.adobe.creativesdk.foundation.adobeinternal.analytics.AdobeAnalyticsEventParams;

/** What the user does in the app library: the search text, the category filter, the view and the app chosen. */
public class AdobeAnalyticsAppLibraryEvent extends AdobeAnalyticsETSEvent {
    public AdobeAnalyticsAppLibraryEvent(String eventType) {
        super(eventType);
        data.put(AdobeAnalyticsEventParams.Environment.AdobeEventPropertyComponentName.getValue(), "app_library");
    }

    public void trackSearch(String searchText) {
        data.put(AdobeAnalyticsEventParams.Core.AdobeEventPropertyValue.getValue(), searchText);
    }

    public void trackFilter(String filter) {
        data.put(AdobeAnalyticsEventParams.Core.AdobeEventPropertySubCategory.getValue(), filter);
    }

    public void trackUIType(String viewType) {
        data.put(AdobeAnalyticsEventParams.UI.AdobeEventPropertyUiViewType.getValue(), viewType);
    }

    public void trackConsumer(String appName) {
        data.put(AdobeAnalyticsEventParams.Content.AdobeEventPropertyContentId.getValue(), appName);
    }
}
