/*
 * Asks the user to allow or refuse analytics in a dialog that cannot be cancelled, and stores the
 * answer. Each showOptInDialog() call raises a launch counter kept in shared preferences, and the
 * dialog is shown only from the third call on. The buttons save the choice through
 * writeOptInLocal, which also sets the opt-in flag in AnalyticsWrapper.
 * AnalyticsWrapper.initialiseADB later reads the stored choice back through getOptInStatus.
 */
package com.adobe.analytics.Analytics;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.widget.TextView;

import com.adobe.analytics.R;

public class AnalyticsOptInDialog {
	
	private AlertDialog mOptInDlg;
	private Context mAppContext;
	public static int OPTIN_ACCEPTED = 1;
	public static int OPTIN_DECLINED = 0;
	
	private static final String OPT_IN_PREFS_KEY = "com.adobe.tracking.optin";
	private static final String FILL_AND_SIGN_ANALYTICS = "FILL_AND_SIGN_ANALYTICS";
	private static final String ANALYTICS_LAUNCH_TRIES_NUM = "analyticsLaunchTriesNum";

	public AnalyticsOptInDialog(Context context) {
		this.mAppContext = context;
	}

	public void showOptInDialog() {
		
		// The counter is saved before the early return, so calls that show nothing still count. It
		// goes 0→1 on the first call and 1→2 on the second, and both return early; the third call
		// stores 3 and shows the dialog, as does every call after it. apply() saves the value
		// asynchronously.
		int launchTriesNum = getAnalyticsDialogLaunchNumPreference();
		launchTriesNum++;
		setAnalyticsDialogLaunchNumPreference(launchTriesNum);
		
		// show the dialog only once it was requested at least 3 times
		if (launchTriesNum < 3)
			return;
		
		String linkText = mAppContext.getResources().getString(R.string.ANALYTICS_MESSAGE_ANDROID_STR,
				mAppContext.getResources().getString(R.string.ANALYTICS_LEARN_MORE_URL_GLB));
        
		TextView tv= new TextView(mAppContext);
        tv.setText(Html.fromHtml(linkText));
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        // Set the padding for the message
        tv.setPadding(
        	(int)mAppContext.getResources().getDimension(R.dimen.analytics_message_left_padding),
        	0,
        	(int)mAppContext.getResources().getDimension(R.dimen.analytics_message_right_padding),
        	0
       	);
        
        // Set the font size for the message
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mAppContext.getResources()
        		.getDimension(R.dimen.analytics_message_font_size));

		// The dialog is built once and reused until hide() clears it; while it exists, the
		// TextView made above goes unused. Because of setCancelable(false), the back button cannot
		// close it, so the user has to pick a button.
		if (mOptInDlg == null) {
			mOptInDlg = new AlertDialog.Builder(mAppContext).create();
			mOptInDlg.setView(tv);
			mOptInDlg.setTitle(mAppContext.getString(R.string.ANALYTICS_TITLE_STR));
			mOptInDlg.setCancelable(false);
			mOptInDlg.setButton(DialogInterface.BUTTON_POSITIVE,
					mAppContext.getString(R.string.ALLOW_STR), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							writeOptInLocal(OPTIN_ACCEPTED, mAppContext);
							AnalyticsWrapper.setOptInStatus(true);
							dialog.cancel();
						}
					});
			mOptInDlg.setButton(DialogInterface.BUTTON_NEGATIVE,
					mAppContext.getString(R.string.DONT_ALLOW_STR), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							writeOptInLocal(OPTIN_DECLINED, mAppContext);
							AnalyticsWrapper.setOptInStatus(false);
							dialog.cancel();

						}
					});
		}
		mOptInDlg.show();
		
	}
	
	/**
	 * Dismisses the dialog and drops the reference, so the next showOptInDialog() builds a new
	 * dialog from current resources.
	 */
	public void hide(){
		if (mOptInDlg != null) {
			mOptInDlg.dismiss(); // close the dialog
			mOptInDlg = null; // remove the reference
		}		
	}
	
	public void setAnalyticsDialogLaunchNumPreference(int launchTriesNum) {
		SharedPreferences.Editor editor = mAppContext.getSharedPreferences(FILL_AND_SIGN_ANALYTICS, 0).edit();
        editor.putInt(ANALYTICS_LAUNCH_TRIES_NUM, launchTriesNum);
        editor.apply();
	}
	
	public int getAnalyticsDialogLaunchNumPreference() {
		return mAppContext.getSharedPreferences(FILL_AND_SIGN_ANALYTICS, 0).getInt(ANALYTICS_LAUNCH_TRIES_NUM, 0);
	}
	
	/**
	 * commit() saves before it returns, so the choice is on disk before the global flag changes.
	 * Any value other than OPTIN_ACCEPTED turns analytics off.
	 */
	public static void writeOptInLocal(int value, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILL_AND_SIGN_ANALYTICS,
				0).edit();
		editor.putInt(OPT_IN_PREFS_KEY, value);
		editor.commit();
		if (value == OPTIN_ACCEPTED)
			AnalyticsWrapper.setOptInStatus(true);
		else
			AnalyticsWrapper.setOptInStatus(false);
		return;
	}

	/**
	 * The default 2 matches neither OPTIN_ACCEPTED nor OPTIN_DECLINED, which lets callers tell a
	 * user who never answered from one who declined.
	 */
	public static int getOptInStatus(Context context) {
		SharedPreferences pref = context.getSharedPreferences(FILL_AND_SIGN_ANALYTICS, 0);
		return pref.getInt(OPT_IN_PREFS_KEY, 2); //returns 2 if not set
	}

}
