/*
 * Analytics event that behaves like its base ETS event and also writes the component name "color"
 * into the inherited data map, after the base constructor has run.
 */
package com.adobe.creativesdk.foundation.internal.analytics;

import com.adobe.creativesdk.foundation.adobeinternal.analytics.AdobeAnalyticsEventParams;

public class AdobeAnalyticsColorComponentEvent extends AdobeAnalyticsETSEvent {
    public AdobeAnalyticsColorComponentEvent(String eventType)
    {
        super(eventType); // Initialization procedure is handle at the base class.

        data.put(AdobeAnalyticsEventParams.Environment.AdobeEventPropertyComponentName.getValue(),
                 "color");
    }
}
