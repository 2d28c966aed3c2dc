package com.adobe.creativesdk.foundation.paywall;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * ProductDetailsOnDemand is data transfer object which is passed to the caller after product details have been fetched for all the locally cached product IDs
 */
public class ProductDetailsOnDemand {

    
    /**
     * Data structure which holds productId and ProductPriceDetails
     */
    private Map<String, ProductPriceDetails>  productDetails;
    
    /**
     * EnumSet of ProductDetailsSource to specify which all sources have fetched the product details
     */
    private EnumSet<AdobePayWallHelper.ProductDetailsSource> productDetailsSources;

    /**
     * List of Invalid product Ids
     */
    private List<String> invalidProductIds;

    /**
     *  Constructor
     * @param productSources Enumset
     * @param productDetailsMap ProductPriceDetails Map<String, ProductPriceDetails>
     * @param invalidProductIdsList Invalid products List
     */
    ProductDetailsOnDemand(EnumSet<AdobePayWallHelper.ProductDetailsSource> productSources,
                           Map<String, ProductPriceDetails> productDetailsMap,
                           List<String> invalidProductIdsList) {
        // The three collections are stored as given, not copied, so later changes the caller makes
        // to them show through the getters.
        this.productDetailsSources = productSources;
        this.productDetails = productDetailsMap;
        this.invalidProductIds = invalidProductIdsList;

    }

    /**
     * Data structure which holds productId and ProductPriceDetails
     * @return Map<String, ProductPriceDetails>
     */
    public Map<String, ProductPriceDetails> getProductPriceDetailsMap() {
        return productDetails;
    }

    /**
     * EnumSet of ProductDetailsSource to specify which all sources have fetched the product details
     * @return EnumSet
     */
    public EnumSet<AdobePayWallHelper.ProductDetailsSource> getProductDetailsSources() {
        // Holds AIS alone, or both AIS and APP_STORE when App Store details had been received at
        // the time this object was built.
        return this.productDetailsSources;
    }


    /**
     * Queried IDs missing from the AIS catalog; UserTriggeredPayWallProcess passes an empty list
     * rather than null when none are missing.
     */
    public List<String> getInvalidProductIds() {
        return invalidProductIds;
    }
}
