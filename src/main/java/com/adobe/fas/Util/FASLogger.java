/*
 * Writes debug log lines under the tag "FAS", each prefixed with the caller's tag, only when the
 * app setting LoggingEnabled equals "true" ignoring case. The setting is read through
 * FASAppSettings on the first log call. It is then cached in static fields for the rest of the
 * process, so later changes to it are not picked up.
 */
package com.adobe.fas.Util;

import android.content.Context;
import android.util.Log;

public class FASLogger {

    public static void log(Context context,String tag, String msg) {
        if (isLoggingEnabled(context)) {
            Log.d("FAS", tag + " : " + msg);
        }
    }

    private static boolean loggingEnabled = false;
    private static boolean loggingEnabledComputed = false;

    private static final String LOGGING_ENABLED = "LoggingEnabled";
    private static final String TRUE = "true";

    private static boolean isLoggingEnabled(Context context) {

        // If we have already computed whether logging is enabled or not
        // no need to compute it again
        if (loggingEnabledComputed) {
            return loggingEnabled;
        }

        // Fetch the appSetting value
        String enableLoggingValue = FASAppSettings.getAppSettingsValue(context, LOGGING_ENABLED);
        if(TRUE.equalsIgnoreCase(enableLoggingValue)) {
            loggingEnabled = true;
        }

        // Just making this to be true as we already know whether logging is enabled or not
        loggingEnabledComputed = true;

        return loggingEnabled;
    }
}
