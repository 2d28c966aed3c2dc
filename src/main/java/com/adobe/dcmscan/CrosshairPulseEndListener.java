/*
 * Closing step of the autofocus crosshair pulse. When the shrink started by CrosshairPulseListener
 * ends, this listener acts on the activity it reaches through that outer listener.
 */
package com.adobe.dcmscan;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class CrosshairPulseEndListener extends AnimatorListenerAdapter {
    /**
     * The only route to the CaptureActivity, through mOuterListener.mActivity.
     */
    final CrosshairPulseListener mOuterListener;

    CrosshairPulseEndListener(CrosshairPulseListener outerListener) {
        super();
        mOuterListener = outerListener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Ends the crosshair pulse by scaling back to 1.25 with no listener, which stops the
        // chain, and then clears the crosshair.
        mOuterListener.mActivity.mAutofocusCrosshairAnimator.scaleX(1.25F).scaleY(1.25F).setListener(null);
        mOuterListener.mActivity.mAutofocusCrosshair.clear();
    }
}
