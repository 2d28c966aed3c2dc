/*
 * Keeps one shared Retrofit instance for the base URL of the current server. It rebuilds that
 * instance when the server changes or a new token arrives. Every build makes a new OkHttpClient
 * whose interceptor adds headers to each request: a random request id, client id, content type,
 * accept, user agent, and a bearer token when one exists. After each rebuild, the new instance
 * goes to every callback in onNewRetrofit.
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
import java.util.UUID
import java.util.concurrent.TimeUnit

object BaseUriApiClient {

    /**
     * These fields must stay above the init block, because Kotlin runs initializers in source
     * order and the first buildRetrofit call reads the URLs and gson.
     */
    private val baseUrlProd = "https://fillsign.acrobat.com/api/"
    private val baseUrlStage = "https://fillsign.stage.acrobat.com/api/"
    private lateinit var _retrofit: Retrofit
    private val gson = GsonBuilder().create()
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
                // The token is read on each request rather than at build time. Requests through an
                // older instance still send the current token, and a null token leaves out
                // Authorization.
                val am = AdobeAuthIdentityManagementService.getSharedInstance()
                val accessToken = am.accessToken

                val requestBuilder = request.newBuilder()
                        .header(HttpRequest.Headers.XRequestId.value, UUID.randomUUID().toString())
                        .header(HttpRequest.Headers.XApiClientId.value, "YOUR_API_CLIENT_ID")
                        .header(HttpRequest.Headers.ContentType.value, "application/vnd.adobe.dex+json;version=1;charset=UTF-8")
                        .header(HttpRequest.Headers.Accept.value, "application/vnd.adobe.dex+json;version=1")
                        .header(HttpRequest.Headers.UserAgent.value, HttpRequest.userAgent)
                if (accessToken != null) {
                    requestBuilder.header(HttpRequest.Headers.Authorization.value, HttpRequest.getBearerToken(accessToken))
                }
                request = requestBuilder.build()

                // Any exception from the first call, such as one of the one-minute timeouts, is
                // swallowed. The request is then sent once more with only-if-cached, and an
                // exception from that second call reaches the caller.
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
        // The when is an expression with no else branch. A new FasServer value will not compile
        // until it gets a URL here.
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
