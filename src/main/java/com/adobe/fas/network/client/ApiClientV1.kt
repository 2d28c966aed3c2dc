/*
 * Keeps one Retrofit for version 1 of the form API, pointed at the current server. The init block
 * builds it and subscribes to HttpRequest server changes; each change builds a new instance and
 * hands it to the onNewRetrofit listeners. Callers that kept the old instance learn of the change
 * only through that list. formApiRetrofit builds the client that every API version shares.
 */
package com.adobe.fas.network.client

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService
import com.adobe.fas.extensions.FasServer
import com.adobe.fas.network.HttpRequest
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Holds one Retrofit for version 1 of the app's form API (form, formdata, signature, profiles,
 * inituser) at the current FasServer, and replaces it on a server change; each request carries the token of the
 * moment.
 */
object ApiClientV1 {
    private const val baseUrlProd = "https://fillsign.acrobat.com/api/v1/"
    private const val baseUrlStage = "https://fillsign.stage.acrobat.com/api/v1/"

    lateinit var retrofit: Retrofit
        private set

    val onNewRetrofit = mutableListOf<(Retrofit) -> Unit>()

    init {
        buildRetrofit(HttpRequest.getCurrentServer())
        HttpRequest.onServerChanged += { _, new -> buildRetrofit(new) }
    }

    internal fun buildRetrofit(server: FasServer) {
        retrofit = formApiRetrofit(
            when (server) {
                FasServer.PRODUCTION -> baseUrlProd
                FasServer.STAGE -> baseUrlStage
            }, 1
        )
        // Listeners can only be added after init has run, so they hear the rebuilds and never the
        // first build.
        onNewRetrofit.forEach { it(retrofit) }
    }
}

/**
 * A Retrofit for one version of the form API: dex JSON of that version, the signed-in user's
 * bearer token, and one retry that accepts a cached answer up to a day stale.
 */
internal fun formApiRetrofit(baseUrl: String, version: Int): Retrofit {
    val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val accessToken = AdobeAuthIdentityManagementService.getSharedInstance().accessToken
            val request = chain.request().newBuilder()
                .header(HttpRequest.Headers.XRequestId.value, UUID.randomUUID().toString())
                .header(HttpRequest.Headers.XApiClientId.value, "API_CLIENT_ID_PLACEHOLDER")
                .header(HttpRequest.Headers.Accept.value, "application/vnd.adobe.dex+json;version=$version")
                .header(HttpRequest.Headers.UserAgent.value, HttpRequest.userAgent)
                .apply {
                    accessToken?.let { header(HttpRequest.Headers.Authorization.value, HttpRequest.getBearerToken(it)) }
                }.build()
            try {
                chain.proceed(request)
            } catch (e: Exception) {
                // Any exception from the first attempt triggers this single retry; OkHttp answers
                // 504 when no usable cached answer exists, and an exception here propagates to the
                // caller.
                chain.proceed(request.newBuilder().header("Cache-Control", "public, only-if-cached, max-stale=" + 86400).build())
            }
        }
        .connectTimeout(1, TimeUnit.MINUTES)
        .readTimeout(1, TimeUnit.MINUTES)
        .writeTimeout(1, TimeUnit.MINUTES)
        .build()
    return Retrofit.Builder()
        .baseUrl(HttpRequest.baseUrl(baseUrl))
        .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .client(client)
        .build()
}
