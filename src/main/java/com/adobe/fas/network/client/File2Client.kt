/*
 * Keeps one shared Retrofit instance for the upload base URL of the current server. Unlike the
 * other two clients, it rebuilds only when the server changes, not on a new token. Its interceptor
 * sets a random request id, client id, content type, user agent and an optional bearer token, but
 * no accept header. Rebuilt instances are handed to each onNewRetrofit callback.
 */
package com.adobe.fas.network.client

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService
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
import java.util.UUID
import java.util.concurrent.TimeUnit

object File2Client {

    private val baseUrlProd = "https://upload2.files.acrobat.com/api/"
    private val baseUrlStage = "https://upload2.files.stage.acrobat.com/api/"
    private lateinit var _retrofit: Retrofit
    private val gson = GsonBuilder().create()
    val onNewRetrofit = mutableListOf<(Retrofit) -> Unit>()

    init {
        buildRetrofit(HttpRequest.getCurrentServer())
        // The new server value from the change event is used directly instead of being queried
        // again. Holders of an older instance keep the old base URL until their onNewRetrofit
        // callback replaces it.
        HttpRequest.onServerChanged += { _, new -> buildRetrofit(new) }
    }

    val retrofit: Retrofit get() = _retrofit

    private fun getClient(): OkHttpClient {
        val httpClientBuilder = OkHttpClient.Builder()

        httpClientBuilder.addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                var request: Request = chain.request()
                val am = AdobeAuthIdentityManagementService.getSharedInstance()
                val accessToken = am.accessToken

                // The request id is a new random UUID on each interceptor pass. It does not change
                // on the cache-only retry below, because that retry copies this built request.
                val requestBuilder = request.newBuilder()
                        .header(HttpRequest.Headers.XRequestId.value, UUID.randomUUID().toString())
                        .header(HttpRequest.Headers.XApiClientId.value, "YOUR_API_CLIENT_ID")
                        .header(HttpRequest.Headers.ContentType.value, "application/vnd.adobe.dex+json;version=1;charset=UTF-8")
                        .header(HttpRequest.Headers.UserAgent.value, HttpRequest.userAgent)
                if (accessToken != null) {
                    requestBuilder.header(HttpRequest.Headers.Authorization.value, HttpRequest.getBearerToken(accessToken))
                }
                request = requestBuilder.build()

                // A failed first call is not reported to the caller. Only the outcome of the
                // only-if-cached second call is returned or thrown.
                try {
                    return chain.proceed(request)
                } catch (e: Exception) {
                    // fall through and retry, accepting a stale cached response
                }

                request = request.newBuilder().header("Cache-Control", "public, only-if-cached, max-stale=" + 86400).build()
                return chain.proceed(request)
            }
        })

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
        // Each rebuild makes its own OkHttpClient through getClient, so clients from different
        // builds share no connection pool or interceptor instance.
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
