/*
 * Keeps an optional Retrofit instance for identity-service calls, whose base URL is supplied at
 * runtime through setBaseUri. Both URLs start empty, so buildRetrofit yields null and retrofit
 * stays null until a URL is set for the current server. A server switch rebuilds it, and it drops
 * back to null if the new server has no URL. One lazily built OkHttpClient serves every rebuild.
 * Its interceptor adds request-ID, client-ID and user-agent headers but no bearer token, and
 * retries cache-only when the call throws.
 */
package com.adobe.fas.network.client

import com.adobe.fas.auth.FasAccountManager
import com.adobe.fas.extensions.FasServer
import com.adobe.fas.network.HttpRequest
import com.adobe.fas.network.adapter.NetworkResponseAdapterFactory
import com.google.gson.GsonBuilder
import java.util.UUID
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Provide custom client for ims network calls
 */
internal object ImsClient {
    var retrofit: Retrofit? = null
        private set

    private var baseUrlStage = ""
    private var baseUrlProd = ""

    val onNewRetrofit = mutableListOf<(Retrofit) -> Unit>()

    /**
     * Created once on first use, so every Retrofit built here shares this client and its
     * connection pool.
     */
    private val client by lazy {
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request()
                    .newBuilder()
                    .header(HttpRequest.Headers.XRequestId.value, UUID.randomUUID().toString())
                    .header(HttpRequest.Headers.XApiClientId.value, "API_CLIENT_ID_PLACEHOLDER")
                    .header(HttpRequest.Headers.XImsClientId.value, FasAccountManager.getClientID())
                    .header(HttpRequest.Headers.UserAgent.value, HttpRequest.getUserAgent())
                    .build()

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
    }

    private val gson = GsonBuilder()
        .create()

    init {
        retrofit = buildRetrofit(HttpRequest.getCurrentServer())
        HttpRequest.onServerChanged.add { _, newServer ->
            retrofit = buildRetrofit(newServer)
        }
    }

    /**
     * Stores the URI only for the server current at call time. A later switch to the other server
     * still finds that server's URL empty, which sets retrofit to null.
     */
    fun setBaseUri(baseUri: String) {
        when (HttpRequest.getCurrentServer()) {
            FasServer.PRODUCTION -> baseUrlProd = baseUri
            FasServer.STAGE -> baseUrlStage = baseUri
        }
        ImsClient.retrofit = buildRetrofit(HttpRequest.getCurrentServer())
    }

    internal fun buildRetrofit(server: FasServer): Retrofit? {
        val baseUrl = when (server) {
            FasServer.PRODUCTION -> baseUrlProd
            FasServer.STAGE -> baseUrlStage
        }.takeIf { !it.isEmpty() } ?: return null

        return Retrofit.Builder()
            .baseUrl(HttpRequest.baseUrl(baseUrl))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(NetworkResponseAdapterFactory())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(client)
            .build()
            .also { retrofit ->
                onNewRetrofit.forEach { it(retrofit) }
            }
    }
}
