/*
 * Passes the event type unchanged to the base class. The public "doc_provider" constant is not
 * read anywhere in this class.
 */
package com.adobe.creativesdk.foundation.internal.analytics;

public class AdobeAnalyticsETSDocProviderEvent extends AdobeAnalyticsETSEvent {

    public static final String ADOBE_ETS_ENVIRONMENT_DOCUMENT_PROVIDER = "doc_provider";

    public AdobeAnalyticsETSDocProviderEvent(String eventType) {
        super(eventType);
    }
}
