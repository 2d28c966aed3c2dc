/*
 * Adapts Android's click callback to one shared Listener: each instance holds a fixed source id,
 * and every click forwards that id with the clicked view, so one Listener can tell many views
 * apart.
 */
package com.adobe.libs.services.generated.callback;

import android.view.View;

public final class OnClickListener implements android.view.View.OnClickListener {
    final Listener mListener;

    final int mSourceId;

    public OnClickListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(android.view.View callbackArg_0) {
        mListener._internalCallbackOnClick(mSourceId, callbackArg_0);
    }
    // callback lambda
    public interface Listener {
        // callback method
        void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0);
    }
}
