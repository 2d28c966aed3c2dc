/*
 * Cache-Control header pair asking for cached responses only, accepting up to 86400 seconds
 * staleness.
 */
package com.adobe.fas.network.header

object Header {
    const val CACHE_VALUE = "public, only-if-cached, max-stale=86400"
    const val CACHE_NAME = "Cache-Control"
}
