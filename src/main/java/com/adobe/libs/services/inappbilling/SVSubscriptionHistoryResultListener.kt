/*
 * Callback that receives whether a store subscription was found.
 */
package com.adobe.libs.services.inappbilling

interface SVSubscriptionHistoryResultListener {
    fun onResult(hasSubscription: Boolean)
}
