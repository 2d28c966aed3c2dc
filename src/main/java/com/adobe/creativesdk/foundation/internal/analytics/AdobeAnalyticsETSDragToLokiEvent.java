/*
 * Passes the event type unchanged to the base class. The public "drag_to_loki" constant is not
 * read anywhere in this class.
 */
package com.adobe.creativesdk.foundation.internal.analytics;

public class AdobeAnalyticsETSDragToLokiEvent extends AdobeAnalyticsETSEvent {


    public static final String ADOBE_ETS_ENVIRONMENT_DRAG_TO_LOKI = "drag_to_loki";

    public AdobeAnalyticsETSDragToLokiEvent(String eventType) {
        super(eventType);
    }
}
