/*
 * Caches a string preference, reading and writing it in Helper.getScanPrefs() under key.
 */
package com.adobe.dcmscan.util

/**
 * Provides a string SharedPreferences cache.
 */
class CachedStringPref(key: String, defaultValue: String) :
    CachedPrefValue<String>(key, defaultValue) {
    override fun load(): String {
        // getString returns a nullable value, so a null result falls back to defaultValue.
        return Helper.getScanPrefs().getString(key, defaultValue) ?: defaultValue
    }

    override fun store(value: String) {
        Helper.getScanPrefs().edit().putString(key, value).apply()
    }
}
