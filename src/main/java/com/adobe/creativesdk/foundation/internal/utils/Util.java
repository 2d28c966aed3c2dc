/*
 * Stateless helpers. Only getDeviceType depends on SDK set-up: it reads the context that
 * AdobeCSDKFoundationInternal stored and answers phone before that set-up.
 */
package com.adobe.creativesdk.foundation.internal.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.adobe.creativesdk.foundation.internal.common.AdobeCommonApplicationContextHolder;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Small helpers the SDK's services share: device facts, hashing and JSON parsing. */
public class Util {

    public static JSONObject JSONObjectWithData(String data) throws JSONException {
        // Throws JSONException when the text is not a JSON object.
        return new JSONObject(data);
    }

    /** Lower-case hex of the SHA-512 digest of the UTF-8 text. */
    public static String getSHA512Hash(String text) {
        try {
            // SHA-512 yields 64 bytes, so the result has 128 characters. The method returns null
            // if the platform lacks the algorithm.
            byte[] digest = MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // %02x pads each byte to two digits, so 10 becomes 0a, and a negative byte prints
                // as its unsigned value, so -1 becomes ff. Locale.US keeps the digits ASCII.
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** The product version a host may set apart from its package version; none is set here. */
    public static String getProductVersion() {
        return null;
    }

    public static String getLocale() {
        // Uses the Locale.toString form with an underscore, for example en_US.
        return Locale.getDefault().toString();
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Adds the manufacturer in front unless the model already starts with it, ignoring case.
        // Manufacturer Acme with model X1 gives Acme X1; with model acme X1 the result is just
        // acme X1.
        if (model != null && manufacturer != null && !model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US))) {
            return manufacturer + " " + model;
        }
        return model;
    }

    /** "tablet" on large screens, else "phone". */
    public static String getDeviceType() {
        Context context = AdobeCommonApplicationContextHolder.getSharedApplicationContextHolder().getApplicationContext();
        if (context != null) {
            int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            // Both large and xlarge screens count as tablet.
            if (size >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                return "tablet";
            }
        }
        return "phone";
    }

    /** The device's current date and time, ISO 8601 with its UTC offset. */
    public static String getDateTimeForNGL() {
        // The pattern's Z writes the offset as a sign and four digits without a colon, for example
        // +0530.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date());
    }
}
