/*
 * Keeps locally stored per-product purchase data (price, whether the free trial is consumed,
 * expiry date) up to date by asking paywall services and writing each product through
 * SVUserPurchaseHistoryPrefManager.updateDataIntoPref. As a lifecycle observer, it registers an
 * empty paywall listener on ON_CREATE and then starts a store price fetch. Three sources feed that
 * same writer: the store price fetch over the SKU helper's skuList, a ProductDetailsOnDemand
 * result, and an AIS catalog query used when store billing is unavailable. Each source passes null
 * for the fields it does not supply. The shared isFetchingPrice flag keeps price fetches from
 * overlapping.
 */
package com.adobe.libs.services.inappbilling

import android.os.Handler

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.adobe.creativesdk.foundation.paywall.AdobePayWallHelper
import com.adobe.creativesdk.foundation.paywall.ProductDetailsOnDemand
import com.adobe.creativesdk.foundation.paywall.ais.AdobeAppStoreIntegrationSession
import com.adobe.creativesdk.foundation.paywall.appstore.errors.AppStoreError
import com.adobe.creativesdk.foundation.paywall.errors.PayWallException
import com.adobe.libs.buildingblocks.utils.BBLogUtils
import com.adobe.libs.services.content.SVContext

object SVPayWallHelper : LifecycleObserver {

    const val CSDK_TAG = "AR CSDK PayWall "

    /**
     * Set to true when a price request is sent and cleared in both the success and error
     * callbacks; while it is true, fetchPriceFromStore returns at once.
     */
    var isFetchingPrice = false

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private fun postOnCreate() {
        // The listener body is empty, so triggered paywall events are accepted here but cause no
        // action.
        AdobePayWallHelper.getInstance().registerNGLTriggeredPayWallListener { }
        fetchPriceFromStore()
    }

    /**
     * fetch price from appstore for all skus of the sku helper.
     */
    fun fetchPriceFromStore() {
        // Stops a second request while one is still waiting for its callback.
        if (isFetchingPrice) return
        isFetchingPrice = true
        AdobePayWallHelper.getInstance().getAppStoreProductDetails(SVContext.getSkuHelper().skuList, { appStoreProducts ->
            for (appStoreProduct in appStoreProducts) {
                // The store result carries only the price, so trial state and expiry are passed as
                // null.
                SVUserPurchaseHistoryPrefManager.updateDataIntoPref(
                    appStoreProduct.productId,
                    appStoreProduct.priceString,
                    null,
                    null
                )
            }
            // Cleared only after every returned product has been written, so a fetch started later
            // sees complete data.
            isFetchingPrice = false
        }, { appStoreError ->
            isFetchingPrice = false
            // If the error is null, the safe call gives null and the concatenation logs the text
            // "null".
            BBLogUtils.logWithTag(
                CSDK_TAG,
                "" + appStoreError?.toString()
            )
        })
    }

    fun processProductDetails(productDetailsOnDemand: ProductDetailsOnDemand) {
        val productPriceDetailsHashMap = productDetailsOnDemand.productPriceDetailsMap
        // Each map entry gives exactly one preference write, keyed by product id.
        for ((productId, value) in productPriceDetailsHashMap) {
            // Every field starts as null and is filled only when its source is listed; for
            // example, sources holding only APP_STORE give a write of (id, price, null, null).
            var localPrice: String? = null
            var isTrialConsumed: Boolean? = null
            var expiryDate: String? = null
            // The AIS source supplies the trial-consumed flag and the expiry date, which may stay
            // null if productInfo is absent.
            if (productDetailsOnDemand.productDetailsSources.contains(AdobePayWallHelper.ProductDetailsSource.AIS)) {
                isTrialConsumed =
                    (value.productDetails.isFreeTrialConsumed)
                expiryDate =
                    value.productDetails.productInfo?.expiryDate
                BBLogUtils.logWithTag(
                    CSDK_TAG,
                    "$productId ---- isTrialConsumed: $isTrialConsumed"
                )
            }
            if (productDetailsOnDemand.productDetailsSources
                    .contains(AdobePayWallHelper.ProductDetailsSource.APP_STORE)
            ) {
                localPrice =
                    value.appStoreProductDetails.priceString
            }

            SVUserPurchaseHistoryPrefManager.updateDataIntoPref(
                productId,
                localPrice,
                isTrialConsumed,
                expiryDate
            )
        }
    }

    /**
     * Acts only when the exception's appStoreError is AppStoreBillingUnavailable; any other error,
     * or a null one, does nothing. It queries the AIS catalog by package name and store name and
     * writes the trial state and expiry with a null price. The failure callback is empty.
     * Handler() binds to the calling thread's Looper, so this must be called from a thread that
     * has one.
     */
    fun fetchProductDetailsFromAIS(adobeCSDKException: PayWallException) {
        if (adobeCSDKException.appStoreError != null && adobeCSDKException.appStoreError == AppStoreError.AppStoreBillingUnavailable) {
            AdobeAppStoreIntegrationSession.getSharedSession()
                .getProductCatalogs(
                    SVContext.getInstance().getAppContext().getPackageName(),
                    SVContext.getSkuHelper().getAppStoreName().name,
                    null,
                    { response ->
                        for (product in response.productList) {
                            val product_id: String = product.getProductID()
                            val isTrialConsumed: Boolean = product.isFreeTrialConsumed()
                            val expiryDate = product.getProductInfo()?.getExpiryDate()
                            SVUserPurchaseHistoryPrefManager.updateDataIntoPref(
                                product_id,
                                null,
                                isTrialConsumed,
                                expiryDate
                            )
                        }
                    },
                    { },
                    Handler()
                )
        }
    }
}
