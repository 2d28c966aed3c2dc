package com.adobe.fas.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.adobe.fas.FillAndSignApplication
import com.adobe.fas.R

/**
 * Uses AndroidViewModel so string resources come from the application, with no Activity held.
 */
class LoginControlViewModel (application: Application) : AndroidViewModel(application) {

    /**
     * Binded to let clients know that the container for social, sign in and signup should be clickable
     * Initially true to allow the container to be clickable as soon as it appears
     */
    val isSusiContainerClickable = MutableLiveData(true)

    /**
     * Binded to let the client know if Google, Facebook and Apple provider should be enabled
     * Initially true to allow the provider to be clickable as soon as it appears
     */
    val isFacebookEnabled = MutableLiveData(true)
    val isGoogleEnabled = MutableLiveData(true)
    val isAppleEnabled = MutableLiveData(true)

    /**
     * Binded to let the client know if Sign in and Sign up should be clickable
     * Initially true to allow the two buttons to be clickable as soon as they appear
     */
    val isLoginSignUpEnabled = MutableLiveData(true)


    // Strings that should be formatted only once
    val signInWithGoogleString by lazy { setSignInFormattedText("Google") }
    val signInWithFacebookString by lazy { setSignInFormattedText("Facebook") }
    val signInWithAppleString by lazy { setSignInFormattedText("Apple") }

    /**
     * Reads the resource on every call. The lazy properties above limit this to once per provider
     * for this ViewModel.
     */
    private fun setSignInFormattedText(provider: String): String {
        val signInSocialFormattedString =
            getApplication<FillAndSignApplication>().getString(R.string.social_sign_in_formatted)
        // The provider name fills the resource's placeholder, formatted with the default locale.
        return String.format(signInSocialFormattedString, provider)
    }
}
