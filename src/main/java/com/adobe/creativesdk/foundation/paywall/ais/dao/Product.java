package com.adobe.creativesdk.foundation.paywall.ais.dao;

import com.google.gson.annotations.SerializedName;

/**
 * Product Object
 */

public class Product {

    @SerializedName("product_id")
    private String productID;
    /**
     * Defaults to 0 when "level" is absent. Likewise, the booleans below default to false when
     * their keys are missing.
     */
    @SerializedName("level")
    int level;
    @SerializedName("free_trial_consumed")
    private boolean freeTrialConsumed;
    @SerializedName("intro_offer_consumed")
    private boolean introOfferConsumed;
    @SerializedName("product_active")
    private boolean productActive;
    @SerializedName("product_store_ref")
    private String productStoreRef;
    /**
     * Null when the response carries no "purchase_info". Check for null before reading the
     * subscription status or dates.
     */
    @SerializedName("purchase_info")
    private ProductInfo productInfo;

    /**
     * Product Info
     */
    public class ProductInfo {
        @SerializedName("subscription_status")
        SubscriptionStatus subscriptionStatus;
        @SerializedName("purchase_date")
        String purchaseDate;
        @SerializedName("expiry_date")
        String expiryDate;

        /**
         * Gets subscriptionStatus.
         *
         * @return subscriptionStatus.
         */

        public SubscriptionStatus getSubscriptionStatus() {
            return subscriptionStatus;
        }

        /**
         * Gets purchaseDate.
         *
         * @return purchaseDate.
         */
        public String getPurchaseDate() {
            return purchaseDate;
        }

        /**
         * Gets expiryDate.
         *
         * @return expiryDate.
         */
        public String getExpiryDate() {
            return expiryDate;
        }

        /**
         * Returns ProductInfo chunks.
         * @return String  ProductInfo.
         */
        @Override
        public String toString() {
            // Null fields print as the text null. This output is meant for display only.
            return "{\"subscription_status\":" + subscriptionStatus + "," +
                    "\"purchase_date\":" + purchaseDate + "," +
                    "\"expiry_date\":" + expiryDate +
                    ",}";
        }

    }

    /**
     * check whether product is Active or not.
     *
     * @return if product is active.
     */

    public boolean isProductActive() {
        return productActive;
    }

    /**
     * Getter for product ID.
     *
     * @return product id.
     */

    public String getProductID() {
        // Null when "product_id" is absent from the JSON. AISProductCatalogResponse.getProductList
        // calls isEmpty on this value.
        return productID;
    }

    /**
     * check whether free trial is Consumed or not.
     *
     * @return is free trial consumed.
     */
    public boolean isFreeTrialConsumed() {
        return freeTrialConsumed;
    }

    /**
     * check whether introOffer is Consumed or not.
     *
     * @return is introOffer consumed.
     */
    public boolean isIntroOfferConsumed() {
        return introOfferConsumed;
    }

    /**
     * Getter for product Store Ref.
     *
     * @return product Store Ref.
     */
    public String getProductStoreRef() {
        return productStoreRef;
    }

    /**
     * Getter for product Info.
     *
     * @return product Info.
     */

    public ProductInfo getProductInfo() {
        return productInfo;
    }


    /**
     * Returns Product Chunks
     */
    @Override
    public String toString() {
        // purchase_info is left blank when no purchase info was sent, so a missing block does not
        // throw.
        return  "{\"product_id\":" + productID + "," +
                "\"level\":" + level + "," +
                "\"free_trial_consumed\":" + freeTrialConsumed + "," +
                "\"intro_offer_consumed\":" + introOfferConsumed + "," +
                "\"product_active\":" + productActive + "," +
                "\"product_store_ref\":" + productStoreRef + "," +
                "\"purchase_info\":" + ((productInfo != null) ? productInfo.toString() : "") + "}";
    }
}
