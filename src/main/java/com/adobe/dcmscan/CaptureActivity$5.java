package com.adobe.dcmscan;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class CaptureActivity$5 extends AnimatorListenerAdapter {
    final CaptureActivity mActivity;

    CaptureActivity$5(CaptureActivity activity) {
        super();
        mActivity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Shrinks the crosshair to 0.8 over one second. CaptureActivity$5$1 continues the pulse
        // when this finishes.
        mActivity.mAutofocusCrosshairAnimator.scaleX(0.8F).scaleY(0.8F).setDuration(1000L).setListener(new CaptureActivity$5$1(this));
    }
}
