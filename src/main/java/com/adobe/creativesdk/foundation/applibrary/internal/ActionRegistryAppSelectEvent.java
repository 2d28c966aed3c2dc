/*
 * Analytics event of the app-open type, tagged with the component "action_registry". The base
 * class records the type and start time, and endAndTrackEvent later adds the duration and logs it.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import com.adobe.creativesdk.foundation.adobeinternal.analytics.AdobeAnalyticsEventParams;
import com.adobe.creativesdk.foundation.internal.analytics.AdobeAnalyticsETSEvent;

/** An action was chosen in the action resolver. */
class ActionRegistryAppSelectEvent extends AdobeAnalyticsETSEvent {
    ActionRegistryAppSelectEvent() {
        super(AdobeAnalyticsEventParams.Type.AdobeEventTypeAppOpen.getValue());
        data.put(AdobeAnalyticsEventParams.Environment.AdobeEventPropertyComponentName.getValue(), "action_registry");
    }
}
