/*
 * Holds one store product in a store-neutral shape, next to the store's own object of type T,
 * which callers read back unchanged through getAppStoreSpecificObject. Instances come only from
 * the nested builder. Its getInstance takes the eleven values every product needs, optional
 * with-methods fill in the rest, and build copies each builder field into a new instance whose
 * fields are all final. Fields never set on the builder keep Java defaults: null for strings and
 * 0.0 for amounts.
 */
package com.adobe.creativesdk.foundation.paywall.appstore;

public final class AppStoreProductDetails<T> {

    /**
     * The store's own product object; PurchaseInfo checks its runtime class to tell which store
     * the product came from.
     */
    private final T appStoreSpecificObject;
    private final String productId;
    private final String title;
    private final String description;
    private final String type;
    /**
     * The numeric price, kept apart from priceString; the two are passed in separately and never
     * checked against each other.
     */
    private final double priceAmount;
    private final String priceString;
    private final String priceCurrencyCode;
    private final String priceCurrencySymbol;
    private final String subscriptionPeriod;
    /**
     * Reads 0.0 when withIntroductoryPriceAmount was never called, so 0.0 cannot tell an unset
     * introductory price from an explicit zero.
     */
    private final double introductoryPriceAmount;
    private final String introductoryPriceCycles;
    private final String introductoryPricePeriod;
    private final String iconUrl;
    private final String freeTrialPeriod;
    private final String itemDownloadUrl;

    /**
     * Private, so the builder is the only way to create an instance; each field is copied once, so
     * later with-calls on the same builder leave an already built instance unchanged.
     */
    private AppStoreProductDetails(AppStoreProductDetailsBuilder<T> builder) {
        this.appStoreSpecificObject = builder.appStoreSpecificObject;
        this.productId = builder.productId;
        this.title = builder.title;
        this.description = builder.description;
        this.type = builder.type;
        this.priceAmount = builder.priceAmount;
        this.priceString = builder.priceString;
        this.priceCurrencyCode = builder.priceCurrencyCode;
        this.priceCurrencySymbol = builder.priceCurrencySymbol;
        this.subscriptionPeriod = builder.subscriptionPeriod;
        this.introductoryPriceAmount = builder.introductoryPriceAmount;
        this.introductoryPriceCycles = builder.introductoryPriceCycles;
        this.introductoryPricePeriod = builder.introductoryPricePeriod;
        this.iconUrl = builder.iconUrl;
        this.freeTrialPeriod = builder.freeTrialPeriod;
        this.itemDownloadUrl= builder.itemDownloadUrl;
    }

    public T getAppStoreSpecificObject() {
        return appStoreSpecificObject;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public double getPriceAmount() {
        return priceAmount;
    }

    public String getPriceString() {
        return priceString;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getPriceCurrencySymbol() {
        return priceCurrencySymbol;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public double getIntroductoryPriceAmount() {
        return introductoryPriceAmount;
    }

    public String getIntroductoryPriceCycles() {
        return introductoryPriceCycles;
    }

    public String getIntroductoryPricePeriod() {
        return introductoryPricePeriod;
    }

    public String getIconUrl() { return iconUrl; }

    public String getFreeTrialPeriod() {
        return freeTrialPeriod;
    }

    public String getItemDownloadUrl() {
        return itemDownloadUrl;
    }

    /**
     * Mutable staging area for one product: the values given to getInstance are final, while the
     * five with-fields can be changed any number of times before or between build calls, and each
     * build takes a snapshot of them.
     */
    public static class AppStoreProductDetailsBuilder<V> {

        private final V appStoreSpecificObject;
        private final String productId;
        private final String title;
        private final String description;
        private final String type;
        private final double priceAmount;
        private final String priceString;
        private final String priceCurrencyCode;
        private String priceCurrencySymbol;
        private final String subscriptionPeriod;
        private double introductoryPriceAmount;
        private String introductoryPriceCycles;
        private String introductoryPricePeriod;
        private final String iconUrl;
        private final String freeTrialPeriod;
        private String itemDownloadUrl;

        /**
         * Static entry point whose type parameter W is inferred from the store object passed in,
         * so the builder and the details it builds carry that same type.
         */
        public static <W> AppStoreProductDetailsBuilder<W> getInstance(
                W appstoreSpecificObject,
                String productId,
                String title,
                String description,
                String type,
                double priceAmount,
                String priceString,
                String priceCurrencyCode,
                String subscriptionPeriod,
                String iconUrl,
                String freeTrialPeriod) {
            return new AppStoreProductDetailsBuilder<>(appstoreSpecificObject, productId, title, description,
                    type, priceAmount, priceString, priceCurrencyCode, subscriptionPeriod, iconUrl, freeTrialPeriod);
        }

        private AppStoreProductDetailsBuilder(
                V appstoreSpecificObject,
                String productId,
                String title,
                String description,
                String type,
                double priceAmount,
                String priceString,
                String priceCurrencyCode,
                String subscriptionPeriod,
                String iconUrl,
                String freeTrialPeriod) {
            this.appStoreSpecificObject = appstoreSpecificObject;
            this.productId = productId;
            this.title = title;
            this.description = description;
            this.type = type;
            this.priceAmount = priceAmount;
            this.priceString = priceString;
            this.priceCurrencyCode = priceCurrencyCode;
            this.subscriptionPeriod = subscriptionPeriod;
            this.iconUrl = iconUrl;
            this.freeTrialPeriod = freeTrialPeriod;
        }

        /**
         * Each with-method stores its value and returns the same builder, so calls chain in any
         * order; calling one twice keeps the last value.
         */
        public AppStoreProductDetailsBuilder<V> withPriceCurrencySymbol(String priceCurrencySymbol) {
            this.priceCurrencySymbol = priceCurrencySymbol;
            return this;
        }

        public AppStoreProductDetailsBuilder<V> withIntroductoryPriceAmount(double introductoryPriceAmount) {
            this.introductoryPriceAmount = introductoryPriceAmount;
            return this;
        }

        public AppStoreProductDetailsBuilder<V> withIntroductoryPriceCycles(String introductoryPriceCycles) {
            this.introductoryPriceCycles = introductoryPriceCycles;
            return this;
        }

        public AppStoreProductDetailsBuilder<V> withIntroductoryPricePeriod(String introductoryPricePeriod) {
            this.introductoryPricePeriod = introductoryPricePeriod;
            return this;
        }

        public AppStoreProductDetailsBuilder<V> withItemDownloadUrl(String itemDownloadUrl) {
            this.itemDownloadUrl = itemDownloadUrl;
            return this;
        }

        /**
         * Hands the builder itself to the private constructor; calling build again on the same
         * builder gives a separate instance holding the builder's current values.
         */
        public AppStoreProductDetails<V> build() {
            return new AppStoreProductDetails<>(AppStoreProductDetailsBuilder.this);
        }
    }
}
