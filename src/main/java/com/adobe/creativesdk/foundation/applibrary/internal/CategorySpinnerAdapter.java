/*
 * Feeds the category spinner a synthetic all-apps entry at position 0, followed by the category
 * keys taken from the JSON manager when the adapter is built. Each position past 0 maps to the
 * list index one lower, and keys become display text through getCategoryString. The closed spinner
 * and its drop-down use the same row layout.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.applibrary.R;

import java.util.ArrayList;

/**
 * The custom adapter class to setup values to category selection spinner.
 */
public class CategorySpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    AppLibraryJSONManager mJSONManager;
    Activity mActivity;
    ArrayList<String> mCategories;

    public CategorySpinnerAdapter(Activity activity, AppLibraryJSONManager JSONManager) {
        mActivity = activity;
        mJSONManager = JSONManager;
        mCategories = mJSONManager.getReferencedCateogryList();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Inflate the layout using a LayoutInflater
        if (convertView == null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            // A convertView handed back by the spinner is reused instead of inflating a new row.
            convertView = inflater.inflate(
                    R.layout.app_lib_simple_spinner_dropdown_item, parent, false);
        }

        TextView tvCategory = (TextView) convertView.findViewById(R.id.adobe_csdk_text1);

        String displayString;
        // Position 0 has no entry in mCategories; for position 3, for example, the key comes from
        // mCategories.get(2).
        if(position > 0)
        {
            String category = mCategories.get(position-1);
            displayString = mJSONManager.getCategoryString(category);
        } else {
            displayString = mJSONManager.getCategoryString("IDS_APPLIBRARY_ALL_APPS");
        }
        tvCategory.setText(displayString);
        return convertView;
    }

    @Override
    public int getCount() {
        // One more than the number of categories, to make room for the all-apps row, so the count
        // is 1 even with no categories.
        return mCategories.size() + 1;
    }

    @Override
    public String getItem(int position) {
        // Returns the category key, not its display text; position 0 gives the all-apps key.
        if(position == 0)
            return "IDS_APPLIBRARY_ALL_APPS";
        return mCategories.get(position-1);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The selected view is built the same way as the drop-down rows, so both show the same
        // layout and text.
        return getDropDownView(position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
    }
}
