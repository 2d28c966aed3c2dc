package com.adobe.fas.network.service

import com.adobe.fas.model.CreateSignatureResponse
import com.adobe.fas.model.GetSignatureResponse
import com.adobe.fas.model.Signature
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * get takes the asset id in the path, and create posts a Signature. Both results are wrapped so
 * the HTTP status stays visible.
 */
interface SignatureService {

    /**
     * Get the Signature details from FAS Signature EndPoint
     */
    @GET("signature/{assetId}")
    suspend fun get(@Path("assetId") assetId: String): Response<GetSignatureResponse>

    /**
     * Save the Signature in FAS Signature EndPoint
     */
    @POST("signature")
    suspend fun create(@Body body: Signature): Response<CreateSignatureResponse>
}
