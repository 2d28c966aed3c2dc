/*
 * Wraps one analytics tracker built from the app's label and the given rsId, uniqueID and debug
 * flag, and joins a fixed page prefix, given at construction, to each page name it tracks. Page
 * calls go to trackApp with the joined name, and global events go to track. The opt-in choice is
 * kept in private shared preferences that the tracker reads, and checkAndUpdateOptin copies any
 * stored change into the tracker's in-memory value.
 */
package com.adobe.libs.buildingblocks.analytics;

import android.content.Context;

import java.util.Hashtable;

public class BBAnalytics {

	public final static String PLATFORM = "Android";

	/**
	 * Opt-in states as stored in preferences; OPTIN_UNSET is what is read back when no choice has
	 * been saved.
	 */
	public final static int OPTIN_DECLINED = 0;
	public final static int OPTIN_ACCEPTED = 1;
	public final static int OPTIN_UNSET = -1;
    public final static String EVENT_TRACKING_DEVICE_INFO = "Tracking Device Info";
    public final static String PROP_DEVICE_TYPE = "prop5";
    public final static String PROP_OS_VERSION = "prop6";
    public final static String PROP_SCREEN_RESOLUTION = "prop7";
    public final static String PROP_OPENGL_RENDERER = "prop8";
    public final static String PROP_OPENGL_EXTENSION = "prop9";
    public final static String PROP_OPENGL_MAX_TEXTURE_SIZE = "prop10";
    public static boolean sShouldUpdateSystemInfo = false;
    public final static String PROP_PROCESSOR_INFO = "prop14";

    public interface AnalyticsLogHelper {
        void logEvent(String s);
    }
	
	protected BBAnalyticsWrapper mTracker;

	private String mAnalyticsPageName = null;

	public BBAnalytics(final Context activity, String rsId, String uniqueID, String pageName,
			boolean isDebugTrackingEnabled, BBAnalyticsOptInCallback b) {
		// The app label becomes the tracker's app name, which trackApp adds as prop21 and eVar21
		// when opt-in is accepted.
		String appName = (String) activity.getPackageManager().getApplicationLabel(
				activity.getApplicationInfo());

		mTracker = new BBAnalyticsWrapper(activity, appName, rsId, b, isDebugTrackingEnabled,
				uniqueID);
		mAnalyticsPageName = pageName;
	}

	public String buildPageName(String pageName) {
		// Example: prefix "Scan" and page "Crop" give "Scan : Crop"; a null prefix gives "null :
		// Crop".
		return String.format("%s : %s", mAnalyticsPageName, pageName);
	}
	
	public void checkAndUpdateOptin() {
		// Preferences are read once for the compare and again for the copy; the tracker's field
		// changes only when the stored value differs from it.
		if (mTracker.optIn != mTracker.readOptInLocal()) {
			mTracker.optIn = mTracker.readOptInLocal();
		}
	}
	public int readOptInLocal() {
		return mTracker.readOptInLocal();
	}
	
	public void startActivity(Context t) {
		mTracker.startActivity(t);
	}
	
	public void stopActivity() {
		mTracker.stopActivity();
	}
	
	public void track(String pageName) {
		// A fresh empty table is passed because trackApp may fill it with the common params.
		Hashtable<String, Object> props = new Hashtable<String, Object>();
		mTracker.trackApp(props, buildPageName(pageName));
	}
	
	public void track(Hashtable<String, Object> props) {
		// Null page name; the caller's table is passed through and may be filled in place.
		mTracker.trackApp(props, null);
	}
	
	/** Global Events not bound to a particular activity or page */
	public void trackGlobal(String event) {
		mTracker.track(event, null);
	}

	public void trackGlobal(String appEvent, Hashtable<String, Object> vars) {
		mTracker.track(appEvent, vars);
	}

	public void trackWithExtraData(String pageName, Hashtable<String, Object> vars) {
		mTracker.trackApp(vars, buildPageName(pageName));
	}
}
