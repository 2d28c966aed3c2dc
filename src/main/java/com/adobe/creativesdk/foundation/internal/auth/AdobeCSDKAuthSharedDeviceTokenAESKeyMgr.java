/*
 * Lazily creates one process-wide holder for a 256-bit AES key, stored base64-encoded in private
 * preferences. initializeDeviceTokenAES must run with a context before the getter returns
 * anything. It loads the stored key or, on first run, fills 32 bytes from SecureRandom, encodes
 * them without line breaks and saves them. Both methods synchronize on the instance, so two
 * initializations racing in this process cannot produce two different keys.
 */
package com.adobe.creativesdk.foundation.internal.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

/**
 * The AES key that the account authenticator hands to trusted callers so they can read the shared device token:
 * made once per install and kept in the authenticator's preferences.
 */
public class AdobeCSDKAuthSharedDeviceTokenAESKeyMgr {
    private static final String PREFS = "adobeIdAuthenticator_aes";
    private static final String KEY = "device_token_aes_key";
    private static AdobeCSDKAuthSharedDeviceTokenAESKeyMgr sInstance;
    private String mKey;

    public static synchronized AdobeCSDKAuthSharedDeviceTokenAESKeyMgr getInstance() {
        if (sInstance == null) {
            sInstance = new AdobeCSDKAuthSharedDeviceTokenAESKeyMgr();
        }
        return sInstance;
    }

    public synchronized void initializeDeviceTokenAES(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        mKey = prefs.getString(KEY, null);
        if (mKey == null) {
            // 32 bytes make 256 bits, which is the AES-256 key length.
            byte[] key = new byte[32];
            new SecureRandom().nextBytes(key);
            mKey = Base64.encodeToString(key, Base64.NO_WRAP);
            // apply() saves in the background, but mKey is already set, so the getter returns the
            // new key at once.
            prefs.edit().putString(KEY, mKey).apply();
        }
    }

    /** The key, or null before initializeDeviceTokenAES. */
    public synchronized String getDeviceTokenSharedAESKey() {
        return mKey;
    }
}
