package com.adobe.fas.network.service

import com.adobe.fas.model.AssetId
import com.adobe.fas.model.CreateFormResponse
import com.adobe.fas.model.DocumentDownloadUrl
import com.adobe.fas.model.FormPageBody
import com.adobe.fas.model.FormRequest
import com.adobe.fas.model.FormResponse
import com.adobe.fas.model.GetFormdataResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * These are form endpoints keyed by asset id. getListOfMetaData and createForm send the version 2
 * dex content type, and the other calls use the converter's default. getFormData passes
 * getFlattened as an integer query value. Void results expose only the status and headers.
 */
interface FormService {

    /**
     * Get the list of metadata of forms
     */
    @Headers("Content-Type:application/vnd.adobe.dex+json;version=2;charset=UTF-8")
    @POST("forms")
    suspend fun getListOfMetaData(@Body body: FormPageBody): Response<FormResponse>

    /**
     * Get the form data of the given asset, optionally flattened
     */
    @GET("formdata/{assetId}")
    suspend fun getFormData(@Path("assetId") assetId: String, @Query("getFlattened") getFlattened: Int): Response<GetFormdataResponse>

    /**
     * Save the form data of the given asset
     */
    @PUT("formdata/{assetId}")
    suspend fun postFormData(@Path("assetId") assetId: String, @Body body: FormRequest): Response<Void>

    /**
     * Create form for the given asset
     */
    @Headers("Content-Type:application/vnd.adobe.dex+json;version=2;charset=UTF-8")
    @POST("createform")
    suspend fun createForm(@Body body: AssetId): Response<CreateFormResponse>

    /**
     * Commit form changes of the given asset
     */
    @POST("form/{assetId}/commit")
    suspend fun commitFormChanges(@Path("assetId") assetId: String): Response<Void>

    /**
     * Delete form
     */
    @DELETE("form/{assetId}")
    suspend fun delete(@Path("assetId") assetId: String): Response<Void>

    /**
     * Get the background document download url of the given form
     */
    @GET("form/{assetId}/backgroundpdf")
    suspend fun getDocumentDownloadUrl(@Path("assetId") assetId: String): Response<DocumentDownloadUrl>
}
