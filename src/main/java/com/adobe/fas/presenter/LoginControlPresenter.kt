/*
 * Handles login button clicks by starting one of four login flows through a startLogin callback
 * supplied by the caller. Every handler runs the same steps in order: check that
 * LoginControlStateViewModel.isDoingLogin is false, log an analytics click event, mark login as in
 * progress, then call the callback with its LoginType. The shared flag stops a second tap from
 * starting a parallel login. Nothing here sets it back to false, so code outside these methods has
 * to reset it before any button works again. The view and LoginControlViewModel parameters are
 * accepted but never read.
 */
package com.adobe.fas.presenter

import android.view.View
import com.adobe.analytics.Analytics.AnalyticsWrapper
import com.adobe.fas.auth.FasAccountManager
import com.adobe.fas.viewmodel.LoginControlStateViewModel
import com.adobe.fas.viewmodel.LoginControlViewModel

class LoginControlPresenter(private val startLogin: (loginType: FasAccountManager.LoginType) -> Unit) {

    fun onFacebookLoginClicked(view: View, loginControlViewModel: LoginControlViewModel, loginControlStateViewModel: LoginControlStateViewModel) {
        // Comparing with == false means a null flag, such as LiveData that has never been set,
        // blocks the click just as true does.
        if (loginControlStateViewModel.isDoingLogin.value == false) {
            AnalyticsWrapper.logEvent("Login", "Facebook:clicked", "Facebook:clicked", null)
            // postValue schedules the update on the main thread rather than setting value
            // immediately.
            loginControlStateViewModel.isDoingLogin.postValue(true)
            startLogin(FasAccountManager.LoginType.FACEBOOK)
        }
    }

    fun onGoogleLoginClicked(view: View, loginControlViewModel: LoginControlViewModel, loginControlStateViewModel: LoginControlStateViewModel) {
        if (loginControlStateViewModel.isDoingLogin.value == false) {
            AnalyticsWrapper.logEvent("Login", "Google:clicked", "Google:clicked", null)
            loginControlStateViewModel.isDoingLogin.postValue(true)
            startLogin(FasAccountManager.LoginType.GOOGLE)
        }
    }

    fun onAppleLoginClicked(view: View, loginControlViewModel: LoginControlViewModel, loginControlStateViewModel: LoginControlStateViewModel) {
        if (loginControlStateViewModel.isDoingLogin.value == false) {
            AnalyticsWrapper.logEvent("Login", "Apple:clicked", "Apple:clicked", null)
            loginControlStateViewModel.isDoingLogin.postValue(true)
            startLogin(FasAccountManager.LoginType.APPLE)
        }
    }

    fun onLoginSignUpClicked(view: View, loginControlViewModel: LoginControlViewModel, loginControlStateViewModel: LoginControlStateViewModel) {
        if (loginControlStateViewModel.isDoingLogin.value == false) {
            AnalyticsWrapper.logEvent("Login", "IMS:clicked", "IMS:clicked", null)
            loginControlStateViewModel.isDoingLogin.postValue(true)
            startLogin(FasAccountManager.LoginType.IMS_LOGIN)
        }
    }
}
