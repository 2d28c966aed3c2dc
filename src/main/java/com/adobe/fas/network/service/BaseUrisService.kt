/*
 * Retrofit interface that fetches the base URIs as a BaseUris object.
 */
package com.adobe.fas.network.service

import com.adobe.fas.model.BaseUris
import retrofit2.Response
import retrofit2.http.GET

interface BaseUrisService {
    @GET("base_uris")
    suspend fun getBaseUris(): Response<BaseUris>
}
