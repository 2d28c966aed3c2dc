/*
 * Supplies an access token to blocking callers by wrapping the account's re-authentication in a
 * suspended coroutine. getAccessToken blocks in runBlocking while getAccessTokenSync either
 * resumes at once with the cached token or, for a signed-in account without one, passes its
 * continuation through refreshTokens and refreshAccount. The continuation ends with a token, an
 * IOException or a ServiceThrottledException, and each resume is guarded by isActive. Auth errors
 * that need user action leave it unresumed in the shared cancellableContinuationList.
 */
package com.adobe.libs.services

import com.adobe.creativesdk.foundation.adobeinternal.auth.IAdobeAuthManagerCallback
import com.adobe.creativesdk.foundation.auth.AdobeAuthErrorCode
import com.adobe.creativesdk.foundation.auth.AdobeAuthException
import com.adobe.libs.buildingblocks.utils.BBLogUtils
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException
import com.adobe.libs.services.auth.SVServicesAccount
import com.adobe.libs.services.utils.SVUtils
import java.io.IOException
import java.util.Collections
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine

object SVGetAccessTokenTask {

    private const val accessTokenErrorString = "access token not refreshed"

    /**
     * Continuations parked by handleReAuthError wait here unresumed, so the matching
     * getAccessToken call keeps blocking until other code resumes or cancels them; the list is
     * synchronized so concurrent adds stay consistent.
     */
    var cancellableContinuationList = Collections.synchronizedList(mutableListOf<CancellableContinuation<String>>())

    /**
     * @return the account's access token, refreshed first when a signed-in account has none
     */
    @Throws(IOException::class, ServiceThrottledException::class)
    fun getAccessToken(): String? {
        // Blocks the current thread until the continuation resumes; an exception resumed into it
        // is rethrown here to the caller.
        return runBlocking {
            getAccessTokenSync()
        }
    }

    @Throws(IOException::class, ServiceThrottledException::class)
    internal suspend fun getAccessTokenSync(): String? {
        return suspendCancellableCoroutine { cont ->
            val servicesAccount = SVServicesAccount.getInstance()
            var accessToken = servicesAccount.accessToken
            // A cached token is returned without refreshing, and a signed-out account resumes with
            // null, since accessToken is null in that branch.
            if (accessToken != null || !servicesAccount.isSignedIn) {
                if (cont.isActive) {
                    cont.resume(accessToken)
                }
            } else {
                // The refresh runs synchronously inside the suspend block; its Boolean result is
                // unused because the outcome reaches the caller through the continuation.
                refreshTokens(cont)
            }
        }
    }

    private fun refreshTokens(
        cancellableContinuation: CancellableContinuation<String>
    ): Boolean {
        SVUtils.logit("Refreshing access token using Device Token")
        val servicesAccount = SVServicesAccount.getInstance()

        val refreshed = refreshAccount(cancellableContinuation)

        // Account setup and the subscription update run only after a successful refresh of a
        // signed-in account; a failed status update is only logged and does not change the result.
        if (refreshed) {
            if (servicesAccount.isSignedIn) {
                servicesAccount.initiateAccount()
                try {
                    SVUtils.updateSubscriptionStatus()
                } catch (e: Exception) {
                    SVUtils.logit("refreshTokens: failed to get subscription status for the user account")
                }
            }
        }
        return refreshed
    }

    private fun refreshAccount(cancellableContinuation: CancellableContinuation<String>): Boolean {
        var isSuccess = false

        BBLogUtils.logFlow("[CSDK][refreshAccount] -- begin")

        val account = SVServicesAccount.getInstance()
        if (account.isSignedIn) {
            BBLogUtils.logFlow("[CSDK][refreshAccount] -- signed-in user detected")
            account.registerReauthObservers()
            // The Boolean returned by reAuthenticate decides success; onSuccess ignores its value
            // because handleReAuthSuccess reads the token from the account afterwards.
            isSuccess = account.uxAuthManager.reAuthenticate(
                object : IAdobeAuthManagerCallback<String, AdobeAuthException> {
                    override fun onSuccess(value: String?) {}
                    override fun onError(e: AdobeAuthException) {
                        handleReAuthError(e, cancellableContinuation)
                    }
                }
            )
            if (isSuccess) {
                handleReAuthSuccess(cancellableContinuation)
            }
        } else {
            // Without a signed-in account there is nothing to refresh, so the caller gets an
            // IOException.
            if (cancellableContinuation.isActive) {
                cancellableContinuation.resumeWithException(IOException(accessTokenErrorString))
            }
        }

        BBLogUtils.logFlow("[CSDK][refreshAccount] -- ${if (isSuccess) "passed" else "failed"}")

        return isSuccess
    }

    private fun handleReAuthSuccess(cancellableContinuation: CancellableContinuation<String>) {
        val account = SVServicesAccount.getInstance()
        val accessToken = account.accessToken
        // A successful re-authentication that leaves no stored token still fails the caller with
        // an IOException.
        if (accessToken != null && cancellableContinuation.isActive) {
            cancellableContinuation.resume(accessToken)
        } else {
            if (cancellableContinuation.isActive) {
                cancellableContinuation.resumeWithException(IOException(accessTokenErrorString))
            }
        }
    }

    internal fun handleReAuthError(
        e: AdobeAuthException,
        cancellableContinuation: CancellableContinuation<String>
    ) {
        when (e.errorCode) {
            // Errors that need user action: keep the continuation pending
            AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_UPDATED_TOU,
            AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_EMAIL_VERIFICATION,
            AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_AGE_VERIFICATION -> {
                cancellableContinuationList.add(cancellableContinuation)
            }
            // A service-down error becomes a ServiceThrottledException carrying the server's retry
            // interval, so callers can wait before retrying; every other unlisted code becomes an
            // IOException.
            AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_SERVICE_DOWN -> {
                if (cancellableContinuation.isActive) {
                    cancellableContinuation.resumeWithException(
                        ServiceThrottledException(
                            "ErrorCode_429",
                            e.retryInterval
                        )
                    )
                }
            }
            else -> {
                if (cancellableContinuation.isActive) {
                    cancellableContinuation.resumeWithException(IOException(accessTokenErrorString))
                }
            }
        }
    }
}
