/*
 * Converts Samsung IAP value objects into the store-neutral product and purchase types used by the
 * paywall. The list methods loop over their input and hand each element to the single-item
 * converters, keeping input order, so an empty list gives an empty list. Product conversion keeps
 * the original ProductVo inside the result so later purchase code can read it back. Purchase
 * conversion keeps the raw JSON string, purchase id and item id.
 */
package com.adobe.creativesdk.foundation.paywall.appstore.samsung;

import com.adobe.creativesdk.foundation.paywall.appstore.AppStoreObjectConverter;
import com.adobe.creativesdk.foundation.paywall.appstore.AppStoreProductDetails;
import com.adobe.creativesdk.foundation.paywall.appstore.AppStorePurchase;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.List;

public class SamsungAppStoreObjectConverter extends AppStoreObjectConverter<ProductVo, PurchaseVo> {

    @Override
    public List<AppStoreProductDetails> toAppStoreProductDetailsList(List<ProductVo> list) {
        List<AppStoreProductDetails> appStoreProductDetailsList = new ArrayList<>();
        for(ProductVo productDetails: list)
            appStoreProductDetailsList.add(toAppStoreProductDetails(productDetails));
        return appStoreProductDetailsList;
    }

    @Override
    public AppStoreProductDetails<ProductVo> toAppStoreProductDetails(ProductVo productDetails) {
        // The subscription period is the multiplier string followed directly by the unit string,
        // e.g. "1" and "MONTH" give "1MONTH"; the currency unit becomes the price currency symbol.
        return AppStoreProductDetails.AppStoreProductDetailsBuilder.getInstance(
                productDetails,
                productDetails.getItemId(),
                productDetails.getItemName(),
                productDetails.getItemDesc(),
                productDetails.getType(),
                productDetails.getItemPrice(),
                productDetails.getItemPriceString(),
                productDetails.getCurrencyCode(),
                productDetails.getSubscriptionDurationMultiplier().concat(productDetails.getSubscriptionDurationUnit()),
                productDetails.getItemImageUrl(),
                productDetails.getFreeTrialPeriod()
            ).withPriceCurrencySymbol(productDetails.getCurrencyUnit())
                .withItemDownloadUrl(productDetails.getItemDownloadUrl())
                .build();
    }

    @Override
    public List<AppStorePurchase> toAppStorePurchaseList(List<PurchaseVo> list, String productType) {
        List<AppStorePurchase> appStorePurchaseList = new ArrayList<>();
        for(PurchaseVo purchase: list){
            appStorePurchaseList.add(toAppStorePurchase(purchase, productType));
        }
        return appStorePurchaseList;
    }

    @Override
    public AppStorePurchase toAppStorePurchase(PurchaseVo purchase, String productType) {
        // The product type is not read from PurchaseVo; it is whatever the caller passes, such as
        // "subs".
        return AppStorePurchase.AppStorePurchaseBuilder
                .getInstance(purchase.getJsonString(), purchase.getPurchaseId(), purchase.getItemId())
                .withProductType(productType).build();
    }
}
