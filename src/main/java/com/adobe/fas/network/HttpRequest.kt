/*
 * Keeps the chosen FasServer, tells registered listeners when it changes, and builds header and
 * base-URL strings for the network clients.
 */
package com.adobe.fas.network

import android.os.Build
import com.adobe.fas.extensions.FasServer

/**
 * The server environment every network client builds its base URL from, and the headers they send.
 */
object HttpRequest {

    /** The setting that points every base URL at another host (the local stand-in server). */
    private const val HOST_SETTING = "standin.server"

    enum class Headers(val value: String) {
        XRequestId("X-Request-Id"),
        XApiClientId("X-Api-Client-Id"),
        XImsClientId("X-IMS-ClientId"),
        ContentType("Content-Type"),
        Accept("Accept"),
        UserAgent("User-Agent"),
        Authorization("Authorization")
    }

    /**
     * PRODUCTION until setServer is first called with another server.
     */
    private var currentServer = FasServer.PRODUCTION

    /** Told (old server, new server) when the server changes. */
    val onServerChanged = mutableListOf<(FasServer, FasServer) -> Unit>()

    @get:JvmName("userAgentValue")
    val userAgent: String
        get() = "FAS/Android ${Build.VERSION.RELEASE} (${Build.MANUFACTURER} ${Build.MODEL})"

    fun getUserAgent(): String = userAgent

    fun getCurrentServer(): FasServer = currentServer

    fun setServer(server: FasServer) {
        val old = currentServer
        if (old == server) return
        currentServer = server
        // Listeners are called on a copy of the list, so one may add or remove a listener while it
        // is being called.
        onServerChanged.toList().forEach { it(old, server) }
    }

    fun getBearerToken(accessToken: String): String = "Bearer $accessToken"

    /** [url] of the chosen environment, on the host the setting names when it is set. */
    fun baseUrl(url: String): String {
        val host = System.getProperty(HOST_SETTING)?.trimEnd('/') ?: return url
        val pathStart = url.indexOf('/', url.indexOf("://") + 3)
        return host + (if (pathStart < 0) "/" else url.substring(pathStart))
    }
}
