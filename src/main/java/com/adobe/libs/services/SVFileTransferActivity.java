/*
 * Base screen for a file transfer that shows its progress bar and label, fed by local broadcasts.
 * Subclasses supply the layout in setupContentView, and it must contain every view looked up by id
 * here. The screen announces restart and stop with ON_RESTART and ON_STOP broadcasts. The progress
 * receiver is registered in onRestart and unregistered in onStop.
 */
package com.adobe.libs.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class SVFileTransferActivity extends AppCompatActivity {
	public final static String BROADCAST_ACTION_ON_RESTART = "com.adobe.libs.services.ARFileTransferService.onRestart";
	public final static String BROADCAST_ACTION_ON_STOP = "com.adobe.libs.services.ARFileTransferService.onStop";

	public static final String FILE_TRANSFER_STATE = "FILE_TRANSFER_STATE_key";
	public static final String PROGRESS_UPDATED_KEY = "PROGRESS_UPDATED_key";

	private ProgressBar mProgressBar;
	private TextView mProgressPercentage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Passing null means the superclass restores no saved state, so the screen starts fresh
		// each time.
		super.onCreate(null);
		// Must run before the findViewById calls below, which read the layout it sets.
		setupContentView();

		mProgressBar = (ProgressBar) findViewById(R.id.downloadingPDFProgressBar);
		mProgressPercentage = (TextView)findViewById(R.id.downloadProgressPercentage);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(android.R.color.transparent);

		// Clears only the show-title flag, hiding the title while keeping the up arrow.
		actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
	}

    public abstract void setupContentView();

    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow just finishes the screen; other items return false for the default
		// handling.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return false;
	}


	@Override
	protected void onRestart() {
		// Registers before sending ON_RESTART, so progress updates sent in response are not
		// missed.
		registerBroadcastReceivers();
		Intent intent = new Intent(BROADCAST_ACTION_ON_RESTART);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		super.onRestart();
	}

	@SuppressWarnings("unused")
    public static final String UNIQUE_TASK_KEY = "unique_task_key";
	public final static String BROADCAST_PROGRESS_UPDATED = "com.adobe.libs.services.ARFileTransferService.ProgressUpdate";
	public final static String FILE_PROGRESS_UNIQUE_IDENTIFIER = "file_progress_unique_identifier";


	private BroadcastReceiver mBroadcastReceiver_progressUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Bundle extras = intent.getExtras();
            // State 0 updates the bar and shows a percentage, e.g. progress 42 displays "42%". Any
            // other state makes the bar indeterminate and shows a size, e.g. 512 displays "512
            // KB", while a progress of 0 leaves the old text.
            int fileTransferState = extras.getInt(FILE_TRANSFER_STATE, 0);
            if (extras.containsKey(PROGRESS_UPDATED_KEY)) {
                int progress = extras.getInt(PROGRESS_UPDATED_KEY, 0);
                if(fileTransferState == 0) {
                    mProgressBar.setProgress(progress);
                    mProgressPercentage.setText(String.format("%s%%", Integer.toString(progress)));
                } else {
                	mProgressBar.setIndeterminate(true);
                    if(progress > 0) {
                        mProgressPercentage.setText(String.format("%s KB", Integer.toString(progress)));
                    }
                }
            }
        }
    };


	protected void registerBroadcastReceivers() {
		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver_progressUpdated,
				new IntentFilter(BROADCAST_PROGRESS_UPDATED));
	}

	@Override
	protected void onStop() {
		super.onStop();
		Intent intent = new Intent(BROADCAST_ACTION_ON_STOP);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		unregisterBroadcastReceivers();
	}

	protected void unregisterBroadcastReceivers() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver_progressUpdated);
	}

	/**
	 * true shows a determinate bar with the percentage label. false switches to an indeterminate
	 * bar, hides the label and status text, and widens the downloading text to at least the
	 * progress bar width.
	 */
	protected void showProgressPercentage(boolean show)
	{
		mProgressBar.setIndeterminate(!show);

		mProgressPercentage.setVisibility(show ? View.VISIBLE : View.GONE);
		if (!show) {
			findViewById(R.id.fileStatusText).setVisibility(View.INVISIBLE);

			findViewById(R.id.downloadingPDFText).setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.downloadingPDFProgressBarWidth));
		}
	}
}
