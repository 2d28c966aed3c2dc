package com.adobe.libs.buildingblocks.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public final class BBAnimationUtils {

    private BBAnimationUtils() {

    }

    /**
     * Creates an Animator for fading a view
     *
     * @param targetView                 {@link View} to be faded
     * @param fromFade                   a float value of the starting fade value
     * @param endFade                    a float value of the ending fade value
     * @param shouldResetValueOnAnimationEnd boolean indicating if the values should be reset on
     *                                   animation end (useful for cases where a view
     *                                   is reused)
     * @return Animator to be used for fading
     */
    public static Animator createFadeAnimator(final View targetView, final float fromFade,
                                              final float endFade, final boolean shouldResetValueOnAnimationEnd) {

        // The property is named by string here, unlike the Property objects used in the other
        // methods.
        final ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(targetView, "alpha", fromFade, endFade);

        AnimatorListenerAdapter animatorListenerAdapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This restores the start value, not the end value, so a view faded from 1 to 0 is
                // visible again afterwards, ready for reuse. onAnimationEnd also runs when the
                // animation is cancelled.
                if (shouldResetValueOnAnimationEnd) {
                    targetView.setAlpha(fromFade);
                }
            }
        };

        fadeAnimator.addListener(animatorListenerAdapter);

        return fadeAnimator;
    }

    /**
     * Creates an Animator for scaling a view
     *
     * @param targetView                 {@link View} to be scale
     * @param fromScale                  a float value of the starting scale value
     * @param endScale                   a float value of the ending scale value
     * @param shouldResetValueOnAnimationEnd boolean indicating if the values should be reset on
     *                                   animation end (useful for cases where a view
     *                                   is reused)
     * @return AnimatorSet to be used for scaling
     */
    public static AnimatorSet createScaleAnimatorSet(final View targetView, final float fromScale,
                                                     final float endScale, final boolean shouldResetValueOnAnimationEnd) {
        final ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(targetView, View.SCALE_X, fromScale, endScale);
        final ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(targetView, View.SCALE_Y, fromScale, endScale);

        AnimatorSet animatorSet = new AnimatorSet();

        AnimatorListenerAdapter animatorListenerAdapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Marks the view as having transient state while it moves, so an adapter view
                // keeps it rather than recycling it mid-animation.
                setTransientStateOnView(targetView, true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a shrinking animation is reset. Scaling 1.0 to 0.0 puts the view back at
                // 1.0, but 0.0 to 1.0 keeps its end scale even when a reset is asked for.
                if (shouldResetValueOnAnimationEnd && (fromScale > endScale)) {
                    targetView.setScaleX(fromScale);
                    targetView.setScaleY(fromScale);
                }
                // Cleared on every end, matching the set on start.
                setTransientStateOnView(targetView, false);
            }
        };

        animatorSet.addListener(animatorListenerAdapter);
        // Both axes use the same values so the view scales uniformly. The listener is on the set,
        // so start and end fire once for both axes.
        animatorSet.playTogether(scaleAnimatorX, scaleAnimatorY);

        return animatorSet;
    }

    /**
     * creates an {@link AnimatorSet} for animating the translation of a view
     * on X and Y axis. The starting and ending translation for the animation
     * should be specified. The translation of the view is reset to 0 when the
     * animation ends.
     *
     * @param targetView the {@link View} to be animated
     * @param fromXValue float value of starting translation on X axis
     * @param endXValue  float value of ending translation on X axis
     * @param fromYValue float value of starting translation on Y axis
     * @param endYValue  float value of ending translation on Y axis
     * @return {@link AnimatorSet} which will perform the translation animation.
     */
    public static AnimatorSet createTranslationAnimatorSet(final View targetView, final float fromXValue,
                                                           final float endXValue, final float fromYValue, final float endYValue) {

        final ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(targetView, View.TRANSLATION_X, fromXValue,
                endXValue);
        final ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(targetView, View.TRANSLATION_Y, fromYValue,
                endYValue);
        AnimatorSet animatorSet = new AnimatorSet();

        AnimatorListenerAdapter animatorListenerAdapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setTransientStateOnView(targetView, true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Translation always returns to 0, whatever end values were given, so the
                // animation leaves no lasting offset.
                targetView.setTranslationX(0);
                targetView.setTranslationY(0);
                setTransientStateOnView(targetView, false);
            }
        };

        animatorSet.addListener(animatorListenerAdapter);

        animatorSet.playTogether(translationXAnimator, translationYAnimator);

        return animatorSet;
    }

    /**
     * sets the transient state of the view if the android version on the
     * device is JellyBean and above.
     * {@link View#setHasTransientState(boolean)}
     *
     * @param targetView the {@link View} whose transient state has to be set
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void setTransientStateOnView(final View targetView, boolean shouldEnable) {
        // setHasTransientState exists from JellyBean on; on older versions the view is simply not
        // marked.
        if (BBUtils.isRunningOnJellyBeanAndAbove()) {
            targetView.setHasTransientState(shouldEnable);
        }
    }
}
