/*
 * Handles the legal "learn more" and close clicks on the login screen, and ignores both while
 * LoginControlStateViewModel reports a login in progress. Each handler logs an analytics event
 * whose category comes from LoginViewModel.from. It then acts on the view's context only when that
 * context is an Activity.
 */
package com.adobe.fas.presenter

import android.app.Activity
import android.view.View
import com.adobe.analytics.Analytics.AnalyticsWrapper
import com.adobe.fas.R
import com.adobe.fas.extensions.startWebView
import com.adobe.fas.viewmodel.LoginControlStateViewModel
import com.adobe.fas.viewmodel.LoginViewModel

class LoginViewPresenter {

    fun onLegalLearnMoreClicked(view: View, loginViewModel: LoginViewModel, loginStateViewModel: LoginControlStateViewModel) {
        // A null isDoingLogin blocks the click as well as true.
        if (loginStateViewModel.isDoingLogin.value == false) {
            AnalyticsWrapper.logEvent(loginViewModel.from.value, "MobileUsage:clicked", "MobileUsage:clicked", null)
            val context = view.context
            // A view whose context is a wrapper such as ContextThemeWrapper fails this check, so
            // the click is logged but nothing opens.
            if (context is Activity) {
                val url = context.getString(R.string.IDS_MOBILE_USAGE_URL)
                val title = context.getString(R.string.pref_category_usage_info)
                context.startWebView(url, title)
            }
        }
    }

    fun onCloseClicked(view: View, loginViewModel: LoginViewModel, loginStateViewModel: LoginControlStateViewModel) {
        if (loginStateViewModel.isDoingLogin.value == false) {
            AnalyticsWrapper.logEvent(loginViewModel.from.value, "Close:clicked", "Close:clicked", null)
            val context = view.context
            if (context is Activity) {
                context.finish()
            }
        }
    }
}
