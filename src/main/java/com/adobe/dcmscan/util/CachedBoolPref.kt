/*
 * Caches a boolean preference, reading and writing it in Helper.getScanPrefs() under key.
 */
package com.adobe.dcmscan.util

/**
 * Provides a boolean SharedPreferences cache.
 */
class CachedBoolPref(key: String, defaultValue: Boolean) :
    CachedPrefValue<Boolean>(key, defaultValue) {
    override fun load(): Boolean {
        return Helper.getScanPrefs().getBoolean(key, defaultValue)
    }

    /**
     * apply() writes the value to disk asynchronously.
     */
    override fun store(value: Boolean) {
        Helper.getScanPrefs().edit().putBoolean(key, value).apply()
    }
}
