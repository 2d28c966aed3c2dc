/*
 * Handles a continuable sign-in error passed in the intent extras. It turns the extra's string
 * into an AdobeAuthErrorCode, then either shows a terms-of-use review dialog or goes straight to
 * the auth SDK's continuable flow. When that flow returns, it resumes or fails the coroutine
 * continuations waiting in SVGetAccessTokenTask.cancellableContinuationList. The call order is
 * onCreate, then showContinuableUI, then optionally the dialog and onPositiveButtonClicked, then
 * openContinuableAuthenticationEvent, then onActivityResult, and finally closeActivity, which
 * clears the shared isContinuableScreenShown flag.
 */
package com.adobe.libs.services.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeUXAuthManagerRestricted
import com.adobe.creativesdk.foundation.auth.AdobeAuthErrorCode
import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionLauncher
import com.adobe.libs.buildingblocks.toast.BBToast
import com.adobe.libs.buildingblocks.utils.BBLogUtils
import com.adobe.libs.buildingblocks.utils.BBNetworkUtils
import com.adobe.libs.services.R
import com.adobe.libs.services.SVCloudNetworkManager
import com.adobe.libs.services.SVGetAccessTokenTask
import com.adobe.libs.services.analytics.SVAnalytics
import com.adobe.libs.services.config.SVConfig
import com.adobe.libs.services.content.SVContext
import com.adobe.libs.services.utils.SVConstants
import com.adobe.libs.services.utils.SVUtils
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SVServiceIMSContinuableActivity : AppCompatActivity(), SVReviewTermsUseDialogOnPositiveClickListener {

    companion object {
        private const val ADOBE_AUTH_ERROR_CODE_UPDATED_TOU = "ADOBE_AUTH_ERROR_CODE_UPDATED_TOU"
    }

    /**
     * The shared auth manager instance, used both to launch the continuable flow and to check
     * isContinuableError on cancel.
     */
    private var authManager: AdobeUXAuthManagerRestricted = AdobeUXAuthManagerRestricted.getSharedAuthManagerRestricted()
    /**
     * Read from the SSO_ERROR extra, defaulting to false; when true, the terms dialog is skipped
     * and a successful result also starts SVInitiateServicesAccountAsyncTask.
     */
    private var isSSO = false
    /**
     * Assigned only in the three recognised branches of onCreate; every later method reads it.
     */
    private lateinit var errorCode: AdobeAuthErrorCode

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (SVConfig.PRE_RC_ONLY) {
            SVServicesAccount.getInstance().initAuthEnvironment()
        }

        val continuableErrorString = intent.getStringExtra("CONTINUABLE_ERROR")
        isSSO = intent.getBooleanExtra("SSO_ERROR", false)

        if (continuableErrorString != null) {
            // Each recognised branch returns, so the sign-out below runs only for a null or
            // unrecognised string; for example, "ADOBE_AUTH_ERROR_CODE_AGE_VERIFICATION" sets
            // AGE_VERIFICATION and goes on to showContinuableUI.
            when (continuableErrorString) {
                "ADOBE_AUTH_ERROR_CODE_EMAIL_VERIFICATION" -> {
                    errorCode = AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_EMAIL_VERIFICATION
                    showContinuableUI()
                    return
                }
                "ADOBE_AUTH_ERROR_CODE_AGE_VERIFICATION" -> {
                    errorCode = AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_AGE_VERIFICATION
                    showContinuableUI()
                    return
                }
                ADOBE_AUTH_ERROR_CODE_UPDATED_TOU -> {
                    errorCode = AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_UPDATED_TOU
                    showContinuableUI()
                    return
                }
            }
        }
        // Missing or unknown error: sign out and close
        SVServicesAccount.getInstance().removeAccount()
        finish()
    }

    override fun onPositiveButtonClicked() {
        // A missing preference yields -1, which never equals an enum ordinal (ordinals start at
        // 0), so that case is tracked as the alternate button; both branches then open the same
        // auth flow.
        if (SVContext.getInstance().appContext.getSharedPreferences("com.adobe.libs.services.sharePreferences", Context.MODE_PRIVATE)
                .getInt("TOU_REVIEW_STRING_ID", -1) == SVConstants.TOU_REVIEW_BUTTON_STRING_TYPE.REVIEW_AND_ACCEPT.ordinal
        ) {
            SVAnalytics.getInstance().trackAction("Review button clicked", "TOU", "Changes to TOU Dialog", null)
        } else {
            SVAnalytics.getInstance().trackAction("Review alternate button clicked", "TOU", "Changes to TOU Dialog", null)
        }
        openContinuableAuthenticationEvent()
    }

    private fun showContinuableUI() {
        when {
            // Only a non-SSO terms update shows the dialog first; an SSO terms update, like email
            // or age verification, launches the auth flow at once.
            errorCode == AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_UPDATED_TOU &&  !isSSO -> {
                showReviewTermsUseDialog()
                SVAnalytics.getInstance().trackAction("Changes to TOU Dialog Was Shown", "TOU", null, null)
            }
            else -> {
                openContinuableAuthenticationEvent()
            }
        }
    }

    private fun showReviewTermsUseDialog() {
        // If the activity is already finishing, no dialog is shown and the shared shown-flag is
        // cleared instead.
        if (!isFinishing) {
            SVServicesAccount.getInstance().showReviewTermsUseDialog(this)
        } else {
            SVServicesAccount.getInstance().isContinuableScreenShown.set(false)
        }
    }

    private fun openContinuableAuthenticationEvent() {
        // Offline, no auth flow is launched; waiting callers are failed with an IOException and
        // the activity closes straight away.
        if (BBNetworkUtils.isNetworkAvailable(this)) {
            val builder = AdobeAuthSessionLauncher.Builder().withActivity(this)
            val launcher = builder.withContinuableErrorCode(errorCode).build()
            authManager.openContinuableAuthenticationEvent(launcher)

            // The analytics label depends on whether the app is in the background at launch time.
            if (SVServicesAccount.getInstance().isAppInBackground) {
                SVAnalytics.getInstance().trackAction("TOU Will Show:Background", "TOU", null, null)
            } else {
                SVAnalytics.getInstance().trackAction("TOU Will Show", "TOU", null, null)
            }
        } else {
            BBToast(SVContext.getInstance().appContext, 1).withText(getString(R.string.IDS_NETWORK_ERROR)).show()
            resumePendingWorkflowWithException()
            closeActivity()
        }
    }

    private fun closeActivity() {
        // Clearing the shared flag before finishing lets a later continuable error open this
        // screen again.
        SVServicesAccount.getInstance().isContinuableScreenShown.set(false)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On cancel, a terms update is only tracked, while other errors that authManager reports
        // as continuable start a reauthentication task.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (errorCode == AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_UPDATED_TOU) {
                SVServicesAccount.getInstance().trackAction("TOU Cancelled", "TOU", null, null)
            } else if (authManager.isContinuableError(errorCode)) {
                SVCloudNetworkManager.SVReAuthenticateAccountAsyncTask().taskExecute()
            }
        } else {
            // Any result code other than RESULT_CANCELED counts as success; the token refresh runs
            // in GlobalScope, so it keeps running after closeActivity finishes this activity.
            GlobalScope.launch {
                resumePendingWorkflows()
            }

            if (isSSO) {
                // The completion callback is empty, so the task's success and hash-verified
                // results are ignored here.
                SVInitiateServicesAccountAsyncTask(object : SVInitiateServicesAccountAsyncTask.SVInitiateServicesAccountCallback {
                    override fun onCompleteProc(success: Boolean, isHashVerified: Boolean) {
                    }
                }).taskExecute(true)
            }

            // Account setup and the subscription refresh run only when an account is signed in
            // after the flow.
            if (SVServicesAccount.getInstance().isSignedIn) {
                SVServicesAccount.getInstance().initiateAccount()
                GlobalScope.launch {
                    updateSubscriptionTask()
                }
            }

            if (errorCode == AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_UPDATED_TOU) {
                SVAnalytics.getInstance().trackAction("TOU Accepted", "TOU", null, null)
            }
        }

        closeActivity()
    }

    private suspend fun updateSubscriptionTask() {
        // The status update runs on the IO dispatcher, and any exception is only logged, so a
        // failure leaves the caller unaffected.
        withContext(Dispatchers.IO) {
            try {
                SVUtils.updateSubscriptionStatus()
            } catch (e: Exception) {
                SVUtils.logit(
                    "refreshTokens: failed to get subscription status for the " +
                            "user account"
                )
            }
        }
    }

    private suspend fun resumePendingWorkflows() {
        withContext(Dispatchers.IO) {
            try {
                // Refresh the access token and resume every waiting caller with it
                BBLogUtils.logFlow("Refresh Token Call from App")
                // A null token makes the non-null assertion throw; the catch below then fails
                // every waiting caller with an IOException instead.
                val token: String = SVGetAccessTokenTask.getAccessToken()!!
                for (cancellableContinuation in SVGetAccessTokenTask.cancellableContinuationList) {
                    // Continuations that are no longer active are skipped, so only callers still
                    // waiting receive the token.
                    if (cancellableContinuation.isActive) {
                        cancellableContinuation.resume(token)
                    }
                }
            } catch (e: Exception) {
                BBLogUtils.logException("Exception while refreshing access token", e)
                resumePendingWorkflowWithException()
            }
            // Cleared after both the success and failure paths, so each waiting continuation is
            // handled in at most one refresh.
            SVGetAccessTokenTask.cancellableContinuationList.clear()
        }
    }

    private fun resumePendingWorkflowWithException() {
        // Shared by the offline path and the refresh failure; each active waiter resumes by
        // throwing IOException("access token not refreshed").
        for (cancellableContinuation in SVGetAccessTokenTask.cancellableContinuationList) {
            if (cancellableContinuation.isActive) {
                cancellableContinuation.resumeWithException(IOException("access token not refreshed"))
            }
        }
        SVGetAccessTokenTask.cancellableContinuationList.clear()
    }
}
