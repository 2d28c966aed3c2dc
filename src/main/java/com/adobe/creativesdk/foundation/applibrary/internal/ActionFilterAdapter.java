/*
 * Drives the outer list of the action picker, with one row per action category. Each row shows a
 * localized label and holds its own inner list of apps. The full action list is handed to every
 * row holder, which filters it by the row's non-localized type string.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.adobe.creativesdk.foundation.adobeinternal.adobe360.Adobe360WorkflowAction;
import com.adobe.creativesdk.foundation.applibrary.R;

import java.util.ArrayList;
import java.util.List;

public class ActionFilterAdapter extends RecyclerView.Adapter<ActionFilterViewHolder> {
    Activity mActivity;
    ArrayList<String> mCategory;
    List<Adobe360WorkflowAction> mFiltered;
    ArrayList<String> mNonLocalizedCategory;

    public
    ActionFilterAdapter(Activity activity,
                        ArrayList<String> category,
                        List<Adobe360WorkflowAction> filtered,
                        ArrayList<String> nonLocalizedCategory) {
        mActivity = activity;
        mCategory = category;
        mFiltered = filtered;
        mNonLocalizedCategory = nonLocalizedCategory;
    }

    @Override
    public ActionFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mActivity).inflate(R.layout.action_resolver_list_item, parent, false);
        return new ActionFilterViewHolder(v, mActivity, mFiltered);
    }

    @Override
    public void onBindViewHolder(ActionFilterViewHolder holder, int position) {
        // Both category lists are read at the same position, so they must match entry for entry.
        // The item count follows only the localized list.
        String cat = mCategory.get(position);
        String nonLocCat = mNonLocalizedCategory.get(position);
        holder.onBind(cat, nonLocCat);
    }

    @Override
    public int getItemCount() {
        return mCategory.size();
    }
}
