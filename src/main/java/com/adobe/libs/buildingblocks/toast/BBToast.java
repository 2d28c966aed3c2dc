/*
 * Wraps an Android Toast whose context and duration are fixed at construction. The text setters
 * return the same instance so calls can chain, and show() builds and displays a new Toast on every
 * call.
 */
package com.adobe.libs.buildingblocks.toast;

import android.content.Context;
import android.widget.Toast;

/** A toast built in steps: the duration first, then its text, then show(). */
public class BBToast {
    private final Context mContext;
    private final int mDuration;
    /**
     * Starts empty, so calling show() with no text setter displays a blank toast.
     */
    private CharSequence mText = "";

    public BBToast(Context context, int duration) {
        mContext = context;
        mDuration = duration;
    }

    public BBToast withText(String text) {
        mText = text;
        return this;
    }

    public BBToast withStringResource(int stringResId) {
        // The resource is resolved now, with the stored context, rather than when the toast is
        // shown.
        mText = mContext.getString(stringResId);
        return this;
    }

    public void show() {
        Toast.makeText(mContext, mText, mDuration).show();
    }
}
