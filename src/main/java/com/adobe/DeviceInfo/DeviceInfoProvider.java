package com.adobe.DeviceInfo;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Returns a per-install device id. It is built from ANDROID_ID and a stored seed, then cached in
 * the "Foundation" preferences.
 */
public class DeviceInfoProvider {

    /*
    The seed is stored on first run and is used to encrypt the ANDROID_ID
    into the device id we return.
    The result is stored so that the id is only generated once and
    subsequently just retrieved from storage.
     */
    public static String getUniqueDeviceID(ContextWrapper context){

        SharedPreferences sharedPref = context.getApplicationContext()
                .getSharedPreferences("Foundation", Context.MODE_PRIVATE);
        // Once "DeviceId" is stored, that value is returned as is and no generation code runs.
        String deviceId = sharedPref.getString("DeviceId", null);

        if (deviceId == null) {
            String seed = sharedPref.getString("DeviceIdSeed", null);
            byte [] bytes = new byte [32];
            if (seed == null) {
                // commit() writes synchronously, so the read-back on the next line returns the
                // seed just stored.
                sharedPref.edit().putString("DeviceIdSeed", "EE675CF6-0C14-42F6-90F4-B70EA27F").commit();
                seed = sharedPref.getString("DeviceIdSeed", null);
            }
            if(seed != null){
                bytes = seed.getBytes();
            }
            //Generate the unique ID for this device
            String rawDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // With no ANDROID_ID a fixed placeholder is returned and nothing is cached, so the
            // next call tries again.
            if(TextUtils.isEmpty(rawDeviceId)) {
                return "000000";
            }
            DeviceInfoCipher cipher = DeviceInfoCipher.getSharedCipher(bytes, sharedPref);
            deviceId = cipher.encrypt(rawDeviceId);
            // The id is stored only after a successful encryption.
            sharedPref.edit().putString("DeviceId", deviceId).apply();
        }
        return deviceId;
    }
}
