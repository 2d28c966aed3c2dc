/*
 * getSharedCipher makes one instance per process, deriving an AES key from the seed and loading or
 * creating the IV in the given preferences. encrypt then reuses that key and IV for every text, so
 * equal texts always give equal output. Crypto failures come out as IllegalStateException, not
 * checked exceptions.
 */
package com.adobe.DeviceInfo;

import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the device's ANDROID_ID into the id the app reports: AES with a key made from the
 * stored seed and an IV made once and kept in the same preferences, so one install always gets
 * the same id and no other install can derive it.
 */
class DeviceInfoCipher {
    private static final String IV_KEY = "DeviceIdIV";
    /**
     * Set by the first getSharedCipher call; later calls ignore their seed and preferences and
     * return this instance.
     */
    private static DeviceInfoCipher sharedCipher;

    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    private DeviceInfoCipher(byte[] seed, SharedPreferences preferences) throws GeneralSecurityException {
        // SHA-256 turns a seed of any length into exactly 32 bytes, so the key is always AES-256.
        key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(seed), "AES");
        String storedIv = preferences.getString(IV_KEY, null);
        byte[] ivBytes;
        // No stored IV means first use: 16 random bytes (one AES block) are saved with the
        // synchronous commit(), so the IV is on disk before any output depends on it.
        if (storedIv == null) {
            ivBytes = new byte[16];
            new SecureRandom().nextBytes(ivBytes);
            preferences.edit().putString(IV_KEY, Base64.encodeToString(ivBytes, Base64.NO_WRAP)).commit();
        } else {
            ivBytes = Base64.decode(storedIv, Base64.NO_WRAP);
        }
        iv = new IvParameterSpec(ivBytes);
    }

    static synchronized DeviceInfoCipher getSharedCipher(byte[] seed, SharedPreferences preferences) {
        if (sharedCipher == null) {
            try {
                sharedCipher = new DeviceInfoCipher(seed, preferences);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return sharedCipher;
    }

    /** The text encrypted, as URL-safe Base64 without padding. */
    String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // For example, a 16-byte UTF-8 text pads to 32 bytes of ciphertext and so to 43
            // characters, using '-' and '_' and no '='.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
