/*
 * Drives a Camera 1 preview surface. The surface callbacks open and close the camera through a
 * Camera1PreviewController, and they cache the holder, size and format so the camera is only
 * reopened when the surface really changes. While the preview runs, each frame buffer is handed
 * back to the camera. After a capture, the latest preview buffer becomes the capture-animation
 * bitmap. A focus reset (one auto-focus pass, then continuous focus) can run at once or after a
 * delay on the shared handler, and removeAllCallbacks cancels it.
 */
package com.adobe.dcmscan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceHolder;

import com.adobe.dcmscan.util.Helper;
import com.adobe.dcmscan.util.ScanLog;
import com.adobe.dcmscan.util.SimpleTimer;

// CameraPreview class that uses Camera 1 API
public class Camera1Preview extends BaseCameraPreview {

    private static final String LOG_TAG = Camera1Preview.class.getName();

    /**
     * Switches to auto focus and runs one focus pass, then moves to continuous focus in the
     * callback whatever its success flag. Both levels re-check that the preview is running and no
     * picture is being taken, because the callback arrives later.
     */
    private final Runnable mResumeContinuousFocusModeRunnable = () -> {
        if (isPreviewStarted() && !isTakingPicture()) {
            Camera1PreviewController cameraPreviewController = (Camera1PreviewController) getCameraPreviewController();
            try {
                cameraPreviewController.cancelAutoFocus();
                resetFocusArea();
                cameraPreviewController.setFocusModeToAuto();
                cameraPreviewController.callAutoFocus((success, camera) -> {
                    if (isPreviewStarted() && !isTakingPicture()) {
                        cameraPreviewController.cancelAutoFocus();
                        resetFocusArea();
                        cameraPreviewController.setFocusModeToContinuous();
                    }
                });
            } catch (RuntimeException e) {
                // If a camera call throws, focus falls back to continuous and the preview display
                // is restarted.
                ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
                // try to restart the preview
                cameraPreviewController.setFocusModeToContinuous();
                cameraPreviewController.restartPreviewDisplay();
            }
        }
    };

    public Camera1Preview(Context context) {
        super(context);

        init();
    }

    public Camera1Preview(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public Camera1Preview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    @Override
    protected void init() {
        super.init();

        // Registering for surface callbacks lets surfaceCreated, surfaceChanged and
        // surfaceDestroyed below open and close the camera.
        getHolder().addCallback(this);

        // The controller must be stored before init is called on it, because
        // getCameraPreviewController returns the stored one.
        setCameraPreviewController(new Camera1PreviewController(this));
        getCameraPreviewController().init();

        setWillNotDraw(false); // so that it can be drawn on
    }

    public void resumeContinuousFocusMode() {
        // Runs the focus reset at once on the caller's thread.
        mResumeContinuousFocusModeRunnable.run();
    }

    public void resumeContinuousFocusModeWithDelay() {
        // Removing first keeps at most one pending reset, so repeated calls restart the 5000 ms
        // wait instead of queueing several runs.
        mSharedHandler.removeCallbacks(mResumeContinuousFocusModeRunnable);
        mSharedHandler.postDelayed(mResumeContinuousFocusModeRunnable, 5000L);
    }

    @Override
    public void onPictureTaken(byte [] data) {
        super.onPictureTaken(data);

        if (isCameraOpened()) {
            Camera1PreviewController cameraPreviewController = (Camera1PreviewController) getCameraPreviewController();
            // The preview stays paused while the animation bitmap is built, and it is resumed at
            // the end only when adjust borders is not always shown.
            cameraPreviewController.pausePreviewDisplay();

            // if "Adjust Borders" is enabled, we don't want the animation to be shown
            boolean shouldShowAdjustBordersAlways = Helper.shouldShowAdjustBordersAlways(
                    cameraPreviewController.getScanConfiguration().cropInCaptureEnabled());
            try {
                if (mCallback != null && !shouldShowAdjustBordersAlways) { // the callback is removed when onPause is called

                    // Times the bitmap preparation for the debug log below.
                    SimpleTimer t = new SimpleTimer();
                    t.start();

                    Size size = cameraPreviewController.getPreviewSize();
                    int width = size.getWidth();
                    int height = size.getHeight();
                    // The animation is built from the last preview frame, not from the captured
                    // JPEG data passed in.
                    byte[] yuv = cameraPreviewController.getPreviewBuffer();
                    Bitmap bitmap = null;

                    // A null or empty buffer clears the animation bitmap instead of leaving an old
                    // one.
                    if (yuv != null && yuv.length > 0) {
                        // Construct bitmap from the yuv array
                        bitmap = Helper.getBitmapFromYuvArray(yuv, cameraPreviewController.getPreviewFormat(),
                                width, height, 0);

                        // Scale the bitmap down and rotate (for another approach to do this, see Camera2Preview).
                        Bitmap animateCapture = createCapturedImageBitmap(bitmap,
                                cameraPreviewController.getSensorOffset(), true);

                        setCaptureImageAnimationBitmap(animateCapture);
                    } else {
                        setCaptureImageAnimationBitmap(null);
                    }

                    if (bitmap != null) {
                        // The full-size bitmap is recycled once the animation bitmap has been made
                        // from it.
                        bitmap.recycle();
                    }
                    ScanLog.d(LOG_TAG, "Time taken in preparing bitmap for jpeg callback: " + t.end());
                }
            } catch (Exception e) {
                // Failures are only logged, so the preview resume below still runs.
                ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
            }

            // If "Adjust Borders" is enabled, the preview stays paused here.
            if (!shouldShowAdjustBordersAlways) {
                cameraPreviewController.resumePreviewDisplay();
            }

        }
    }

    @Override
    public void onPreviewFrame(int width, int height, byte [] data) {
        super.onPreviewFrame(width, height, data);
        // The buffer is re-queued only while the preview runs and no picture is being taken.
        if (isPreviewStarted() && !isTakingPicture()) {
            Camera1PreviewController cameraPreviewController = (Camera1PreviewController) getCameraPreviewController();
            // Return the byte buffer to the camera
            cameraPreviewController.getCamera().addCallbackBuffer(data);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        // Only this holder is acted on by surfaceChanged and surfaceDestroyed.
        mSurfaceHolder = holder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        super.surfaceChanged(holder, format, w, h);
        BaseCameraPreviewController cameraPreviewController = getCameraPreviewController();
        // Reopens only if the camera is closed or the size or format differs from the cached
        // values. For example, a repeat 1080x1920 callback with the camera already open does
        // nothing.
        if (mSurfaceHolder == holder && isCameraPermissionGranted()
                && (!cameraPreviewController.isCameraOpened() ||
                    (mSurfaceWidth != w || mSurfaceHeight != h || mSurfaceFormat != format)
                )) {

            mSurfaceWidth = w;
            mSurfaceHeight = h;
            mSurfaceFormat = format;
            // Pending focus resets are cancelled before the camera is reopened.
            removeAllCallbacks();
            boolean opened;
            // On a running preview the camera is closed and reopened, and this path takes the
            // success branch without checking openCamera's result.
            if (isPreviewStarted()) {
                cameraPreviewController.closeCamera();
                cameraPreviewController.openCamera(holder, w, h);
                opened = true;
            } else {
                opened = cameraPreviewController.openCamera(holder, w, h);
            }

            if (opened) {
                Activity activity = Helper.getActivityFromView(this);
                if (activity instanceof CaptureActivity) {
                    // remove camera cannot start message
                    ((CaptureActivity) activity).showPreviewMessage(null);
                    // update auto capture icon as the preview
                    // size might have changed, which can affect
                    // the edge detection logic
                    ((CaptureActivity) activity).updateAutoCaptureIconAndLabel();

                    ((CaptureActivity) activity).updateRecordYUVIconVisibility();
                }
            } else {
                Activity activity = Helper.getActivityFromView(this);
                if (activity instanceof CaptureActivity) {
                    // camera could not start or could not be acquired
                    if (cameraPreviewController.isCameraOpened()) {
                        ((CaptureActivity) activity).showPreviewMessage(activity.getString(R.string.camera_cannot_start));
                    } else if (cameraPreviewController.isCameraPermissionRequested()){
                        ((CaptureActivity) activity).showPreviewMessage(activity.getString(R.string.camera_cannot_connect));
                    }
                }
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        if (mSurfaceHolder == holder) {
            // Callbacks are cancelled before closing so that no delayed focus reset touches a
            // closed camera.
            removeAllCallbacks();
            if (getCameraPreviewController().isCameraOpened()) {
                getCameraPreviewController().closeCamera();
            }
            // Clearing the holder and zeroing the cached size and format make the next surface
            // always count as changed in surfaceChanged.
            mSurfaceHolder = null;
            mSurfaceWidth = 0;
            mSurfaceHeight = 0;
            mSurfaceFormat = 0;
            mLiveEdgeDetector.cleanup();
        }
    }

    @Override
    public void removeAllCallbacks() {
        super.removeAllCallbacks();
        // Also cancels the delayed focus reset scheduled by resumeContinuousFocusModeWithDelay.
        mSharedHandler.removeCallbacks(mResumeContinuousFocusModeRunnable);
    }

    @Override
    public byte[] getPreviewFrameData() {
        // for Camera1 API, we can directly access the preview frame data
        byte[] yuv = ((Camera1PreviewController) getCameraPreviewController()).getPreviewBuffer();
        // An empty buffer is mapped to null, so callers check only for null.
        if (yuv != null && yuv.length > 0) {
            return yuv;
        }
        return null;
    }

    /**
     * A no-op here, since frames are read straight from the controller's preview buffer.
     */
    @Override
    public void setPreviewFrameData(byte[] previewFrameData) {
        // Do nothing to this for Camera1 implementation
    }
}
