/*
 * Opens the sign in screen: it logs a page view, inflates the login layout through data binding,
 * and binds the base activity's login control view models and presenter. It also binds a
 * LoginViewModel whose origin is set to Login, and a new LoginViewPresenter.
 */
package com.adobe.fas.view.auth

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.adobe.analytics.Analytics.AnalyticsWrapper
import com.adobe.fas.R
import com.adobe.fas.databinding.ActivityLoginBinding
import com.adobe.fas.extensions.viewModels
import com.adobe.fas.presenter.LoginViewPresenter
import com.adobe.fas.viewmodel.LoginViewModel

/**
 * Sign in screen of the sign in flow.
 */
class LoginActivity : LoginBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsWrapper.logView("Login", "Login:PageShown", "Login:PageShown", null)

        val dataBinding: ActivityLoginBinding =
            DataBindingUtil.setContentView(
                this,
                R.layout.activity_login
            )
        // The lifecycle owner must be set so that LiveData bound in the layout can update it.
        dataBinding.lifecycleOwner = this
        dataBinding.loginControlViewModel = loginControlViewModel
        dataBinding.loginControlStateViewModel = loginControlStateViewModel
        dataBinding.loginControlPresenter = loginControlPresenter

        /**
         * We are using our own version of viewModels() (from ViewModelExt.kt)
         */
        val baseVMLazy: LoginViewModel by viewModels()

        // This screen posts Login where the launch screen posts Launch to the same from value.
        baseVMLazy.from.postValue("Login")
        dataBinding.loginViewModel = baseVMLazy

        dataBinding.loginPresenter = LoginViewPresenter()
    }
}
