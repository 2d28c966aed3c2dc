/*
 * Keeps one Retrofit instance aimed at the base URL for HttpRequest's current server, and rebuilds
 * it whenever HttpRequest reports a server change. Code that holds services built from the old
 * instance learns of the new one only through onNewRetrofit.
 */
package com.adobe.fas.network.client

import com.adobe.fas.extensions.FasServer
import com.adobe.fas.network.HttpRequest
import retrofit2.Retrofit

/**
 * Holds one Retrofit for version 2 of the app's form API (forms, createform, autoc) at the current
 * FasServer, and replaces it on a server change.
 */
object ApiClientV2 {
    private const val baseUrlProd = "https://fillsign.acrobat.com/api/v2/"
    private const val baseUrlStage = "https://fillsign.stage.acrobat.com/api/v2/"

    lateinit var retrofit: Retrofit
        private set

    /**
     * Listeners run in the order they were added, after each rebuild, and receive the new
     * instance. A listener added later is not called for the instance that already exists.
     */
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
            }, 2
        )
        onNewRetrofit.forEach { it(retrofit) }
    }
}
