/*
 * Retrofit interface that POSTs to inituser with no body and returns the User.
 */
package com.adobe.fas.network.service

import com.adobe.fas.model.auth.User
import retrofit2.Response
import retrofit2.http.POST

interface UserService {
    @POST("inituser")
    suspend fun init(): Response<User>
}
