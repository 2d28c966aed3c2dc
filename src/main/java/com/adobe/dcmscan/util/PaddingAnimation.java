/*
 * Animates a view's four padding values from what they were when the animation was built to given
 * targets over a set duration. On each frame the Android animation framework calls
 * applyTransformation, which sets all four paddings and requests a redraw.
 */
package com.adobe.dcmscan.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class PaddingAnimation extends Animation {

    private View mView;
    private int mFromPaddingLeft;
    private int mFromPaddingTop;
    private int mFromPaddingRight;
    private int mFromPaddingBottom;
    private int mToPaddingLeft;
    private int mToPaddingTop;
    private int mToPaddingRight;
    private int mToPaddingBottom;

    /**
     * Starting paddings are read from the view here, not when the animation starts, so padding set
     * in between is overwritten on the first frame.
     */
    public PaddingAnimation(View view, int toPaddingLeft, int toPaddingTop, int toPaddingRight, int toPaddingBottom, long durationMS) {
        mView = view;
        mFromPaddingLeft = view.getPaddingLeft();
        mFromPaddingTop = view.getPaddingTop();
        mFromPaddingRight = view.getPaddingRight();
        mFromPaddingBottom = view.getPaddingBottom();
        mToPaddingLeft = toPaddingLeft;
        mToPaddingTop = toPaddingTop;
        mToPaddingRight = toPaddingRight;
        mToPaddingBottom = toPaddingBottom;
        setDuration(durationMS);
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // Each side comes from Helper.linearInterpolate with interpolatedTime and that side's from
        // and to values, then is rounded to the nearest int because padding is whole pixels.
        int paddingLeft = Math.round(Helper.linearInterpolate(interpolatedTime, mFromPaddingLeft, mToPaddingLeft));
        int paddingTop = Math.round(Helper.linearInterpolate(interpolatedTime, mFromPaddingTop, mToPaddingTop));
        int paddingRight = Math.round(Helper.linearInterpolate(interpolatedTime, mFromPaddingRight, mToPaddingRight));
        int paddingBottom = Math.round(Helper.linearInterpolate(interpolatedTime, mFromPaddingBottom, mToPaddingBottom));

        mView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        mView.invalidate();
    }
}
