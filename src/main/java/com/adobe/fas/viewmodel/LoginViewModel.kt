package com.adobe.fas.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Until a value is set, observers of from receive nothing.
 */
class LoginViewModel : ViewModel() {

    // Indicates where the Sign In screen is opened from
    val from = MutableLiveData<String>()
}
