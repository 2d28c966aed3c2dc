package com.adobe.creativesdk.foundation.paywall.appstore;

import com.adobe.creativesdk.foundation.paywall.appstore.errors.AppStoreBillingResult;

import java.util.List;

/**
 * Callback for a product details query. The list holds the converted store-neutral details.
 */
public interface AppStoreProductDetailsResponseListener {

    /**
     * Returns the result of a product details query.
     * @param billingResult response code and debug message
     * @param productDetailsList the list of product details
     */
    void onAppStoreProductDetailsResponse(
            AppStoreBillingResult billingResult,
            List<AppStoreProductDetails> productDetailsList);
}
