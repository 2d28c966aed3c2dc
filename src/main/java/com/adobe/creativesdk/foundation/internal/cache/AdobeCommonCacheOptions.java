/*
 * Says where a cache keeps its entries: in memory or on disk.
 */
package com.adobe.creativesdk.foundation.internal.cache;

public enum AdobeCommonCacheOptions {
    AdobeCommonCacheKeepInMemoryCache,
    AdobeCommonCacheKeepOnDiskCache
}
