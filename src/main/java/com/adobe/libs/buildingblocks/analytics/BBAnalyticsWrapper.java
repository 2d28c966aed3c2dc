/*
 * Holds per-app analytics state: app name, rsId, version, API level, a visitor ID and the user's
 * opt-in value. The constructors capture these once. setup then reads the stored opt-in from a
 * private preferences file, adopting it if set and otherwise asking the host through the callback.
 * The host records the user's answer with restartOptInWorkflowWithValue, which updates both the
 * field and the file. trackApp adds shared props to a caller's table only when opt-in is accepted,
 * and mangleLaunch uses a stored version list to label each launch as first install, first after
 * update or normal.
 */
package com.adobe.libs.buildingblocks.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.adobe.libs.buildingblocks.utils.BBUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class BBAnalyticsWrapper {

	private final static String PLATFORM = "Android";
	private final static boolean SPECIAL_BUILD = false;
	/**
	 * Because SPECIAL_BUILD is false this is "android-special-lib-1.1.3", sent as prop27 and
	 * eVar27.
	 */
	private final static String libVersion = String.format("android-special-lib-%s",
			SPECIAL_BUILD ? "eng" : "1.1.3");

	public final static String EVENT_ASSET_VIEWED = "Asset Viewed";
	public final static String EVENT_ASSET_SHARE_EMAIL = "Asset Shared: Email";
	public final static String EVENT_ASSET_SHARE_SERVICE = "Asset Shared";
	public final static String EVENT_ASSET_UPLOAD = "Asset Upload";
	public final static String EVENT_ASSET_DOWNLOAD = "Asset Download";
	public final static String EVENT_EXIT = "Exit";
	public final static String EVENT_BACKGROUND = "Enter Background";
	public final static String EVENT_FOREGROUND = "Enter Foreground";
	private final static String EVENT_FIRST_LAUNCH_INSTALL = "First Launch: New";
	private final static String EVENT_FIRST_LAUNCH_UPDATE = "First Launch: Update";
	public final static String EVENT_LAUNCH = "Launch";
	public final static String OPT_IN_PAGE = "opt-in";
	public final static String OPT_IN_CHANGE = "opt-in-change";
	public final static String OPT_OUT_PAGE = "opt-out";
	public final static String OPT_OUT_CHANGE = "opt-out-change";

	private final static String OMTR_GLOBAL_RSID = "amglobal";
	private final static String OMTR_GLOBAL_QA_RSID = "amglobalqa";
	private final static String OMTR_TRACKING_SERVER = "adobemobile.112.2o7.net";

	private final static String OMTR_ANONYMOUS_RSID = "amamanon";
	private final static String OMTR_ANONYMOUS_QA_RSID = "amanonqa";

	/**
	 * Starts as -1, the same value as OPTIN_UNSET; it is public so BBAnalytics.checkAndUpdateOptin
	 * can overwrite it. trackApp adds its params only when this is OPTIN_ACCEPTED.
	 */
	public int optIn = -1;

	private final String appName;
	private final String appRSID;
	private final String currentVersion;
	private final String apiLevel;
	private final String visitorID;
	private final String mode;
	private boolean debugTracking;
	private final Context activity;
	private BBAnalyticsOptInCallback optInDialogCallback = null;

	private static final String APP_MEASUREMENT_PREFS_FILE = "com.adobe.tracking";
	private static final String STARTUP_VERSIONS_PREFS_KEY = "com.adobe.tracking.versions";
	private static final String OPT_IN_PREFS_KEY = "com.adobe.tracking.optin";

	public BBAnalyticsWrapper(Context activity, String appName, String appRSID,
			BBAnalyticsOptInCallback optInDialogCallback) {
		this(activity, appName, appRSID, optInDialogCallback, false, "prod");
	}

	public BBAnalyticsWrapper(Context activity, String appName, String appRSID,
			BBAnalyticsOptInCallback optInDialogCallback, boolean debugTracking) {
		this(activity, appName, appRSID, optInDialogCallback, debugTracking, "prod");
	}

	public BBAnalyticsWrapper(Context activity, String appName, String appRSID,
			BBAnalyticsOptInCallback optInDialogCallback, boolean debugTracking, String mode) {
		this.appName = appName;
		this.appRSID = appRSID;
		this.activity = activity;
		// activity must already be assigned here and before getApplicationVersion, since both
		// helpers read it.
		visitorID = getVisitorID();
		this.debugTracking = debugTracking;

		currentVersion = getApplicationVersion();
		apiLevel = String.valueOf(Build.VERSION.SDK_INT);
		this.mode = mode;
		this.optInDialogCallback = optInDialogCallback;

		configureAppMeasurement(activity, debugTracking);
	}
	
	public void configureAppMeasurement(Context activity, boolean debugTracking) {}

	private String getApplicationVersion() {
		// Stays empty when versionName is null or the lookup throws, and mangleLaunch would then
		// record "" as a version.
		String result = "";
		try {
			PackageInfo packageInfo = activity.getApplicationContext().getPackageManager()
					.getPackageInfo(activity.getApplicationContext().getPackageName(), 0);
			if (packageInfo.versionName != null) {
				result = packageInfo.versionName;
			}
		} catch (Exception ex) {
			// Fall back to an empty version string
		}
		return result;
	}

	private String getVisitorID() {
		// Uses the hashed Android ID. If that is null, a random UUID is used, so the ID changes
		// with each new wrapper.
		String deviceID = BBUtils.getHashOfAndroidID(activity);
		if (deviceID == null) {
			deviceID = UUID.randomUUID().toString();
		}
		return deviceID;
	}

	/**
	 * optIn keeps its initial -1 until this runs, so call it after construction and before relying
	 * on trackApp.
	 */
	public void setup() {
		setupOmniture();
		optInWorkflowStart();
	}

	private void setupOmniture() {
	}

	private void optInWorkflowStart() {
		int localOption = readOptInLocal();

		// Any saved choice is adopted without asking the user again.
		if (localOption != BBAnalytics.OPTIN_UNSET) {
			optIn = localOption;
		} else {
			showOptInDialog();
		}
	}

	private void showOptInDialog() {
		// With no callback, optIn stays unset and trackApp adds nothing.
		if (optInDialogCallback != null) {
			optInDialogCallback.showOptInDialog(this);
		}
	}

	private void trackOptInInformation(int optInValue, boolean debugTracking) {
	}
	
	private void setCommonParams(Hashtable<String, Object> params) {
		params.put("prop21", appName);
		params.put("prop22", PLATFORM);
		params.put("prop23", currentVersion);
		params.put("prop27", libVersion);
		params.put("prop33", apiLevel);
		params.put("eVar21", appName);
		params.put("eVar22", PLATFORM);
		params.put("eVar23", currentVersion);
		params.put("eVar27", libVersion);
		params.put("eVar33", apiLevel);
		params.put("visitorID", visitorID);

	}
	
	public void setAppState(String appState) {
	}

	/**
	 * Returns -1 when the key is absent; BBAnalytics reads the same file and key through this
	 * method.
	 */
	public int readOptInLocal() {
		SharedPreferences prefs = activity.getSharedPreferences(APP_MEASUREMENT_PREFS_FILE,
				Context.MODE_PRIVATE);

		return prefs.getInt(OPT_IN_PREFS_KEY, BBAnalytics.OPTIN_UNSET);
	}

	public void writeOptInLocal(int value) {
		SharedPreferences prefs = activity.getSharedPreferences(APP_MEASUREMENT_PREFS_FILE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putInt(OPT_IN_PREFS_KEY, value);
		// commit writes synchronously, so a readOptInLocal straight after sees the new value.
		editor.commit();
	}

	public void restartOptInWorkflowWithValue(int value) {
		restartOptInWorkflowWithValue(value, false);
	}

	public void restartOptInWorkflowWithValue(int value, boolean clearAnalytics) {
		// The field and the stored value are set together, so a later checkAndUpdateOptin finds no
		// mismatch.
		optIn = value;
		writeOptInLocal(value);
		trackOptInInformation(value, clearAnalytics);
	}

	public void startActivity(Context t) {

	}

	public void stopActivity() {
	}

	public void track(String event) {
		track(event, null);
	}

	/** Global Events not bound to a particular activity or page */
	public void track(String appEvent, Hashtable<String, Object> vars) {

	}

	/** Activity events bound to a particular page */
	public void trackApp(Hashtable<String, Object> params, String pageName) {
		// The table is changed in place, and existing entries with the same keys are overwritten
		// by the common values.
		if (optIn == BBAnalytics.OPTIN_ACCEPTED) {
			setCommonParams(params);
		}
	}

	private String buildPageName(String pageName) {
		// Example: app "Scan" and page "Launch" give "Scan:Android:Launch", unlike the " : "
		// format in BBAnalytics.
		return String.format("%s:%s:%s", appName, PLATFORM, pageName);
	}

    private void addSuccessEvent(Hashtable<String, Object> vars, String event) {
		// Appends the event to the comma-separated "events" value unless it is already there,
		// keeping order. Example: "event1,event2" plus "event23" gives "event1,event2,event23",
		// and adding "event1" leaves it unchanged. Without the key, the value becomes just the
		// event. The existing value is cast to String.
		if (vars.containsKey("events")) {
    		String eventsArray = (String)vars.get("events");
    		
    		String[] tmpArray = eventsArray.split(",");
    		List<String> events = new ArrayList<String>(Arrays.asList(tmpArray));
    		
    		if (!events.contains(event)) {
    			events.add(event);
    		}
    		
    		StringBuffer retString = new StringBuffer();
    		Iterator<String> it = events.iterator();
    		if (it.hasNext()) {
    			retString.append(it.next());
    			while (it.hasNext()) {
    				retString.append(",").append(it.next());
    			}
    		}
    		
    		vars.put("events", retString.toString());
    	} else {    		
    		vars.put("events", event);
    	}
    }
	
	/**
	 * Reads the comma-separated versions seen so far, for example "1.0,1.1". If currentVersion
	 * "1.2" is missing, it saves "1.0,1.1,1.2" and sets status 2. With no list it saves "1.2" and
	 * sets status 1. Otherwise status stays 0.
	 */
	private void mangleLaunch(Hashtable<String, Object> vars) {
		SharedPreferences prefs = activity.getSharedPreferences(APP_MEASUREMENT_PREFS_FILE,
				Context.MODE_PRIVATE);
		String versionsString = prefs.getString(STARTUP_VERSIONS_PREFS_KEY, null);

		SharedPreferences.Editor editor = prefs.edit();

		int status = 0;
		if (versionsString != null) {
			// App has been run before
			String[] v = versionsString.split(",");
			List<String> versions = new ArrayList<String>(Arrays.asList(v));

			// Versions match only as exact strings, so "1.2" and "1.2.0" count as different.
			if (!versions.contains(currentVersion)) {
				// This is the first launch after an update
				status = 2;
				versions.add(currentVersion);
				versionsString = versionsString + "," + currentVersion;
				editor.putString(STARTUP_VERSIONS_PREFS_KEY, versionsString);
			} else {
				// Normal launch
				status = 0;
			}
		} else {
			// First time App has been run
			status = 1;
			editor.putString(STARTUP_VERSIONS_PREFS_KEY, currentVersion);
		}

		// Saved before vars are tagged, so the next call treats this version as already seen.
		editor.commit();

		// Status 0 tags Launch with event23, status 1 tags First Launch: New with event21, and
		// status 2 tags First Launch: Update with event22; each pageName gets the app:platform
		// prefix.
		switch (status) {
		case 0:
			vars.put("pageName", buildPageName(EVENT_LAUNCH));
            addSuccessEvent(vars, "event23");
			break;
		case 1:
			vars.put("pageName", buildPageName(EVENT_FIRST_LAUNCH_INSTALL));
            addSuccessEvent(vars, "event21");
			break;
		case 2:
			vars.put("pageName", buildPageName(EVENT_FIRST_LAUNCH_UPDATE));
            addSuccessEvent(vars, "event22");
			break;
		}
	}
}
