/*
 * Builds an analytics event for the token leak prevention component. The constructor tags the
 * event data with the component name and the SDK version. trackError or trackInfo then add an
 * error type, code and description, or a plain description, to the same data map.
 */
package com.adobe.creativesdk.foundation.adobeinternal.tokenleak.analytics;

import com.adobe.creativesdk.foundation.AdobeCSDKFoundation;
import com.adobe.creativesdk.foundation.adobeinternal.analytics.AdobeAnalyticsEventParams;
import com.adobe.creativesdk.foundation.internal.analytics.AdobeAnalyticsETSEvent;

public class AdobeAnalyticsETSTokenLeakEvent extends AdobeAnalyticsETSEvent {

    private static final String ADOBE_TOKEN_LEAK_MANAGER_ERROR_DOMAIN = "com.adobe.csdk.tokenLeak-manager";

    public AdobeAnalyticsETSTokenLeakEvent(AdobeAnalyticsEventParams.Type eventType) {
        super(eventType.getValue());
        data.put(AdobeAnalyticsEventParams.Environment.AdobeEventPropertyComponentName.getValue(), "token_leak_prevention_manager");
        data.put(AdobeAnalyticsEventParams.Environment.AdobeEventPropertyComponentVersion.getValue(), AdobeCSDKFoundation.getVersion());
    }

    public void trackError(String errorCode, String description) {
        // Every error recorded here carries the same fixed error type; only the code and
        // description vary per call.
        data.put(AdobeAnalyticsEventParams.Core.AdobeEventPropertyErrorType.getValue(), ADOBE_TOKEN_LEAK_MANAGER_ERROR_DOMAIN);
        trackErrorCode(errorCode);
        data.put(AdobeAnalyticsEventParams.Core.AdobeEventPropertyErrorDescription.getValue(), description);
    }

    public void trackInfo(String description) {
        data.put(AdobeAnalyticsEventParams.Core.ADOBE_EVENT_PROPERTY_DESCRIPTION.getValue(), description);
    }
}
