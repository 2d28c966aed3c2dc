/*
 * A camera preview surface that hands camera work to a controller and draws live document-corner
 * markers and override bitmaps over the preview. Frames reach onPreviewFrame and go to a
 * LiveEdgeDetector. Its callback maps the corners to view pixels and posts updateDynamicEdgeArray
 * and handleDynamicEdge to the UI thread, and these drive the torch and the auto-capture
 * notifications sent to the host activity. Start, restart and timeout steps are Runnables posted
 * on one main-looper Handler. init and setCameraPreviewController must run before layout, touch or
 * frames, because nearly every method reads the controller, the paints or the points.
 */
package com.adobe.dcmscan;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.res.ResourcesCompat;

import com.adobe.dcmscan.document.Crop;
import com.adobe.dcmscan.document.Page;
import com.adobe.dcmscan.util.AnimatedPoint;
import com.adobe.dcmscan.util.Helper;
import com.adobe.dcmscan.util.OriginalImageFileManager;
import com.adobe.dcmscan.util.PermissionsHelper;
import com.adobe.dcmscan.util.ScanLog;
import com.adobe.magic_clean.CCornersInfo;
import com.adobe.magic_clean.CameraCleanLiveEdgeDetectionAndroidShim;
import com.adobe.magic_clean.CameraCleanLiveEdgeDetectionAndroidShim.CCameraCleanLiveBoundaryOutput;
import com.adobe.magic_clean.CameraCleanLiveEdgeDetectionAndroidShim.LiveBoundaryHint;
import com.adobe.magic_clean.CameraCleanLiveEdgeDetectionAndroidShim.LiveBoundaryTorchHint;
import com.adobe.magic_clean.CameraCleanUtils.DocSelectorType;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a basic implementation of a camera preview callbacks it can be used when creating a view
 * which should contain a camera view
 */
public abstract class BaseCameraPreview extends SurfaceView implements SurfaceHolder.Callback
{

    private static final String LOG_TAG = BaseCameraPreview.class.getName();

    /**
     * Passed as the postDelayed delay by the no-argument restart, so the restart runnable runs on
     * the next pass of the main looper.
     */
    public static final int RESTART_IMMEDIATELY = 0;
    public static final int WAIT_FOR_FOCUS = 2500;
    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState; SUPER wraps the parent
     * view's own saved state.
     */
    private static final String FLASH_MODE = "flashMode";
    private static final String SUPER = "super";
    protected static final int RESUME_AUTO_FOCUS_DELAY_MS = 2500;
    /**
     * handleDynamicEdge allows auto capture only after the device has stayed still for more than
     * this many milliseconds.
     */
    private static final int DEVICE_STABILITY_TIME_MILLIS_THRESHOLD = 1000;
    /**
     * Marker radius in pixels, converted once from 12dp when the class loads.
     */
    private static final int LIVE_EDGE_CIRCLE_RADIUS =  Helper.convertDpToPixel(12);
    /**
     * The z value that points animate to. drawPoint maps z to alpha as 255 * z / Z_SCALE, so a
     * point at full z is opaque and z at or below zero is hidden.
     */
    private static final int Z_SCALE = Helper.convertDpToPixel(50);
    private static final boolean DRAW_BLUE_BORDER = true;
    /**
     * Set while handleDynamicEdge sees four corners and autofocus is idle; startAutoCaptureHandler
     * does nothing unless it is true.
     */
    public boolean mHandlingDynamicEdge;
    protected static final boolean THUMBNAIL_ANIMATION_USE_CAPTURED_IMAGE = true;
    private static final boolean CLIP_IMAGE_BOUNDS = false;


    // delay before live edge detection or whiteboard auto capture is (re)started
    protected static final int LIVE_EDGE_DELAY_MS = 750;
    /**
     * 750 + 1250 = 2000 ms. The start runnable arms this timeout only after its own 750 ms delay,
     * so a whiteboard is reported ready about 2750 ms after startWhiteboardAutoCapture.
     */
    protected static final int WHITEBOARD_AUTO_CAPTURE_TIMEOUT_MS = LIVE_EDGE_DELAY_MS + 1250;
    /**
     * 6000 ms without a detection result or a reset; when it runs out,
     * mLiveEdgeDetectionTimeoutRunnable stops detection and reports failure.
     */
    protected static final int LIVE_EDGE_DETECTION_TIMEOUT_MS = 3000*2;
    protected static final int RESUME_SHUTTER_BUTTON_DELAY_MS = 1500;
    protected static final int INITIAL_AUTO_FOCUS_DELAY_MS = 500;
    private static final long FADE_IN_DURATION = 500L;
    private static final long FADE_OUT_DURATION = 1000L;
    protected static final int RESUME_CONTINUOUS_FOCUS_MODE_DELAY_MS = 5000;

    /**
     * Every Runnable field below is posted here and removed by identity, so each must stay one
     * long-lived instance for removeCallbacks to find it. All of them run on the UI thread.
     */
    protected Handler mSharedHandler = new Handler(Looper.getMainLooper());
    protected BaseCameraPreviewController mBaseCameraPreviewController;
    protected CameraPreviewCallback mCallback;
    /**
     * Cleared by surfaceChanged; the first preview frame after that sets it, calls
     * onPreviewStarted and recentres the markers.
     */
    protected boolean mCameraStarted;
    private Paint mDetectedObjectPaint;
    private Paint mDetectedObjectPaintStroke;
    protected int mSurfaceHeight;
    protected int mSurfaceWidth;
    /**
     * resizeSurface does nothing while this is null.
     */
    protected SurfaceHolder mSurfaceHolder;
    protected int mSurfaceFormat;
    /**
     * Distance between the first two pointers at the last zoom step. It is updated on every move,
     * so each move applies only the change since the previous one.
     */
    private int mInitialFingerDistance;
    /**
     * True once a pinch move has run, so autofocus reruns on pointer-up only after a real pinch.
     */
    private boolean mZoomHandled;
    /**
     * Set by any multi-pointer gesture so that the final ACTION_UP of that gesture does not count
     * as a tap to focus; cleared on that ACTION_UP.
     */
    private boolean mMultitouchEvent;
    /**
     * Latest four corners in view pixels, or null when there are none; edgesDetected treats
     * exactly four entries as detected.
     */
    protected PointF[] mDynamicEdgeArray;
    /**
     * Held until acquireCaptureImageAnimationBitmap takes it; the setter recycles an older,
     * different bitmap.
     */
    private Bitmap mCaptureImageAnimationBitmap = null;

    // The following fields should only be used by live-edge-detection code.
    protected LiveEdgeDetector mLiveEdgeDetector;
    /**
     * Latest detector output and normalized crop. The getters expose them only while edgesDetected
     * is true, and CaptureMetadata copies them through those getters.
     */
    protected CCornersInfo mLatestCornersInfo;
    protected Crop mLatestUnscaledEdges;


    /**
     * Null until the first session with corners, so the first contrast result is never counted as
     * a switch.
     */
    protected Boolean mLastLiveEdgeSessionIsLowContrast = null;
    protected int mContrastModeSwitches = 0;
    protected int mLiveEdgeRestarts = 0;

    /**
     * Both hints are overwritten from accepted detection results and reset to None and TorchOff
     * when detection stops.
     */
    protected LiveBoundaryHint mLiveBoundaryHint = LiveBoundaryHint.kLiveBoundaryHintNone;
    protected LiveBoundaryTorchHint mLiveBoundaryTorchHint = LiveBoundaryTorchHint.kLiveBoundaryTorchHintTorchOff;
    /**
     * True from startAutoCaptureHandler until pause or terminate, so each start, pause or cancel
     * notification is sent once per run.
     */
    private boolean mHandlingAutoCapture = false;
    /**
     * While false, the marker animation hides the points and showLiveBoundaryHint forwards
     * nothing.
     */
    private boolean mShowLiveEdge = true;
    /**
     * Count of consecutive still frames and the time the still run began; handleDynamicEdge resets
     * both when the device moves.
     */
    private int mDeviceStabilityConfidence = 0;
    private long mDeviceStabilityStartTimeStampMillis = 0;
    /**
     * Four corner markers, created in init; onDraw draws only those whose z is above zero.
     */
    private final AnimatedPoint[] mPoints = new AnimatedPoint[4];
    protected boolean mAutoCapture;
    /**
     * Updated only from results whose boundary was updated, so it keeps the last confident value
     * between such results.
     */
    protected int mCropConfidence = 0;
    protected byte[] mPreviewFrameData = null;

    /**
     * Override bitmaps with the newest at index 0. onDraw shows index 0, and a null enqueue
     * removes the last, oldest entry.
     */
    protected final List<Bitmap> mPreviewOverrideBitmapQueue = new ArrayList<>();
    /**
     * A copy of the removed bitmap that onDraw shows while it fades out, then recycles once the
     * fade ends.
     */
    protected Bitmap mPreviewOverrideBitmapFadeOut = null;
    private boolean mDoFadeIn = false;
    private boolean mDoFadeOut = false;
    /**
     * The animator drives the int property "fadeInOutProgress" from 0 to 255 by calling
     * setFadeInOutProgress, so that setter's name must match this string.
     */
    private ObjectAnimator mFadeInOutAnimator = ObjectAnimator.ofInt(this, "fadeInOutProgress", 0, 255);
    private boolean mFadingInOut = false;
    private int mFadeInOutProgress = 0;


    public BaseCameraPreview(Context context) {
        this(context, null);
    }

    public BaseCameraPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // A single linear run; onDraw reads the progress as an alpha value.
        mFadeInOutAnimator.setRepeatCount(0);
        mFadeInOutAnimator.setInterpolator(new LinearInterpolator());

        mFadeInOutAnimator.addListener(new Animator.AnimatorListener(){
            @Override
            public void onAnimationStart(Animator animation) {
                // onDraw applies the fade alpha only while this flag is set.
                mFadingInOut = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Resetting here makes the next onDraw draw opaque and recycle any fade-out copy.
                mFadingInOut = false;
                mFadeInOutProgress = 0;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    protected BaseCameraPreviewController getCameraPreviewController() {
        return mBaseCameraPreviewController;
    }

    protected void setCameraPreviewController(BaseCameraPreviewController cameraPreviewController) {
        mBaseCameraPreviewController = cameraPreviewController;
    }

    /**
     * Must run before the first draw or frame, since onDraw, drawPoint and onPreviewFrame use the
     * paints, the detector and the points created here.
     */
    protected void init() {
        SurfaceHolder holder = getHolder();
        // Registers this view for the surface callbacks, so surfaceChanged and surfaceDestroyed
        // reach it.
        holder.addCallback(this);

        // create a Paint for drawing the finalEdgePolygon
        mDetectedObjectPaint = new Paint();
        mDetectedObjectPaint.setAntiAlias(true);
        mDetectedObjectPaint.setStyle(Paint.Style.FILL);
        mDetectedObjectPaint.setStrokeCap(Paint.Cap.ROUND);
        mDetectedObjectPaint.setColor(getResources().getColor(R.color.detected_edge_polygon_color));

        // create a Paint for drawing the finalEdgePolygon
        mDetectedObjectPaintStroke = new Paint();
        mDetectedObjectPaintStroke.setAntiAlias(true);
        mDetectedObjectPaintStroke.setStyle(Paint.Style.STROKE);
        mDetectedObjectPaintStroke.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.detected_edge_paint_width));
        mDetectedObjectPaintStroke.setStrokeCap(Paint.Cap.ROUND);
        mDetectedObjectPaintStroke.setColor(getResources().getColor(R.color.white));

        mLiveEdgeDetector = new LiveEdgeDetector();

        // Each point is bound to this view, presumably so that its animation can redraw it.
        for (int i = 0; i < mPoints.length; ++i) {
            mPoints[i] = new AnimatedPoint(this);
        }
    }

    /**
     * Cancels every delayed Runnable this class posts on mSharedHandler. It does not reach work
     * already handed to runOnUiThread.
     */
    public void removeAllCallbacks() {
        mSharedHandler.removeCallbacks(mRestartLiveEdgeDetectionRunnable);
        mSharedHandler.removeCallbacks(mDelayedShutterButtonRunnable);
        mSharedHandler.removeCallbacks(mDelayedAutoFocusRunnable);
        mSharedHandler.removeCallbacks(mStartLiveEdgeDetectionRunnable);
        mSharedHandler.removeCallbacks(mLiveEdgeDetectionTimeoutRunnable);
        mSharedHandler.removeCallbacks(mStartWhiteboardAutoCaptureRunnable);
        mSharedHandler.removeCallbacks(mWhiteboardAutoCaptureTimeoutRunnable);
        mSharedHandler.removeCallbacks(mRestartWhiteboardAutoCaptureRunnable);
    }

    protected ScanConfiguration getScanConfiguration() {
        // The cast requires the host activity to be a CaptureActivity; any other host makes it
        // throw ClassCastException.
        CaptureActivity captureActivity = (CaptureActivity) Helper.getActivityFromView(this);
        return captureActivity.getScanConfiguration();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the parent state with the current flash mode so the mode survives recreation.
        Bundle bundle = new Bundle();
        bundle.putParcelable(SUPER,super.onSaveInstanceState());
        bundle.putString(FLASH_MODE,getFlashMode());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State that is not a Bundle goes to the parent unchanged; otherwise the flash mode is
        // reapplied before the wrapped parent state is unwrapped.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            String flashMode = bundle.getString(FLASH_MODE);
            if (flashMode != null) {
                setFlashMode(flashMode);
            }
            state = bundle.getParcelable(SUPER);
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Measure the view and its content to determine the measured width and the measured height. This
     * method is invoked by {@link #measure(int, int)} and should be overridden by subclasses to
     * provide accurate and efficient measurement of their contents.
     * <p/>
     * When overriding this method, you <em>must</em> call
     * {@link #setMeasuredDimension(int, int)} to store the measured width and height of this view.
     * Failure to do so will trigger an <code>IllegalStateException</code>, thrown by
     * {@link #measure(int, int)}. Calling the superclass' {@link #onMeasure(int, int)} is a valid
     * use.
     * <p/>
     * The base class implementation of measure defaults to the background size, unless a larger size
     * is allowed by the MeasureSpec. Subclasses should override
     * {@link #onMeasure(int, int)} to provide better measurements of their content.
     * <p/>
     * If this method is overridden, it is the subclass's responsibility to make sure the measured
     * height and width are at least the view's minimum height and width ({@link #getSuggestedMinimumHeight()}
     * and {@link #getSuggestedMinimumWidth()}).
     *
     * @param widthMeasureSpec  horizontal space requirements as imposed by the parent.
     *                          The requirements are encoded with
     *                          {@link android.view.View.MeasureSpec}.
     * @param heightMeasureSpec vertical space requirements as imposed by the parent.
     *                          The requirements are encoded with
     *                          {@link android.view.View.MeasureSpec}.
     * @see #getMeasuredWidth()
     * @see #getMeasuredHeight()
     * @see #setMeasuredDimension(int, int)
     * @see #getSuggestedMinimumHeight()
     * @see #getSuggestedMinimumWidth()
     * @see android.view.View.MeasureSpec#getMode(int)
     * @see android.view.View.MeasureSpec#getSize(int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Starts from the parent's offered size and then shrinks one side so the view matches the
        // preview's aspect ratio.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        BaseCameraPreviewController controller = getCameraPreviewController();
        // Must come before getPreviewSize, since the controller picks the preview size for this
        // view size here.
        controller.determinePictureAndPreviewSize(width, height);

        Size previewSize = controller.getPreviewSize();
        if(null != previewSize){
            int previewWidth = previewSize.getWidth();
            int previewHeight = previewSize.getHeight();

            // At sensor offsets 90 and 270 the preview is shown rotated, so its sides are swapped.
            // Example: a 1920x1080 preview at 90 becomes 1080 wide by 1920 tall.
            if(controller.getSensorOffset() % 180 != 0){
                previewWidth = previewSize.getHeight();
                previewHeight = previewSize.getWidth();
            }

            // Example: a 1080x1800 portrait view with ratio 1920/1080 = 1.778 gives scaledHeight
            // 1920, which is above 1800. So factor = 0.9375 and the result is 1012x1800. A
            // 1080x1920 view keeps factor 1 and stays 1080x1920.
            double ratio = (double) previewHeight / previewWidth;
            double factor = 1.0;
            if (width > height) {
                int scaledWidth = (int) Math.round(((float) height) / ratio);
                if (scaledWidth > width) {
                    factor = (double) width / scaledWidth;
                }
                width = scaledWidth;
            } else {
                int scaledHeight = (int) Math.round(((float) width) * ratio);
                if (scaledHeight > height) {
                    factor = (double) height / scaledHeight;
                }
                height = scaledHeight;
            }
            // Applied when the scaled side overflowed, shrinking both sides by the same factor so
            // the ratio holds.
            if (1.0 != factor) {
                width = (int) (width * factor);
                height = (int) (height * factor);
            }
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Recovers from a camera that could not be opened because it was still closing,
     * by toggling the view's visibility.
     */
    public boolean recoverFromClosingCameraError() {
        boolean handledError = false;

        // Only an unopened Camera2 preview whose controller tried to open a camera that was still
        // closing is handled. Hiding and showing the SurfaceView destroys and recreates its
        // surface.
        if ( ! isCameraOpened() ) {
            // single camera implementation here
            if (this instanceof Camera2Preview) {
                Camera2PreviewController cameraPreviewController = ((Camera2Preview) this)
                        .getCameraPreviewController();
                if (cameraPreviewController != null &&
                        cameraPreviewController.triedToOpenClosingCamera()) {
                    setVisibility(View.GONE);
                    setVisibility(View.VISIBLE);
                    handledError = true;
                }
            }
        }

        return handledError;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Any finger lift first checks camera permission: with permission it pokes the camera
        // through the activity, without it it asks again and stores the result in the controller.
        if (MotionEvent.ACTION_UP == action) {
            if (isCameraPermissionGranted()) {
                Activity activity = Helper.getActivityFromView(this);
                if (activity instanceof CaptureActivity) {
                    ((CaptureActivity) activity).pokeCamera();
                }
            } else {
                // Permission is denied, take an action accordingly
                String[] permissions = new String[]{Manifest.permission.CAMERA};
                grantCameraPermission(PermissionsHelper.ensurePermissions(
                        (Activity) getContext(),
                        permissions,
                        R.string.camera_permission_rationale,
                        2));
            }
        }

        // After a recovery the touch is not consumed and no gesture handling runs.
        boolean cameraResurrected = recoverFromClosingCameraError();
        if (cameraResurrected) { return false; }

        // Gestures run only while the camera is open, the preview is running and no picture is
        // being taken; in that case the event is always consumed.
        if (isCameraOpened() && isPreviewStarted() && !isTakingPicture()) {
            // Any touch cancels a pending whiteboard auto capture as a cancel, not as a timeout.
            if (isWhiteboardType() && mAutoCapture) {
                stopWhiteboardAutoCapture(false);
            }
            if (event.getPointerCount() > 1) {
                try {
                    Helper.checkIfMainThread();
                    if (getCameraPreviewController().isZoomSupported()) {
                        mMultitouchEvent = true;
                        // A second finger going down sets the pinch baseline and stops edge
                        // detection while the zoom changes.
                        if (action == MotionEvent.ACTION_POINTER_DOWN) {
                            mInitialFingerDistance = getFingerSpacing(event);
                            mZoomHandled = false;
                            stopLiveEdgeDetection();
                        } else {
                            if (action == MotionEvent.ACTION_MOVE) {
                                handleZoom(event);
                                mZoomHandled = true;
                            } else {
                                // Lifting one of the pinch fingers refocuses once, and only if a
                                // move actually ran handleZoom.
                                if (action == MotionEvent.ACTION_POINTER_UP) {
                                    if (mZoomHandled) {
                                        getCameraPreviewController().runAutoFocus(false);
                                        mZoomHandled = false;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ScanLog.e(LOG_TAG, Log.getStackTraceString(ex));
                }
            } else {
                if (action == MotionEvent.ACTION_UP) {
                    // A single-finger lift is a tap to focus only when the gesture never had a
                    // second finger.
                    if (!mMultitouchEvent) {
                        handleFocus((int) event.getX(), getRelativeYPosition((int) event.getY()));
                    }
                    mMultitouchEvent = false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Straight-line distance between pointers 0 and 1, truncated; needs at least two pointers.
     * Example: (0,0) and (300,400) give 500.
     */
    private int getFingerSpacing(MotionEvent event) {
        double x = event.getX(0) - event.getX(1);
        double y = event.getY(0) - event.getY(1);
        return (int) Math.sqrt(x * x + y * y);
    }

    /**
     * Converts the change in finger spacing into a change of zoom level, clamped to
     * 0..maxZoomLevel.
     */
    private void handleZoom(MotionEvent event) {
        BaseCameraPreviewController controller = getCameraPreviewController();
        if (controller.isCameraOpened() && controller.isPreviewStarted()) {
            Helper.checkIfMainThread();
            ScanLog.d(LOG_TAG, "handleZoom: getParameters");
            if (controller.isZoomSupported()) {
                int maxZoomLevel = controller.getMaxZoomLevel();
                int zoomLevel = controller.getZoomLevel();
                int fingerSpacing = getFingerSpacing(event);
                // scale zoom so that a pinch across the preview width spans at most the whole
                // range of supported zoom levels
                float zoomScale = Math.min(1, (float) maxZoomLevel / (1 * getWidth()));
                int newZoomLevel = zoomLevel + (int) ((fingerSpacing - mInitialFingerDistance) * zoomScale);
                mInitialFingerDistance = fingerSpacing;
                if (maxZoomLevel < newZoomLevel) {
                    newZoomLevel = maxZoomLevel;
                } else if (newZoomLevel < 0) {
                    newZoomLevel = 0;
                }

                // Only a real change is sent to the controller. continueLiveEdgeDetection(true)
                // then schedules a restart when the detector is missing or stopped, which it is
                // after the pinch began, and otherwise only pushes back the timeout.
                if (newZoomLevel != zoomLevel) {
                    controller.setZoomLevel(newZoomLevel);
                    continueLiveEdgeDetection(true);
                }
            }
        }
    }

    /**
     * Cancels any running autofocus first so that the tapped area takes effect, and keeps or
     * restarts live detection.
     */
    private void handleFocus(int x, int y) {
        BaseCameraPreviewController controller = getCameraPreviewController();
        if (controller.isAutoFocusRunning()) {
            controller.cancelAutoFocus();
        }
        continueLiveEdgeDetection(true);
        Activity activity = Helper.getActivityFromView(this);
        if (activity instanceof CaptureActivity) {
            ((CaptureActivity) activity).setSensorChangedMillis(SystemClock.elapsedRealtime());
        }
        // Focus-area failures are logged, not thrown, so a bad tap never breaks touch handling.
        if (controller.isAutoFocusSupported() && controller.isCameraOpened() && !controller.isTakingPicture()) {
            try {
                controller.setFocusArea(x,y);
                controller.runAutoFocus(true);
            } catch (RuntimeException ex) {
                ScanLog.e(LOG_TAG, Log.getStackTraceString(ex));
            }
        }
    }

    public int getRelativeYPosition(int yPosAbsolute) {
        // Adds the view's top offset to a y value local to this view.
        return yPosAbsolute + getTop();
    }

    private void hidePoints() {
        for (AnimatedPoint point : mPoints) {
            point.animateOut();
        }
    }

    /**
     * Collapses all four markers to the view centre with z -1, so none is drawn until detection
     * moves them. It is skipped before layout gives a size above 1x1.
     */
    private void resetPoints() {
        int width = getWidth();
        int height = getHeight();
        if (width > 1 && height > 1) {
            float centerX = width * 0.5f;
            float centerY = height * 0.50f;

            resetPoint(mPoints[0], centerX, centerY);
            resetPoint(mPoints[1], centerX, centerY);
            resetPoint(mPoints[2], centerX, centerY);
            resetPoint(mPoints[3], centerX, centerY);
        }
    }

    private static void resetPoint(AnimatedPoint point, float centerX, float centerY) {
        if (point != null) {
            point.set(centerX, centerY, -1);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The next preview frame after a surface change counts as a fresh start again.
        mCameraStarted = false;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Ending the animation runs onAnimationEnd, which clears the fade flags and the progress.
        if (mFadeInOutAnimator.isStarted()) {
            mFadeInOutAnimator.end();
        }
    }

    /**
     * Sets the surface buffer size to the controller's preview size. clearLastSize first passes
     * through 1x1, so setting the same size again is still a change.
     */
    public void resizeSurface(boolean clearLastSize) {
        if (mSurfaceHolder != null) {
            Size previewSize = getCameraPreviewController().getPreviewSize();
            if (null != previewSize) {
                if (clearLastSize) {
                    // first set the size to minimum, then set it to the real value
                    mSurfaceHolder.setFixedSize(1, 1);
                }
                int previewWidth = previewSize.getWidth();
                int previewHeight = previewSize.getHeight();
                mSurfaceHolder.setFixedSize(previewWidth, previewHeight);
            }
        }
    }

    /**
     * Maps an override bitmap onto the view: it moves the bitmap centre to the origin, rotates by
     * the sensor offset, moves it back by the rotated half-size and stretches it to the view.
     * Example: 1920x1080 at 90 into a 1080x1920 view becomes 1080 wide by 1920 tall, moved by
     * (540, 960) and scaled by 1.
     */
    private Matrix getPreviewOverrideTransformMatrix(Bitmap bitmap) {
        Matrix m = new Matrix();

        final int bmWidth = bitmap.getWidth();
        final int bmHeight = bitmap.getHeight();
        final int canvasWidth = getWidth();
        final int canvasHeight = getHeight();
        final int sensorOffset = getCameraPreviewController().getSensorOffset();
        final boolean frontFacing = getCameraPreviewController().isFrontFacing();
        final int pivotX = bmWidth / 2;
        final int pivotY = bmHeight / 2;

        int dX= 0;
        int dY = 0;
        float sX = 1.0f;
        float sY = 1.0f;

        // auto adjust preview bitmap mirror matrix for front facing
        if (frontFacing && getCameraPreviewController().getSensorOffset() == 0) {
            m.postScale(-1, 1, pivotX, pivotY);
        }

        // translate bitmap midpoint to origin, rotate, translate back and scale it up
        // to the canvas size
        m.postTranslate(-bmWidth / 2, -bmHeight / 2);
        m.postRotate(sensorOffset);
        // Offsets other than 0, 90, 180 and 270 keep a zero shift and unit scale, leaving the
        // bitmap rotated about the origin.
        switch(sensorOffset) {
            case 0:
                dX = bmWidth / 2;
                dY = bmHeight / 2;
                sX = canvasWidth / (float)bmWidth;
                sY = canvasHeight / (float)bmHeight;
                break;
            case 90:
                dX = bmHeight / 2;
                dY = bmWidth / 2;
                sX = canvasWidth / (float)bmHeight;
                sY = canvasHeight / (float)bmWidth;
                break;
            case 180:
                dX = bmWidth / 2;
                dY = bmHeight / 2;
                sX = canvasWidth / (float)bmWidth;
                sY = canvasHeight / (float)bmHeight;
                break;
            case 270:
                dX = bmHeight / 2;
                dY = bmWidth / 2;
                sX = canvasWidth / (float)bmHeight;
                sY = canvasHeight / (float)bmWidth;
                break;
        }
        m.postTranslate(dX, dY);
        m.postScale(sX, sY);

        return m;
    }

    private void drawPoint(Canvas canvas, AnimatedPoint p) {
        if (p != null) {
            float x = p.getX();
            float y = p.getY();
            // Example: a z of half Z_SCALE gives alpha 127. The result is clamped to 0..255, and
            // both shared paints are changed before drawing.
            float alpha = 255f * (p.getZ() / Z_SCALE);
            int visible = Math.max(0, Math.min((int) alpha, 255));
            mDetectedObjectPaint.setAlpha(visible);
            mDetectedObjectPaintStroke.setAlpha(visible);
            canvas.drawCircle(x, y, LIVE_EDGE_CIRCLE_RADIUS, mDetectedObjectPaint);
            canvas.drawCircle(x, y, LIVE_EDGE_CIRCLE_RADIUS, mDetectedObjectPaintStroke);
        }
    }

    /**
     * Called by mFadeInOutAnimator with values from 0 to 255.
     */
    public void setFadeInOutProgress(int progress) {
        mFadeInOutProgress = progress;

        // force a redraw
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // When not fading, the paint keeps its default opaque alpha.
        Paint paint = new Paint();
        if(mFadingInOut) {
            // A fade-out runs the alpha from 255 down to 0, and a fade-in runs it up from 0.
            paint.setAlpha(mDoFadeOut ? 255 - mFadeInOutProgress : mFadeInOutProgress);
        } else if (mPreviewOverrideBitmapFadeOut != null) {
            mPreviewOverrideBitmapFadeOut.recycle();
            mPreviewOverrideBitmapFadeOut = null;
        }

        // The fade-out copy wins over the queue. When there is neither, the corner markers are
        // drawn instead of a bitmap.
        Bitmap bitmap = mPreviewOverrideBitmapFadeOut;
        if(bitmap == null && mPreviewOverrideBitmapQueue.size() > 0) {
            bitmap = mPreviewOverrideBitmapQueue.get(0);
        }

        if(bitmap != null) {
            Matrix m = getPreviewOverrideTransformMatrix(bitmap);
            canvas.drawBitmap(bitmap, m, paint);
        } else {
            for (AnimatedPoint p : mPoints) {
                if (p.getZ() > 0) {
                    drawPoint(canvas, p);
                }
            }
        }
    }

    public CameraPreviewCallback getCallback() {
        return mCallback;
    }

    public void setCallback(CameraPreviewCallback callback) {
        mCallback = callback;
    }

    /**
     * This method and those that follow forward to the controller, so each needs
     * setCameraPreviewController to have run.
     */
    public boolean isCameraPermissionGranted(){
        return getCameraPreviewController().isCameraPermissionGranted();
    }

    public void grantCameraPermission(boolean permitted){
        getCameraPreviewController().grantCameraPermission(permitted);
    }

    public boolean isCameraAvailable() {
        return getCameraPreviewController().isCameraAvailable();
    }

    public boolean isCameraOpened() {
        return getCameraPreviewController().isCameraOpened();
    }

    public boolean isPreviewStarted() {
        return getCameraPreviewController().isPreviewStarted();
    }

    public boolean isTakingPicture(){
        return getCameraPreviewController().isTakingPicture();
    }

    public int getSensorOffset() {
        return getCameraPreviewController().getSensorOffset();
    }

    public int getRotationOffset() {
        return getCameraPreviewController().getRotationOffset();
    }

    public void setRotationOffset(int offset) {
        getCameraPreviewController().setRotationOffset(offset);
    }

    public Size getPreviewSize() {
        return getCameraPreviewController().getPreviewSize();
    }

    protected void handleInitialFocus() {
        // Runs the initial focus on the AsyncTask thread pool, off the main thread.
        new InitialFocusAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Resets the focus area.
     */
    public void resetFocusArea() {
        getCameraPreviewController().resetFocusArea();
    }

    public String getFlashMode() {
        return getCameraPreviewController().getFlashMode();
    }

    public void setFlashMode(String flashMode) {
        getCameraPreviewController().setFlashMode(flashMode);
    }

    public String setToNextFlashMode() {
        return getCameraPreviewController().setToNextFlashMode();
    }

    public boolean takePicture() {
        // Returns true whatever the controller does with the request.
        getCameraPreviewController().takePicture();
        return true;
    }

    public void setTorchMode(boolean on) {
        getCameraPreviewController().setTorchMode(on);
    }

    /**
     * Both single-argument forms pass the other argument as null to the protected two-argument
     * form.
     */
    public void onPictureTaken(byte[] data) {
        onPictureTaken(data, null);
    }

    public void onPictureTaken(Bitmap bitmap) {
        onPictureTaken(null, bitmap);
    }

    /**
     * Falls back to the plain document type when the host is not a BaseSingleDocumentActivity or
     * has no workflow.
     */
    private DocSelectorType getDocumentType() {
        Activity activity = Helper.getActivityFromView(this);
        if (activity instanceof BaseSingleDocumentActivity) {
            BaseSingleDocumentActivity documentActivity = (BaseSingleDocumentActivity) activity;
            ScanWorkflow workflow = documentActivity.getScanWorkflow();
            if (workflow != null) {
                return Page.CaptureMode.Companion.convertToMCType(workflow.getCaptureMode());
            }
        }
        return DocSelectorType.kDocSelectorTypeDocument;
    }

    private CaptureMetadata mCaptureMetadata = null;

    public CaptureMetadata getCaptureMetadata(){
        // After a picture this returns the stored snapshot; before any picture it builds a fresh
        // one from the current state without storing it.
        return mCaptureMetadata == null ? new CaptureMetadata(this) : mCaptureMetadata;
    }

    protected void onPictureTaken(byte[] data, Bitmap bitmap) {
        // The snapshot must come before the pause, because pausing clears mDynamicEdgeArray, after
        // which the edge getters return null.
        mCaptureMetadata = new CaptureMetadata(this);
        pauseLiveEdgeDetection();
    }

    public byte[] getPreviewFrameData() {
        // null for default
        return null;
    }

    public void setPreviewFrameData(byte[] previewFrameData) {
        // no-op
    }

    /**
     * Each frame buffer goes back to the controller unless the detector keeps it. A kept buffer
     * comes back later through mLiveEdgeCallbacks.onRecycleByteArray.
     */
    public void onPreviewFrame(int aWidth, int aHeight, byte[] data) {
        byte[] releasedByteArray = data;
        if (isPreviewStarted() && !isTakingPicture()) {
            try {
                // Runs on the first frame after a surface change.
                if (!mCameraStarted) {
                    mCameraStarted = true;
                    if (mCallback != null) {
                        mCallback.onPreviewStarted();
                    }
                    resetPoints();
                }

                setPreviewFrameData(data);

                boolean doLiveEdge = shouldDoLiveEdgeDetection();
                if (doLiveEdge) {
                    LiveEdgeDetector edgeDetector = mLiveEdgeDetector;
                    // Only one frame is in the detector at a time; while it is busy, later frames
                    // only advance the marker animation and are recycled.
                    if (data != null && edgeDetector != null && !edgeDetector.inProgress() && !edgeDetector.isStopped()){
                        BaseCameraPreviewController controller = getCameraPreviewController();
                        Activity activity = Helper.getActivityFromView(this);
                        // fixed reading when there is no CaptureActivity to ask the light sensor
                        float lux = 50.0F;
                        if (activity instanceof CaptureActivity) {
                            lux = ((CaptureActivity) activity).getLightSensorReading();
                        }
                        boolean torch = getCameraPreviewController().getTorchMode();
                        boolean edgesFound =
                                edgeDetector.detectLiveEdge(
                                        getContext(),
                                        data,
                                        controller.getPreviewFormat(),
                                        aWidth,
                                        aHeight,
                                        controller.getSensorOffset(),
                                        torch,
                                        mAutoCapture,
                                        getCameraPreviewController().getFlashMode(),
                                        lux,
                                        getDocumentType(),
                                        mLiveEdgeCallbacks);
                        if (this instanceof Camera1Preview) {
                            if (edgesFound) {
                                // With a Camera1 preview, when the detector keeps the frame and
                                // YUV recording is on, the frame and its capture settings are
                                // written to a file.
                                if (activity instanceof CaptureActivity && ((CaptureActivity) activity).isRecordYUVEnabled()) {
                                    OriginalImageFileManager.createYUVbinaryFile(data, aWidth, aHeight, controller.getSensorOffset(), torch, mAutoCapture, getCameraPreviewController().getFlashMode(), lux, controller.getPreviewFormat());
                                }
                            }
                        }
                        // the detector keeps the buffer while it processes this frame
                        if (edgesFound) {
                            releasedByteArray = null;
                        }
                    } else if (edgeDetector != null && !edgeDetector.isStopped() && edgeDetector.inProgress()) {
                        // only updates animations if the edge detector has started already
                        updateDynamicEdgeArrayForAnimation();
                    }
                }
            } catch (Exception e) {
                ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
                // On any failure the buffer goes back to the controller, even if the detector may
                // already have taken it.
                releasedByteArray = data;
            }
        }
        if (releasedByteArray != null) {
            getCameraPreviewController().recycleByteArray(releasedByteArray);
        }
    }

    /**
     * Turns normalized 0..1 corners into whole view pixels; needs at least four points. Example:
     * (0.5, 0.25) in a 1080x1920 view becomes (540, 480).
     */
    private PointF[] scalePointsToSurface(PointF[] points) {
        int surfaceWidth = getWidth();
        int surfaceHeight = getHeight();

        PointF[] scaledPoints = new PointF[4];
        for (int i = 0; i < 4; i++) {
            PointF scaledPoint = new PointF((int) (points[i].x * surfaceWidth),
                    (int) (points[i].y * surfaceHeight));
            scaledPoints[i] = scaledPoint;
        }
        return scaledPoints;
    }

    /**
     * Lets the controller determine picture and preview sizes for the given view size.
     */
    public void determinePictureAndPreviewSize(int width, int height) {
        getCameraPreviewController().determinePictureAndPreviewSize(width, height);
    }

    /**
     * This runnable updates the shutter button
     */
    Runnable mDelayedShutterButtonRunnable = new Runnable() {
        @Override
        public void run() {
            updateShutterButton();
        }
    };

    public void updateShutterButton(){
        Activity activity = Helper.getActivityFromView(this);
        if (activity instanceof CaptureActivity) {
            CaptureActivity captureActivity = (CaptureActivity) activity;
            captureActivity.updateShutterButton();
        }
    }

    /**
     * Removing first makes repeated calls restart the 1500 ms wait, so only the latest request
     * updates the button.
     */
    public void updateShutterButtonWithDelay(){
        mSharedHandler.removeCallbacks(mDelayedShutterButtonRunnable);
        mSharedHandler.postDelayed(mDelayedShutterButtonRunnable, RESUME_SHUTTER_BUTTON_DELAY_MS);
    }

    /**
     * This runnable triggers the auto focus if the preview is still running.
     */
    Runnable mDelayedAutoFocusRunnable = new Runnable() {
        @Override
        public void run() {
            // Refocuses on the whole frame, then keeps document detection going or restarts the
            // whiteboard flow.
            if (isPreviewStarted() && !isTakingPicture()) {
                resetFocusArea();
                getCameraPreviewController().runAutoFocus(false);
                if (!isWhiteboardType()) {
                    continueLiveEdgeDetection(true);
                } else {
                    restartLiveEdgeDetectionOrWhiteboardAutoCapture();
                }
            }
        }
    };

    public void resumeAutoFocusWithDelay() {
        mSharedHandler.removeCallbacks(mDelayedAutoFocusRunnable);
        mSharedHandler.postDelayed(mDelayedAutoFocusRunnable,RESUME_AUTO_FOCUS_DELAY_MS);
    }

    /**
     * Called on the UI thread from the detection callback; it stores the corners, applies the
     * torch hint, then animates the markers.
     */
    protected void updateDynamicEdgeArray(PointF[] edgeArray) {
        mDynamicEdgeArray = edgeArray;
        useLiveBoundaryTorchHint();
        updateDynamicEdgeArrayForAnimation();
    }

    protected void updateDynamicEdgeArrayForAnimation() {
        // The context must be an Activity; the marker update is posted to its UI thread.
        Activity activity = (Activity) getContext();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (null != mDynamicEdgeArray && mShowLiveEdge) {
                    // Only a four-corner array moves the markers. Any other count leaves them
                    // where they are, while a null array or hidden edges hides them.
                    if (mPoints.length == mDynamicEdgeArray.length) {
                        for (int i = 0; i < mDynamicEdgeArray.length; ++i) {
                            mPoints[i].animateToPoint(mDynamicEdgeArray[i], Z_SCALE);
                        }
                    }
                } else {
                    hidePoints();
                }
                // The boundary hint is forwarded even when the markers are hidden, and
                // showLiveBoundaryHint then drops it.
                showLiveBoundaryHint();
            }
        });
    }

    private void useLiveBoundaryTorchHint() {
        // With no corners, hidden edges or a stopped detector, the hint is forced to TorchOff
        // without touching the torch; otherwise the torch follows the hint, with None counting as
        // off.
        if (!mShowLiveEdge
                || null == mDynamicEdgeArray
                || null == mLiveEdgeDetector || mLiveEdgeDetector.isStopped()) {
            mLiveBoundaryTorchHint = LiveBoundaryTorchHint.kLiveBoundaryTorchHintTorchOff;
            return;
        }
        switch (mLiveBoundaryTorchHint) {
            case kLiveBoundaryTorchHintTorchOff:
            case kLiveBoundaryTorchHintNone:
                setTorchMode(false);
                break;
            case kLiveBoundaryTorchHintTorchOn:
                setTorchMode(true);
                break;
        }
    }

    private void resetCaptureExParams() {
        // Turns the torch off and clears the hint before each new start, so a new session never
        // begins lit.
        setTorchMode(false);
        mLiveBoundaryTorchHint = LiveBoundaryTorchHint.kLiveBoundaryTorchHintTorchOff;
    }

    /**
     * Adjust live detected boundaries to reflect the sensor rotation.
     *
     * @param edgeArray Array of edges.
     */
    protected void rotateEdgeArray(PointF[] edgeArray){
        if (edgeArray != null && edgeArray.length == 4){
            // rotate edges of dynamic edge border
            PointF temp = new PointF(0.0F, 0.0F);
            int sensorOffset = getSensorOffset();
            switch (sensorOffset) {
                case 0: // no rotation needed
                    break;
                case 90:
                    temp.x = 1.0f - edgeArray[0].y;
                    temp.y = edgeArray[0].x;
                    edgeArray[0].x = temp.x;
                    edgeArray[0].y = temp.y;
                    temp.x = 1.0f - edgeArray[1].y;
                    temp.y = edgeArray[1].x;
                    edgeArray[1].x = temp.x;
                    edgeArray[1].y = temp.y;
                    temp.x = 1.0f - edgeArray[2].y;
                    temp.y = edgeArray[2].x;
                    edgeArray[2].x = temp.x;
                    edgeArray[2].y = temp.y;
                    temp.x = 1.0f - edgeArray[3].y;
                    temp.y = edgeArray[3].x;
                    edgeArray[3].x = temp.x;
                    edgeArray[3].y = temp.y;
                    break;
                case 180:
                    temp.x = 1.0f - edgeArray[0].x;
                    temp.y = 1.0f - edgeArray[0].y;
                    edgeArray[0].x = temp.x;
                    edgeArray[0].y = temp.y;
                    temp.x = 1.0f - edgeArray[1].x;
                    temp.y = 1.0f - edgeArray[1].y;
                    edgeArray[1].x = temp.x;
                    edgeArray[1].y = temp.y;
                    temp.x = 1.0f - edgeArray[2].x;
                    temp.y = 1.0f - edgeArray[2].y;
                    edgeArray[2].x = temp.x;
                    edgeArray[2].y = temp.y;
                    temp.x = 1.0f - edgeArray[3].x;
                    temp.y = 1.0f - edgeArray[3].y;
                    edgeArray[3].x = temp.x;
                    edgeArray[3].y = temp.y;
                    break;
                case 270:
                    temp.x = edgeArray[0].y;
                    temp.y = 1.0f - edgeArray[0].x;
                    edgeArray[0].x = temp.x;
                    edgeArray[0].y = temp.y;
                    temp.x = edgeArray[1].y;
                    temp.y = 1.0f - edgeArray[1].x;
                    edgeArray[1].x = temp.x;
                    edgeArray[1].y = temp.y;
                    temp.x = edgeArray[2].y;
                    temp.y = 1.0f - edgeArray[2].x;
                    edgeArray[2].x = temp.x;
                    edgeArray[2].y = temp.y;
                    temp.x = edgeArray[3].y;
                    temp.y = 1.0f - edgeArray[3].x;
                    edgeArray[3].x = temp.x;
                    edgeArray[3].y = temp.y;
                    break;
            }
        }
    }

    /**
     * Mirrors edges detected on the preview stream of a front facing sensor.
     *
     * @param edgeArray Array of edges.
     */
    protected void flipMirroredEdgeArray(PointF[] edgeArray) {
        if (edgeArray != null && edgeArray.length == 4){
            int sensorOffset = getSensorOffset();
            switch (sensorOffset) {
                case 0:
                case 180: // horizontal
                    edgeArray[0].x = 1.0f - edgeArray[0].x;
                    edgeArray[1].x = 1.0f - edgeArray[1].x;
                    edgeArray[2].x = 1.0f - edgeArray[2].x;
                    edgeArray[3].x = 1.0f - edgeArray[3].x;
                    break;
                default: // vertical
                    edgeArray[0].y = 1.0f - edgeArray[0].y;
                    edgeArray[1].y = 1.0f - edgeArray[1].y;
                    edgeArray[2].y = 1.0f - edgeArray[2].y;
                    edgeArray[3].y = 1.0f - edgeArray[3].y;
                    break;
            }
        }
    }

    /**
     * Requires a running preview, no capture under way and four tracked corners; it then marks
     * auto capture active and tells the host, which must implement CameraPreviewStateCallbacks.
     */
    private void startAutoCaptureHandler(){
        if (isPreviewStarted() && !isTakingPicture() && mHandlingDynamicEdge) {
            mHandlingAutoCapture = true;
            CameraPreviewStateCallbacks callback = (CameraPreviewStateCallbacks) getContext();
            if (callback != null) {
                callback.setAutoCaptureStarting();
            }
        }
    }

    private void autoCaptureContinuing(){
        if (mHandlingAutoCapture) {
            CameraPreviewStateCallbacks callback = (CameraPreviewStateCallbacks) getContext();
            if (callback != null) {
                callback.setAutoCaptureContinuing();
            }
        }
    }

    /**
     * Pause and terminate both clear the active flag and differ only in the notification they
     * send. Either is a no-op when auto capture is not active, so repeated calls notify once.
     */
    public void pauseAutoCaptureHandler() {
        if (mHandlingAutoCapture) {
            mHandlingAutoCapture = false;
            CameraPreviewStateCallbacks callback = (CameraPreviewStateCallbacks) getContext();
            if (callback != null) {
                callback.setAutoCapturePaused();
            }
        }
    }

    public void terminateAutoCaptureHandler(){
        if (mHandlingAutoCapture) {
            mHandlingAutoCapture = false;
            CameraPreviewStateCallbacks callback = (CameraPreviewStateCallbacks) getContext();
            if (callback != null) {
                callback.setAutoCaptureCanceled();
            }
        }
    }

    Runnable mStartLiveEdgeDetectionRunnable = new Runnable() {
        // The starting notice is sent only when detection applies, but the detector is started in
        // either case. The timeout below checks again for itself.
        public void run() {
            ScanConfiguration config = getScanConfiguration();

            if (isPreviewStarted() && shouldDoLiveEdgeDetection()) {
                CameraPreviewStateCallbacks callback = (CameraPreviewStateCallbacks) getContext();
                if (callback != null) {
                    callback.setLiveBoundaryDetectionOrWhiteboardAutoCaptureStarting();
                }
            }

            showLiveEdges();
            // The detector options come from the host's scan configuration.
            mLiveEdgeDetector.start(config.magicCleanBetaFeaturesEnabled(), config.useOpenCVEdges(), config.useOpenCVTracking());
            resetLiveEdgeDetectionTimeoutHandler();
        }
    };

    Runnable mStartWhiteboardAutoCaptureRunnable = new Runnable() {
        // The whiteboard flow starts no detector; it only notifies and arms the timer that later
        // reports the board as ready to capture.
        public void run() {

            if (isPreviewStarted() && Helper.shouldDoLiveEdgeDetection()) {
                CameraPreviewStateCallbacks callback = (CameraPreviewStateCallbacks) getContext();
                if (callback != null) {
                    callback.setLiveBoundaryDetectionOrWhiteboardAutoCaptureStarting();
                }
            }

            resetWhiteboardAutoCaptureTimeoutHandler();
        }
    };

    Runnable mRestartLiveEdgeDetectionRunnable = new Runnable () {
        // The restart Runnables call the public start methods, so the preview and mode checks are
        // made again when they run.
        public void run() {
            startLiveEdgeDetection();
        }
    };

    Runnable mRestartWhiteboardAutoCaptureRunnable = new Runnable () {
        public void run() {
            startWhiteboardAutoCapture();
        }
    };

    Runnable mLiveEdgeDetectionTimeoutRunnable = new Runnable() {
        public void run() {
            // A timeout that fires during a capture or after the preview stops does nothing.
            if (isPreviewStarted() && !isTakingPicture())
            {
                // Stops as a cancel, hiding the markers, and then reports failure.
                stopLiveEdgeDetection();
                CameraPreviewStateCallbacks callback = (CameraPreviewStateCallbacks) getContext();
                if ( callback != null) {
                    callback.setLiveBoundaryDetectionFailed();
                }
            }
        }
    };

    Runnable mWhiteboardAutoCaptureTimeoutRunnable = new Runnable() {
        public void run() {
            if (isPreviewStarted() && !isTakingPicture()) {
                // The whiteboard timeout reports ready-for-capture and auto capture starting,
                // without any detected edges.
                CameraPreviewStateCallbacks callback = (CameraPreviewStateCallbacks) getContext();
                if (callback != null) {
                    callback.setLiveBoundaryHint(LiveBoundaryHint.kLiveBoundaryHintReadyForCapture);
                    callback.setAutoCaptureStarting();
                }
            }
        }
    };

    /**
     * Clears markers, corners and torch now and starts the detector 750 ms later through
     * mStartLiveEdgeDetectionRunnable. It does nothing for whiteboards, when detection is off or
     * before the preview runs.
     */
    public void startLiveEdgeDetection(){
        if (isPreviewStarted() && shouldDoLiveEdgeDetection()) {
            hideLiveEdges();
            mDynamicEdgeArray = null;
            resetCaptureExParams();

            // stopLiveEdgeDetection leaves the detector object in place, so it is created here
            // only the first time.
            if (mLiveEdgeDetector == null) {
                mLiveEdgeDetector = new LiveEdgeDetector();
            }

            mAutoCapture = !isWhiteboardType() && Helper.isAutoCaptureEnabled();

            mSharedHandler.postDelayed(mStartLiveEdgeDetectionRunnable, LIVE_EDGE_DELAY_MS);
        }
    }

    public void startWhiteboardAutoCapture() {
        if(isPreviewStarted() && Helper.shouldDoLiveEdgeDetection()) {
            hideLiveEdges();
            mDynamicEdgeArray = null;
            resetCaptureExParams();

            mAutoCapture = Helper.isAutoCaptureEnabled();

            mSharedHandler.postDelayed(mStartWhiteboardAutoCaptureRunnable, LIVE_EDGE_DELAY_MS);

            // Redraws so that the hidden markers clear from the view.
            invalidate();
        }
    }

    /**
     * Decides, on each accepted detection result, whether to start, continue, pause-free cancel or
     * leave auto capture, based on stillness, corners and the boundary hint.
     */
    protected void handleDynamicEdge() {
        boolean bShouldCapture = false;
        boolean moved = false;
        Activity activity = Helper.getActivityFromView(this);
        if (activity instanceof CaptureActivity) {
            CaptureActivity captureActivity = (CaptureActivity) activity;

            // Comparing before taking the new snapshot makes each call measure movement since the
            // previous call.
            moved = captureActivity.didDeviceMoveSincePreviousSnapshot();

            captureActivity.takeSensorSnaphot();
        }

        {
            // Example: still frames from t = 0 ms make a result at t = 1200 ms pass the 1000 ms
            // threshold. Any movement restarts the timer at the current time.
            if (moved) {
                mDeviceStabilityConfidence = 0;
                mDeviceStabilityStartTimeStampMillis = SystemClock.elapsedRealtime();
            } else {
                if (mDeviceStabilityConfidence == 0) {
                    mDeviceStabilityStartTimeStampMillis = SystemClock.elapsedRealtime();
                }
                mDeviceStabilityConfidence++;
            }

            long deviceStabilityDurationMillis = SystemClock.elapsedRealtime() - mDeviceStabilityStartTimeStampMillis;
            bShouldCapture = (deviceStabilityDurationMillis > DEVICE_STABILITY_TIME_MILLIS_THRESHOLD);
        }

        if (!isTakingPicture() && isPreviewStarted()){
            BaseCameraPreviewController controller = getCameraPreviewController();

            if (!controller.isAutoFocusRunning()) {
                if (edgesDetected()) {
                    // The first four-corner result arms the 6000 ms detection timeout from now.
                    if (!mHandlingDynamicEdge) {
                        mHandlingDynamicEdge = true;
                        resetLiveEdgeDetectionTimeoutHandler();
                    }

                    // Only a ready-for-capture hint with auto capture on and a stable device
                    // starts or continues capture. Other hints except None cancel it, and None
                    // leaves it unchanged.
                    if ((CameraCleanLiveEdgeDetectionAndroidShim.LiveBoundaryHint.kLiveBoundaryHintReadyForCapture == mLiveBoundaryHint)
                            && mAutoCapture) {
                        if (bShouldCapture) {
                            if (!mHandlingAutoCapture) {
                                startAutoCaptureHandler();
                            } else {
                                autoCaptureContinuing();
                            }
                        }
                    } else if (CameraCleanLiveEdgeDetectionAndroidShim.LiveBoundaryHint.kLiveBoundaryHintNone
                            != mLiveBoundaryHint) {
                        terminateAutoCaptureHandler();
                    }


                } else {
                    // Losing the corners cancels auto capture once, on the first frame without
                    // them.
                    if (mHandlingDynamicEdge) {
                        mHandlingDynamicEdge = false;
                        terminateAutoCaptureHandler();
                    }
                }

            } else {

                // Running autofocus always cancels auto capture and drops the tracking flag.
                mHandlingDynamicEdge = false;
                terminateAutoCaptureHandler();
            }

        }

    }
    /**
     * Check if edges are visible and detected at the moment.
     */
    public boolean edgesDetected() {
        return mDynamicEdgeArray != null ? mDynamicEdgeArray.length == 4 : false;
    }

    private void hideLiveEdges(){
        // Hiding also posts the marker update, which hides the points because mShowLiveEdge is now
        // false.
        mShowLiveEdge = false;
        updateDynamicEdgeArrayForAnimation();
    }

    private void showLiveEdges(){
        mShowLiveEdge = true;
    }

    protected void showLiveBoundaryHint() {
        if (!mShowLiveEdge)
            return;
        // The context must implement CameraPreviewStateCallbacks.
        CameraPreviewStateCallbacks callback = (CameraPreviewStateCallbacks) getContext();

        if (callback != null) {
            callback.setLiveBoundaryHint(mLiveBoundaryHint);
        }
    }

    /**
     * Stops live edge detection. When a page is being captured, auto capture is paused and the
     * points are reset; otherwise auto capture is canceled and the live edges are hidden.
     */
    private void stopLiveEdgeDetection(boolean fromTakingPageSnapshot) {
        // The hints, torch, corners and stability count are reset right away on the calling
        // thread; the auto-capture and marker changes run later on the UI thread.
        mLiveBoundaryHint = LiveBoundaryHint.kLiveBoundaryHintNone;
        mLiveBoundaryTorchHint = LiveBoundaryTorchHint.kLiveBoundaryTorchHintTorchOff;

        setTorchMode(false);

        mDynamicEdgeArray = null;
        mDeviceStabilityConfidence = 0;

        if (mLiveEdgeDetector != null) {
            mLiveEdgeDetector.stop();
            if (fromTakingPageSnapshot) {
                // Only the snapshot path resets the detector's crop confidence.
                mLiveEdgeDetector.ResetCropConfidence();
            }
        }

        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fromTakingPageSnapshot) {
                    pauseAutoCaptureHandler();
                    resetPoints();
                } else {
                    terminateAutoCaptureHandler();
                    hideLiveEdges();
                }
                terminateLiveEdgeDetectionTimeoutHandler();
            }
        });
    }

    public void pauseLiveEdgeDetection(){
        // Used by onPictureTaken: auto capture is paused, not canceled, and the markers recentre
        // instead of hiding.
        stopLiveEdgeDetection(true);
    }

    public void stopLiveEdgeDetection(){
        stopLiveEdgeDetection(false);
    }

    public void restartLiveEdgeDetectionOrWhiteboardAutoCapture() {
        restartLiveEdgeDetectionOrWhiteboardAutoCapture(RESTART_IMMEDIATELY);
        ScanLog.i("auto capture coachmark", "resumed");
    }

    public void restartLiveEdgeDetectionOrWhiteboardAutoCapture(int delay) {
        // Stops as a cancel, drops any pending restart or whiteboard timeout, then posts the
        // restart for the current mode after the given delay.
        stopLiveEdgeDetection();
        mSharedHandler.removeCallbacks(mRestartLiveEdgeDetectionRunnable);
        mSharedHandler.removeCallbacks(mRestartWhiteboardAutoCaptureRunnable);
        mSharedHandler.removeCallbacks(mWhiteboardAutoCaptureTimeoutRunnable);
        mSharedHandler.postDelayed(isWhiteboardType() ? mRestartWhiteboardAutoCaptureRunnable : mRestartLiveEdgeDetectionRunnable, delay);
    }

    public void stopWhiteboardAutoCapture(boolean isTimeout) {
        // Cancels the pending whiteboard start, restart and timeout, then reports failure for a
        // timeout or a cancel otherwise.
        mSharedHandler.removeCallbacks(mStartWhiteboardAutoCaptureRunnable);
        mSharedHandler.removeCallbacks(mRestartWhiteboardAutoCaptureRunnable);
        mSharedHandler.removeCallbacks(mWhiteboardAutoCaptureTimeoutRunnable);
        CameraPreviewStateCallbacks callback = (CameraPreviewStateCallbacks) getContext();
        if (null != callback) {
            if (isTimeout) {
                callback.setLiveBoundaryDetectionFailed();
            } else {
                callback.setAutoCaptureCanceled();
            }
        }
    }

    public void continueLiveEdgeDetection(boolean resetTimeoutHandler) {
        // Does nothing when live detection is turned off. With resetTimeoutHandler and a missing
        // or stopped detector it restarts; otherwise it only pushes back the timeout.
        if ( ! Helper.shouldDoLiveEdgeDetection() ) { return; }
        if ( resetTimeoutHandler && (mLiveEdgeDetector == null || mLiveEdgeDetector.isStopped()) ) {
            restartLiveEdgeDetectionOrWhiteboardAutoCapture();
        } else {
            resetLiveEdgeDetectionTimeoutHandler();
        }
    }

    public void resetLiveEdgeDetectionTimeoutHandler(){
        if (isPreviewStarted() && !isTakingPicture()) {

            // The timeout is always canceled, but it is reposted only when document detection
            // applies, so for whiteboards this leaves no timeout pending.
            mSharedHandler.removeCallbacks(mLiveEdgeDetectionTimeoutRunnable);
            if (shouldDoLiveEdgeDetection()) {
                mSharedHandler.postDelayed(mLiveEdgeDetectionTimeoutRunnable, LIVE_EDGE_DETECTION_TIMEOUT_MS);
            }
        }
    }

    public void resetWhiteboardAutoCaptureTimeoutHandler() {
        if (isPreviewStarted() && !isTakingPicture()) {
            // Restarts the whiteboard timer from now; it is skipped during a capture or without a
            // running preview.
            mSharedHandler.removeCallbacks(mWhiteboardAutoCaptureTimeoutRunnable);
            if (Helper.shouldDoLiveEdgeDetection()) {
                mSharedHandler.postDelayed(mWhiteboardAutoCaptureTimeoutRunnable, WHITEBOARD_AUTO_CAPTURE_TIMEOUT_MS);
            }
        }
    }

    private void terminateLiveEdgeDetectionTimeoutHandler(){
        mSharedHandler.removeCallbacks(mLiveEdgeDetectionTimeoutRunnable);
    }

    /**
     * Returns null until a picture has stored metadata. The result is an RGB_565 bitmap the size
     * of the preview, with sides swapped for 90 or 270; for example, 1920x1080 at 90 gives
     * 1080x1920.
     */
    protected Bitmap createCapturedImageBitmap(Bitmap srcBitmap, float orientation, boolean bDrawBorder) {
        CaptureMetadata metadata = mCaptureMetadata;

        if (srcBitmap == null || metadata == null) { return null; }

        int sourceWidth = metadata.previewSize.getWidth();
        int sourceHeight = metadata.previewSize.getHeight();
        int destWidth = 0 == (orientation % 180) ? sourceWidth : sourceHeight;
        int destHeight = 0 == (orientation % 180) ? sourceHeight : sourceWidth;
        Bitmap captureImageAnimationBitmap = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(captureImageAnimationBitmap);

        // By default the border is the edge outline saved in the metadata at capture time.
        Path newPath = metadata.captureAnimationEdgePath;
        
        Matrix m = new Matrix();

        // rotation center
        float srcWidth2 = srcBitmap.getWidth()/2, srcHeight2 = srcBitmap.getHeight()/2;

        // For the front camera the source is mirrored about its centre, and the saved corners are
        // cloned and remapped the same way. The border path is then rebuilt from those corners at
        // the output size.
        if (getCameraPreviewController().isFrontFacing()) {
            PointF[] pointArr = null;

            if (metadata.cornersInfo != null){
                pointArr = metadata.cornersInfo.getClonedPoints();
            }

            if (getCameraPreviewController().getSensorOffset() % 180 == 0) {
                m.postScale(-1f, 1f, srcWidth2, srcHeight2);

                if (pointArr != null){
                    for (PointF point: pointArr) {
                        point.x = 1 - point.x;
                    }
                }
            } else {
                m.postScale(1f, -1f, srcWidth2, srcHeight2);

                if (pointArr != null) {
                    for (PointF point : pointArr) {
                        float x_raw = point.x;
                        float y_raw = point.y;
                        // At offsets 90 and 270 the mirror is vertical, and the corner mapping
                        // also swaps axes. Example: (0.2, 0.1) becomes (0.9, 0.8).
                        point.x = 1 - y_raw;
                        point.y = 1 - x_raw;
                    }
                }
            }

            // draw dynamic edge lines
            if (pointArr != null && DRAW_BLUE_BORDER) {
                newPath = new Path();
                newPath.moveTo(pointArr[0].x * destWidth, pointArr[0].y * destHeight);
                newPath.lineTo(pointArr[1].x * destWidth, pointArr[1].y * destHeight);
                newPath.lineTo(pointArr[2].x * destWidth, pointArr[2].y * destHeight);
                newPath.lineTo(pointArr[3].x * destWidth, pointArr[3].y * destHeight);
                newPath.close();
            }
        }

        // Rotates about the source centre and places that centre at the output centre.
        m.postTranslate(-srcWidth2, -srcHeight2);
        m.postRotate(orientation);
        m.postTranslate(destWidth / 2, destHeight / 2);

        canvas.drawBitmap(srcBitmap, m, null);

        // The border is drawn only when the caller asks for it.
        if(DRAW_BLUE_BORDER && bDrawBorder) {
            drawCropRec(canvas, newPath, R.dimen.crop_guide_border_stroke_width);
        }

        return captureImageAnimationBitmap;
    }

    /**
     * Builds a closed path through the four points, scaled to the given width and height.
     */
    public Path drawCropPath(PointF[] aPointArray, int w, int h) {
        Path newPath = new Path();
        newPath.moveTo(aPointArray[0].x * w,aPointArray[0].y * h);
        newPath.lineTo(aPointArray[1].x * w,aPointArray[1].y * h);
        newPath.lineTo(aPointArray[2].x * w,aPointArray[2].y * h);
        newPath.lineTo(aPointArray[3].x * w,aPointArray[3].y * h);
        newPath.close();
        return newPath;
    }


    /**
     * Builds a new stroke paint on each call, using the crop-guide colour and the stroke width
     * from the given dimension resource.
     */
    public void drawCropRec(Canvas canvas, Path newPath, int strokWidthId) {
        // Paint instance, specifying style and colour for outlines:
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);   // smooth the outline
        mPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.crop_guide, null ));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(getResources().getDimension(strokWidthId));

        canvas.drawPath(newPath, mPaint);
    }

    /**
     * Copies the image bitmap and draws the crop outline on it.
     */
    public Bitmap createAnimationToThumbnailBitmap(Bitmap bitmap, Crop crop) {
        if (bitmap == null) {
            return null;
        }

        Bitmap img = null;
        try {
            img = bitmap.copy(Bitmap.Config.RGB_565, true);

            if (!crop.isUnity()){
                // Canvas instance, rendering onto a backing-store bitmap:
                Canvas canvas = new Canvas(img);
                // draw cropping border
                PointF[] aPointArray = crop.points;
                Path newPath = drawCropPath(aPointArray, img.getWidth(), img.getHeight());
                drawCropRec(canvas, newPath,R.dimen.animation_after_crop_in_capture_border_stroke_width);
            }
        } catch (Exception e) {
            // Errors and out-of-memory are logged; the result is null if the copy failed, or a
            // copy without the outline if drawing failed.
            ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
        } catch (OutOfMemoryError e) {
            ScanLog.e(LOG_TAG,"createAnimationToThumbnailBitmap out of memory",e);
        }
        return img;
    }

    public Bitmap acquireCaptureImageAnimationBitmap(){
        // Hands over ownership: the field is cleared so that a later set cannot recycle the bitmap
        // just returned.
        Bitmap temp = mCaptureImageAnimationBitmap;
        mCaptureImageAnimationBitmap = null;
        return temp;
    }

    public void setCaptureImageAnimationBitmap(Bitmap captureImageAnimationBitmap) {
        // Setting the same instance again keeps it; a different one replaces and recycles the old
        // one.
        if (mCaptureImageAnimationBitmap != null && captureImageAnimationBitmap != mCaptureImageAnimationBitmap) {
            mCaptureImageAnimationBitmap.recycle();
        }
        mCaptureImageAnimationBitmap = captureImageAnimationBitmap;
    }

    /**
     * returns latest unscaled edges to caller, iff detected
     *
     * @return latest edges detected on the center document
     */
    public Crop getLatestUnscaledEdges() {
        // The getters return null whenever the current corners are not four points.
        return edgesDetected() ? mLatestUnscaledEdges : null;
    }

    public CCornersInfo getLatestCornersInfo() {
        return edgesDetected() ? mLatestCornersInfo : null;
    }

    public int getContrastModeSwitches() { return mContrastModeSwitches; }
    public void resetContrastModeSwitches() { mContrastModeSwitches = 0; }

    public int getLiveEdgeRestarts() { return mLiveEdgeRestarts; }
    public void incrementLiveEdgeRestarts() { mLiveEdgeRestarts++; }
    public void resetLiveEdgeRestarts() { mLiveEdgeRestarts = 0; }

    public void resetLastLiveEdgeSessionIsLowContrast() { this.mLastLiveEdgeSessionIsLowContrast = null; }

    /**
     * A non-null bitmap is pushed to the front and faded in; null removes the oldest bitmap and
     * fades it out.
     */
    public void setPreviewOverrideBitmap(Bitmap bitmap) {
        if(null != bitmap) {
            // enqueue the new image
            setPreviewOverrideBitmap(bitmap, true, false);
        } else {
            // dequeue the oldest image
            setPreviewOverrideBitmap(bitmap, false, true);
        }
    }

    /**
     * Example: with queue [B, A], where A is oldest, null copies A for the fade-out, then removes
     * and recycles A and runs a 1000 ms fade. Adding C gives [C, B, A] and fades C in over 500 ms.
     */
    private void setPreviewOverrideBitmap(Bitmap bitmap, boolean fadeIn, boolean fadeOut) {
        if (null != bitmap) {
            // put the bitmap at the front of the list
            mPreviewOverrideBitmapQueue.add(0, bitmap);
        } else {
            // fetch the last bitmap in the list
            int bitmapQueueSize = mPreviewOverrideBitmapQueue.size();
            if (bitmapQueueSize > 0) {
                Bitmap topBitmap = mPreviewOverrideBitmapQueue.get(bitmapQueueSize-1);
                if (fadeOut && topBitmap != null) {
                    // keep a copy of this bitmap for the duration of the fade out
                    mPreviewOverrideBitmapFadeOut = topBitmap.copy(topBitmap.getConfig(), true);
                }
                mPreviewOverrideBitmapQueue.remove(bitmapQueueSize-1);
                topBitmap.recycle();
            }
        }

        mDoFadeIn = fadeIn;
        mDoFadeOut = fadeOut;

        // invoke the fade in/out animation if necessary, otherwise just refresh the display
        if(mDoFadeIn || mDoFadeOut) {
            // Starting while a fade is running begins it again from 0.
            mFadeInOutAnimator.setDuration(mDoFadeIn ? FADE_IN_DURATION : FADE_OUT_DURATION);
            mFadeInOutAnimator.start();
        } else {
            invalidate();
        }
    }

    public boolean isWhiteboardType() {
        // The type is taken from the host's workflow each time, so it follows capture-mode changes
        // at once.
        return getDocumentType() == DocSelectorType.kDocSelectorTypeWhiteboard;
    }

    private boolean shouldDoLiveEdgeDetection() {
        return !isWhiteboardType() && Helper.shouldDoLiveEdgeDetection();
    }

    /** Receives the results of live edge detection. */
    LiveEdgeDetector.ILiveEdgeDetector mLiveEdgeCallbacks = new LiveEdgeDetector.ILiveEdgeDetector() {

        /**
         * Converts detected corners to surface coordinates, records the latest hints, edges and
         * corners info, and updates the dynamic edge array on the UI thread.
         *
         * @param cornersInfo detection output, or null if there is none
         */
        @Override
        public void onLiveEdgeDetected(CCameraCleanLiveBoundaryOutput cornersInfo) {
            CaptureActivity activity = (CaptureActivity) Helper.getActivityFromView(BaseCameraPreview.this);
            LiveEdgeDetector mLiveFrameDetector = mLiveEdgeDetector;

            // Without a host CaptureActivity the result is dropped.
            if (activity == null) {
                return;
            }

            PointF[] edgeArray = null;
            CCornersInfo lastCornersInfo = null;
            Crop unscaledLastEdges = null;
            LiveBoundaryHint liveBoundaryHint = LiveBoundaryHint.kLiveBoundaryHintNone;
            LiveBoundaryTorchHint liveBoundaryTorchHint = LiveBoundaryTorchHint.kLiveBoundaryTorchHintTorchOff;
            // Results that arrive after the detector stopped, or null results, keep the empty
            // defaults: no corners, hint None and torch off.
            if ( mLiveFrameDetector != null && !mLiveFrameDetector.isStopped() && cornersInfo != null) {

                if (cornersInfo.mCornersInfo != null) {
                    activity.setSensorChangedMillis(SystemClock.elapsedRealtime());

                    // The Crop keeps the raw normalized corners; a clone is then rotated, mirrored
                    // for the front camera and scaled to view pixels for display.
                    unscaledLastEdges = new Crop(cornersInfo.mCornersInfo.getPointsRef());
                    // clones the points because they get modified below

                    edgeArray = Helper.clonePointFArray(unscaledLastEdges.points);

                    lastCornersInfo = cornersInfo.mCornersInfo;
                    rotateEdgeArray(edgeArray);
                    if (mBaseCameraPreviewController.mIsFrontCamera) {
                        flipMirroredEdgeArray(edgeArray);
                    }
                    if (edgeArray != null) {
                        edgeArray = scalePointsToSurface(edgeArray);
                        // Crop confidence changes only when the detector marks the boundary as
                        // updated.
                        if (cornersInfo.mIsBoundaryUpdated) {
                            mCropConfidence = cornersInfo.mOutCropConfidence;
                        }
                    }
                }
                liveBoundaryHint = cornersInfo.mLiveBoundaryHint;
                liveBoundaryTorchHint = cornersInfo.mLiveBoundaryTorchHint;

                // Each live result pushes back the failure timeout.
                resetLiveEdgeDetectionTimeoutHandler();
            }

            int failedDetectionsInThisSession = mLiveFrameDetector != null ? mLiveFrameDetector.getFailedDetections() : 0;
            boolean lowContrast = lastCornersInfo != null
                    && lastCornersInfo.mCornersType == CCornersInfo.CCornersInfoType.kCCornersInfoTypeLC;
            // one or two failed detections in a row keep the previous state
            if (0 == failedDetectionsInThisSession || 2 < failedDetectionsInThisSession) {
                mLiveBoundaryHint = liveBoundaryHint;
                mLiveBoundaryTorchHint = liveBoundaryTorchHint;
                mLatestUnscaledEdges = unscaledLastEdges;
                if (lastCornersInfo != null) {
                    // Example: when a previous session was not low contrast and this one is, the
                    // switch count goes up by one.
                    if (mLastLiveEdgeSessionIsLowContrast != null && lowContrast != mLastLiveEdgeSessionIsLowContrast) {
                        mContrastModeSwitches++;
                    }
                    mLastLiveEdgeSessionIsLowContrast = lowContrast;
                }
                mLatestCornersInfo = lastCornersInfo;
                final PointF[] _edgeArray = edgeArray;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateDynamicEdgeArray(_edgeArray);
                        handleDynamicEdge();
                    }
                });
            }

            // A null output hides the markers at once, whatever the failure count.
            if (cornersInfo == null) {
                hidePoints();
            }
        }

        @Override
        public void onRecycleByteArray(byte[] cropDataByteArray) {
            // hand the buffer back to the controller for reuse
            getCameraPreviewController().recycleByteArray(cropDataByteArray);
        }
    };

    /**
     * An immutable snapshot of the preview state at capture time, built only by onPictureTaken or
     * getCaptureMetadata. Its edge fields are null when no corners were being tracked.
     */
    public static class CaptureMetadata {
        final PointF[] dynamicEdgeArray;
        public final Crop liveEdges;
        final String flashMode;
        final int zoomLevel;
        final int contrastModeSwitches;
        public final int liveEdgeRestarts;

        /**
         * Outline of the detected edges at capture time, scaled to the preview size.
         */
        final Path captureAnimationEdgePath;
        final Size previewSize;
        final int cropConfidence;
        public final int sensorOffset;
        public final int deviceRotationOffset;
        public final CCornersInfo cornersInfo;
        /**
         * Angles within 2 degrees of 90, from 88 to 92, count as neither acute nor obtuse.
         */
        private final double degreeTolerance = 2;
        public final DocSelectorType docType;

        private CaptureMetadata(BaseCameraPreview preview){
            captureAnimationEdgePath = new Path();

            BaseCameraPreviewController previewController = preview.getCameraPreviewController();
            zoomLevel =  previewController.getZoomLevel();
            flashMode = preview.getFlashMode();
            liveEdges = preview.getLatestUnscaledEdges();
            cornersInfo = preview.getLatestCornersInfo();
            contrastModeSwitches = preview.getContrastModeSwitches();
            liveEdgeRestarts = preview.getLiveEdgeRestarts();
            dynamicEdgeArray = preview.mDynamicEdgeArray;
            previewSize = preview.getPreviewSize();
            cropConfidence = preview.mCropConfidence;
            sensorOffset = preview.getSensorOffset();
            deviceRotationOffset = preview.getRotationOffset();
            docType = preview.getDocumentType();
            // The outline is built only from four tracked corners and a laid-out view; otherwise
            // it stays an empty path.
            if (dynamicEdgeArray != null && dynamicEdgeArray.length == 4) {
                int heightPixels = preview.getHeight();

                if (heightPixels != 0) {

                    // scale view coordinates by the longer preview side relative to the view height
                    float normalizationAdjustment;
                    int viewHeight;
                    int viewWidth;
                    if (previewSize != null) {
                        viewWidth = previewSize.getWidth();
                        viewHeight = previewSize.getHeight();
                    } else {
                        // Without a preview size the factor is 0, collapsing the outline onto the
                        // origin.
                        viewWidth = viewHeight = 0;
                    }
                    // Example: a 1920x1080 preview and a view 1280 px high give a factor of 1.5,
                    // so the corner (400, 600) becomes (600, 900).
                    normalizationAdjustment = (viewWidth > viewHeight) ?
                            ((float) viewWidth / heightPixels) :
                            ((float) viewHeight / heightPixels);
                    captureAnimationEdgePath.moveTo(dynamicEdgeArray[0].x * normalizationAdjustment, dynamicEdgeArray[0].y * normalizationAdjustment);
                    captureAnimationEdgePath.lineTo(dynamicEdgeArray[1].x * normalizationAdjustment, dynamicEdgeArray[1].y * normalizationAdjustment);
                    captureAnimationEdgePath.lineTo(dynamicEdgeArray[2].x * normalizationAdjustment, dynamicEdgeArray[2].y * normalizationAdjustment);
                    captureAnimationEdgePath.lineTo(dynamicEdgeArray[3].x * normalizationAdjustment, dynamicEdgeArray[3].y * normalizationAdjustment);
                    captureAnimationEdgePath.close();
                }
            }
        }

        /**
         * @see BaseCameraPreview#edgesDetected()
         */
        public boolean edgesDetected() {
            return this.dynamicEdgeArray != null ? this.dynamicEdgeArray.length == 4 : false;
        }

        private boolean isPointNearEdge(PointF point) {
            // True within 3% of any side of the normalized frame. Example: x = 0.02 is near an
            // edge.
            return point.x < 0.03f || point.x > 0.97f || point.y < 0.03f || point.y > 0.97f;
        }

        /**
         * Angle at B between rays BA and BC, from atan2 of the cross and dot products, in the
         * range 0 to 180 with a straight line giving 0. Example: A = (1,0), B = (0,0), C = (0,1)
         * gives 90.
         */
        private double angleBetweenPoints(PointF pointA, PointF pointB, PointF pointC) {
            float dx12 = pointA.x - pointB.x;
            float dy12 = pointA.y - pointB.y;
            float dx32 = pointC.x - pointB.x;
            float dy32 = pointC.y - pointB.y;

            double angle = Math.abs(
                    Math.toDegrees(
                            Math.atan2(
                                    // cross product, dot product
                                    (dx12 * dy32) - (dy12 * dx32),
                                    (dx12 * dx32) + (dy12 * dy32)
                            )) % 180
            );
            return angle;
        }

        private boolean checkOppositeAngles(double angle1, double angle2) {
            // True when both angles are acute or both obtuse; one inside the 88–92 band makes it
            // false.
            return isAcute(angle1) && isAcute(angle2) || isObtuse(angle1) && isObtuse(angle2);
        }

        public boolean hasLiveEdges() {
            // Needs live edges that do not cover the whole image.
            return liveEdges != null && !liveEdges.isUnity();
        }

        private boolean isAcute(double angle) {
            return angle < 90 - degreeTolerance;
        }

        private boolean isObtuse(double angle) {
            return angle > 90 + degreeTolerance;
        }
    }

    /**
     * Resets the focus area and runs one autofocus pass off the main thread, and only while the
     * preview is running.
     */
    class InitialFocusAsyncTask extends AsyncTask<Void,Void,Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if(isPreviewStarted()) {
                BaseCameraPreviewController controller = getCameraPreviewController();
                controller.resetFocusArea();
                controller.runAutoFocus(false);
            }
            return null;
        }
    }
}
