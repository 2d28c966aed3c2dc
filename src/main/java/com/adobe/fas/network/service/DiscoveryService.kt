/*
 * Retrofit interface that fetches the discovery document, with a fixed Accept header asking for a
 * vendor JSON media type that carries a schema profile.
 */
package com.adobe.fas.network.service

import com.adobe.fas.model.discovery.DiscoveryResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Headers

interface DiscoveryService {

    @GET("discovery")
    @Headers("Accept:application/vnd.adobe.dc+json;profile=\"https://dc-api.adobe.io/schemas/discovery_v1.json\"")
    suspend fun getDiscovery(): Response<DiscoveryResponse>
}
