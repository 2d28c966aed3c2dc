package com.adobe.dcmanalytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import com.adobe.libs.buildingblocks.utils.BBSharedPreferencesUtils;
import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.MobilePrivacyStatus;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the Adobe Mobile SDK. Subclasses supply the per-event context values. The user's opt-in
 * choice is stored in shared preferences and mirrored in mUserOptInStatusCache, which decides
 * whether actions and lifecycle data are sent.
 */
public abstract class DCMAnalytics {

    private Context mContext;
    /**
     * Written only by initialize and the preference listener. Every gated tracking method reads
     * it.
     */
    private boolean mUserOptInStatusCache;
    private Handler mHandler;
    private Runnable mPrivacyStatusOptOutRunnable;
    /**
     * Kept as a field because SharedPreferences holds registered listeners only weakly. A listener
     * with no other reference could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mUserOptInStatusSharePreferenceListener;

    //common context data variables
    private static final String ADOBE_GUID = "adb.user.attribute.adobeguid";
    private static final String AUTHENTICATION_STATUS = "adb.user.attribute.authenticationstatus";
    private static final String PRODUCT_VERSION = "adb.client.attribute.productversion";
    private static final String BUILD_VARIANT = "adb.client.attribute.buildvariant";
    private static final String CURRENT_LOCALE = "adb.os.attribute.currentlocale";
    private static final String ACCESSIBILITY_STATUS = "adb.os.attribute.accessibilitystatus";
    private static final String NETWORK_STATUS = "adb.os.attribute.networkstatus";
    private static final String SPLIT_VIEW_STATUS = "adb.os.attribute.splitviewstatus";
    private static final String NIGHT_MODE_STATUS = "adb.os.attribute.nightmodestatus";
    private static final String EVENT_NAME = "adb.event.context.eventname";
    //end common context data variables

    //adms variables
    private final String ADMS_LIFECYCLE_DAYS_SINCE_LAST_USE = "DSLU";
    private final String ADMS_LIFECYCLE_NUMBER_OF_LAUNCHES = "L";
    private final String ADMS_LIFECYCLE_HOUR_OF_THE_DAY = "H";
    private final String ADMS_LIFECYCLE_DAYS_SINCE_FIRST_USE = "DSFU";

    private final String IAP_UP_SELL_LOCATION = "UP";
    private final String IAP_PRODUCT_ID = "PID";
    private final String IAP_SUCCESSFUL_EVENT = "In App Purchase Successful";
    private final String IAP_CONTEXT_DATA_1 = "adb.user.profile.attributes.iap.data_1";
    private final String IAP_CONTEXT_DATA_2 = "adb.user.profile.attributes.iap.data_2";
    private final String IAP_SUBSCRIPTION_DATE = "adb.user.profile.attributes.iap.subscription_date";




    //Accessibilty constants
    private static final String TALKBACK_ON = "TalkBack On";
    private static final String TALKBACK_OFF = "TalkBack Off";

    //Shared preferences constants
    private static final String USER_OPT_IN_STATUS_SHARED_PREFERENCES = "com.adobe.dcmanalytics.useroptinstatus";
    private static final String USER_OPT_IN_STATUS_PREFERENCE = "useroptinstatus";

    //Opt-In and Opt-Out constants
    private static final String USER_OPT_IN = "User Opt-In";
    private static final String USER_OPT_OUT = "User Opt-Out";


    /**
     * <p>Initializes adms sdk with application context</p>
     *
     * @param context Application context
     */
    public void initialize(Context context) {
        initialize(context, null);
    }

    /**
     * <p>Initializes adms sdk with application context and adms release config file</p>
     *
     * @param context    Application context
     * @param configFile Assets file name of adms release environment
     */
    public void initialize(final Context context, final String configFile) {


        // The SDK context is set before any other Config call in this method.
        Config.setContext(context);
        mContext = context;
        SharedPreferences userOptInStatusSharedPreferences = context.getSharedPreferences(USER_OPT_IN_STATUS_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // First run: store opt-in as true. The listener is registered only further down, so this
        // write triggers no opt-in event.
        if (!userOptInStatusSharedPreferences.contains(USER_OPT_IN_STATUS_PREFERENCE)) {
            BBSharedPreferencesUtils.putBoolean(userOptInStatusSharedPreferences, USER_OPT_IN_STATUS_PREFERENCE, true);
            mUserOptInStatusCache = true;
        } else {
            mUserOptInStatusCache = userOptInStatusSharedPreferences.getBoolean(USER_OPT_IN_STATUS_PREFERENCE, false);
        }

        // A stored opt-out must win over the SDK's own setting. The SDK is switched off only when
        // it currently reports opt-in.
        if (!mUserOptInStatusCache)
            if (Config.getPrivacyStatus().equals(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN)) {
                Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT);
            }
        // new Handler() binds to the calling thread's Looper. initialize must therefore run on a
        // thread that has one, and the delayed opt-out runs on that thread.
        mHandler = new Handler();
        mPrivacyStatusOptOutRunnable = new Runnable() {
            @Override
            public void run() {
                Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT);
            }
        };

        // Fires only for the opt-in key and only when a write changes its value.
        mUserOptInStatusSharePreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (USER_OPT_IN_STATUS_PREFERENCE.equals(key)) {
                    // Opting in cancels any opt-out still pending from a recent toggle. The cache
                    // is set true before trackEvent so the opt-in event is sent.
                    if (Boolean.valueOf(sharedPreferences.getBoolean(key, false))) {
                        mUserOptInStatusCache = true;
                        mHandler.removeCallbacks(mPrivacyStatusOptOutRunnable);
                        Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN);
                        trackEvent(USER_OPT_IN);
                    } else {
                        // The opt-out event is tracked while the cache is still true, so it is
                        // sent. The SDK stays opted in for 5000 ms after that, and opting back in
                        // within that window cancels the switch.
                        trackEvent(USER_OPT_OUT);
                        mUserOptInStatusCache = false;
                        mHandler.postDelayed(mPrivacyStatusOptOutRunnable, 5000);
                    }

                }
            }
        };

        userOptInStatusSharedPreferences.registerOnSharedPreferenceChangeListener(mUserOptInStatusSharePreferenceListener);


        // Without a config file, or if the asset cannot be opened, the SDK keeps its default
        // configuration.
        if (configFile != null) {
            try {
                Config.overrideConfigStream(context.getAssets().open(configFile));
            } catch (IOException ioException) {
                // the config asset could not be opened; the default config stays in use
            }
        }

    }


    /**
     * <p>Sets the user opt in status</p>
     *
     * @param optInStatus true/false indicates opt in are opt out status
     */
    public void setUserOptInStatus(boolean optInStatus) {
        // Needs initialize to have run first, or mContext is null. Writing a changed value fires
        // the listener, which updates the cache and the SDK privacy status and tracks the opt-in
        // or opt-out event.
        BBSharedPreferencesUtils.putBoolean(mContext.getSharedPreferences(USER_OPT_IN_STATUS_SHARED_PREFERENCES, Context.MODE_PRIVATE), USER_OPT_IN_STATUS_PREFERENCE, optInStatus);
    }

    /**
     * <p>Gets the user opt in status</p>
     *
     * @return true/false indicates user opt in/out status
     */
    public boolean getUserOptInStatus() {
        // Reads storage, not the cache. Before initialize has seeded the key, this returns false.
        return mContext.getSharedPreferences(USER_OPT_IN_STATUS_SHARED_PREFERENCES, Context.MODE_PRIVATE).getBoolean(USER_OPT_IN_STATUS_PREFERENCE, false);
    }

    /**
     * <p>Sets the adms debug logging</p>
     *
     * @param debugLogging set true to turn on debug logging
     */
    public void setDebugLogging(boolean debugLogging) {
        Config.setDebugLogging(debugLogging);
    }

    /**
     * <p>Collect the lifecycle data automatically</p>
     *
     * @param activity Activity from which the lifecyle data is collected
     */
    public void collectLifecycleData(Activity activity) {
        collectLifecycleData(activity, null);
    }

    /**
     * <p>Collect the lifecycle data automatically</p>
     *
     * @param activity    Activity from which the lifecycle data is collected
     * @param additionalData An optional map of additional contextual key/value pairs.
     */
    public void collectLifecycleData(Activity activity, Map<String, Object> additionalData) {
        // Skipped while opted out. pauseCollectingLifecycleData below is not gated.
        if (mUserOptInStatusCache)
            Config.collectLifecycleData(activity, additionalData);
    }

    /**
     * <p>Pauses the adms lifecycle data collection</p>
     */
    public void pauseCollectingLifecycleData() {
        Config.pauseCollectingLifecycleData();
    }

    /**
     * <p>Tracks the provided event</p>
     *
     * @param eventName Name of the analytics event
     */
    public void trackEvent(String eventName) {
        trackEvent(eventName, null);
    }

    /**
     * <p>Tracks the provided event</p>
     *
     * @param eventName   Name of the analytics event
     * @param contextData an optional map of contextual key/value pair
     */
    public void trackEvent(String eventName, HashMap<String, Object> contextData) {
        // A map passed in is modified: the event name and common keys are added to it, even when
        // nothing is sent. Common keys overwrite caller entries with the same names.
        if (contextData == null)
            contextData = new HashMap<>();
        contextData.put(EVENT_NAME, eventName);
        addCommonContextData(contextData);
        if (mUserOptInStatusCache)
            Analytics.trackAction(eventName, contextData);
    }

    /**
     * <p>Starts time based event</p>
     *
     * @param eventName   Name of the analytics event
     * @param contextData an optional map of contextual key/value pair
     */
    public void trackTimedEventStart(String eventName, HashMap<String, Object> contextData) {
        // Same map handling and opt-in gate as trackEvent.
        if (contextData == null)
            contextData = new HashMap<>();
        contextData.put(EVENT_NAME, eventName);
        addCommonContextData(contextData);
        if (mUserOptInStatusCache)
            Analytics.trackTimedActionStart(eventName, contextData);
    }


    /**
     * <p>Updates time based event</p>
     *
     * @param eventName   Name of the analytics event
     * @param contextData an optional contextual key/value pair
     */
    public void trackTimedEventUpdate(String eventName, HashMap<String, Object> contextData) {

        // Not gated by the opt-in cache, and no event name or common context data is added.
        Analytics.trackTimedActionUpdate(eventName, contextData);
    }

    /**
     * <p>Ends time based event</p>
     *
     * @param eventName   Name of the analytics event
     * @param timedActionBlock an optional block called when the timed action ends
     */
    public void trackTimedEventEnd(String eventName, Analytics.TimedActionBlock<Boolean> timedActionBlock) {

        // Not gated by the opt-in cache.
        Analytics.trackTimedActionEnd(eventName, timedActionBlock);
    }

    /**
     * A getter returning null leaves that key out of the map rather than storing null.
     */
    private void addCommonContextData(HashMap<String, Object> contextData) {
        String adobeGUID = getAdobeGUID();
        if (adobeGUID != null) {
            contextData.put(ADOBE_GUID, adobeGUID);
        }
        String authenticationStatus = getAuthenticationStatus();
        if (authenticationStatus != null) {
            contextData.put(AUTHENTICATION_STATUS, authenticationStatus);
        }

        String productVersion = getProductVersion();
        if (productVersion != null) {
            contextData.put(PRODUCT_VERSION, productVersion);
        }

        String buildVariant = getBuildVariant();
        if (buildVariant != null) {
            contextData.put(BUILD_VARIANT, buildVariant);
        }

        String currentLocale = getCurrentLocale();
        if (currentLocale != null) {
            contextData.put(CURRENT_LOCALE, currentLocale);
        }

        String accessibilityStatus = getAccessibilityStatus();
        if (accessibilityStatus != null) {
            contextData.put(ACCESSIBILITY_STATUS, accessibilityStatus);
        }

        String networkStatus = getNetworkStatus();
        if (networkStatus != null) {
            contextData.put(NETWORK_STATUS, networkStatus);
        }

        String splitViewStatus = getSplitViewStatus();
        if (splitViewStatus != null) {
            contextData.put(SPLIT_VIEW_STATUS, splitViewStatus);
        }

        String nightModeStatus = getNightModeStatus();
        if (nightModeStatus != null) {
            contextData.put(NIGHT_MODE_STATUS, nightModeStatus);
        }
    }

    /**
     * <p>Gets the adobe GUID to attach to each analytics event</p>
     *
     * @return adobe GUID
     */
    protected abstract String getAdobeGUID();


    /**
     * <p>Gets the user authentication status to attach to each analytics event</p>
     *
     * @return user authentication status
     */
    protected abstract String getAuthenticationStatus();


    /**
     * <p>Gets the product version to attach to each analytics event</p>
     *
     * @return product version
     */
    protected abstract String getProductVersion();

    /**
     * Build variant attached to each event. Return null to omit the key.
     */
    protected abstract String getBuildVariant();

    /**
     * <p>Gets the user's current locale</p>
     *
     * @return current locale
     */
    protected abstract String getCurrentLocale();

    /**
     * <p>Gets the user's accessibility status such as talkback</p>
     *
     * @return accessibility status
     */
    private String getAccessibilityStatus() {
        // AccessibilityManager.isEnabled() is true when any accessibility service is on, and that
        // is reported as TALKBACK_ON.
        AccessibilityManager accessibilityManager = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return accessibilityManager.isEnabled() ? TALKBACK_ON : TALKBACK_OFF;
    }

    /**
     * <p>Gets the user's current network status such as wifi on/off</p>
     *
     * @return current network status
     */
    protected abstract String getNetworkStatus();

    /**
     * <p>Gets the user's current device's split view status such as split window on/off</p>
     *
     * @return current device's split window status
     */
    protected abstract String getSplitViewStatus();

    /**
     * <p>Gets the user's current device's night mode status such as on/off</p>
     *
     * @return current device's night mode status
     */
    protected abstract String getNightModeStatus();

    /**
     * <p>Tracks In App Purchase Event</p>
     *
     * @param upSellLocation the location of up sell page from which the in app purchase started
     * @param productID the name of the product the user purchased.
     */
    public void trackIAPEvent(String upSellLocation, String productID)
    {
        // A fresh map is passed, so only the IAP keys plus the event and common keys are sent.
        // Like other events, it is dropped while opted out.
        trackEvent(IAP_SUCCESSFUL_EVENT,composeIAPContextdata(upSellLocation, productID));
    }

    /**
     * <p>Gets the adms lifecycle data</p>
     *
     * @return lifecyle data key/value pairs
     */
    private HashMap<String, String> getADMSLifecycleData() {
        // Returns null when the stored string is missing or empty, or is not valid JSON. A parsed
        // object lacking a field gives "" for that entry, since optString returns "" for absent
        // names.
        HashMap<String, String> admsLifecycleDataMap = null;
        SharedPreferences admsLifecycleSharedPreferencesCache = mContext.getSharedPreferences("APP_MEASUREMENT_CACHE", Context.MODE_PRIVATE);
        if (admsLifecycleSharedPreferencesCache != null) {
            String admsLifeycleData = admsLifecycleSharedPreferencesCache.getString("ADMS_LifecycleData", "");
            if (!TextUtils.isEmpty(admsLifeycleData)) {
                try {
                    JSONObject admsLifecycleJSONObject = new JSONObject(admsLifeycleData);
                    admsLifecycleDataMap = new HashMap<>();
                    admsLifecycleDataMap.put(ADMS_LIFECYCLE_DAYS_SINCE_LAST_USE, admsLifecycleJSONObject.optString("a.DaysSinceLastUse"));
                    admsLifecycleDataMap.put(ADMS_LIFECYCLE_NUMBER_OF_LAUNCHES, admsLifecycleJSONObject.optString("a.Launches"));
                    admsLifecycleDataMap.put(ADMS_LIFECYCLE_HOUR_OF_THE_DAY, admsLifecycleJSONObject.optString("a.HourOfDay"));
                    admsLifecycleDataMap.put(ADMS_LIFECYCLE_DAYS_SINCE_FIRST_USE, admsLifecycleJSONObject.optString("a.DaysSinceFirstUse"));
                } catch (JSONException e) {
                    return null;
                }
            }
        }
        return admsLifecycleDataMap;
    }

    /**
     * <p>Composes the  in app purchase context data</p>
     *
     * @param upSellLocation the location of up sell page from which the in app purchase started
     * @param productID the name of the product the user purchased.
     */
    private HashMap<String, Object> composeIAPContextdata(String upSellLocation, String productID) {
        HashMap<String, Object> contextData = new HashMap<>();
        // Today's date in the device's default time zone, as yyyy-MM-dd. Locale.US keeps the
        // digits ASCII whatever the user's locale.
        contextData.put(IAP_SUBSCRIPTION_DATE, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        HashMap<String, String> admsLifecycleData = getADMSLifecycleData();
        // With no lifecycle map, all four values become "".
        String daysSinceLastUse = admsLifecycleData != null ? admsLifecycleData.get("DSLU") : "";
        String launches = admsLifecycleData != null ? admsLifecycleData.get("L") : "";
        String hourOfDay = admsLifecycleData != null ? admsLifecycleData.get("H") : "";
        String daysSinceFirstUse = admsLifecycleData != null ? admsLifecycleData.get("DSFU") : "";
        // With DSLU "3", L "12" and H "9" this gives "DSLU=3:L=12:H=9". Missing values leave empty
        // fields, e.g. "DSLU=:L=:H=".
        String iapContextData1 = "DSLU=" + daysSinceLastUse + ":" + "L=" + launches + ":" + "H=" + hourOfDay;
        // With upsell "home", DSFU "40" and product "p1" this gives "UP=home:DSFU=40:PID=p1".
        // String concatenation turns a null argument into "null".
        String iapContextData2 = "UP=" + upSellLocation + ":" + "DSFU=" + daysSinceFirstUse + ":" + "PID=" + productID;
        contextData.put(IAP_CONTEXT_DATA_1, iapContextData1);
        contextData.put(IAP_CONTEXT_DATA_2, iapContextData2);
        return contextData;
    }

}
