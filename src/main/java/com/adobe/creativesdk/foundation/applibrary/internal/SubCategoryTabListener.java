/*
 * Filters AppLibraryActivity's app list to a single sub-category when its tab is chosen. It reads
 * the name from the tab's tag, set in initSubCategoryTabs, and reaches into the activity's
 * package-private mJSONManager and updateAppListUI. Each pick is recorded as an analytics filter
 * event.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import com.adobe.creativesdk.foundation.adobeinternal.analytics.AdobeAnalyticsEventParams;
import com.adobe.creativesdk.foundation.internal.analytics.AdobeAnalyticsAppLibraryEvent;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

class SubCategoryTabListener implements TabLayout.OnTabSelectedListener {

    final AppLibraryActivity activity;

    SubCategoryTabListener(AppLibraryActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tag holds the sub-category name that initSubCategoryTabs stored as a String.
        String subCategory = (String) tab.getTag();

        AdobeLogger.log(Level.DEBUG, AppLibraryActivity.logTag, "sub cat tab : " + subCategory);

        // A one-element list reuses the adapter's sub-category filter, which takes a list of
        // sub-category names.
        ArrayList<String> subcategories = new ArrayList<String>();
        subcategories.add(subCategory);

        activity.updateAppListUI(new AppListAdapter(activity, activity.mJSONManager.getApps(), subcategories));
        AdobeAnalyticsAppLibraryEvent trackEvent = new AdobeAnalyticsAppLibraryEvent(AdobeAnalyticsEventParams.Type.AdobeEventTypeAppSearch.getValue());
        trackEvent.trackFilter(subCategory);
        trackEvent.endAndTrackEvent();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
