/*
 * Connects an Android lifecycle owner to the SDK's auth session helper by forwarding each
 * lifecycle callback to it. The helper reports paywall data through a callback object. Any
 * change-ID workflow it reports is recorded in companion-level state, so every instance and other
 * code share the same flag and stored masked ID.
 */
package com.adobe.libs.services.inappbilling

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.adobe.creativesdk.foundation.auth.AdobeAuthException
import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionHelper
import com.adobe.creativesdk.foundation.internal.ngl.DAO.Workflow
import com.adobe.creativesdk.foundation.paywall.PayWallData

class SVPayWallAuthSessionHelper : DefaultLifecycleObserver {

    /**
     * Auth status and error callbacks are ignored; only paywall data is acted on.
     */
    private val mAuthSessionHelperCallbacks = object : AdobeAuthSessionHelper.IAdobeAuthStatusCallback {
        override fun call(authStatus: AdobeAuthSessionHelper.AdobeAuthStatus?, error: AdobeAuthException?) {
        }

        override fun call(payWallData: PayWallData?) {
            handlePayWallData(payWallData)
        }
    }
    /**
     * Built with the callbacks above when the observer is constructed, before any lifecycle event
     * arrives.
     */
    private val mAuthSessionHelper = AdobeAuthSessionHelper(mAuthSessionHelperCallbacks)

    companion object {
        // Variable used to track if user has ever attempted to go through change id flow
        var hasGotChangeIdWorkFlow = false

        // Acts only when the workflow id equals CHANGE_ID. Null data, a null workflow or any other
        // id leaves all state unchanged.
        fun handlePayWallData(payWallData: PayWallData?) {
            if (payWallData?.workFlow?.id == Workflow.NGLId.CHANGE_ID) {
                // Only ever set to true here, never back to false, so it stays true for the
                // process once a change-ID workflow is seen.
                hasGotChangeIdWorkFlow = true
                // Stores the first entry of the masked email list as the masked Adobe ID.
                payWallData?.workFlow?.getMaskedMails()?.let { emailList ->
                    // This AdobeId will be used in Analytics
                    SVUserPurchaseHistoryPrefManager.setMaskedAdobeId(emailList[0])
                }
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        // Forwarded with null in place of a saved-state bundle.
        mAuthSessionHelper.onCreate(null)
    }

    override fun onStart(owner: LifecycleOwner) {
        mAuthSessionHelper.onStart()
    }

    override fun onResume(owner: LifecycleOwner) {
        mAuthSessionHelper.onResume()
    }

    override fun onPause(owner: LifecycleOwner) {
        mAuthSessionHelper.onPause()
    }

    override fun onStop(owner: LifecycleOwner) {
        mAuthSessionHelper.onStop()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        mAuthSessionHelper.onDestroy()
    }
}
