/*
 * Retrofit interface that reads the profile with GET and writes it back by POSTing the same
 * ProfileBody shape to the same path.
 */
package com.adobe.fas.network.service

import com.adobe.fas.model.ProfileBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface ProfileService {
    @GET("profiles")
    suspend fun get(): Response<ProfileBody>

    @POST("profiles")
    suspend fun update(@Body body: ProfileBody): Response<Unit>
}
