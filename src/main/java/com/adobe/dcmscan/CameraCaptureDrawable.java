/*
 * Draws a capture button as a ring, split into an active arc and an inactive arc, around a filled
 * center circle, and animates it between CaptureAnimationState values. transitionToState records
 * the wanted state and starts a looping ObjectAnimator that feeds 0..1 into setProgress. draw
 * turns the current/next state pair and that progress into an arc start and sweep. Each loop
 * repeat moves current to next and next to desired, and the loop ends once neither is
 * kLookingForDocument, which the weakly held listener is told about. A separate animator fades the
 * center fill when setAutoCapture switches auto-capture.
 */
package com.adobe.dcmscan;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.adobe.dcmscan.util.Helper;

import java.lang.ref.WeakReference;

public class CameraCaptureDrawable extends Drawable {

    private static final float ONE_ROTATION = 360f;
    /**
     * 270 degrees; Canvas angles run clockwise from 3 o'clock, so arcs that start here begin at
     * the top of the ring.
     */
    private static final float START_DEGREES = (3f / 4f) * ONE_ROTATION;
    public static final long ANIMATION_TIME = 1000;
    private static final float QUARTER_ROTATION = ONE_ROTATION / 4f;

    /**
     * Sweep bounds in degrees for the arc while looking for a document; in that steady state the
     * sweep swings 60 to 90 and back each cycle.
     */
    private static final float ACTIVE_PROGRESS_MAX = 90;
    private static final float ACTIVE_PROGRESS_MIN = 60;

    private final Paint mPaintActive = new Paint();
    private final Paint mPaintInactive = new Paint();
    private final Paint mPaintCircle = new Paint();

    private final float mStrokeThickness;
    private final float mCircleInset;

    private final int mActiveColor;
    private final int mInactiveColor;
    private final int mCircleTransparentColor;
    private int mCurrentCircleColor;

    private boolean mAutoCapture;
    private float mAutoCapturePercent;

    private float mScale = 1;
    private boolean mAnimationActive = false;
    private boolean mPaused = false;

    public enum CaptureAnimationState {
        kManualCapture,         // no edges found
        kLookingForDocument,    // looking for document (edges not suitable but detected)
        kReadyForCapture,       // ready to auto-capture
        kPaused                 // animation paused
    }

    /**
     * Drives the "progress" property through setProgress/getProgress by reflection, from 0 to 1
     * once per transition step; the constructor makes it repeat until cameraAnimationChange ends
     * it.
     */
    private ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(this, "progress", 0, 1);
    private CaptureAnimationState mCurrentState = CaptureAnimationState.kManualCapture;
    private CaptureAnimationState mNextState = CaptureAnimationState.kManualCapture;
    /**
     * mCurrentState and mNextState are the pair that draw animates between; mDesiredState is the
     * last state asked for, and it only moves into mNextState in transitionToState or on a loop
     * repeat.
     */
    private CaptureAnimationState mDesiredState = CaptureAnimationState.kManualCapture;

    private float mProgress = 0;
    /**
     * How far the button is toward manual capture, 0..1; draw sets it and setPaintColors uses it
     * to blend the center fill toward the inactive color.
     */
    private float mProgressToManual = 0;
    private float mActiveStart = 0;
    private float mActiveSweep = 0;

    /**
     * Held weakly so the drawable does not keep the listener alive; the caller must keep its own
     * reference.
     */
    private WeakReference<CaptureAnimationListener> mListener = new WeakReference<>(null);

    CameraCaptureDrawable(boolean autoCapture) {
        Context context = ScanContext.get();
        mAutoCapture = autoCapture;

        mStrokeThickness = (float)context.getResources().getDimensionPixelSize(R.dimen.capture_button_indicator_thickness );
        mCircleInset = (float)context.getResources().getDimensionPixelSize(R.dimen.capture_button_indicator_inset );

        mActiveColor = ContextCompat.getColor(context, R.color.capture_button_ring_active);
        mInactiveColor = ContextCompat.getColor(context,R.color.capture_button_ring_inactive);
        // Same RGB as the inactive color with the alpha byte cleared, so blending toward it fades
        // the fill out.
        mCircleTransparentColor = mInactiveColor & 0xffffff;

        // The starting auto-capture look is applied at once, without the 500 ms fade that
        // setAutoCapture uses.
        float savedAutoCapturePercent = autoCapture ? 1f : 0f;
        setAutoCapturePercent( savedAutoCapturePercent );

        setArcPaintValues( mPaintActive, mStrokeThickness, mActiveColor );
        setArcPaintValues(mPaintInactive, mStrokeThickness, mInactiveColor);
        setCirclePaintValues( mPaintCircle );

        mScale = Helper.getDeviceAnimatiorDuration(context.getContentResolver());
        progressAnimator.setRepeatCount(ValueAnimator.INFINITE);

        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                mAnimationActive = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the flag makes any later setProgress call hold progress at 0, so draw
                // shows the steady look of the current state.
                mAnimationActive = false;
                mProgress = 0;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Each completed 0..1 cycle counts as one transition step.
                cameraAnimationChange(animation);
            }
        });
    }

    /**
     * A fade starts only on a real change. A running fade is cancelled first, so the new one
     * starts from the percent reached so far: ofFloat with one value reads getAutoCapturePercent
     * as its start.
     */
    public void setAutoCapture(boolean autoCapture ) {
        if ( mAutoCapture!= autoCapture ) {
            mAutoCapture = autoCapture;

            if (mAutoCaptureAnimator != null ) {
                if (mAutoCaptureAnimator.isRunning()) {
                    mAutoCaptureAnimator.cancel();
                }
            }

            mAutoCaptureAnimator = ObjectAnimator.ofFloat(this, "autoCapturePercent",
                    mAutoCapture ? 1f : 0f);
            mAutoCaptureAnimator.setDuration(500);
            mAutoCaptureAnimator.start();
        }
    }

    public float getAutoCapturePercent() {
        return mAutoCapturePercent;
    }

    /**
     * Setter that the auto-capture animator calls by reflection; at 1 the center color blends
     * fully to the transparent color, at 0 it stays the inactive color.
     */
    public void setAutoCapturePercent(float autoCapturePercent ) {
        mAutoCapturePercent = autoCapturePercent;
        mCurrentCircleColor = (int)mColorEvaluator.evaluate(autoCapturePercent, mInactiveColor, mCircleTransparentColor);
        invalidateSelf();
    }

    private ObjectAnimator mAutoCaptureAnimator = null;

    private void setArcPaintValues(Paint outArc, float strokeThickness, int color ) {
        outArc.setAntiAlias(true);
        outArc.setStyle(Paint.Style.STROKE);
        outArc.setStrokeJoin(Paint.Join.MITER);
        outArc.setStrokeCap(Paint.Cap.BUTT);
        outArc.setStrokeWidth(strokeThickness);
        outArc.setColor(color);
    }

    private void setCirclePaintValues(Paint outCircle) {
        outCircle.setAntiAlias(true);
        outCircle.setStyle(Paint.Style.FILL);
    }

    /**
     * The blend factor is the larger of how far auto-capture is off and three quarters of
     * mProgressToManual. Example: auto-capture on (percent 1) in the steady manual state gives
     * max(0, 0.75) = 0.75, so the fill sits three quarters of the way to the inactive color; with
     * auto-capture off the factor is 1 and the fill is fully inactive.
     */
    private void setPaintColors() {

        float gradientAlpha = Math.max( 1f - mAutoCapturePercent, mProgressToManual *0.75f );
        int currentColor = mCurrentCircleColor = (int)mColorEvaluator.evaluate(gradientAlpha, mCircleTransparentColor,
                mInactiveColor );
        mPaintCircle.setColor(currentColor);
    }

    private ArgbEvaluator mColorEvaluator = new ArgbEvaluator();

    /**
     * Runs on every loop repeat, or directly when animators are disabled. Example: current and
     * next are kLookingForDocument and desired is kReadyForCapture. The first call keeps current
     * Looking and sets next to Ready, so the loop goes on and draw animates the fill-up. The
     * second call sets current to Ready while next stays Ready, so the animator is ended and the
     * listener gets interruptable true.
     */
    private void cameraAnimationChange(Animator animator ) {
        CaptureAnimationState previousState = mCurrentState;
        mCurrentState = mNextState;

        if ( mDesiredState != mCurrentState ) {
            mNextState = mDesiredState;
        }

        boolean interruptable = false;

        // While either end of the step is kLookingForDocument the loop keeps running, because the
        // steady looking state in draw depends on progress.
        if ( mCurrentState != CaptureAnimationState.kLookingForDocument &&
                mNextState != CaptureAnimationState.kLookingForDocument ) {

            if (animator != null) {
                animator.end();
            }
            interruptable = true;
        }

        CaptureAnimationListener listener = mListener.get();
        if ( listener != null ) {
            listener.onCameraAnimationChange(previousState, mCurrentState, interruptable);
        }

    }

    public interface CaptureAnimationListener {

        /*
        mCurrentState has changed to newState, potentially interrupting animation status
        to previousState. If isInterruptible then newState can be set immediately.
         */
        void onCameraAnimationChange(CaptureAnimationState previousState,
                                     CaptureAnimationState newState,
                                     boolean isInterruptible );
    }

    /**
     * An animator that was started is ended and dropped, so later transitionToState, setPaused and
     * manualTakePicture calls find null and leave it alone.
     */
    public void onDestroy() {
        ObjectAnimator animator = progressAnimator;
        if ( animator != null && animator.isStarted()) {
            animator.end();
            progressAnimator = null;
        }

        ObjectAnimator caaAnimator = mAutoCaptureAnimator;
        if ( caaAnimator != null && caaAnimator.isStarted()) {
            caaAnimator.end();
            mAutoCaptureAnimator = null;
        }

        mListener.clear();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaintActive.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaintActive.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 reports no intrinsic size, so the drawable fills whatever bounds it is given.
        return -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return -1;
    }

    @Override
    public void draw(Canvas canvas) {
        RectF arcRectangle = new RectF(getBounds());

        // Equal current and next states mean no transition is under way, so the steady look for
        // the state is drawn.
        if ( mCurrentState == mNextState ) {
            switch ( mCurrentState ) {

                case kLookingForDocument:
                    
                    // The arc head makes one full turn from the top as progress goes 0..1, while
                    // the sweep goes 60 to 90 and back.
                    mActiveStart = linearInterpolateIncrement(START_DEGREES, ONE_ROTATION,
                            mProgress );
                    mActiveSweep = linearInterpolateABA(ACTIVE_PROGRESS_MIN, ACTIVE_PROGRESS_MAX,
                            mProgress );
                    mProgressToManual = 0;
                    break;

                // Manual shows no active arc, so the whole ring is inactive; ready shows a full
                // active ring.
                case kManualCapture:
                case kReadyForCapture:
                default:

                    mActiveStart = START_DEGREES;
                    mActiveSweep = ( mCurrentState == CaptureAnimationState.kReadyForCapture ) ?
                            ONE_ROTATION :0;
                    mProgressToManual =
                            mCurrentState == CaptureAnimationState.kManualCapture ? 1f : 0;
                    break;
            }
        } else {

            // Transition from mCurrentState toward mNextState, scaled by mProgress.
            switch ( mCurrentState ) {

                case kLookingForDocument:

                    // Toward manual, the rotating arc shrinks from 60 degrees to nothing while the
                    // fill blend ramps up; for any other next state the arc grows from 60 degrees
                    // to a full ring, anchored at the top.
                    if (mNextState == CaptureAnimationState.kManualCapture) {
                        mProgressToManual = mProgress;
                        mActiveStart = linearInterpolateIncrement(START_DEGREES, ONE_ROTATION,
                                mProgress );
                        mActiveSweep = Helper.linearInterpolate(mProgress, ACTIVE_PROGRESS_MIN,0);
                    } else {
                        mActiveStart = START_DEGREES;
                        mActiveSweep = Helper.linearInterpolate(mProgress, ACTIVE_PROGRESS_MIN,
                                ONE_ROTATION);
                    }
                    break;

                case kReadyForCapture:

                    if ( mNextState == CaptureAnimationState.kLookingForDocument ) {
                        mActiveStart = linearInterpolateIncrement(START_DEGREES,
                                ONE_ROTATION, mProgress );
                        mActiveSweep = Helper.linearInterpolate(mProgress, ONE_ROTATION,
                                ACTIVE_PROGRESS_MIN );
                    } else {
                        // For any next state other than looking, the arc empties and refills (360
                        // to 0 and back) while rotating, and the fill blend ramps toward manual.
                        mProgressToManual = mProgress;
                        mActiveStart = linearInterpolateIncrement(START_DEGREES,
                                ONE_ROTATION, mProgress );
                        mActiveSweep = linearInterpolateABA(ONE_ROTATION,0,mProgress );
                    }
                    break;

                case kManualCapture:

                    // Leaving manual, the fill blend falls from 1 to 0 over the step.
                    mProgressToManual = 1f - mProgress;

                    if ( mNextState == CaptureAnimationState.kLookingForDocument ) {
                        mActiveStart = linearInterpolateIncrement(START_DEGREES,
                                ONE_ROTATION, mProgress);
                        mActiveSweep =
                                Helper.linearInterpolate(mProgress,0,ACTIVE_PROGRESS_MIN );
                    } else {
                        mActiveStart = START_DEGREES;
                        mActiveSweep =
                                Helper.linearInterpolate(mProgress,0,ONE_ROTATION );
                    }
                    break;
                default:
                    break;
            }
        }

        setPaintColors();

        // An arc with no sweep is skipped; the inactive arc starts where the active one ends, so
        // together they always span one full circle.
        if (mActiveSweep > 0 ) {
            canvas.drawArc(arcRectangle, mActiveStart, mActiveSweep, false, mPaintActive);
        }

        float inactiveStart = mActiveStart+mActiveSweep;
        float inactiveSweep = 360f - mActiveSweep;

        if ( inactiveSweep > 0 ) {
            canvas.drawArc(arcRectangle, inactiveStart, inactiveSweep, false, mPaintInactive);
        }

        /* Draw the center circle:       */
        canvas.drawCircle( arcRectangle.centerX(), arcRectangle.centerY(),
                arcRectangle.centerX()-mCircleInset-mStrokeThickness, mPaintCircle);
    }

    /**
     * Acts only while the loop runs. end() fires onAnimationEnd, which zeroes progress, and then
     * all three states are forced to manual so draw shows the steady manual ring. setProgress(0)
     * then mainly requests a redraw, since progress is already held at 0.
     */
    protected void manualTakePicture() {
        ObjectAnimator animator = progressAnimator;
        if(animator != null && animator.isRunning() )   {

            // Cancel the animation without changing state to trigger a return to manual capture:
            animator.end();

            mCurrentState = CaptureAnimationState.kManualCapture;
            mNextState = CaptureAnimationState.kManualCapture;
            mDesiredState = CaptureAnimationState.kManualCapture;

            setProgress(0);
        }
    }

    /**
     * While paused, while the loop is running, or after onDestroy has dropped the animator, the
     * request is only recorded, and a running loop picks it up on its next repeat. kPaused sets
     * the next state but does not start the loop. With animators disabled, the step is applied at
     * once without animation.
     */
    protected void transitionToState( CaptureAnimationState newState ) {
        mDesiredState = newState;

        if ( !mPaused && progressAnimator != null && !progressAnimator.isRunning() ) {

            mNextState = mDesiredState;

            if(Helper.areAnimatorsEnabled())    {

                setAnimationTime( progressAnimator, ANIMATION_TIME, (long)mScale );

                if ( CaptureAnimationState.kPaused != newState ) {
                    progressAnimator.start();
                }

            } else {

                cameraAnimationChange(null);
            }

        }
    }

    public void setListener( CaptureAnimationListener listener ) {
        mListener = new WeakReference<>( listener );
    }

    public boolean getPaused() {
        return mPaused;
    }

    /**
     * Returns the previous paused flag. Pausing affects only a running loop, and unpausing always
     * calls resume.
     */
    public boolean setPaused(boolean paused) {
        boolean previous = mPaused;

        if ( previous != paused ) {
            mPaused = paused;

            if ( progressAnimator == null ) {
                return previous;
            }

            if ( mPaused ) {
                if ( progressAnimator.isRunning() ) {
                    progressAnimator.pause();
                }
            } else {
                progressAnimator.resume();
            }
        }

        return previous;
    }

    public float getProgress() {
        return mProgress;
    }

    /**
     * Called by the progress animator; outside an active run, progress is held at 0.
     */
    public void setProgress(float progress) {
        mProgress = !mAnimationActive ? 0 : progress;
        invalidateSelf();
    }

    /*
    Parameters: degrees
     */
    private static float linearInterpolateIncrement(float from, float to, float progress ) {
        // Moves from from to from+to, so with 270 and 360 the angle goes from 270 to 630, one full
        // turn starting at the top.
        return Helper.linearInterpolate(progress, from, from+to);
    }

    /*
    Parameters:
    from - start
    to - end to travel to and back over
    progress - 0..1
     */
    private static float linearInterpolateABA(float from, float to, float progress ) {
        // The first half runs from→to on doubled progress, the second half to→from. Example: from
        // 60, to 90 and progress 0.75 give localProgress 1.5, so the second branch interpolates
        // from 90 toward 60 at 0.5.
        float localProgress = progress*2f;
        return progress <=0.5 ? Helper.linearInterpolate(localProgress, from,to ) :
                Helper.linearInterpolate(localProgress-1f,to,from);
    }

    private static void setAnimationTime(Animator animation, long time, long scale) {

        // scale is mScale truncated to a whole number. Zero keeps the full time; otherwise the
        // time is divided, so 1000 ms with a scale of 2 gives 500 ms.
        if ( scale != 0 ) {
            animation.setDuration(time / scale);
        } else {
            animation.setDuration(time);
        }
    }

}
