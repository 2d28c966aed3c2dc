/*
 * Checks whether the device's Google Play account holds any active subscription and reports a
 * yes/no answer to a caller-supplied listener. A public entry point builds a fresh billing client
 * and connects. On a successful connection it launches a coroutine in the object's main scope,
 * which runs the purchase query on a background dispatcher. One shared flag blocks overlapping
 * fetches and is cleared on each exit path.
 */
package com.adobe.libs.services.inappbilling

import com.adobe.creativesdk.foundation.paywall.PayWallController
import com.adobe.libs.buildingblocks.utils.BBLogUtils
import com.adobe.libs.services.analytics.SVAnalytics
import com.adobe.libs.services.content.SVContext
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object SVGoogleBillingClient : CoroutineScope by MainScope() {

    /**
     * Guard shared by every caller; while true, new fetch requests return immediately without
     * notifying their listener.
     */
    var isFetchingSubscriptionDetails = false

    /**
     * Fetch Google/Samsung subscription from Google store
     */
    fun fetchSubscriptionsFromStore(resultListener: SVSubscriptionHistoryResultListener) {
        if (isFetchingSubscriptionDetails) return
        isFetchingSubscriptionDetails = true

        // A new client is built per fetch. The purchase-update listener does nothing because this
        // code only queries existing purchases.
        val billingClient = BillingClient.newBuilder(SVContext.getInstance().appContext)
            .setListener { _, _ -> }
            .enablePendingPurchases()
            .build()

        // Fetch google play subscription history
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Only an OK setup proceeds to the query. Any other code ends the connection and
                // clears the guard without calling resultListener.
                if (billingResult?.responseCode == BillingClient.BillingResponseCode.OK) {
                    BBLogUtils.logWithTag("AR CSDK PayWall ", "Fetching Google store purchase history:")

                    // Runs in the object's MainScope; fetchActiveSubscriptions then hops to
                    // Dispatchers.Default for the blocking query.
                    launch { fetchActiveSubscriptions(billingClient, resultListener) }
                } else {
                    // Cleanup
                    billingClient.endConnection()
                    isFetchingSubscriptionDetails = false
                }
            }

            // Clears the guard so a later fetch can retry. The listener is not notified here and
            // the connection is not ended.
            override fun onBillingServiceDisconnected() {
                isFetchingSubscriptionDetails = false
                BBLogUtils.logWithTag("AR CSDK PayWall ", "Unable to connect billing client")
            }
        })
    }

    private suspend fun fetchActiveSubscriptions(
        billingClient: BillingClient,
        resultListener: SVSubscriptionHistoryResultListener
    ) = withContext(Dispatchers.Default) {
        val queryPurchaseResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS)

        // True requires both an OK response and at least one purchase; an OK response with an
        // empty or null list reports false.
        if (queryPurchaseResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
            !queryPurchaseResult.purchasesList.isNullOrEmpty()
        ) {
            resultListener.onResult(true)

            // A Google subscription found on a build tied to the Samsung store is recorded as a
            // mismatch.
            if (SVContext.getSkuHelper().getAppStoreName() == PayWallController.AppStoreName.SAMSUNG) {
                // To Analyse the samsung builds with google subscription
                SVAnalytics.getInstance().trackAction(
                    "Samsung build with Google subscription",
                    "Service Marketing",
                    "Subscription Mismatch",
                    null
                )
            }

            BBLogUtils.logWithTag(
                "AR CSDK PayWall ",
                "Google store has subscriptions: ${queryPurchaseResult.purchasesList?.size}"
            )
        } else {
            resultListener.onResult(false)

            BBLogUtils.logWithTag("AR CSDK PayWall ", "Google store has no subscription")
        }

        // Cleanup
        billingClient.endConnection()
        isFetchingSubscriptionDetails = false
    }
}
