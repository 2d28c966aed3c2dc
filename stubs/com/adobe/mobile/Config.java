// Stand-in for the maker's mobile analytics SDK (not to be fetched): the called members only; it records what it is told in the log.
package com.adobe.mobile;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.Map;

public final class Config {
    static final String TAG = "com.adobe.mobile";
    private static Context sContext;
    /**
     * Starts as opt-in, while the SDK takes its starting status from its configuration file.
     */
    private static MobilePrivacyStatus sPrivacyStatus = MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN;
    private static boolean sDebugLogging;

    private Config() {
    }

    public static void setContext(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
        Log.i(TAG, "setContext " + sContext);
    }

    public static MobilePrivacyStatus getPrivacyStatus() {
        return sPrivacyStatus;
    }

    public static void setPrivacyStatus(MobilePrivacyStatus status) {
        sPrivacyStatus = status;
        Log.i(TAG, "setPrivacyStatus " + status);
    }

    public static void setDebugLogging(Boolean debugLogging) {
        sDebugLogging = Boolean.TRUE.equals(debugLogging);
        Log.i(TAG, "setDebugLogging " + sDebugLogging);
    }

    public static void collectLifecycleData(Activity activity) {
        collectLifecycleData(activity, null);
    }

    public static void collectLifecycleData(Activity activity, Map<String, Object> data) {
        Log.i(TAG, "collectLifecycleData " + (activity == null ? null : activity.getClass().getSimpleName()) + " " + data);
    }

    public static void pauseCollectingLifecycleData() {
        Log.i(TAG, "pauseCollectingLifecycleData");
    }

    public static void overrideConfigStream(InputStream configStream) {
        // The stream is not read here; the SDK loads its configuration from it.
        Log.i(TAG, "overrideConfigStream " + (configStream != null));
    }
}
