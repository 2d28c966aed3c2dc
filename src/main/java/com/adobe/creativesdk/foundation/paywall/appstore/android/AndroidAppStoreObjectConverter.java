/*
 * Converts the billing library's SkuDetails and Purchase objects into the store-neutral
 * AppStoreProductDetails and AppStorePurchase types used by the rest of the paywall. The two list
 * methods pass each element through the matching single-object method in order, so the output has
 * the same size and order as the input.
 */
package com.adobe.creativesdk.foundation.paywall.appstore.android;

import com.adobe.creativesdk.foundation.paywall.appstore.AppStoreObjectConverter;
import com.adobe.creativesdk.foundation.paywall.appstore.AppStoreProductDetails;
import com.adobe.creativesdk.foundation.paywall.appstore.AppStorePurchase;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class AndroidAppStoreObjectConverter extends AppStoreObjectConverter<SkuDetails, Purchase> {

    @Override
    public List<AppStoreProductDetails> toAppStoreProductDetailsList(List<SkuDetails> productDetails) {
        // A new list is built for each call, and the input list is only read. An empty input gives
        // an empty result.
        List<AppStoreProductDetails> appStoreProductDetailsList = new ArrayList<>();
        for (SkuDetails productDetail : productDetails) {
            appStoreProductDetailsList.add(toAppStoreProductDetails(productDetail));
        }
        return appStoreProductDetailsList;
    }

    @Override
    public AppStoreProductDetails<SkuDetails> toAppStoreProductDetails(SkuDetails appStoreSpecificObject) {
        // The raw SkuDetails is kept as the store-specific object, so a later purchase flow can
        // cast it back. Micro amounts are divided by 1,000,000.0 to get a decimal price: 4990000
        // micros gives 4.99. The formatted price string and currency code pass through unchanged,
        // and the introductory cycle count becomes text, so 0 becomes "0".
        return AppStoreProductDetails.AppStoreProductDetailsBuilder
                .getInstance(appStoreSpecificObject,
                        appStoreSpecificObject.getSku(),
                        appStoreSpecificObject.getTitle(),
                        appStoreSpecificObject.getDescription(),
                        appStoreSpecificObject.getType(),
                        appStoreSpecificObject.getPriceAmountMicros() / 1000000.0,
                        appStoreSpecificObject.getPrice(),
                        appStoreSpecificObject.getPriceCurrencyCode(),
                        appStoreSpecificObject.getSubscriptionPeriod(),
                        appStoreSpecificObject.getIconUrl(),
                        appStoreSpecificObject.getFreeTrialPeriod())
                .withIntroductoryPriceAmount(appStoreSpecificObject.getIntroductoryPriceAmountMicros() / 1000000.0)
                .withIntroductoryPriceCycles(String.valueOf(appStoreSpecificObject.getIntroductoryPriceCycles()))
                .withIntroductoryPricePeriod(appStoreSpecificObject.getIntroductoryPricePeriod())
                .build();
    }

    @Override
    public List<AppStorePurchase> toAppStorePurchaseList(List<Purchase> purchases, String productType) {
        List<AppStorePurchase> appStorePurchasesList = new ArrayList<>();
        for (Purchase purchase : purchases) {
            appStorePurchasesList.add(toAppStorePurchase(purchase, productType));
        }
        return appStorePurchasesList;
    }

    @Override
    public AppStorePurchase toAppStorePurchase(Purchase appStoreSpecificObject, String productType) {
        // The original JSON and purchase token are kept as reported. Only the first SKU of the
        // purchase becomes the product ID; any later SKUs are dropped. The product type is never
        // read from the purchase; the caller supplies it, such as SUBS or INAPP.
        return AppStorePurchase.AppStorePurchaseBuilder
                .getInstance(appStoreSpecificObject.getOriginalJson(),
                        appStoreSpecificObject.getPurchaseToken(),
                        appStoreSpecificObject.getSkus().get(0))
                .withSignature(appStoreSpecificObject.getSignature())
                .withAcknowledge(appStoreSpecificObject.isAcknowledged())
                .withProductType(productType)
                .build();
    }
}
