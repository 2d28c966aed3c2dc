/*
 * Checks whether the user owns any subscription in the Samsung in-app purchase store and reports
 * true or false to a SVSubscriptionHistoryResultListener. It first binds the IAP service. When the
 * bind succeeds, it requests the owned items of type "subscription", reports the result, disposes
 * the helper and clears the busy flag. Builds with SVConfig.PRE_RC_ONLY switch the helper into
 * test mode before binding. The isFetchingSubscriptionDetails flag drops calls made while a check
 * is already running.
 */
package com.adobe.libs.services.inappbilling

import com.adobe.creativesdk.foundation.paywall.PayWallController
import com.adobe.libs.buildingblocks.utils.BBLogUtils
import com.adobe.libs.services.analytics.SVAnalytics
import com.adobe.libs.services.config.SVConfig
import com.adobe.libs.services.content.SVContext
import com.adobe.libs.services.inappbilling.SVPayWallHelper.CSDK_TAG
import com.samsung.android.sdk.iap.lib.helper.HelperDefine
import com.samsung.android.sdk.iap.lib.helper.IapHelper
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener
import com.samsung.android.sdk.iap.lib.listener.OnIapBindListener
import com.samsung.android.sdk.iap.lib.vo.ErrorVo
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo

import java.util.ArrayList

object SVSamsungBillingClient {

    /**
     * Set when a check starts and cleared on a failed bind or after the owned-list callback
     * finishes; while it is true, new calls return without notifying their listener.
     */
    var isFetchingSubscriptionDetails = false

    // call this method to check User has Samsung Subscription or not
    fun fetchSubscriptionsFromStore(resultListener: SVSubscriptionHistoryResultListener) {
        if (isFetchingSubscriptionDetails) return
        isFetchingSubscriptionDetails = true
        // Set before bindIapService so that the bind and the later owned-list query run in test
        // mode.
        if (SVConfig.PRE_RC_ONLY) {
            IapHelper.getInstance(SVContext.getInstance().appContext)
                .setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_TEST)
        }
        IapHelper.getInstance(SVContext.getInstance().appContext)
            .bindIapService(object : OnIapBindListener {
                // On a non-zero bind result the listener gets no callback; only the flag is
                // cleared.
                override fun onBindIapFinished(result: Int) {
                    // 0 means no error
                    if (result == 0) {
                        BBLogUtils.logWithTag(CSDK_TAG, "Fetching samsung store purchase history:")
                        IapHelper.getInstance(SVContext.getInstance().appContext).getOwnedList(
                            "subscription",
                            object : OnGetOwnedListListener {
                                override fun onGetOwnedProducts(
                                    errorVo: ErrorVo?,
                                    ownedProductList: ArrayList<OwnedProductVo>?
                                ) {
                                    // Success needs a non-null errorVo with code 0 and a non-null
                                    // list; a null errorVo or any other code is reported as false,
                                    // the same as an empty list.
                                    if (errorVo != null && errorVo.errorCode == 0 && ownedProductList != null) {
                                        if (ownedProductList.isNotEmpty()) {
                                            resultListener.onResult(true)
                                            // An owned subscription while the SKU helper's store
                                            // name is ANDROID is recorded as a
                                            // subscription-mismatch analytics action.
                                            if (SVContext.getSkuHelper().getAppStoreName() == PayWallController.AppStoreName.ANDROID) {
                                                SVAnalytics.getInstance().trackAction("Google build with Samsung subscription", "Service Marketing", "Subscription Mismatch", null)
                                            }
                                            BBLogUtils.logWithTag(CSDK_TAG, "Samsung store has subscriptions: " + ownedProductList.size)
                                        } else {
                                            resultListener.onResult(false)
                                            BBLogUtils.logWithTag(CSDK_TAG, "Samsung store has no subscription")
                                        }
                                    } else {
                                        resultListener.onResult(false)
                                        BBLogUtils.logWithTag(CSDK_TAG, "Samsung store has no subscription")
                                    }
                                    // Runs after every owned-list outcome, before the flag is
                                    // cleared, so the next call binds a fresh service connection.
                                    IapHelper.getInstance(SVContext.getInstance().appContext).dispose()
                                    isFetchingSubscriptionDetails = false
                                }
                            }
                        )
                    } else {
                        isFetchingSubscriptionDetails = false
                    }
                }
            })
    }
}
