/*
 * Describes one store purchase in a store-neutral form: the raw JSON, purchase token and product
 * id the store reported, plus a signature, an acknowledged flag and a product type. Values are
 * gathered in the nested builder, whose getInstance takes the three required strings while
 * with-methods add the rest, and build copies them into a new object. Without withProductType the
 * type is "subs"; without the other with-methods the signature is null and acknowledged is false.
 */
package com.adobe.creativesdk.foundation.paywall.appstore;

public class AppStorePurchase {
    private final String originalJson;
    private final String purchaseToken;
    private final String productId;
    private final String signature;
    private final boolean acknowledged;
    private String productType;

    private AppStorePurchase(AppStorePurchaseBuilder builder) {
        this.originalJson = builder.originalJson;
        this.purchaseToken = builder.purchaseToken;
        this.productId = builder.productId;
        this.signature = builder.signature;
        this.acknowledged = builder.acknowledged;
        this.productType = builder.productType;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getProductId() {
        return productId;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getProductType() { return productType; }

    public static class AppStorePurchaseBuilder {

        private final String originalJson;
        private final String purchaseToken;
        private final String productId;
        private String signature;
        private boolean acknowledged;
        /**
         * Default used whenever withProductType is not called; PurchaseInfo.getProductType returns
         * this value through the purchase.
         */
        private String productType = "subs";

        public static AppStorePurchaseBuilder getInstance(
                String originalJson,
                String purchaseToken,
                String productId) {
            return new AppStorePurchaseBuilder(originalJson, purchaseToken, productId);
        }

        private AppStorePurchaseBuilder(
                String originalJson,
                String purchaseToken,
                String productId) {
            this.originalJson = originalJson;
            this.purchaseToken = purchaseToken;
            this.productId = productId;
        }

        public AppStorePurchaseBuilder withSignature(String signature) {
            this.signature = signature;
            return this;
        }

        public AppStorePurchaseBuilder withProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public AppStorePurchaseBuilder withAcknowledge(boolean acknowledged) {
            this.acknowledged = acknowledged;
            return this;
        }

        /**
         * Each call builds a fresh purchase from the builder's current values, so the builder can
         * be reused after further with-calls without changing objects already built.
         */
        public AppStorePurchase build() {
            return new AppStorePurchase(AppStorePurchaseBuilder.this);
        }
    }
}
