/*
 * Turns paywall failures into analytics events. The two public error loggers write a failure code
 * into the caller's context map and send it under the event name "PayWall : Error : Purchase" or
 * "PayWall : Error : Restore Purchase". A shared private mapper builds that code from the
 * exception's error kind. A third logger reports a blocked in-app purchase, choosing its reason
 * from the SKU helper's restore state.
 */
package com.adobe.libs.services.inappbilling

import com.adobe.creativesdk.foundation.paywall.errors.PayWallError
import com.adobe.creativesdk.foundation.paywall.errors.PayWallException
import com.adobe.libs.services.content.SVContext

object SVPayWallAnalyticsHandler {

    // Analytics Variables
    private const val primaryCategory = "PayWall"
    private const val secondaryCategory = "Error"

    private const val purchase = "Purchase"
    private const val restorePurchase = "Restore Purchase"

    private const val AppStoreError = "App Store"
    private const val NGL = "NGL"
    private const val AIS = "AIS"

    // Restore Failure Due to Change ID reasonCode
    private const val RESTORE_STATUS_UNKNOWN = "Restore Status Unknown"
    private const val RESTORE_HAS_FAILED_DUE_TO_CHANGE_ID = "Restore Failed Due To Change ID"

    fun logPurchaseError(
        contextData: HashMap<String, Any>,
        exception: PayWallException
    ) {
        // Writes into the caller's map, overwriting any earlier value under this key. The map
        // keeps the entry even if no event is sent.
        contextData["adb.event.context.subscription.failed_error_code"] = convertExceptionIntoData(exception)

        // If no analytics helper is available, nothing is tracked.
        SVContext.getAnalyticsHelper()?.trackEvent(
            "$primaryCategory : $secondaryCategory : $purchase",
            contextData
        )
    }

    fun logRestorePurchaseError(
        contextData: HashMap<String, Any>,
        exception: PayWallException
    ) {
        contextData["adb.event.context.subscription.failed_error_code"] = convertExceptionIntoData(exception)

        SVContext.getAnalyticsHelper()?.trackEvent(
            "$primaryCategory : $secondaryCategory : $restorePurchase",
            contextData
        )
    }

    /**
     * Prefixes the store-specific sub-error with its source. For example, ErrorFromNGL with
     * nglError X gives "NGL : X". A null sub-error yields the text "null" after the prefix.
     */
    private fun convertExceptionIntoData(payWallException: PayWallException) =
        when (payWallException.error) {
            PayWallError.ErrorFromAppStore -> {
                "$AppStoreError : ${payWallException.appStoreError?.name}"
            }
            PayWallError.ErrorFromNGL -> {
                "$NGL : ${payWallException.nglError?.name}"
            }
            PayWallError.ErrorFromAIS -> {
                "$AIS : ${payWallException.aisError?.name}"
            }
            else -> {
                // Any other error kind is reported by its bare enum name.
                payWallException.error.name
            }
        }

    /**
     * Logs that in-app purchase is not allowed, with the restore failure reason.
     */
    fun logAnalyticsPurchaseNotAllowed() {

        val data = HashMap<String, Any>()

        // Exactly one of the two reason strings is sent, depending on whether the SKU helper
        // reports a failure caused by change ID.
        if (SVContext.getSkuHelper().hasRestoreFailedDueToChangeId()) {
            data["adb.event.context.subscription.failed_error_code"] = RESTORE_HAS_FAILED_DUE_TO_CHANGE_ID
        } else {
            data["adb.event.context.subscription.failed_error_code"] = RESTORE_STATUS_UNKNOWN
        }

        SVContext.getAnalyticsHelper()?.trackEvent(
            "Service Marketing : Subscription Page : In-App Purchase Not Allowed",
            data
        )
    }
}
