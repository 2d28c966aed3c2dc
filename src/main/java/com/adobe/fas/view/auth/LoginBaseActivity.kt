/*
 * Signs the user in through IMS sign-in or sign-up, or through Facebook, Google or Apple. The
 * presenter's callback first checks the network. It then asks FasAccountManager whether the chosen
 * login type is enabled and starts that provider's flow. Facebook and Google answers come back
 * through onActivityResult or the Facebook callback, and each passes its token on to
 * FasAccountManager.socialLogin. Progress flows back through the loginProgress LiveData that
 * onCreate installs. START and ERROR toggle isDoingLogin, and SUCCESS ends the activity with a
 * result code.
 */
package com.adobe.fas.view.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeAppleLoginParams
import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeFacebookLoginParams
import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeGoogleLoginParams
import com.adobe.creativesdk.foundation.auth.AdobeAuthErrorCode
import com.adobe.creativesdk.foundation.auth.AdobeAuthException
import com.adobe.fas.R
import com.adobe.fas.Util.BaseActivity
import com.adobe.fas.Util.FASUtils
import com.adobe.fas.auth.FasAccountManager
import com.adobe.fas.extensions.alert
import com.adobe.fas.extensions.showNoInternetConnectionAlert
import com.adobe.fas.extensions.viewModels
import com.adobe.fas.presenter.LoginControlPresenter
import com.adobe.fas.viewmodel.LoginControlStateViewModel
import com.adobe.fas.viewmodel.LoginControlViewModel
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.Auth

/**
 * Base activity that signs the user in via IMS or a social login provider.
 *
 */
open class LoginBaseActivity : BaseActivity() {

    val loginControlViewModel by viewModels<LoginControlViewModel>()

    /**
     * The lazy block fully initialises the Facebook SDK on first access, so that work happens only
     * when the Facebook path registers its callback or a Facebook result arrives.
     */
    private val callbackManager by lazy {
        FacebookSdk.fullyInitialize()
        CallbackManager.Factory.create()
    }

    val loginControlStateViewModel by viewModels<LoginControlStateViewModel>()

    /**
     * Each path that cannot go on posts false to isDoingLogin, so the UI never stays stuck in its
     * loading state.
     */
    val loginControlPresenter = LoginControlPresenter { loginType ->
        // Check if we are connected to the internet before making any calls. If not, alert the user.
        if (!FASUtils.isNetworkAvailable(applicationContext)) {
            showNoInternetConnectionAlert()
            loginControlStateViewModel.isDoingLogin.postValue(false)
        } else {
            // The error argument of this callback is not read; only isEnabled picks between
            // starting a flow and showing the alert.
            FasAccountManager.isSocialLoginEnabled(
                loginType,
                this,
                { isEnabled, error ->
                    if (isEnabled) {
                        when (loginType) {
                            FasAccountManager.LoginType.IMS_LOGIN -> {
                                FasAccountManager.imsLogin(applicationContext)
                            }
                            FasAccountManager.LoginType.IMS_SIGN_UP -> {
                                FasAccountManager.imsSignUp(applicationContext)
                            }
                            FasAccountManager.LoginType.FACEBOOK -> {
                                // The callback is registered before the login starts. The result
                                // that callbackManager later receives in onActivityResult can then
                                // reach facebookCallback.
                                LoginManager.getInstance().registerCallback(
                                    callbackManager,
                                    facebookCallback
                                )
                                LoginManager.getInstance().logInWithReadPermissions(
                                    this, FasAccountManager.FACEBOOK_READ_PERMISSIONS
                                )
                            }
                            FasAccountManager.LoginType.GOOGLE -> {
                                // Google sign-in request code
                                FasAccountManager.googleClient?.signInIntent?.let {
                                    // This request code is the value that onActivityResult checks
                                    // to pick the Google branch. If googleClient or its intent is
                                    // null, nothing starts.
                                    startActivityForResult(it, 2001)
                                }
                            }
                            // The result for 2003 is not routed by onActivityResult here, which
                            // only checks the Facebook code and 2001.
                            FasAccountManager.LoginType.APPLE -> {
                                // Apple sign-in request code
                                FasAccountManager.socialLogin(
                                    this,
                                    AdobeAppleLoginParams(),
                                    2003
                                )
                            }
                            else -> {}
                        }
                    } else {
                        // The alert clears isDoingLogin only when the user presses OK.
                        this.alert {
                            show = true
                            titleRes = R.string.adobe_csdk_account_operation_not_supported
                            messageRes = R.string.adobe_csdk_common_error_view_unknown_authenticate_error
                            button {
                                ok {
                                    loginControlStateViewModel.isDoingLogin.postValue(false)
                                }
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * On success, the Facebook access token is exchanged for a sign-in through socialLogin. Cancel
     * and error only reset the in-progress flag.
     */
    private val facebookCallback: FacebookCallback<LoginResult> by lazy {
        object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                FasAccountManager.socialLogin(
                    this@LoginBaseActivity,
                    AdobeFacebookLoginParams(result.accessToken.token),
                    FasAccountManager.FACEBOOK_SIGN_IN_REQUEST_CODE
                )
            }

            override fun onCancel() {
                loginControlStateViewModel.isDoingLogin.postValue(false)
            }

            override fun onError(error: FacebookException) {
                loginControlStateViewModel.isDoingLogin.postValue(false)
            }
        }
    }

    companion object {
        const val LOGIN_REQUEST_CODE = 5001
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /*
        Setup the GoogleClient
         */
        FasAccountManager.setupGoogleClient(this)

        // A fresh LiveData is assigned to the shared field on every onCreate, so only this
        // instance's observer receives later progress. The observer is bound to this activity's
        // lifecycle.
        FasAccountManager.loginProgress = MutableLiveData()
        FasAccountManager.loginProgress?.observe(
            this,
            Observer {
                // Each emission is a Pair: the first value is the progress stage and the second is
                // the optional auth exception.
                when (it.first) {
                    FasAccountManager.AuthProgress.START -> {
                        loginControlStateViewModel.isDoingLogin.postValue(true)
                    }
                    FasAccountManager.AuthProgress.SUCCESS -> {
                        finishLogin(it)
                    }
                    FasAccountManager.AuthProgress.ERROR -> {
                        loginControlStateViewModel.isDoingLogin.postValue(false)
                    }
                }
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Facebook results must be handed to callbackManager, which then calls facebookCallback.
        if (requestCode == FasAccountManager.FACEBOOK_SIGN_IN_REQUEST_CODE) {
            callbackManager.onActivityResult(requestCode, resultCode, data)
        } else if (requestCode == 2001) {
            // The sign-in only goes ahead when the result succeeded and carries a non-empty ID
            // token. A null result, a failure or a missing token resets the in-progress flag
            // instead.
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)

            if (result != null) {
                if (result.isSuccess && !result.signInAccount?.idToken.isNullOrEmpty()) {
                    FasAccountManager.socialLogin(
                        this,
                        AdobeGoogleLoginParams(result.signInAccount?.idToken),
                        2001
                    )
                } else {
                    loginControlStateViewModel.isDoingLogin.postValue(false)
                }
            } else {
                loginControlStateViewModel.isDoingLogin.postValue(false)
            }
        }
    }

    /**
     * Maps the progress stage to an activity result and finishes with an empty Intent. For
     * example, an ERROR whose exception has the user-cancelled code gives RESULT_CANCELED, while
     * any other error or START gives RESULT_FIRST_USER. The observer above calls this only for
     * SUCCESS, which gives RESULT_OK.
     */
    fun finishLogin(result: Pair<FasAccountManager.AuthProgress, AdobeAuthException?>) {
        val resultCode = when (result.first) {
            FasAccountManager.AuthProgress.START -> Activity.RESULT_FIRST_USER
            FasAccountManager.AuthProgress.SUCCESS -> Activity.RESULT_OK
            FasAccountManager.AuthProgress.ERROR -> {
                if (result.second?.errorCode == AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_USER_CANCELLED)
                    Activity.RESULT_CANCELED else Activity.RESULT_FIRST_USER
            }
        }
        this.setResult(resultCode, Intent())
        finish()
    }
}
