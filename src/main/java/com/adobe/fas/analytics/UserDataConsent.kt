/*
 * Shows the user-data consent notice only when the shared auth manager reports it is needed. It
 * does so by launching the consent dialog through a session launcher bound to the given activity
 * and REQUEST_CODE. The caller's optional callback is wired to the dialog's dismissal observer,
 * and the boolean result tells the caller whether anything was launched.
 */
package com.adobe.fas.analytics

import android.app.Activity
import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionLauncher
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager
import com.adobe.creativesdk.foundation.internal.auth.AdobeDataUsageNoticeViewListDialogFragment

object UserDataConsent {
    /**
     * Request code handed to the session launcher builder when the notice dialog is launched.
     */
    const val REQUEST_CODE = 602

    /**
     * The dialog will pop up whenever
     * AdobeUXAuthManager.getSharedAuthManager().shouldPresentDataUsageNotice() is true.
     * @return true if dialog presentation was triggered
     */
    fun launchNoticeDialogIfNeeded(activity: Activity, dialogDismissed: (() -> Unit)?): Boolean {
        if (AdobeUXAuthManager.getSharedAuthManager().shouldPresentDataUsageNotice()) {
            AdobeUXAuthManager.getSharedAuthManager().launchUserDataConsentNoticeDialog(
                    AdobeAuthSessionLauncher.Builder()
                            .withActivity(activity)
                            .withRequestCode(REQUEST_CODE)
                            .build(),
                    object : AdobeDataUsageNoticeViewListDialogFragment.AdobeDataUsageNoticeDialogObserver {
                        override fun dataUsageNoticeDismissed() {
                            // A null callback is allowed; dismissal then does nothing.
                            dialogDismissed?.invoke()
                        }
                    }
            )
            return true
        }
        // No dialog means the dismissal callback is never invoked, so callers that wait for it
        // must act on false themselves.
        return false
    }
}
