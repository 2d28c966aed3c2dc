package com.adobe.magic_clean;

import android.util.Log;

/**
 * Android-style Log class for MagicClean.
 */
public class MagicCleanLog {
    private static final String MAGIC_CLEAN_LOG_TAG = "MagicClean";

    // TODO: Figure out a way for this to be set by outside applications.
    private static boolean showLogs;

    public static void log(String msg) {
        if (showLogs && msg != null) {
            Log.d(MAGIC_CLEAN_LOG_TAG, msg);
        }
    }

    /** Equivalent of Log.i */
    public static void i(String tag, String msg) {
        if (showLogs && tag != null && msg != null) {
            Log.i(tag, msg);
        }
    }

    /** Equivalent of Log.e */
    public static void e(String tag, String msg) {
        // Errors ignore showLogs and are written whenever tag and msg are non-null.
        if (tag != null && msg != null) {
            Log.e(tag, msg);
        }
    }

    /** Equivalent of Log.e */
    public static void e(String tag, String msg, Throwable tr) {
        // A null Throwable drops the whole message, not just the stack trace.
        if (tag != null && msg != null && tr != null) {
            Log.e(tag, msg, tr);
        }
    }

    /** Equivalent of Log.w */
    public static void w(String tag, String msg, Throwable tr) {
        // Needs showLogs, and a null Throwable drops the message.
        if (showLogs && tag != null && msg != null && tr != null) {
            Log.w(tag, msg, tr);
        }
    }

    /** Equivalent of Log.d. */
    public static void d(String tag, String msg) {
        if (showLogs && tag != null && msg != null) {
            Log.d(tag, msg);
        }
    }

    /** Equivalent of Log.v. */
    public static void v(String tag, String msg) {
        if (showLogs &&  tag != null && msg != null) {
            Log.v(tag, msg);
        }
    }

    /** Equivalent of Throwable.printStackTrace. */
    public static void printStackTrace(Throwable throwable) {
        if (null != throwable) {
            throwable.printStackTrace();
        }
    }
}
