/*
 * Binds one category row. It sets the row's label and rebuilds the nested RecyclerView with an
 * ActionAppAdapter filtered to that category, sized tall enough to show every entry without
 * scrolling of its own.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adobe.creativesdk.foundation.adobeinternal.adobe360.Adobe360WorkflowAction;
import com.adobe.creativesdk.foundation.applibrary.R;

import java.util.List;

public class ActionFilterViewHolder extends RecyclerView.ViewHolder {
    TextView mCategoryText;
    String mCategory;
    RecyclerView mAppList;
    Activity mActivity;
    List<Adobe360WorkflowAction> mFiltered;

    public
    ActionFilterViewHolder(View view, Activity activity, List<Adobe360WorkflowAction> filtered) {
        super(view);
        mActivity = activity;
        mCategoryText = (TextView) view.findViewById(R.id.adobe_csdk_category);
        mFiltered = filtered;
        // Sets up the nested list before any binding. onBind later replaces its adapter with one
        // for the row's real category.
        initAppList("");
    }

    public void onBind(String category, String nonLocCategory) {
        mCategoryText.setText(category);
        initAppList(nonLocCategory);
    }

    private void initAppList(String category) {
        mCategory = category;
        mAppList = (RecyclerView) itemView.findViewById(R.id.adobe_csdk_list);
        mAppList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        mAppList.setLayoutManager(layoutManager);

        ActionAppAdapter adapter = new ActionAppAdapter(mActivity, mCategory, mFiltered);

        mAppList.setAdapter(adapter);
        // getDimension returns pixels. Multiplying by the item count gives the nested list room
        // for all its rows: three apps at 72 pixels each give a height of 216. A fresh adapter and
        // layout manager are created on every bind.
        float dpHeight = mActivity.getResources().getDimension(R.dimen.adobe360_app_entry_height);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                     (int) (dpHeight * adapter.getItemCount()));
        mAppList.setLayoutParams(lp);
    }
}
