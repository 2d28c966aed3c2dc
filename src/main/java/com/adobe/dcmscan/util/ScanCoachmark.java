/*
 * Shows a dismissible hint as a full-screen, transparent application window over an Activity,
 * optionally with a caret pointing at an anchor view. The constructor reads the Activity's
 * fullscreen state, prepares the window layout parameters and starts a timeout that reports the
 * coachmark to the Activity through ScanCoachmarkCallback. A showCoachmark overload then works out
 * the caret tip position and direction, or uses a centered layout. showCoachmarkWithFlags builds
 * the container, fills its texts and adds it to the WindowManager. A tap on the overlay, or a call
 * to removeMe, detaches the window and cancels the pending timeout.
 */
package com.adobe.dcmscan.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.dcmscan.R;

/**
 * Handles showing coachmarks as an overlay view. Usage of this class indicates need to display a coachmark.
 */

public class ScanCoachmark {

    public static final int COACHMARK_DISMISS_TIMEOUT = 7000; // 7 seconds

    /**
     * Static, so one custom view reference is shared by every instance; when non-null it is
     * appended to the message container of each coachmark shown.
     */
    private static View mCustomView;

    private Context context;
    private boolean bFullScreenMode;
    private View coachView;

    private WindowManager mWM;
    private Runnable mCoachmarkDismissRunnable = null;
    private Handler mCoachmarkDismissHandler = null;
    private ScanCoachmarkCallback mScanCoachmarkCallback = null;
    private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();

    /**
     * The context must be an Activity that also implements ScanCoachmarkCallback, or the casts
     * below throw ClassCastException; the timeout starts here, before any showCoachmark call.
     */
    public ScanCoachmark(Context context, Helper.CoachmarkEnum eCoachmark, int dismissTimeoutMs) {

        this.context = context;
        int windowFlags = ((Activity) context).getWindow().getAttributes().flags;
        // OR-ing in the flag leaves the value unchanged only when the FULLSCREEN bit is already
        // set, so this is a bit test for the Activity's fullscreen mode.
        bFullScreenMode = (windowFlags | WindowManager.LayoutParams.FLAG_FULLSCREEN) == windowFlags;

        mWM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        mParams.x = 0;
        mParams.y = 0;
        mParams.format = PixelFormat.TRANSPARENT;
        mParams.gravity = Gravity.TOP | Gravity.LEFT;
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Not focusable, so key input keeps going to the Activity window beneath; the fullscreen
        // flag is copied so the overlay window matches the Activity's fullscreen state.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if(bFullScreenMode) {
            mParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        mScanCoachmarkCallback = (ScanCoachmarkCallback) context;

        // schedule a callback to dismiss the coachmark.
        mCoachmarkDismissRunnable = new Runnable() {
            @Override
            public void run() {
                // The timeout does not remove the view itself; it only reports this coachmark to
                // the callback.
                mScanCoachmarkCallback.ScanCoachmarkDismissCallbackCall(eCoachmark);
            }
        };
        // Handler() binds to the constructing thread's Looper, so construction must happen on a
        // Looper thread, and the timeout runs on that thread.
        mCoachmarkDismissHandler = new Handler();
        mCoachmarkDismissHandler.postDelayed(mCoachmarkDismissRunnable, dismissTimeoutMs);
    }

    /**
    *  Utility function to get the phone's status bar height that needs to be accounted for when positioning the coach mark.
    *  Returns 0 in full screen mode.
    */
    public int getStatusBarHeight() {
        int result = 0;

        if (!bFullScreenMode) {
            // Looks up the platform status_bar_height dimension by name; an id of 0 means it was
            // not found, and the height stays 0.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
               result = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * An alignTextToView of 90 or 270 places the caret beside the anchor, and any other value
     * places it above or below. With bNeedStatusBarHeight, the status bar height is subtracted
     * from both the screen height and the anchor's y, so both use the same origin.
     */
    public void showCoachmark(Helper.CoachmarkEnum eCoachmark, String headerMsg, String bodyMsg, String actionMsg, View anchorView, boolean bCenterCoachInContainer, int coachOffsetPadding, int coachShadowWidth, int alignTextToView, boolean bNeedStatusBarHeight, IOnDismissCoachmarkListener listener) {
        int statusBarHeight = 0;
        if (bNeedStatusBarHeight) {
            statusBarHeight = getStatusBarHeight();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        mWM.getDefaultDisplay().getMetrics(metrics);
        int screenHeight = (metrics.heightPixels - statusBarHeight);
        int screenWidth = metrics.widthPixels;

        final int[] location = new int[2];
        anchorView.getLocationInWindow(location);

        boolean bMirrored = 180.0f == anchorView.getRotationY();
        int viewWidth = anchorView.getWidth();
        int viewHeight = anchorView.getHeight();
        int viewYStart = location[1] - statusBarHeight;
        int viewYEnd = viewYStart + viewHeight;
        int viewXStart = location[0];
        int viewXEnd = viewXStart + viewWidth;

        // Every branch below assigns both coordinates, so -1 is only a starting value.
        int pointerX = -1;
        int pointerY = -1;
        boolean bPointerUpward = true;

        // position the coachmark
        if ((alignTextToView == 90) || (alignTextToView == 270)) {
            // horizontal orientation
            pointerY = viewYStart + (viewHeight / 2);
            if (!bCenterCoachInContainer) {
                // based on available real-estate, pick an edge to display the coachmark
                int spaceLeft = screenWidth - viewXStart - viewWidth;
                int spaceRight = viewXStart;
                if (spaceRight >= spaceLeft) {
                    bPointerUpward = false;
                    pointerX = viewXStart - coachOffsetPadding;
                } else {
                    bPointerUpward = true;
                    pointerX = viewXEnd + coachOffsetPadding;
                }
            } else {
                // always use the center
                pointerX = viewXStart + (viewHeight / 2);
                // Only the direction depends on which half of the screen holds pointerX: the left
                // half gives UP, the right half DOWN.
                if (pointerX < screenWidth / 2) {
                    bPointerUpward = true;
                } else {
                    bPointerUpward = false;
                }
            }
        } else {
            // A rotationY of exactly 180 marks the anchor as mirrored; the tip x is then half the
            // width before the reported left x rather than after it.
            if (bMirrored) {
                // Handle 'mirrored' vertical orientation (for RTL)
                pointerX = viewXStart - (viewWidth / 2);
            } else {
                // Normal vertical orientation (LTR)
                pointerX = viewXStart + (viewWidth / 2);
            }
            if (!bCenterCoachInContainer) {
                // based on available real-estate, pick an edge to display the coachmark
                int spaceDown = screenHeight - viewYStart - viewHeight;
                int spaceTop = viewYStart;
                if (spaceTop > spaceDown) {
                    pointerY = viewYStart - coachOffsetPadding;
                    bPointerUpward = false;
                } else {
                    pointerY = viewYEnd + coachOffsetPadding;
                    bPointerUpward = true;
                }
            } else {
                // always use the center
                pointerY = viewYStart + (viewHeight / 2);
                // The tip sits at the anchor's vertical middle, pointing UP in the top half of the
                // screen and DOWN in the bottom half.
                if (pointerY < screenHeight / 2) {
                    bPointerUpward = true;
                } else {
                    bPointerUpward = false;
                }
            }
        }
        showCoachmarkWithFlags(eCoachmark, headerMsg, bodyMsg, actionMsg, pointerX, pointerY, bPointerUpward ? ScanCoachmarkFullScreenContainer.CoachmarkDirectionEnum.UP : ScanCoachmarkFullScreenContainer.CoachmarkDirectionEnum.DOWN, listener, coachShadowWidth, alignTextToView);
    }

    /**
     * Anchor-free variant: -1 coordinates with the CENTER direction, no coachmark enum and an
     * alignment of 0.
     */
    public void showCoachmark(String headerMsg, String bodyMsg, String actionMsg, int coachShadowWidth, IOnDismissCoachmarkListener listener) {
        int pointerX = -1;
        int pointerY = -1;
        ScanCoachmarkFullScreenContainer.CoachmarkDirectionEnum assetCaptureDirection = ScanCoachmarkFullScreenContainer.CoachmarkDirectionEnum.CENTER;
        showCoachmarkWithFlags(null, headerMsg, bodyMsg, actionMsg, pointerX, pointerY, assetCaptureDirection, listener, coachShadowWidth, 0);
    }

    private void showCoachmarkWithFlags(Helper.CoachmarkEnum eCoachmark, String headerMsg, String bodyMsg, String actionMsg, int pointerX, int pointerY, ScanCoachmarkFullScreenContainer.CoachmarkDirectionEnum direction, IOnDismissCoachmarkListener listener, int coachShadowWidth, int alignTextToView) {

        // draw the rotated box with text, and optional "custom view"
        coachView = new ScanCoachmarkFullScreenContainer(context, pointerX, pointerY, direction, coachShadowWidth, alignTextToView);

        LinearLayout container = coachView.findViewById(R.id.scan_coachmark_msg_container);
        // The texts are found by position: child 1 of the container view must be a group whose
        // children 0, 1 and 2 are the header, body and action TextViews.
        TextView hdrMsgView = (TextView) ((ViewGroup)((ViewGroup) coachView).getChildAt(1)).getChildAt(0);
        TextView bodyMsgView = (TextView) ((ViewGroup)((ViewGroup) coachView).getChildAt(1)).getChildAt(1);
        TextView actionMsgView = (TextView) ((ViewGroup)((ViewGroup) coachView).getChildAt(1)).getChildAt(2);

        if (headerMsg != null) {
            hdrMsgView.setText(headerMsg);
        } else {
            hdrMsgView.setVisibility(View.GONE);
        }
        bodyMsgView.setText(bodyMsg);
        if (actionMsg != null) {
            actionMsgView.setText(actionMsg);
            // A shown action text makes the body start-aligned; without one, the action view is
            // GONE and takes no layout space.
            bodyMsgView.setGravity(Gravity.START);
        } else {
            actionMsgView.setVisibility(View.GONE);
        }

        if (mCustomView != null) {
            container.addView(mCustomView);
        }

        // Adds the overlay as its own window, using the params prepared by the constructor.
        mWM.addView(coachView, mParams);

        // The overlay fills the window, so a tap anywhere on it dismisses the coachmark; removeMe
        // runs first, so the view is gone and the timeout cancelled before the listener is told.
        coachView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeMe();
                if (listener != null) {
                    listener.onDismissCoachmark();
                }
            }
        });
    }

    /**
     * Can be called more than once: the view is removed only while attached, because
     * WindowManager.removeView throws for a view it does not hold, and the timeout block runs only
     * while the handler and runnable are still set.
     */
    public void removeMe() {
        if (coachView != null) {
            if (coachView.getParent() != null) {
                mWM.removeView(coachView);
            }
        }
        if (mCoachmarkDismissHandler != null && mCoachmarkDismissRunnable != null) {
            mCoachmarkDismissHandler.removeCallbacks(mCoachmarkDismissRunnable);
            // Clearing these drops the reference to the Activity-backed callback and makes any
            // later call skip this block.
            mCoachmarkDismissRunnable = null;
            mCoachmarkDismissHandler = null;
            mScanCoachmarkCallback = null;
        }
    }

    public void rotate(float rot) {
        if (coachView != null) {
            // rotationBy adds to the current rotation, so repeated calls accumulate; the animator
            // starts on its own and runs for 500 ms.
            coachView.animate().rotationBy(rot).setDuration(500);
        }
    }

    /**
     * Notified after a tap has removed the coachmark.
     */
    public interface IOnDismissCoachmarkListener {
        void onDismissCoachmark();
    }
}
