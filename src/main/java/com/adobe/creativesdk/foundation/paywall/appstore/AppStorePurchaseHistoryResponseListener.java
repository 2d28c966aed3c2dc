package com.adobe.creativesdk.foundation.paywall.appstore;

import com.adobe.creativesdk.foundation.paywall.appstore.errors.AppStoreBillingResult;

import java.util.List;

/**
 * Callback for a purchase query. The list holds purchases already converted to the store-neutral
 * type.
 */
public abstract class AppStorePurchaseHistoryResponseListener {

    /**
     * Called to notify that a purchase history response has been received.
     *
     * @param billingResult billing result of the query.
     * @param purchasesList the purchases that were queried.
     */
    public abstract void onPurchaseHistoryResponse(
            AppStoreBillingResult billingResult,
            List<AppStorePurchase> purchasesList);
}
