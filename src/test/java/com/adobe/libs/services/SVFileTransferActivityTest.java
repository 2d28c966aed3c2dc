/*
 * Checks that SVFileTransferActivity shows the transfer progress it hears over
 * LocalBroadcastManager and announces when it stops. TransferScreen supplies the progress bar and
 * percentage text the activity looks up by id. report sends a progress broadcast and idles the
 * main looper so it is delivered before the assertions. The test listens for the stop broadcast,
 * cycles the screen so it registers its receiver, then checks percent mode, kilobyte mode and that
 * nothing is applied after stopping.
 */
package com.adobe.libs.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The services' file-transfer screen. The library leaves its content to the app that uses it (setupContentView);
 * this host gives it the views the screen looks up, and the transfer reports progress as the services' tasks do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SVFileTransferActivityTest {

    /**
     * Public and static so Robolectric can create it by reflection, which a non-static inner class
     * would not allow.
     */
    public static class TransferScreen extends SVFileTransferActivity {
        @Override
        public void setupContentView() {
            // Set before any view is created, so the views are built with an AppCompat theme.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
            LinearLayout layout = new LinearLayout(this);
            ProgressBar bar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            // The library's own R ids, because the screen finds these two views by them.
            bar.setId(R.id.downloadingPDFProgressBar);
            TextView percentage = new TextView(this);
            percentage.setId(R.id.downloadProgressPercentage);
            layout.addView(bar);
            layout.addView(percentage);
            setContentView(layout);
        }
    }

    /**
     * In the test, state 0 is shown as a percentage with a determinate bar, and state 1 as
     * kilobytes with an indeterminate bar.
     */
    private static void report(Context context, int progress, int state) {
        // what SVFileTransferAbstractAsyncTask broadcasts while it transfers
        Intent intent = new Intent(SVFileTransferActivity.BROADCAST_PROGRESS_UPDATED);
        intent.putExtra(SVFileTransferActivity.PROGRESS_UPDATED_KEY, progress);
        intent.putExtra(SVFileTransferActivity.FILE_TRANSFER_STATE, state);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        // LocalBroadcastManager delivers through a main-thread handler, so the receiver has run
        // only after the looper is idled.
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheReportedProgressAndTellsTheTaskWhenItStops() {
        ActivityController<TransferScreen> controller = Robolectric.buildActivity(TransferScreen.class).setup();
        TransferScreen screen = controller.get();
        ProgressBar bar = screen.findViewById(R.id.downloadingPDFProgressBar);
        TextView percentage = screen.findViewById(R.id.downloadProgressPercentage);
        final List<String> heard = new ArrayList<>();
        // Collects every stop announcement so the test can check it is sent exactly once.
        LocalBroadcastManager.getInstance(screen).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter(SVFileTransferActivity.BROADCAST_ACTION_ON_STOP));

        // the screen listens once it comes back (onRestart), as the code registers its receiver there
        controller.pause().stop().restart().start().resume();
        report(screen, 40, 0);
        assertEquals(40, bar.getProgress());
        assertEquals("40%", percentage.getText().toString());
        assertFalse(bar.isIndeterminate());

        report(screen, 120, 1); // a transfer of unknown size counts kilobytes
        assertTrue(bar.isIndeterminate());
        assertEquals("120 KB", percentage.getText().toString());

        // Stopping should send one BROADCAST_ACTION_ON_STOP, counted by the receiver registered
        // above.
        controller.pause().stop();
        assertEquals(1, heard.size());
        report(screen, 80, 0); // stopped: no longer listening
        assertEquals("120 KB", percentage.getText().toString());
    }
}
