/*
 * Subscription states of a product's purchase info; Gson maps each same-named JSON string to its
 * constant.
 */
package com.adobe.creativesdk.foundation.paywall.ais.dao;

import com.google.gson.annotations.SerializedName;

/**
 * Subscription status of product
 */

public enum SubscriptionStatus {
    @SerializedName("ACTIVE")
    ACTIVE,
    @SerializedName("EXPIRED")
    EXPIRED,
    @SerializedName("NEW")
    NEW

}
