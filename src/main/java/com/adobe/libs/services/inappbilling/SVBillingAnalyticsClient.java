/*
 * Declares the analytics labels and context keys used for in-app purchase events, plus the mapping
 * from a SKU name to a service type label.
 */
package com.adobe.libs.services.inappbilling;

public interface SVBillingAnalyticsClient {
    String getAnalyticsServiceTypeFromSku(String serviceName);

    String getIAPStartedString();

    String getIAPSuccessString();

    String getIAPCancelledString();

    String getIAPUnknownFailureString();

    String getIAPAlreadyPurchasedString();

    String getServiceTypeContext();

    String getSubscriptionFailureContext();
}
