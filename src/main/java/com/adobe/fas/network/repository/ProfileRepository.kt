/*
 * Wraps a Retrofit-built profile service so callers can fetch or update the profile as a suspend
 * call, as LiveData or as a background job. The service is built on construction and rebuilt
 * through a callback registered on the client, so every call path goes through the most recently
 * built service.
 */
package com.adobe.fas.network.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.adobe.fas.model.ProfileBody
import com.adobe.fas.network.client.ApiClientV1
import com.adobe.fas.network.service.ProfileService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Response
import retrofit2.Retrofit

class ProfileRepository {

    /**
     * Assigned in init at construction, before any method can read it.
     */
    private lateinit var profileService: ProfileService

    private fun createServices(retrofit: Retrofit) {
        profileService = retrofit.create(ProfileService::class.java)
    }

    init {
        createServices(ApiClientV1.retrofit)
        // Rebuild the service whenever the client switches to a new Retrofit instance
        ApiClientV1.onNewRetrofit.add { createServices(it) }

    }

    suspend fun get(): Response<ProfileBody> {
        return profileService.get()
    }

    suspend fun update(body: ProfileBody): Response<Unit> {
        return profileService.update(body)
    }

    /**
     * The request runs on the IO dispatcher once the LiveData becomes active, and emits its single
     * response.
     */
    fun getLiveData(): LiveData<Response<ProfileBody>> =
        liveData(context = Dispatchers.IO) {
            emit(get())
        }

    fun updateLiveData(body: ProfileBody): LiveData<Response<Unit>> =
        liveData(context = Dispatchers.IO) {
            emit(update(body))
        }

    /**
     * Each call starts a new unattached scope; the response is discarded, and only the Job is
     * returned for joining or cancelling.
     */
    fun getAsync(): Job = CoroutineScope(Dispatchers.IO).launch { get() }
    fun updateAsync(body: ProfileBody): Job = CoroutineScope(Dispatchers.IO).launch { update(body) }

}
