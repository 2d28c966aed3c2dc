/*
 * Opens the launch screen of the sign in flow: it logs a page view, inflates the layout with data
 * binding, and binds the base activity's login control view models and presenter. It also binds a
 * LoginViewModel whose origin is set to Launch, and starts the animated signature. Its companion
 * holds timing limits in milliseconds, with debug and production pairs.
 */
package com.adobe.fas.view.auth

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.adobe.analytics.Analytics.AnalyticsWrapper
import com.adobe.fas.R
import com.adobe.fas.databinding.ActivityLaunchBinding
import com.adobe.fas.extensions.viewModels
import com.adobe.fas.presenter.LoginViewPresenter
import com.adobe.fas.viewmodel.LoginViewModel

/**
 * Launch screen of the sign in flow, showing the animated signature
 * together with the sign in controls.
 */
class LaunchActivity : LoginBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsWrapper.logView("Launch", "Launch:PageShown", "Launch:PageShown", null)

        val dataBinding: ActivityLaunchBinding =
            DataBindingUtil.setContentView(
                this,
                R.layout.activity_launch
            )

        // Setting the lifecycle owner lets the layout follow LiveData bound through these view
        // models.
        dataBinding.lifecycleOwner = this
        dataBinding.controlViewmodel = loginControlViewModel
        dataBinding.loginControlStateViewModel = loginControlStateViewModel
        dataBinding.controlPresenter = loginControlPresenter

        /**
         * We are using our own version of viewModels() (from ViewModelExt.kt)
         */
        val baseVMLazy: LoginViewModel by viewModels()
        baseVMLazy.from.postValue("Launch")
        dataBinding.loginViewModel = baseVMLazy
        dataBinding.loginPresenter = LoginViewPresenter()
        dataBinding.givAnimatedSignature.setScale(2.0f)
        dataBinding.givAnimatedSignature.setGifImageResource(R.drawable.animated_signature)

    }

    companion object {
        /**
         * 5 × 60 × 1000 = 300,000 ms fits in an Int, so the Int product is widened to Long.
         */
        const val MIN_DAY_BETWEEN_EACH_SHOWN_DEBUG: Long = 5 * 60 * 1000 //5 minutes
        const val MIN_DAY_BETWEEN_EACH_SHOWN_PROD: Long =
            5L * 24 * 60 * 60 * 1000 //5 days

        const val MIN_DAY_AFTER_MAX_SHOWN_DEBUG: Long = 15 * 60 * 1000 //15 minutes
        /**
         * 90 days is 7,776,000,000 ms, above the Int maximum, so the L suffix is needed to keep
         * the product from overflowing.
         */
        const val MIN_DAY_AFTER_MAX_SHOWN_PROD: Long =
            90L * 24 * 60 * 60 * 1000 //90 days

        const val MAX_SHOWN_TIME_IN_90_DAYS: Int = 3 //Show max 3 times in a 90 days period

        /**
         * Mutable and exposed to Java as plain static fields, these start at the production
         * values.
         */
        @JvmField
        var MIN_DAY_BETWEEN_EACH_SHOWN: Long = MIN_DAY_BETWEEN_EACH_SHOWN_PROD
        @JvmField
        var MIN_DAY_AFTER_MAX_SHOWN: Long = MIN_DAY_AFTER_MAX_SHOWN_PROD


    }
}
