/*
 * Decides which workflow actions a caller wants, and travels between components as a Parcelable.
 * Types are kept by enum name so the parcel holds plain strings. accepts, called from
 * Adobe360WorkflowActionsManager.getActions, applies both lists.
 */
package com.adobe.creativesdk.foundation.adobeinternal.adobe360;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Which actions a caller wants: the action types and the input (mime) types it can hand over. An empty list
 * accepts everything.
 */
public class Adobe360WorkflowActionFilter implements Parcelable {
    private final ArrayList<String> mTypes;
    private final ArrayList<String> mInputs;

    public Adobe360WorkflowActionFilter(List<Adobe360WorkflowActionType> types, List<String> inputs) {
        mTypes = new ArrayList<>();
        // A null list of types becomes an empty one, which accepts every type.
        if (types != null) for (Adobe360WorkflowActionType type : types) mTypes.add(type.name());
        mInputs = inputs == null ? new ArrayList<String>() : new ArrayList<>(inputs);
    }

    private Adobe360WorkflowActionFilter(Parcel in) {
        // Read in the order writeToParcel writes them: types, then inputs.
        mTypes = in.createStringArrayList();
        mInputs = in.createStringArrayList();
    }

    boolean accepts(Adobe360WorkflowAction action) {
        // When types are listed, an action whose type was not recognised (null) is rejected.
        if (!mTypes.isEmpty() && (action.getType() == null || !mTypes.contains(action.getType().name()))) {
            return false;
        }
        if (mInputs.isEmpty()) {
            return true;
        }
        // One shared input is enough: a filter of [image/png, image/jpeg] accepts an action whose
        // inputs are [image/jpeg].
        for (String input : mInputs) {
            if (action.getInputs().contains(input)) return true;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(mTypes);
        dest.writeStringList(mInputs);
    }

    public static final Creator<Adobe360WorkflowActionFilter> CREATOR = new Creator<Adobe360WorkflowActionFilter>() {
        @Override
        public Adobe360WorkflowActionFilter createFromParcel(Parcel in) {
            return new Adobe360WorkflowActionFilter(in);
        }

        @Override
        public Adobe360WorkflowActionFilter[] newArray(int size) {
            return new Adobe360WorkflowActionFilter[size];
        }
    };
}
