package com.adobe.dcmscan.util

/**
 * This is a small value holder meant to be used with [CachedPrefValue] to keep the cached value.
 * Changing it directly does not store the value; only setting [CachedPrefValue.value] does.
 */
data class CachedValue<T>(var value: T)
