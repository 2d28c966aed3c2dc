/*
 * Persists the signed-in user's auth values as strings in one private SharedPreferences file,
 * named by PREFERENCES and opened through the shared application context. Every read or write goes
 * through prefs(), which opens the file afresh from the holder's application context, so that
 * context has to be set before any call here. The key constants name the stored entries. findKey
 * gives null for a key never written, updateOrAddKey overwrites any earlier value, and clear wipes
 * every entry at once.
 */
package com.adobe.creativesdk.foundation.internal.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.adobe.creativesdk.foundation.internal.common.AdobeCommonApplicationContextHolder;

/**
 * Where the SDK keeps the signed-in user's tokens and profile between runs (the app's private preferences).
 */
public class AdobeAuthKeychain {
    static final String ACCESS_TOKEN = "AccessToken";
    static final String ACCESS_TOKEN_EXPIRATION = "AccessTokenExpiration";
    static final String REFRESH_TOKEN = "RefreshToken";
    static final String DEVICE_TOKEN = "DeviceToken";
    static final String ADOBE_ID = "AdobeID";
    static final String EMAIL = "Email";
    static final String DISPLAY_NAME = "DisplayName";
    static final String COUNTRY_CODE = "CountryCode";
    static final String ACCOUNT_TYPE = "AccountType";

    private static final String PREFERENCES = "com.adobe.creativesdk.foundation.auth.keychain";
    private static final AdobeAuthKeychain sKeychain = new AdobeAuthKeychain();

    public static AdobeAuthKeychain getSharedKeychain() {
        return sKeychain;
    }

    /**
     * No SharedPreferences object is cached in a field; each call asks the context again for the
     * same named file.
     */
    private SharedPreferences prefs() {
        return AdobeCommonApplicationContextHolder.getSharedApplicationContextHolder().getApplicationContext()
                .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String findKey(String key) {
        return prefs().getString(key, null);
    }

    public void updateOrAddKey(String key, String value) {
        // commit() writes synchronously, so the value is already stored when this method returns,
        // unlike apply().
        prefs().edit().putString(key, value).commit();
    }

    public String getAdobeID() {
        return findKey(ADOBE_ID);
    }

    void clear() {
        // Removes every key in the file, tokens and profile alike, not just the named constants.
        prefs().edit().clear().commit();
    }
}
