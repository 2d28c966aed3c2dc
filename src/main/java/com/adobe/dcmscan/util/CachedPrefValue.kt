package com.adobe.dcmscan.util

/**
 * This is an abstract class that encapsulates lazy loading and caching behavior for a preference
 * value. T is the type of value to be stored. See CachedBoolPref and CachedStringPref for
 * some simple subclasses.
 */
abstract class CachedPrefValue<T>(protected val key: String, protected val defaultValue: T) {
    /**
     * Load the preference by key.
     */
    abstract fun load(): T

    /**
     * Store the preference by key.
     */
    abstract fun store(value: T)

    /**
     * Whether the value has been loaded or stored yet.
     */
    private var isInitialized = false

    /**
     * Backing field to provide the cache.
     */
    private var cache: CachedValue<T> = CachedValue(defaultValue)

    /**
     * Lazy load the data then cache it. All access should be through value.
     */
    var value: T
        get() {
            // The first read loads from storage once; later reads use only the cache, so outside
            // changes to the preference are not seen.
            if (!isInitialized) {
                isInitialized = true
                cache.value = load()
            }
            return cache.value
        }
        set(newValue) {
            // Store when not yet initialized, even if the value equals the cached one
            if (!isInitialized || (cache.value != newValue)) {
                isInitialized = true
                // Storage is written before the cache; after initialization, setting an equal
                // value writes nothing.
                store(newValue)
                cache.value = newValue
            }
        }
}
