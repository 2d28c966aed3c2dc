/*
 * Retrofit interface for the autocomplete resource at the relative path "autoc". It fetches the
 * stored entries, clears them all, and adds or removes entries, each as a suspending call that
 * returns the raw Retrofit Response.
 */
package com.adobe.fas.network.service

import com.adobe.fas.model.FasAutoComplete
import com.adobe.fas.model.FasAutoCompleteAddBody
import com.adobe.fas.model.FasAutoCompleteDeleteBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST

interface AutoCompleteService {

    @GET("autoc")
    suspend fun get(): Response<FasAutoComplete>

    @DELETE("autoc")
    suspend fun deleteAll(): Response<ResponseBody>

    @POST("autoc")
    suspend fun add(@Body body: FasAutoCompleteAddBody): Response<ResponseBody>

    /**
     * Shares the POST path with add, so only the serialized body tells a removal apart from an
     * addition.
     */
    @POST("autoc")
    suspend fun delete(@Body body: FasAutoCompleteDeleteBody): Response<ResponseBody>
}
