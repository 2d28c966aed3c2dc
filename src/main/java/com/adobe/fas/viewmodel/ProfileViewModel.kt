package com.adobe.fas.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.adobe.fas.model.ProfileBody

import retrofit2.Response

import com.adobe.fas.network.repository.RepoManager

class ProfileViewModel : ViewModel() {

    /**
     * Fetches the profile from the repository and emits the response
     */
    val profile: LiveData<Response<ProfileBody>> = liveData {
        // Fetches when first observed. Once it completes, later observers get this response
        // without a new request.
        emit(RepoManager.profileRepo.get())
    }
}
