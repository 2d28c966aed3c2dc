/*
 * Starts the crosshair shrink on mAutofocusCrosshairAnimator when the previous animation ends. It
 * hands off to a new CrosshairPulseEndListener that links back to this listener.
 */
package com.adobe.dcmscan;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class CrosshairPulseListener extends AnimatorListenerAdapter {
    /**
     * Package-visible so CrosshairPulseEndListener can reach the activity's crosshair through it.
     */
    final CaptureActivity mActivity;

    CrosshairPulseListener(CaptureActivity activity) {
        super();
        mActivity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Shrinks the crosshair to 0.8 over one second. CrosshairPulseEndListener continues the pulse
        // when this finishes.
        mActivity.mAutofocusCrosshairAnimator.scaleX(0.8F).scaleY(0.8F).setDuration(1000L).setListener(new CrosshairPulseEndListener(this));
    }
}
