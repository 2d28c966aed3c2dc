/*
 * Names a cache's eviction rule; least recently used is the only one.
 */
package com.adobe.creativesdk.foundation.internal.cache;

public enum AdobeCommonCachePolicies {
    AdobeCommonCacheEvictionLRU
}
