/*
 * Drives the analytics opt-in dialog under Robolectric. The dialog must stay hidden for two calls
 * and appear on the third, and its buttons store a choice that initialiseADB reads back into
 * AnalyticsWrapper.analyticsOptedIn. Deferred events must stay out of the analytics log until
 * deferral ends. Main-thread work runs only when the test idles the looper, so each step that
 * shows or clicks the dialog is followed by idle().
 */
package com.adobe.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import com.adobe.analytics.Analytics.AnalyticsOptInDialog;
import com.adobe.analytics.Analytics.AnalyticsWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

/** The analytics opt-in: the dialog on its third call, the stored choice, and events reaching the analytics SDK. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsOptInTest {

    /**
     * Fails if a dialog appears before the third call. Returns the latest dialog after the third
     * call, or null if none was shown.
     */
    private AlertDialog showOnThirdCall(AnalyticsOptInDialog dialog) {
        dialog.showOptInDialog();
        dialog.showOptInDialog();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        dialog.showOptInDialog();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as showing the dialog and running the
        // button handlers.
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void allowAndDontAllowAreStoredAndReadBackAtStart() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        AlertDialog alert = showOnThirdCall(new AnalyticsOptInDialog(activity));
        assertTrue(alert.isShowing());
        assertEquals("Help improve the app", org.robolectric.Shadows.shadowOf(alert).getTitle().toString());
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(AnalyticsOptInDialog.OPTIN_DECLINED, AnalyticsOptInDialog.getOptInStatus(activity));
        // Reinitialising reads the stored status, so the flag reflects what was saved, not the
        // dialog object.
        AnalyticsWrapper.initialiseADB(activity, false, "1.0");
        assertFalse(AnalyticsWrapper.analyticsOptedIn);

        new AnalyticsOptInDialog(activity).showOptInDialog(); // past the third call it shows at once
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(AnalyticsOptInDialog.OPTIN_ACCEPTED, AnalyticsOptInDialog.getOptInStatus(activity));
        AnalyticsWrapper.initialiseADB(activity, false, "1.0");
        assertTrue(AnalyticsWrapper.analyticsOptedIn);
    }

    @Test
    public void cancelledDialogStoresNoChoice() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        AlertDialog alert = showOnThirdCall(new AnalyticsOptInDialog(activity));
        // Cancelling goes through neither button, and the status read back must then be 2.
        alert.cancel();
        assertEquals(2, AnalyticsOptInDialog.getOptInStatus(activity));
    }

    @Test
    public void eventsWaitWhileDeferredThenReachTheAnalyticsLogByName() {
        // Stored as accepted before initialiseADB, so the wrapper starts opted in.
        AnalyticsOptInDialog.writeOptInLocal(AnalyticsOptInDialog.OPTIN_ACCEPTED, RuntimeEnvironment.getApplication());
        AnalyticsWrapper.initialiseADB(RuntimeEnvironment.getApplication(), false, "1.0");
        AnalyticsWrapper.setDeferAnalytics(true);
        AnalyticsWrapper.logEvent("Share", "Document", "Share:PDF", null);
        AnalyticsWrapper.logView("Home", "Home", null, null);
        // While deferred, the event is held back, so nothing with its action name has been logged
        // yet.
        assertFalse(log().contains("trackAction Share"));
        // Ending deferral must send the held events before returning, because the log is read
        // straight afterwards without idling.
        AnalyticsWrapper.setDeferAnalytics(false);
        String log = log();
        assertTrue(log, log.contains("trackAction Share"));
        assertTrue(log, log.contains("trackState Home"));
        assertTrue(log, log.contains("dc-fillsign"));
    }

    private static String log() {
        // Joins every message logged under the analytics library's tag, one per line, so
        // contains() searches them all. The assertions pass this text as their failure message.
        return ShadowLog.getLogsForTag("com.adobe.mobile").stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }
}
