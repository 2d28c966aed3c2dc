/*
 * Retrofit interface for file asset operations keyed by assetId: base URI lookup, renaming through
 * a RenameBody, deletion, tile fetch, and download from an absolute URL. Several calls send a
 * versioned vendor JSON media type header.
 */
package com.adobe.fas.network.service

import com.adobe.fas.model.UriResponse
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Url

interface FileService {
    @GET("base_uris")
    @Headers("Accept:application/vnd.adobe.dex+json;version=1;charset=UTF-8")
    suspend fun getBaseUris(): Response<UriResponse>

    @Headers("Content-Type:application/vnd.adobe.dex+json;version=1;charset=UTF-8")
    @PUT("aax/assets/{assetId}/metadata/name")
    suspend fun rename(@Path("assetId") assetId: String, @Body body: RenameBody): Response<Void>

    @DELETE("aax/assets/{assetId}")
    suspend fun delete(@Path("assetId") assetId: String): Response<Void>

    /**
     * Returns the bare ResponseBody instead of a Response, so a non-2xx status throws an
     * HttpException rather than being returned to the caller.
     */
    @GET("rrx/unmanaged/{assetId}/tile")
    suspend fun get(@Path("assetId") assetId: String): ResponseBody

    @GET
    suspend fun downloadFile(@Url url: String): ResponseBody
}
