package com.adobe.creativesdk.foundation.paywall;

import com.adobe.creativesdk.foundation.paywall.ais.dao.Product;
import com.adobe.creativesdk.foundation.paywall.appstore.AppStoreProductDetails;
import com.google.gson.annotations.SerializedName;

/**
 * ProductPriceDetails holds the App Store product details if available and the AIS Catalog details
 */
public class ProductPriceDetails {

    /**
     * App Store product details
     */
    @SerializedName("app_store_product_details")
    private final AppStoreProductDetails appStoreProductDetails;

    /**
     * AIS Catalog details
     */
    @SerializedName("ais_product_details")
    private final Product productDetails;

    /**
     *  Constructor
     * @param appStoreProductDetails App Store Details
     * @param productDetails AIS Catalog details
     */
    ProductPriceDetails (AppStoreProductDetails appStoreProductDetails, Product productDetails) {
        // Either part may be null; UserTriggeredPayWallProcess passes null App Store details until
        // they have been received.
        this.appStoreProductDetails = appStoreProductDetails;
        this.productDetails = productDetails;
    }

    /**
     * App Store product details
     * @return AppStoreProductDetails
     */
    public AppStoreProductDetails getAppStoreProductDetails() {
        return appStoreProductDetails;
    }


    /**
     * AIS Catalog details
     * @return Product
     */
    public Product getProductDetails() {
        return productDetails;
    }


    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("{");
        // The AIS part is appended only inside this branch, so without an App Store object the
        // result is "{}" even when AIS details exist. With both, the shape is
        // {"app_store_product_details":...,"ais_product_details":...}.
        if (appStoreProductDetails != null && appStoreProductDetails.getAppStoreSpecificObject() != null) {
            result.append("\"app_store_product_details\":");
            result.append(appStoreProductDetails.getAppStoreSpecificObject().toString());

            if(productDetails != null) {
                result.append(",");
                result.append("\"ais_product_details\":");
                result.append(productDetails.toString());
            }

        }
        result.append("}");
        return result.toString();
    }
}
