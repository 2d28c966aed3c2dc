/*
 * Auth event that is only written to the SDK log, not sent anywhere by this code. It logs at INFO
 * when no error was tracked and at ERROR otherwise.
 */
package com.adobe.creativesdk.foundation.internal.analytics;

import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

/**
 * An auth event for the SDK's event log: what was asked for (e.g. "access_token") and the error it ended with.
 */
public class AdobeAnalyticsETSAuthEvent {
    private final String mEventType;
    private String mErrorCode;
    private String mErrorDescription;

    public AdobeAnalyticsETSAuthEvent(String eventType) {
        mEventType = eventType;
    }

    public void trackError(String errorCode, String errorDescription) {
        mErrorCode = errorCode;
        mErrorDescription = errorDescription;
    }

    public void endAndTrackEvent() {
        // For example, type "access_token" with error "E" and description "D" logs "auth
        // access_token failed: E D".
        AdobeLogger.log(mErrorCode == null ? Level.INFO : Level.ERROR, "AdobeAnalyticsETSAuthEvent",
                "auth " + mEventType + (mErrorCode == null ? " succeeded" : " failed: " + mErrorCode + " " + mErrorDescription));
    }
}
