/*
 * Sends analytics actions and states through the mobile Analytics SDK, adding fixed context data
 * to each one. All state is static. initialiseADB sets up the SDK's Config, stores the product
 * version and sets the opt-in flag from the saved choice. logEvent and logView build a
 * context-data map, drop it when the user has opted out, and otherwise send it at once or queue it
 * while deferAnalytics is on. setDeferAnalytics(false) sends the queued items.
 */
package com.adobe.analytics.Analytics;

import android.content.Context;
import android.util.Pair;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsWrapper {

    /**
     * These are the context-data keys sent with each call. NamespaceValue and ProductCategoryValue
     * are the constant values paired with Namespace and ProductCategory.
     */
    private static String PageName = "adb.page.pageInfo.pageName";
    private static String EventName = "adb.event.eventInfo.eventName";
    private static String Language = "adb.page.pageInfo.language";
    private static String ProductVersion = "adb.page.pageInfo.productVersion";
    private static String Namespace = "adb.page.pageInfo.namespace";
    private static String NamespaceValue = "dc-fillsign";
    private static String ProductCategory = "adb.page.pageInfo.productCategory";
    private static String ProductCategoryValue = "mobile";
    private static String PrimaryStateCategory = "adb.page.pageInfo.dccategory.primaryCategory";
    private static String PrimaryActionCategory = "adb.page.eventInfo.dccategory.primaryCategory";
    private static String SecondaryStateCategory = "adb.page.pageInfo.dccategory.secondaryCategory";
    private static String SecondaryActionCategory = "adb.page.eventInfo.dccategory.secondaryCategory";
    private static String mVersion;
    /**
     * Starts true, so everything logged before setDeferAnalytics(false) is queued rather than
     * sent.
     */
    private static boolean deferAnalytics = true;
    private static List<Pair<String, Map<String, Object>>> deferEvents = new ArrayList<>();
    private static List<Pair<String, Map<String, Object>>> deferViews = new ArrayList<>();
    private static AnalyticsOptInDialog mOptInDialogCallback;
    /**
     * Starts true and changes only through setOptInStatus or initialiseADB, so analytics stays on
     * when no choice is stored.
     */
    public static boolean analyticsOptedIn = true;

    public static void initialiseADB(Context context, boolean logLevel, String version) {
        Config.setContext(context);
        Config.setDebugLogging(logLevel);

        mVersion = version;

        // A stored status of 2, meaning the user never answered, matches neither branch and leaves
        // the flag as it was.
        if (AnalyticsOptInDialog.getOptInStatus(context) == AnalyticsOptInDialog.OPTIN_ACCEPTED) {
            analyticsOptedIn = true;
        } else if (AnalyticsOptInDialog.getOptInStatus(context) == AnalyticsOptInDialog.OPTIN_DECLINED) {
            analyticsOptedIn = false;
        }

    }

    public static void setDeferAnalytics(boolean defer) {
        AnalyticsWrapper.deferAnalytics = defer;

        // All queued events are sent before any queued views, so a view logged before an event
        // while deferred reaches the SDK after it. Setting defer back to true resumes queuing.
        if (!AnalyticsWrapper.deferAnalytics) {
            for (Pair<String, Map<String, Object>> stringMapPair : AnalyticsWrapper.deferEvents) {
                Analytics.trackAction(stringMapPair.first, stringMapPair.second);
            }
            for (Pair<String, Map<String, Object>> stringMapPair : AnalyticsWrapper.deferViews) {
                Analytics.trackState(stringMapPair.first, stringMapPair.second);
            }
            AnalyticsWrapper.deferEvents.clear();
            AnalyticsWrapper.deferViews.clear();
        }
    }

    /*
     * Set Global opt-in flag
     */
    public static void setOptInStatus(boolean s) {
        analyticsOptedIn = s;
    }

    public static void logEvent(String name, String primaryCategory, String secondaryCategory, HashMap<String, Object> data) {

        // When opted out, the event is dropped rather than queued, so a later opt-in does not
        // bring it back.
        if (analyticsOptedIn) {
            HashMap<String, Object> eventContextData = getCommonContextData();

            eventContextData.put(AnalyticsWrapper.EventName, name);

            if(primaryCategory != null)
                eventContextData.put(AnalyticsWrapper.PrimaryActionCategory, primaryCategory);

            if(secondaryCategory != null)
                eventContextData.put(AnalyticsWrapper.SecondaryActionCategory, secondaryCategory);

            // Caller data is merged last, so any key in data that matches a standard key replaces
            // that key's value.
            if(data != null)
                eventContextData.putAll(data);

            if (AnalyticsWrapper.deferAnalytics) {
                AnalyticsWrapper.deferEvents.add(new Pair<>(name, eventContextData ));
            } else {
                Analytics.trackAction(name, eventContextData );
            }
        }

    }

    public static void logView(String pageName, final String primaryCategory, final String secondaryCategory, HashMap<String, Object> data) {

        if (analyticsOptedIn) {
            HashMap<String, Object> screenData = getCommonContextData();
            // Views also carry the language en-US and the version passed to initialiseADB; the
            // version is null if initialiseADB has not run.
            screenData.putAll(getStateContextData());

            screenData.put(AnalyticsWrapper.PageName, pageName);

            if(primaryCategory != null)
                screenData.put(AnalyticsWrapper.PrimaryStateCategory, primaryCategory);

            if(secondaryCategory != null)
                screenData.put(AnalyticsWrapper.SecondaryStateCategory, secondaryCategory);

            if(data != null)
                screenData.putAll(data);

            // Queued views keep the map built here, so a later change to mVersion does not affect
            // them.
            if(AnalyticsWrapper.deferAnalytics) {
                AnalyticsWrapper.deferViews.add(new Pair<>(pageName, screenData));
            } else {
                Analytics.trackState(pageName, screenData);
            }
        }

    }

    private static HashMap<String, Object> getCommonContextData() {

        /*
            Returns common data
        */

        HashMap<String , Object> commonContextData = new HashMap<String, Object>();
        commonContextData.put(AnalyticsWrapper.ProductCategory, AnalyticsWrapper.ProductCategoryValue);
        commonContextData.put(AnalyticsWrapper.Namespace, AnalyticsWrapper.NamespaceValue);

        return commonContextData;
    }

    private static HashMap<String, Object> getStateContextData() {

        /*
            Returns common data for logging state
        */

        String version = mVersion;
        HashMap<String , Object> commonStateData = new HashMap<String , Object>();
        commonStateData.put(AnalyticsWrapper.Language, "en-US");
        commonStateData.put(AnalyticsWrapper.ProductVersion, version);
        return commonStateData;
    }

}
