/*
 * Keeps one shared Retrofit instance for the data API base URL of the current server and rebuilds
 * it on server change or new token, like the other clients. Its interceptor sets only the client
 * id, user agent and optional bearer token. It adds no request id, content type or accept header,
 * so service methods must supply those themselves if they need them.
 */
package com.adobe.fas.network.client

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService
import com.adobe.fas.auth.FasAccountManager
import com.adobe.fas.extensions.FasServer
import com.adobe.fas.network.HttpRequest
import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object DcApiClient {

    private val baseUrlProd = "https://dc-api.adobe.io/"
    private val baseUrlStage = "https://dc-api-stage.adobe.io/"
    private lateinit var _retrofit: Retrofit
    private val gson = GsonBuilder().create()
    /**
     * Any access to this list first initializes the object, so added callbacks never see the
     * initial build. They run only on later rebuilds, in the order they were added.
     */
    val onNewRetrofit = mutableListOf<(Retrofit) -> Unit>()

    init {
        buildRetrofit(HttpRequest.getCurrentServer())
        HttpRequest.onServerChanged += { _, new -> buildRetrofit(new) }
        FasAccountManager.onNewToken += { buildRetrofit(HttpRequest.getCurrentServer()) }
    }

    val retrofit: Retrofit get() = _retrofit

    private fun getClient(): OkHttpClient {
        val httpClientBuilder = OkHttpClient.Builder()

        httpClientBuilder.addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                var request: Request = chain.request()
                val am = AdobeAuthIdentityManagementService.getSharedInstance()
                val accessToken = am.accessToken

                // header() replaces a header of the same name set earlier, for example by a
                // service interface annotation, so these values always win.
                val requestBuilder = request.newBuilder()
                        .header(HttpRequest.Headers.XApiClientId.value, "YOUR_API_CLIENT_ID")
                        .header(HttpRequest.Headers.UserAgent.value, HttpRequest.userAgent)
                if (accessToken != null) {
                    requestBuilder.header(HttpRequest.Headers.Authorization.value, HttpRequest.getBearerToken(accessToken))
                }
                request = requestBuilder.build()

                try {
                    return chain.proceed(request)
                } catch (e: Exception) {
                    // fall through and retry, accepting a stale cached response
                }

                // max-stale is counted in seconds (86400 here), per HTTP Cache-Control. The retry
                // reuses the already-built request, so the token from the first attempt is kept.
                request = request.newBuilder().header("Cache-Control", "public, only-if-cached, max-stale=" + 86400).build()
                return chain.proceed(request)
            }
        })

        // The connect, read and write limits are each one minute, so a stalled call can take up to
        // a minute before the cache-only retry runs.
        httpClientBuilder
                .connectTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)

        return httpClientBuilder.build()
    }

    internal fun buildRetrofit(server: FasServer) {
        val baseUrl = when (server) {
            FasServer.PRODUCTION -> baseUrlProd
            FasServer.STAGE -> baseUrlStage
        }
        _retrofit = Retrofit.Builder()
                .baseUrl(HttpRequest.baseUrl(baseUrl))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getClient())
                .build()


        for (f in onNewRetrofit) {
            f.invoke(_retrofit)
        }
    }
}
