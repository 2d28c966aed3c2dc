/*
 * Retrofit interface that validates a token by posting client_id and token as form-urlencoded
 * fields and returns a TokenValidation.
 */
package com.adobe.fas.network.service

import com.adobe.fas.model.auth.TokenValidation
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ImsService {

    @FormUrlEncoded
    @POST("ims/validate_token/v1")
    suspend fun validateToken(
        @Field("client_id") clientId: String,
        @Field("token") token: String
    ): Response<TokenValidation>
}
