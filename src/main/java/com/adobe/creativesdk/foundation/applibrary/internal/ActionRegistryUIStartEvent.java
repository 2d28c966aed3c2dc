/*
 * Same shape as the select event, but with the app-view type. The base class times it from
 * construction until endAndTrackEvent.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import com.adobe.creativesdk.foundation.adobeinternal.analytics.AdobeAnalyticsEventParams;
import com.adobe.creativesdk.foundation.internal.analytics.AdobeAnalyticsETSEvent;

/** The action resolver was opened. */
class ActionRegistryUIStartEvent extends AdobeAnalyticsETSEvent {
    ActionRegistryUIStartEvent() {
        super(AdobeAnalyticsEventParams.Type.AdobeEventTypeAppView.getValue());
        data.put(AdobeAnalyticsEventParams.Environment.AdobeEventPropertyComponentName.getValue(), "action_registry");
    }
}
