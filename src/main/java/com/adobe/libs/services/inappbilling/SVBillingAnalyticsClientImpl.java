/*
 * Supplies fixed analytics strings for purchase events (started, success, cancel, unknown failure,
 * already purchased) and two context keys, and delegates only the SKU-to-label mapping to the SKU
 * helper held by SVContext.
 */
package com.adobe.libs.services.inappbilling;

import com.adobe.libs.services.content.SVContext;

public class SVBillingAnalyticsClientImpl implements SVBillingAnalyticsClient {

    @Override
    public String getAnalyticsServiceTypeFromSku(String serviceName) {
        // Converts the name to a service type first, then passes that type to the helper's label
        // method.
        return SVContext.getSkuHelper().getServiceTypeFromSKU(SVContext.getSkuHelper().convertSkuIdToServiceType(serviceName));
    }

    @Override
    public String getIAPStartedString() {
        return "In-App Purchase Started";
    }

    @Override
    public String getIAPSuccessString() {
        return "Subscribe Successful";
    }

    @Override
    public String getIAPCancelledString() {
        return "In-App Purchase Cancel";
    }

    @Override
    public String getIAPUnknownFailureString(){
        return "Subscribe Failed";
    }

    @Override
    public String getIAPAlreadyPurchasedString(){
        return "In-App Purchase Service Already Purchased";
    }

    @Override
    public String getServiceTypeContext () {
        return "adb.event.context.subscription.subscription_type";
    }

    @Override
    public String getSubscriptionFailureContext () {
        return "adb.event.context.subscription.failed_error_code";
    }
}
