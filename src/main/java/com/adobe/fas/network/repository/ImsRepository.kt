/*
 * Validates an access token against IMS, first fetching the base URIs through the file repository
 * and pointing ImsClient at the IMS URI. The service is built from ImsClient's Retrofit when one
 * exists and rebuilt on every new Retrofit it announces. LiveData and Job wrappers run the same
 * validation on the IO dispatcher.
 */
package com.adobe.fas.network.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.adobe.fas.auth.FasAccountManager
import com.adobe.fas.model.auth.TokenValidation
import com.adobe.fas.network.client.ImsClient
import com.adobe.fas.network.service.ImsService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Response
import retrofit2.Retrofit

class ImsRepository {
    private lateinit var imsService: ImsService

    init {
        // With no Retrofit yet, imsService stays uninitialised until ImsClient announces one, and
        // using it earlier throws UninitializedPropertyAccessException.
        ImsClient.retrofit?.let { createServices(it) }
        ImsClient.onNewRetrofit.add {
            createServices(it)
        }
    }


    private fun createServices(retrofit: Retrofit) {
        imsService = retrofit.create(ImsService::class.java)
    }

    /**
     * Returns null when the base-URI call fails or has an empty body; otherwise returns the IMS
     * response, whatever its status.
     */
    suspend fun validateToken(token: String): Response<TokenValidation>? {
        // The IMS base URI has to be resolved before the token can be validated
        val fileRepo = RepoManager.fileRepo
        val responseUri = fileRepo.getBaseUris()
        if (responseUri.isSuccessful && responseUri.body() != null) {
            val baseUris = responseUri.body()!!
            ImsClient.setBaseUri(baseUris.ims)
            val clientId = FasAccountManager.getClientID()

            return imsService.validateToken(clientId, token)
        }
        return null
    }

    fun validateTokenLiveData(token: String): LiveData<Response<TokenValidation>?> = liveData(Dispatchers.IO) {
        emit(validateToken(token))
    }
    /**
     * Runs validation only for its side effects, such as setting the IMS base URI; the result is
     * discarded.
     */
    fun validateTokenAsync(token: String): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            validateToken(token)
        }
    }

}
