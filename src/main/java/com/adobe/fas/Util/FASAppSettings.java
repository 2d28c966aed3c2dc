/*
 * Reads a flat string-to-string JSON map from a bundled asset and serves its values by key from a
 * static cache. The first getAppSettingsValue call loads the cache and later calls reuse it.
 */
package com.adobe.fas.Util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashMap;

public class FASAppSettings {

    private static final String APP_SETTINGS_FILE = "appSettings.json";
    /**
     * Null means either not loaded yet or the last load failed. Because initializeAppSettingsData
     * checks for null, a failed load is tried again on the next call.
     */
    private static HashMap<String, String> sAppSettingsData = null;

    private FASAppSettings() {}

    /**
     * Returns null both for a missing key and when the settings could not be loaded.
     */
    public static String getAppSettingsValue(Context appContext, String key) {
        initializeAppSettingsData(appContext);
        if (sAppSettingsData == null || !sAppSettingsData.containsKey(key))
            return null;

        return sAppSettingsData.get(key);
    }

    private static void initializeAppSettingsData(Context appContext) {
        if (sAppSettingsData == null) {
            Gson gson = new GsonBuilder()
                    .setVersion(1.0)
                    .create();
            String jsonData = "";
            try {
                InputStream inputStream = appContext.getAssets().open(APP_SETTINGS_FILE);
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder buf = new StringBuilder();
                String str = null;
                // readLine drops line breaks, so the lines are joined with no separator. This
                // works for JSON unless a string value spans lines.
                while ((str = reader.readLine()) != null) {
                    buf.append(str);
                }
                jsonData = buf.toString();
                Type genericType = new TypeToken<HashMap<String, String>>() {}.getType();
                // Gson returns null for empty input, which leaves the cache null and makes every
                // lookup return null.
                sAppSettingsData = gson.fromJson(jsonData, genericType);
            } catch (Exception e) {
                e.printStackTrace();
                sAppSettingsData = null;
            }
        }
    }
}
