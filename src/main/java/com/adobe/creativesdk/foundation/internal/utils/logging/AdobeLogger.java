/*
 * Maps each Level to the matching android.util.Log call; ERROR and any other level go to Log.e.
 */
package com.adobe.creativesdk.foundation.internal.utils.logging;

import android.util.Log;

/** The SDK's log: writes to the Android log at the given level. */
public class AdobeLogger {
    public static void log(Level level, String tag, String message) {
        log(level, tag, message, null);
    }

    public static void log(Level level, String tag, String message, Throwable throwable) {
        // A null message falls back to the throwable's message (the text null if it has none), or
        // to an empty string when there is no throwable.
        String text = message != null ? message : (throwable != null ? String.valueOf(throwable.getMessage()) : "");
        switch (level) {
            case DEBUG: Log.d(tag, text, throwable); break;
            case INFO: Log.i(tag, text, throwable); break;
            case WARN: Log.w(tag, text, throwable); break;
            default: Log.e(tag, text, throwable); break;
        }
    }
}
