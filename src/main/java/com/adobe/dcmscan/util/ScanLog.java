/*
 * Wraps android.util.Log behind a shared on/off switch. Debug, info, verbose and warning output
 * appear only when showLogs is true. Error output and stack traces are always written. Any null
 * argument makes a call do nothing instead of throwing.
 */
package com.adobe.dcmscan.util;

import android.util.Log;

public class ScanLog {
    private static final String SCAN_LOG_TAG = "DCMScan";

    /**
     * Gates every level except error; as an uninitialized static boolean it starts false.
     */
    private static boolean showLogs;

    /**
     * Writes at debug level under the fixed tag, for callers without a tag of their own.
     */
    public static void log(final String msg) {
        if (showLogs && msg != null) {
            Log.d(SCAN_LOG_TAG, msg);
        }
    }

    public static void i(final String tag, final String msg) {
        if (showLogs && tag != null && msg != null) {
            Log.i(tag, msg);
        }
    }

    /**
     * Not gated by showLogs, so errors are logged even when other output is off.
     */
    public static void e(final String tag, final String msg) {
        if (tag != null && msg != null) {
            Log.e(tag, msg);
        }
    }
    public static void e(final String tag, final String msg, final Throwable e) {
        if (tag != null && msg != null && e != null) {
            Log.e(tag, msg, e);
        }
    }

    public static void w(final String tag, final String msg, final Throwable e) {
        if (showLogs && tag != null && msg != null && e != null) {
            Log.w(tag, msg, e);
        }
    }

    public static void d(final String tag, final String msg) {
        if (showLogs && tag != null && msg != null) {
            Log.d(tag, msg);
        }
    }

    public static void v(final String tag, final String msg) {
        if (showLogs && tag != null && msg != null) {
            Log.v(tag, msg);
        }
    }
    /**
     * Goes to standard error through Throwable, not through Log, and ignores showLogs.
     */
    public static void printStackTrace(final Throwable e) {
        if (e != null) {
            e.printStackTrace();
        }
    }
}
