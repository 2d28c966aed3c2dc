// Stand-in for the maker's mobile analytics SDK (not to be fetched): the called members only; it records what it is told in the log
// (nothing is sent while the privacy status is opt-out).
package com.adobe.mobile;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class Analytics {
    private static final Map<String, Long> sTimedActions = new HashMap<>();

    private Analytics() {
    }

    /** What trackTimedActionEnd hands back to its caller: the action's time in the app and in all, and its data. */
    public interface TimedActionBlock<T> {
        T call(long inAppDuration, long totalDuration, Map<String, Object> contextData);
    }

    private static boolean optedIn() {
        return Config.getPrivacyStatus() == MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN;
    }

    public static void trackAction(String action, Map<String, Object> contextData) {
        if (optedIn()) Log.i(Config.TAG, "trackAction " + action + " " + contextData);
    }

    public static void trackState(String state, Map<String, Object> contextData) {
        if (optedIn()) Log.i(Config.TAG, "trackState " + state + " " + contextData);
    }

    public static void trackTimedActionStart(String action, Map<String, Object> contextData) {
        sTimedActions.put(action, System.currentTimeMillis());
        if (optedIn()) Log.i(Config.TAG, "trackTimedActionStart " + action + " " + contextData);
    }

    public static void trackTimedActionUpdate(String action, Map<String, Object> contextData) {
        if (optedIn()) Log.i(Config.TAG, "trackTimedActionUpdate " + action + " " + contextData);
    }

    public static void trackTimedActionEnd(String action, TimedActionBlock<Boolean> block) {
        Long start = sTimedActions.remove(action);
        long duration = start == null ? 0 : System.currentTimeMillis() - start;
        // Both durations get the same value and the data map is new and empty, whereas the SDK
        // separates in-app from total time and passes the action's gathered data.
        boolean send = block == null || Boolean.TRUE.equals(block.call(duration, duration, new HashMap<>()));
        if (send && optedIn()) Log.i(Config.TAG, "trackTimedActionEnd " + action + " " + duration + " ms");
    }
}
