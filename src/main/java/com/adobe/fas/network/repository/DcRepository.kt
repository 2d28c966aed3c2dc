/*
 * Wraps the Dc and discovery Retrofit services and recreates both whenever DcApiClient announces a
 * new Retrofit. processGet builds a GET from an API object's URI and its optional content-type and
 * accept maps. The LiveData variants run the suspend calls on the IO dispatcher and emit one
 * result each.
 */
package com.adobe.fas.network.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.adobe.fas.model.discovery.DcApiObject
import com.adobe.fas.model.discovery.DiscoveryResponse
import com.adobe.fas.network.HttpRequest
import com.adobe.fas.network.client.DcApiClient
import com.adobe.fas.network.service.DcService
import com.adobe.fas.network.service.DiscoveryService
import kotlinx.coroutines.Dispatchers
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit

class DcRepository {
    private lateinit var dcService: DcService
    private lateinit var discoveryService: DiscoveryService

    init {
        createServices(DcApiClient.retrofit)
        DcApiClient.onNewRetrofit.add {
            createServices(it)
        }
    }

    private fun createServices(retrofit: Retrofit) {
        dcService = retrofit.create(DcService::class.java)
        discoveryService = retrofit.create(DiscoveryService::class.java)
    }

    suspend fun processGet(apiObject: DcApiObject): Response<ResponseBody> {
        // A missing URI throws IllegalStateException here, before any header is built or request
        // sent.
        val uri = checkNotNull(apiObject.uri)
        val headers: MutableMap<String, String> = mutableMapOf()
        // Headers are added only for non-empty maps, so an object with neither map sends a GET
        // with no extra headers.
        if (!apiObject.contentType.isNullOrEmpty()) {
            // Only the map values are joined and the keys are dropped; values "a" and "b" become
            // "a ;b".
            headers[HttpRequest.Headers.ContentType.value] =
                apiObject.contentType.values.joinToString(separator = " ;")
        }
        if (!apiObject.accept.isNullOrEmpty()) {
            headers[HttpRequest.Headers.Accept.value] =
                apiObject.accept.values.joinToString(separator = " ;")
        }
        return dcService.processGet(headers, uri)
    }

    suspend fun getDiscovery(): Response<DiscoveryResponse> {
        return discoveryService.getDiscovery()
    }

    /**
     * Each new observer-active LiveData block repeats the request, and the single emitted value is
     * the raw Response, successful or not.
     */
    fun processGetLiveData(apiObject: DcApiObject): LiveData<Response<ResponseBody>> = liveData(Dispatchers.IO) {
        emit(processGet(apiObject))
    }

    fun getDiscoveryLiveData(): LiveData<Response<DiscoveryResponse>> = liveData(Dispatchers.IO) {
        emit(getDiscovery())
    }
}
