/*
 * Base analytics event. Construction records the type and start time. Subclasses and
 * trackErrorCode add properties to data, and endAndTrackEvent adds the elapsed milliseconds and
 * logs the whole map.
 */
package com.adobe.creativesdk.foundation.internal.analytics;

import com.adobe.creativesdk.foundation.adobeinternal.analytics.AdobeAnalyticsEventParams;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One event for the event-tracking service: its type and properties, timed from its creation; ending it hands it to
 * the SDK's log, where the app's analytics read it.
 */
public class AdobeAnalyticsETSEvent {
    private static final String TAG = "AdobeAnalyticsETSEvent";
    /**
     * Set when the object is created, so the logged duration covers everything from construction
     * to endAndTrackEvent.
     */
    private final long mStart = System.currentTimeMillis();
    /**
     * Insertion order is kept, so the log lists the type first, then subclass tags, with the
     * duration added last.
     */
    protected final Map<String, Object> data = new LinkedHashMap<>();

    public AdobeAnalyticsETSEvent(String eventType) {
        data.put(AdobeAnalyticsEventParams.Core.AdobeEventPropertyType.getValue(), eventType);
    }

    public void trackErrorCode(String errorCode) {
        data.put(AdobeAnalyticsEventParams.Core.AdobeEventPropertyErrorCode.getValue(), errorCode);
    }

    public void endAndTrackEvent() {
        // Calling this twice overwrites the duration with the longer elapsed time and logs the
        // event a second time.
        data.put(AdobeAnalyticsEventParams.Core.AdobeEventPropertyDuration.getValue(), System.currentTimeMillis() - mStart);
        AdobeLogger.log(Level.INFO, TAG, "event " + data);
    }
}
