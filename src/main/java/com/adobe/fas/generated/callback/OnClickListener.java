/*
 * Turns a platform click event into a call on a shared listener. It passes along the integer
 * source id fixed at construction, so one listener can tell many views apart.
 */
package com.adobe.fas.generated.callback;

/**
 * A callback class to take care of generated listeners.
 */
public final class OnClickListener implements android.view.View.OnClickListener {
    final Listener mListener;
    final int mSourceId;

    public OnClickListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(android.view.View view) {
        mListener._internalCallbackOnClick(mSourceId, view);
    }

    public interface Listener {
        void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0);
    }
}
