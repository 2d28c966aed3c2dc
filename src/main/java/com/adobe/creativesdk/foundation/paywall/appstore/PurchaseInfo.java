/*
 * Pairs one store purchase with the product details it belongs to and exposes both through simple
 * getters. Purchase fields are read from the AppStorePurchase given at construction. Price fields
 * and the store name are read from the details, which may start as null and be attached later
 * through setAppStoreProductDetails; until then those getters throw NullPointerException.
 */
package com.adobe.creativesdk.foundation.paywall.appstore;

import com.adobe.creativesdk.foundation.paywall.PayWallController;
import com.android.billingclient.api.SkuDetails;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;

public class PurchaseInfo {

    private final AppStorePurchase purchase;
    private AppStoreProductDetails appStoreProductDetails;

    public PurchaseInfo(AppStorePurchase purchase, AppStoreProductDetails appStoreProductDetails) {
        this.purchase = purchase;
        this.appStoreProductDetails = appStoreProductDetails;
    }

    public AppStorePurchase getPurchase() {
        return purchase;
    }

    public String getPurchaseOriginalJson() {
        return purchase.getOriginalJson();
    }

    public String getPurchaseToken() {
        return purchase.getPurchaseToken();
    }

    public String getProductId() {
        return purchase.getProductId();
    }

    public String getSignature() {
        return purchase.getSignature();
    }

    public String getPriceCurrency() {
        return appStoreProductDetails.getPriceCurrencyCode();
    }

    public double getRegularPrice() {
        return appStoreProductDetails.getPriceAmount();
    }

    public double getIntroductoryPrice() {
        return appStoreProductDetails.getIntroductoryPriceAmount();
    }

    public String getIntroductoryPriceCycles() {
        return appStoreProductDetails.getIntroductoryPriceCycles();
    }

    public String getIntroductoryPricePeriod() {
        return appStoreProductDetails.getIntroductoryPricePeriod();
    }

    /**
     * Tells the store apart by the runtime class of the details' store object: SkuDetails gives
     * ANDROID, ProductVo gives SAMSUNG, and a null or other object gives UNKNOWN.
     */
    public PayWallController.AppStoreName getAppStoreName() {
        if (null != appStoreProductDetails.getAppStoreSpecificObject()) {
            if (appStoreProductDetails.getAppStoreSpecificObject() instanceof SkuDetails) {
                return PayWallController.AppStoreName.ANDROID;
            } else if (appStoreProductDetails.getAppStoreSpecificObject() instanceof ProductVo) {
                return PayWallController.AppStoreName.SAMSUNG;
            }
        }

        return PayWallController.AppStoreName.UNKNOWN;
    }

    public String getProductType() { return purchase.getProductType(); }

    /**
     * Package-private; BillingManager creates PurchaseInfo with null details, and this setter is
     * how details are attached afterwards.
     */
    void setAppStoreProductDetails(AppStoreProductDetails appStoreProductDetails) {
        this.appStoreProductDetails = appStoreProductDetails;
    }

    /**
     * Prefers the raw purchase JSON, falls back to the store object's own text when there is no
     * purchase, and otherwise uses Object's default.
     */
    @Override
    public String toString() {
        if (purchase != null) {
            return purchase.getOriginalJson();
        } else if (appStoreProductDetails != null && appStoreProductDetails.getAppStoreSpecificObject() != null) {
            return appStoreProductDetails.getAppStoreSpecificObject().toString();
        }
        return super.toString();
    }
}
