/*
 * Retrofit interface that uploads a new document as a multipart POST with a "metadata" part and a
 * file part, and returns the resulting ScId.
 */
package com.adobe.fas.network.service

import com.adobe.fas.model.ScId
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface File2Service {

    @Multipart
    @POST("uux/unmanaged")
    suspend fun uploadNewDoc(@Part("metadata") metadata: RequestBody, @Part file: MultipartBody.Part): Response<ScId>
}
