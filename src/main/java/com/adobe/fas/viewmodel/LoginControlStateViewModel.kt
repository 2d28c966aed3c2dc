package com.adobe.fas.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Holds only the login-in-progress flag, false until a caller sets it.
 */
class LoginControlStateViewModel : ViewModel() {

    /**
     * While logging in the clients, allows for showing a loading state which is modifiable
     * Initially false to not show loading state
     */
    val isDoingLogin = MutableLiveData(false)
}
