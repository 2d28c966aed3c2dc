/*
 * Retrofit interface for arbitrary GET requests where the caller supplies every header and the
 * full URL and gets back the unparsed body.
 */
package com.adobe.fas.network.service

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Url

interface DcService {
    @GET
    suspend fun processGet(
        @HeaderMap
        headers: Map<String, String>,
        @Url
        url: String
    ): Response<ResponseBody>
}
