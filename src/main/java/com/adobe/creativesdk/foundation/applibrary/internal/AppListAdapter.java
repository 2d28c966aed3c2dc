/*
 * Feeds catalog app entries to a RecyclerView through an index filter: mAppFilter holds positions
 * in the full apps array, and each row maps through it to an entry bound by AppViewHolder. The
 * filter is either passed in ready-made, such as search results, or built from a category list so
 * that it keeps non-hidden apps tagged with any listed sub-category. Grid mode is applied only in
 * onCreateViewHolder, so it must be set before holders are created.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.adobe.creativesdk.foundation.applibrary.R;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListAdapter
        extends RecyclerView.Adapter<AppViewHolder> {

    JSONArray mAppList;
    Activity mActivity;

    boolean mIsGridLayout = false;

    /**
     * Positions in mAppList; only the three-argument constructors set it, and getItemCount and
     * onBindViewHolder need it non-null.
     */
    ArrayList<Integer> mAppFilter;

    private static String logTag = AppListAdapter.class.getSimpleName();


    public AppListAdapter(Activity context, JSONArray jsonApps) {
        mActivity = context;
        mAppList = jsonApps;
    }

    public AppListAdapter(Activity context, JSONArray jsonApps, ArrayList<String> activeCategories) {
        this(context, jsonApps);
        mAppFilter = new ArrayList<Integer>();
        initFromCategories(activeCategories);


    }

    public AppListAdapter(ArrayList<Integer> appFilter, Activity context, JSONArray jsonApps) {
        this(context, jsonApps);
        mAppFilter = appFilter;
    }


    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mActivity).inflate(R.layout.app_library_item, parent, false);
        AppViewHolder vh = new AppViewHolder(v, mActivity);
        vh.setIsInGridLayout(mIsGridLayout);
        return vh;
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        // The row maps through the filter, e.g. filter [2, 5] shows apps 2 and 5 as rows 0 and 1;
        // the holder receives the row, not the array index.
        int obj_position = mAppFilter.get(position);
        try {
            JSONObject app = mAppList.getJSONObject(obj_position);
            holder.onBind(app, position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mAppFilter.size();
    }

    /**
     * Affects only holders created after the call.
     */
    public void setIsGridLayout(boolean value){
        mIsGridLayout = value;
    }

    private boolean isAppHidden(int index) {
        try {
            JSONObject app = mAppList.getJSONObject(index);
            // Presence of the key hides the app, regardless of its value.
            return app.has(AppLibraryJSONManager.APP_ENTRY_HIDDEN);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null list keeps every non-hidden app. Otherwise an app is kept when any of its
     * sub-category ids is in the list, and the contains checks keep an app from being added twice
     * when several ids match.
     */
    private void initFromCategories(ArrayList<String> categoryList) {

        mAppFilter.clear();

        if (categoryList == null) {
            for (int i = 0; i < mAppList.length(); i++) {
                if(isAppHidden(i)){
                    continue;
                }
                if (!mAppFilter.contains(i))
                    mAppFilter.add(i);
            }
            return;
        }

        for (int i = 0; i < mAppList.length(); i++) {
            if(isAppHidden(i)){
                continue;
            }
            try {
                JSONObject curr = (JSONObject) mAppList.get(i);
                // An app without sub_categories throws here and is left out of the filter.
                JSONArray subcategories = (JSONArray) curr.get(AppLibraryJSONManager.APP_SUB_CATEGORIES);

                for (int j = 0; j < subcategories.length(); ++j) {
                    String id = subcategories.getString(j);
                    AdobeLogger.log(Level.DEBUG, logTag, "category for app " + curr.get(AppLibraryJSONManager.APP_NAME) + ":" + id);
                    if (categoryList.contains(id)) {
                        if (!mAppFilter.contains(i))
                            mAppFilter.add(i);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        AdobeLogger.log(Level.DEBUG, logTag, "filter " + mAppFilter.size());

    }


}
