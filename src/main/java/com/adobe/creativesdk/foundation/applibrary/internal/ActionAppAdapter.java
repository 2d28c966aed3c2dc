/*
 * Supplies the rows of one category's inner list. It keeps only the actions whose type string
 * equals the given filter, ignoring case, and binds each kept action to a view holder inflated
 * from the app entry layout. The kept list is fixed at construction, and the adapter offers no way
 * to change it later.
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

public class ActionAppAdapter extends RecyclerView.Adapter<ActionAppViewHolder> {
    String mFilter;
    Activity mActivity;
    ArrayList<Adobe360WorkflowAction> mActions = new ArrayList<>();

    public
    ActionAppAdapter(Activity activity, String filter,
                     List<Adobe360WorkflowAction> filtered) {
        mActivity = activity;
        mFilter = filter;

        //Filter Created Actions

        if(filtered != null && !filtered.isEmpty()) {
            for (Adobe360WorkflowAction action : filtered) {
                // A null or empty input leaves mActions empty, so the row shows nothing. Actions
                // with an empty description are dropped as well: given three actions of the
                // filter's type, one of them with an empty description, two rows are kept.
                if (action.getType().toString().equalsIgnoreCase(filter) && !action.getDescription().isEmpty()) {
                    mActions.add(action);
                }
            }
        }
    }

    @Override
    public ActionAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mActivity)
                               .inflate(R.layout.action_resolver_app_entry, parent, false);

        return new ActionAppViewHolder(v, mActivity);
    }

    @Override
    public void onBindViewHolder(ActionAppViewHolder holder, int position) {
        Adobe360WorkflowAction a = mActions.get(position);
        holder.onBind(a);
    }

    @Override
    public int getItemCount() {
        return mActions.size();
    }
}
