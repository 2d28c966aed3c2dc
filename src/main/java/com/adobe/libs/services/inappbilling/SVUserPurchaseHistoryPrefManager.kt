/*
 * Stores purchase details for each SKU (price, free-trial flag, expiry date) and a masked id in
 * one private SharedPreferences file, with each key formed as the SKU plus a fixed suffix.
 * updateDataIntoPref writes only the arguments that are non-null, and getProductDetail reads the
 * three values back into an SVProductDetails. resetUserPurchaseHistory clears the trial and expiry
 * entries for every SKU the SKU helper lists, along with the masked id, but it keeps stored
 * prices. Every write uses apply, so changes are saved asynchronously.
 */
package com.adobe.libs.services.inappbilling

import android.content.Context
import android.content.SharedPreferences

import com.adobe.libs.services.content.SVContext

import kotlin.Pair

object SVUserPurchaseHistoryPrefManager {

    private const val PRODUCT_DETAIL_PERF = "com.adobe.libs.services.auth.SVUserPurchaseHistory"

    // postfix key
    private const val pricePostfixKey = "_price"
    private const val trailStatusPostfixKey = "_trial_status"
    private const val productExpiryDataKey = "_product_expiry_date"

    // masked adobe id of the user
    private const val maskedAdobeId = "masked_adobe_id"

    /**
     * @param sku : Product SKU
     * @param price : Price of the product
     * @param freeTrailStatus : whether free trail is available or not
     * @param expiryDate: subscription expiry date
     */

    fun updateDataIntoPref(
            sku: String,
            price: String?,
            freeTrailStatus: Boolean?,
            expiryDate: String?) {
        val sharedPreferences = getProductHistorySharedPref().edit()
        // For example, SKU "pro" gives the keys "pro_price", "pro_trial_status" and
        // "pro_product_expiry_date".
        val productPriceKey = sku + pricePostfixKey
        val productFreeTrailKey = sku + trailStatusPostfixKey
        val productExpiryKey = sku + productExpiryDataKey

        // A null argument leaves the stored value untouched, so a caller can update one field
        // without erasing the others.
        if (price != null)
            sharedPreferences.putString(productPriceKey, price)
        if (freeTrailStatus != null)
            sharedPreferences.putBoolean(productFreeTrailKey, freeTrailStatus)
        if (expiryDate != null)
            sharedPreferences.putString(productExpiryKey, expiryDate)

        sharedPreferences.apply()
    }

    private fun getProductPriceFromPref(sku: String): String? {
        val productPriceKey = sku + pricePostfixKey
        // A missing price comes back as an empty string, not null.
        return getProductHistorySharedPref().getString(productPriceKey, "")
    }

    private fun getTrialStatusForProduct(sku: String): Boolean {
        val trailStatusKey = sku + trailStatusPostfixKey
        // An unrecorded trial flag reads as false.
        return getProductHistorySharedPref().getBoolean(trailStatusKey, false)
    }

    private fun getExpiryDateForProduct(sku: String): String? {
        val productExpiryKey = sku + productExpiryDataKey
        // A missing expiry date comes back as null.
        return getProductHistorySharedPref().getString(productExpiryKey, null)
    }

    private fun getProductHistorySharedPref(): SharedPreferences {
        return SVContext.getInstance()
                .appContext
                .getSharedPreferences(PRODUCT_DETAIL_PERF, Context.MODE_PRIVATE)
    }

    fun getProductDetail(sku: String): SVProductDetails {
        val productPrice = getProductPriceFromPref(sku)
        val trailStatus = getTrialStatusForProduct(sku)
        val expiryDate = getExpiryDateForProduct(sku)

        // The second element of the price pair is always null here.
        return SVProductDetails(sku, Pair(productPrice, null), trailStatus, expiryDate)
    }

    fun resetUserPurchaseHistory() {
        val sharedPreferences = getProductHistorySharedPref().edit()
        val iterator = SVContext.getSkuHelper()
                .getSkuList()
                .iterator()
        while (iterator.hasNext()) {
            val sku = iterator.next()
            // Only SKUs in the helper's current list are reset, so entries under any other SKU
            // stay stored.
            val productFreeTrailKey = sku + trailStatusPostfixKey
            val productExpiryKey = sku + productExpiryDataKey
            sharedPreferences.putBoolean(productFreeTrailKey, false)
            // Writing null through the editor removes the key, so later reads fall back to their
            // defaults.
            sharedPreferences.putString(productExpiryKey, null)
        }

        // Removes the masked id, so getMaskedAdobeId returns null until it is set again.
        sharedPreferences.putString(maskedAdobeId, null)
        // resetting the operation state
        SVPayWallAuthSessionHelper.hasGotChangeIdWorkFlow = false
        sharedPreferences.apply()
    }

    fun getMaskedAdobeId(): String? {
        return getProductHistorySharedPref().getString(maskedAdobeId, null)
    }

    fun setMaskedAdobeId(id: String?) {
        val sharedPreferences = getProductHistorySharedPref().edit()
        // Passing null removes the stored id.
        sharedPreferences.putString(maskedAdobeId, id)
        sharedPreferences.apply()
    }
}
