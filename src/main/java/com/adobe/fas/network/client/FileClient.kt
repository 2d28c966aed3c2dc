/*
 * Holds the Retrofit instance for file-service calls and rebuilds it whenever HttpRequest reports
 * a server switch, choosing the production or stage base URL. Each rebuild gets a new OkHttpClient
 * whose interceptor stamps every request with fresh headers and, if the call throws, retries it
 * once asking for a cached copy. Code that keeps services made from the old instance can register
 * in onNewRetrofit to receive each rebuilt one.
 */
package com.adobe.fas.network.client

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService
import com.adobe.fas.extensions.FasServer
import com.adobe.fas.network.HttpRequest
import com.google.gson.GsonBuilder
import java.util.UUID
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

internal object FileClient {
    private const val baseUrlStage = "https://files.stage.acrobat.com/api/"
    private const val baseUrlProd = "https://files.acrobat.com/api/"

    /**
     * Assigned by buildRetrofit during object initialisation, so it is always set before outside
     * code can read it.
     */
    lateinit var retrofit: Retrofit
        private set

    val onNewRetrofit = mutableListOf<(Retrofit) -> Unit>()

    /**
     * A getter rather than a stored value: every read builds a separate OkHttpClient, so each
     * rebuilt Retrofit has its own client.
     */
    private val client
        get() = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val accessToken = AdobeAuthIdentityManagementService.getSharedInstance().accessToken
                val request = chain.request()
                    .newBuilder()
                    .header(HttpRequest.Headers.XRequestId.value, UUID.randomUUID().toString())
                    .header(HttpRequest.Headers.XApiClientId.value, "API_CLIENT_ID_PLACEHOLDER")
                    .header(HttpRequest.Headers.ContentType.value, "application/vnd.adobe.dex+json;version=1;charset=UTF-8")
                    .header(HttpRequest.Headers.UserAgent.value, HttpRequest.getUserAgent())
                    .apply {
                        accessToken?.let {
                            header(HttpRequest.Headers.Authorization.value, HttpRequest.getBearerToken(accessToken))
                        }
                    }.build()

                try {
                    chain.proceed(request)
                } catch (e: Exception) {
                    // Fall back to a cached response when the network call fails
                    val cacheRequest = request.newBuilder()
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60 * 24)
                        .build()
                    chain.proceed(cacheRequest)
                }
            }
            .connectTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .writeTimeout(1, TimeUnit.MINUTES)
            .build()!!

    private val gson = GsonBuilder()
        .create()

    init {
        buildRetrofit(HttpRequest.getCurrentServer())
        HttpRequest.onServerChanged.add { _, newServer -> buildRetrofit(newServer) }
    }

    internal fun buildRetrofit(server: FasServer) {
        val baseUrl = when (server) {
            FasServer.PRODUCTION -> baseUrlProd
            FasServer.STAGE -> baseUrlStage
        }
        retrofit = Retrofit.Builder()
            .baseUrl(HttpRequest.baseUrl(baseUrl))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(client)
            .build()
        // The first build runs inside init, before any caller can register, so listeners are only
        // told about later rebuilds.
        onNewRetrofit.forEach { listener -> listener(retrofit) }
    }
}
