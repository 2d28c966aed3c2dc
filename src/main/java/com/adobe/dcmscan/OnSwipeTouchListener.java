/*
 * Turns flings into swipe callbacks by passing every touch event to a GestureDetector, whose
 * listener judges each fling.
 */
package com.adobe.dcmscan;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports horizontal flings as swipes. Subclasses override onSwipeLeft and
 * onSwipeRight; the touch is not consumed, so taps still reach the view.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    /**
     * Both thresholds are in the detector's raw units: pixels of travel, and pixels per second of
     * horizontal velocity.
     */
    private static final int SWIPE_DISTANCE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector mGestureDetector;

    public OnSwipeTouchListener(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The detector can pass a null start event; then no swipe is reported.
                if (e1 == null) {
                    return false;
                }
                float distanceX = e2.getX() - e1.getX();
                float distanceY = e2.getY() - e1.getY();
                // The move must be mostly horizontal and beat both thresholds. Example: 150 right
                // and 40 down at 500 per second is a right swipe, while 80 across fails the
                // distance test.
                if (Math.abs(distanceX) > Math.abs(distanceY)
                        && Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD
                        && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (distanceX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        // The detector's verdict is ignored here, so the view's own listeners still get every
        // event.
        return false;
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }
}
