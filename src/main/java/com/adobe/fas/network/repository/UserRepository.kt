/*
 * Fetches the current user from the user service, either as a suspend call or as LiveData emitting
 * the response from the IO dispatcher. The service is rebuilt whenever ApiClientV1 reports a new
 * Retrofit.
 */
package com.adobe.fas.network.repository

import androidx.lifecycle.liveData
import com.adobe.fas.model.auth.User
import com.adobe.fas.network.client.ApiClientV1
import com.adobe.fas.network.service.UserService
import kotlinx.coroutines.Dispatchers
import retrofit2.Response
import retrofit2.Retrofit

class UserRepository {
    init {
        createServices(ApiClientV1.retrofit)
        ApiClientV1.onNewRetrofit.add { createServices(it) }
    }
    private lateinit var userService: UserService
    private fun createServices(retrofit: Retrofit) {
        userService = retrofit.create(UserService::class.java)
    }

    suspend fun init(
    ): Response<User> {
        return userService.init()
    }

    fun initLiveData() = liveData(Dispatchers.IO) {
        val response = init()
        emit(response)
    }

}
