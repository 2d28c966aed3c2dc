/*
 * Static wrappers over android.util.Log. Flow messages go out at debug level and errors and
 * exceptions at error level, all under one shared static tag except logWithTag, which takes its
 * own.
 */
package com.adobe.libs.buildingblocks.utils;

import android.util.Log;

/**
 * The building blocks' logging: every library of the app logs its flow, errors and exceptions here,
 * under one tag that the app may set.
 */
public class BBLogUtils {
    private static String sLogTag = "BBLogUtils";

    public static void setLogTag(String logTag) {
        // A null tag is ignored, so the previous tag stays in force.
        if (logTag != null) {
            sLogTag = logTag;
        }
    }

    public static void logFlow(String message) {
        // String.valueOf turns a null message into the text "null" before it is logged.
        Log.d(sLogTag, String.valueOf(message));
    }

    public static void logWithTag(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logError(String message) {
        Log.e(sLogTag, String.valueOf(message));
    }

    public static void logException(String message, Throwable exception) {
        Log.e(sLogTag, String.valueOf(message), exception);
    }
}
