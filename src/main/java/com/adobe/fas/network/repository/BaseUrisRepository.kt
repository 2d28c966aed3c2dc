/*
 * Builds the base-URI service from BaseUriApiClient's Retrofit and registers a listener that
 * rebuilds it whenever a new Retrofit is announced. initApiCall sends the base-URI request on the
 * IO dispatcher and hands back only its Job.
 */
package com.adobe.fas.network.repository

import com.adobe.fas.network.client.BaseUriApiClient
import com.adobe.fas.network.service.BaseUrisService
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Retrofit

class BaseUrisRepository {
    private lateinit var baseUrisService: BaseUrisService

    init {
        createServices(BaseUriApiClient.retrofit)
        BaseUriApiClient.onNewRetrofit.add {
            createServices(it)
        }
    }

    private fun createServices(retrofit: Retrofit) {
        baseUrisService = retrofit.create(BaseUrisService::class.java)
    }

    fun initApiCall(): Job {
        // The empty handler absorbs any exception from the request, so a failure just ends the
        // Job; the response is not kept.
        val job = CoroutineScope(Dispatchers.IO + CoroutineExceptionHandler { _, _ -> }).launch {
            baseUrisService.getBaseUris()
        }
        return job
    }
}
