/*
 * Static helpers that read and write one private SharedPreferences file named "searchPrefs". Each
 * call finds the file through SLSearchClient's context, so the library must be registered first.
 * Writes use apply(), which updates memory at once and saves to disk in the background.
 */
package com.adobe.libs.SearchLibrary;

import android.content.Context;
import android.content.SharedPreferences;

public final class SLSearchPrefStore
{
    private static final String SEARCH_PREFERENCES = "searchPrefs";

    /**
     * The private constructor keeps the class to static use only.
     */
    private SLSearchPrefStore()
    {

    }

    public static void putIntegerInPrefs(String key, int value){
        SharedPreferences.Editor editor = SLSearchClient.getInstance().getContext().getSharedPreferences(SEARCH_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getIntegerFromPrefs(String key, int defaultValue){
        return SLSearchClient.getInstance().getContext().getSharedPreferences(SEARCH_PREFERENCES, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void putStringInPrefs(String key, String value){
        SharedPreferences.Editor editor = SLSearchClient.getInstance().getContext().getSharedPreferences(SEARCH_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getStringFromPrefs(String key, String defaultValue){
        return SLSearchClient.getInstance().getContext().getSharedPreferences(SEARCH_PREFERENCES, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    /**
     * Removes every key in this file; notifyUserSignOut calls it at sign-out.
     */
    public static void clearSharedPrefs() {
        SharedPreferences pref = SLSearchClient.getInstance().getContext().getSharedPreferences(SEARCH_PREFERENCES, Context.MODE_PRIVATE);
        pref.edit().clear().apply();
    }
}
