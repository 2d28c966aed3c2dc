/*
 * Callbacks implemented by the Activity that hosts a coachmark; ScanCoachmark's timeout uses only
 * the dismiss method.
 */
package com.adobe.dcmscan.util;

public interface ScanCoachmarkCallback {
    void ScanCoachmarkDismissCallbackCall(Helper.CoachmarkEnum eCoachmark);
    void ScanCoachmarkShownCallbackCall(Helper.CoachmarkEnum eCoachmark, boolean removeFromSet);
    boolean ScanCoachmarkClearedToShowCallbackCall(Helper.CoachmarkEnum eCoachmark);
    void ScanCoachmarkAnalyticsCallbackCall(Helper.CoachmarkEnum eCoachmark);
}
