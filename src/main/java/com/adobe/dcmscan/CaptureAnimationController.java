/*
 * Plays capture animations on a thumbnail ImageView: fade it in, move and scale it toward a
 * target, then hide it. Every animation first cancels a running set. It then builds a fresh
 * AnimatorSet whose internal listener restores the start position and scale and clears the set on
 * end or cancel. It chains the animators one after another, adds the optional caller listener and
 * starts. isAnimating is true from creating a set until it ends or is cancelled.
 */
package com.adobe.dcmscan;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

/**
 * Controller for animations related to thumbnail display.
 */

public class CaptureAnimationController {
    private ImageView mTargetView;
    private float mStartX;
    private float mStartY;
    private Animator.AnimatorListener mThumbnailListener = null;
    private AnimatorSet mCaptureAnimatorSet = null;

    public CaptureAnimationController(ImageView thumbnail,
            Animator.AnimatorListener thumbnailListener) {
        mTargetView = thumbnail;
        // Start coordinates are read once here. Each end or cancel moves the view back to them.
        mStartX = mTargetView.getX();
        mStartY = mTargetView.getY();

        mThumbnailListener = thumbnailListener;
    }

    public boolean isAnimating() {
        return mCaptureAnimatorSet != null;
    }

    /**
     * Moves the target view to the thumbnail without an initial delay.
     */
    public void cropInCaptureFinishedAnimation(float xTravelOffset, float yTravelOffset,
            float dimensionRatio) {
        directToThumbnailAnimation(xTravelOffset, yTravelOffset, dimensionRatio, false);
    }

    /**
     * Animation for manual capture. The target view appears, then shrinks and travels
     * to the thumbnail.
     */
    public void manualCaptureAnimation(float xTravelOffset, float yTravelOffset,
            float dimensionRatio) {
        directToThumbnailAnimation(xTravelOffset, yTravelOffset, dimensionRatio, true);
    }

    /**
     * Shows the target view, then shrinks it and moves it to the thumbnail.
     * @param isManualCapture true to delay the start of the animation.
     */
    private void directToThumbnailAnimation(float xTravelOffset, float yTravelOffset,
            float dimensionRatio, boolean isManualCapture) {
        directToThumbnailAnimation(
                xTravelOffset, yTravelOffset, dimensionRatio, isManualCapture,
                getDefaultInterpolator());
    }

    private void directToThumbnailAnimation(
            float xTravelOffset, float yTravelOffset, float dimensionRatio, boolean isManualCapture,
            TimeInterpolator interpolator) {
        // Cancelling a running set fires its cancel and end callbacks, which reset position and
        // scale before the new set is built.
        cancelAnimation();

        // CROSSFADE_DURATION is used as the start delay of the move. Manual timeline: 100 ms fade
        // delay, 250 ms wait, 500 ms move, then a 250 ms wait before an instant hide, 1100 ms in
        // all. Auto-style (no delay) totals 1000 ms.
        final long CROSSFADE_DURATION = 250;
        final long TRANSLATE_SCALE_DELAY_MANUAL = 100;
        final long TRANSLATE_SCALE_DELAY_AUTO = 0;
        final long TRANSLATE_SCALE_DURATION = 500;
        final long DISAPPEAR_DELAY = 250;
        final long DISAPPEAR_DURATION = 0;

        final float END_OPAQUE = 1.0f;
        final float END_TRANSPARENT = 0.0f;

        // Make the view visible, delayed in manual mode
        ObjectAnimator crossFadeAnimator =
                createAlphaAnimator(isManualCapture ?
                                TRANSLATE_SCALE_DELAY_MANUAL : TRANSLATE_SCALE_DELAY_AUTO,
                        END_OPAQUE, 0);

        // Translate and scale animator
        ObjectAnimator translateScaleAnimator =
                createTranslateAndScaleAnimator(CROSSFADE_DURATION,
                        xTravelOffset, yTravelOffset,
                        dimensionRatio, dimensionRatio, TRANSLATE_SCALE_DURATION, interpolator);

        // Disappear animator
        ObjectAnimator disappearAnimator =
                createAlphaAnimator(
                        DISAPPEAR_DELAY, END_TRANSPARENT, DISAPPEAR_DURATION);

        // Animator set
        createAnimatorSet();
        // Each animator starts after the previous one ends, then waits its own start delay.
        mCaptureAnimatorSet.play(crossFadeAnimator);
        mCaptureAnimatorSet.play(translateScaleAnimator).after(crossFadeAnimator);
        mCaptureAnimatorSet.play(disappearAnimator).after(translateScaleAnimator);

        if (mThumbnailListener != null) {
            // Added after the internal reset listener, so the caller is notified on the same end
            // or cancel.
            mCaptureAnimatorSet.addListener(mThumbnailListener);
        }

        mCaptureAnimatorSet.start();
    }

    /**
     * Animation for auto capture. The target view appears, shrinks in place, then travels
     * to the thumbnail.
     */
    public void autoCaptureAnimation(float xTravel1, float yTravel1, float dimensionRatio1,
            float xTravel2, float yTravel2, float dimensionRatio2) {
        cancelAnimation();

        final long CROSSFADE_DELAY = 100;
        final long TRANSLATE_SCALE1_DELAY = 0;
        final long TRANSLATE_SCALE1_DURATION = 250;
        // Auto timeline: 100 ms fade delay, 250 ms first move, 1000 ms hold, 500 ms second move,
        // 250 ms wait, instant hide: 2100 ms in all.
        final long TRANSLATE_SCALE2_DELAY = 1000;
        final long TRANSLATE_SCALE2_DURATION = 500;
        final long DISAPPEAR_DELAY = 250;
        final long DISAPPEAR_DURATION = 0;

        final float END_OPAQUE = 1.0f;
        final float END_TRANSPARENT = 0.0f;

        // Cross fade animator
        ObjectAnimator crossFadeAnimator =
                createAlphaAnimator(CROSSFADE_DELAY, END_OPAQUE, 0);

        // Translate and scale #1 animator
        ObjectAnimator translateScaleAnimator1 =
                createTranslateAndScaleAnimator(TRANSLATE_SCALE1_DELAY, xTravel1, yTravel1,
                        dimensionRatio1, dimensionRatio1, TRANSLATE_SCALE1_DURATION);

        // Translate and scale #2 animator
        ObjectAnimator translateScaleAnimator2 =
                createTranslateAndScaleAnimator(TRANSLATE_SCALE2_DELAY, xTravel2, yTravel2,
                        dimensionRatio2, dimensionRatio2, TRANSLATE_SCALE2_DURATION);

        // Disappear animator
        ObjectAnimator disappearAnimator =
                createAlphaAnimator(DISAPPEAR_DELAY, END_TRANSPARENT, DISAPPEAR_DURATION);

        // Animator set
        createAnimatorSet();
        mCaptureAnimatorSet.play(crossFadeAnimator);
        mCaptureAnimatorSet.play(translateScaleAnimator1).after(crossFadeAnimator);
        // Translation and scale are absolute property targets, so the second offsets are measured
        // from the original layout position, not from where the first move ended.
        mCaptureAnimatorSet.play(translateScaleAnimator2).after(translateScaleAnimator1);
        mCaptureAnimatorSet.play(disappearAnimator).after(translateScaleAnimator2);

        if (mThumbnailListener != null) {
            mCaptureAnimatorSet.addListener(mThumbnailListener);
        }

        mCaptureAnimatorSet.start();
    }

    private ObjectAnimator createAlphaAnimator(long delay, float value, long duration) {
        // A single-value animator runs from the current alpha to value. A duration of 0 makes it
        // jump to that value.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mTargetView, "alpha", value);
        alphaAnimator.setDuration(duration);
        alphaAnimator.setStartDelay(delay);
        return alphaAnimator;
    }

    private TimeInterpolator getDefaultInterpolator() {
        return new AccelerateDecelerateInterpolator();
    }

    private ObjectAnimator createTranslateAndScaleAnimator(long delay, float xTranslate,
            float yTranslate, float xScale, float yScale, long duration) {
        return createTranslateAndScaleAnimator(
                delay, xTranslate, yTranslate, xScale, yScale, duration, getDefaultInterpolator());
    }

    private ObjectAnimator createTranslateAndScaleAnimator(long delay, float xTranslate,
            float yTranslate, float xScale, float yScale, long duration,
            TimeInterpolator interpolator) {
        // translationX and translationY are offsets from the view's layout position. The scale
        // values multiply its drawn size.
        PropertyValuesHolder xTranslateHolder =
                PropertyValuesHolder.ofFloat("translationX", xTranslate);
        PropertyValuesHolder yTranslateHolder =
                PropertyValuesHolder.ofFloat("translationY", yTranslate);
        PropertyValuesHolder xScaleHolder =
                PropertyValuesHolder.ofFloat("scaleX", xScale);
        PropertyValuesHolder yScaleHolder =
                PropertyValuesHolder.ofFloat("scaleY", yScale);
        ObjectAnimator translateScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(mTargetView,
                xTranslateHolder, yTranslateHolder, xScaleHolder, yScaleHolder);
        translateScaleAnimator.setDuration(duration);
        translateScaleAnimator.setStartDelay(delay);
        translateScaleAnimator.setInterpolator(interpolator);
        return translateScaleAnimator;
    }

    private void cancelAnimation() {
        // A set that has finished is already cleared by its listener, so only a set that is still
        // running needs cancelling.
        if (mCaptureAnimatorSet != null && mCaptureAnimatorSet.isRunning()) {
            mCaptureAnimatorSet.cancel();
            mCaptureAnimatorSet = null;
        }
    }

    private void createAnimatorSet() {
        mCaptureAnimatorSet = new AnimatorSet();
        mCaptureAnimatorSet.addListener(new AnimatorListenerAdapter() {
            // Alpha is not restored here, so after the final hide the view stays transparent until
            // the next fade-in.
            private void resetValues() {
                mTargetView.setX(mStartX);
                mTargetView.setY(mStartY);
                mTargetView.setScaleX(1.0f);
                mTargetView.setScaleY(1.0f);
                // Clearing the field makes isAnimating return false once a set ends or is
                // cancelled.
                mCaptureAnimatorSet = null;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                resetValues();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                resetValues();
            }
        });
    }
}
