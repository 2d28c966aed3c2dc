/*
 * Passes the event type unchanged to the base class. It declares two public event-type strings,
 * "operations" and "batch_operations", which this class does not read itself.
 */
package com.adobe.creativesdk.foundation.internal.analytics;

public class AdobeAnalyticsETSEditOperationsEvent extends AdobeAnalyticsETSEvent {

    public static final String ADOBE_ETS_EVENT_TYPE_EDIT_OPERATIONS = "operations";
    public static final String ADOBE_ETS_EVENT_TYPE_EDIT_BATCH_OPERATIONS = "batch_operations";

    public AdobeAnalyticsETSEditOperationsEvent(String eventType) {
        super(eventType);
    }
}
