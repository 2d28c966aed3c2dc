/*
 * Copies, moves and clears SharedPreferences contents, and writes single values. Every write
 * commits with apply(), which updates memory at once and saves to disk asynchronously.
 * moveSharedPreferences clears the target, copies every entry, then clears the source, in that
 * order. The target ends up holding exactly the old source entries.
 */
package com.adobe.libs.buildingblocks.utils;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public final class BBSharedPreferencesUtils {

    private BBSharedPreferencesUtils() {

    }

    /**
     * A null reference counts as empty.
     */
    public static boolean isPreferencesEmpty(SharedPreferences prefs) {
        return prefs == null || prefs.getAll().size() == 0;
    }

    /**
     * Does nothing when the source is null or empty, so the target keeps its entries. Otherwise
     * the target's previous entries are discarded. A null target throws in removePreferences.
     */
    public static void moveSharedPreferences(SharedPreferences oldPrefs, SharedPreferences newPrefs) {
        if (isPreferencesEmpty(oldPrefs)) {
            return;
        }

        removePreferences(newPrefs);
        copySharedPreferences(oldPrefs, newPrefs);
        removePreferences(oldPrefs);
    }

    public static void copySharedPreferences(SharedPreferences oldPrefs, SharedPreferences newPrefs) {
        if (oldPrefs == null || newPrefs == null) {
            return;
        }

        if (isPreferencesEmpty(oldPrefs)) {
            return;
        }

        // All entries are written through one editor and applied once at the end.
        Map<String, ?> all = oldPrefs.getAll();
        SharedPreferences.Editor editorNewPrefs = newPrefs.edit();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String key = entry.getKey();
            Object v = entry.getValue();
            // Only the six value types SharedPreferences can store are copied. A Set is cast to
            // Set<String>, the only set type the store holds.
            if (v instanceof Boolean) {
                editorNewPrefs.putBoolean(key, (Boolean) v);
            } else if (v instanceof Float) {
                editorNewPrefs.putFloat(key, (Float) v);
            } else if (v instanceof Integer) {
                editorNewPrefs.putInt(key, (Integer) v);
            } else if (v instanceof Long) {
                editorNewPrefs.putLong(key, (Long) v);
            } else if (v instanceof String) {
                editorNewPrefs.putString(key, ((String) v));
            } else if (v instanceof Set<?>) {
                editorNewPrefs.putStringSet(key, ((Set<String>) v));
            }
        }
        editorNewPrefs.apply();
    }

    /**
     * prefs must not be null, and every key is removed.
     */
    public static void removePreferences(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    public static void putString(SharedPreferences prefs, String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putInt(SharedPreferences prefs, String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }
}
