/*
 * Abstract base for camera preview controllers that holds state shared by the camera backends:
 * permission, focus, zoom and flash settings, a background HandlerThread, and main-thread timers
 * for the autofocus timeout and delayed focus resets. Subclasses supply opening, closing, capture
 * and setFocusArea, which the base calls polymorphically along with cancelAutoFocus. Optimal
 * picture and preview sizes are cached in static fields shared by all instances, and recomputing
 * the picture size clears the cached preview size. Callbacks that may arrive on background threads
 * are moved to the UI thread and dropped once the hosting activity is finishing.
 */
package com.adobe.dcmscan;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.View;

import com.adobe.dcmscan.util.Helper;
import com.adobe.dcmscan.util.PermissionsHelper;
import com.adobe.dcmscan.util.ScanLog;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCameraPreviewController {

    /**
     * Short side divided by long side of the preferred picture. It is compared against the scan
     * configuration on each getOptimalPictureSize call, and a change clears sOptimalPictureSize.
     */
    protected static float sTargetAspectRatio = 0;

    public static final String FLASH_MODE_OFF = "off";
    public static final String FLASH_MODE_AUTO = "auto";
    public static final String FLASH_MODE_TORCH = "torch";
    public static final String FLASH_MODE_ON = "on";

    protected static int sTargetPixels = 0;

    /**
     * Static, so they outlive any one controller; sOptimalPreviewSize is reset to null whenever
     * the picture size is recomputed.
     */
    protected static Size sOptimalPictureSize = null;
    protected static Size sOptimalPreviewSize = null;

    private static final long AUTOFOCUS_TIMEOUT_MILLIS = 3000;

    private static final String LOG_TAG = BaseCameraPreviewController.class.getName();

    /**
     * Must be non-null whenever flash is supported, because setFlashMode looks up auto and on in
     * it.
     */
    public List<String> mSupportedFlashModes = null;
    protected String mFlashMode = FLASH_MODE_AUTO;
    /**
     * Empty means flash is not paused; otherwise it holds the mode to restore on resume, while
     * mFlashMode is forced to off.
     */
    protected String mPausedFlashMode = "";
    protected boolean mFlashSupported;
    protected boolean mCanDoTorch = false;
    protected boolean mTorchMode = false;

    protected BaseCameraPreview mCameraPreview;
    protected boolean mCameraPermissionGranted = false;

    protected boolean mPreviewStarted;
    protected boolean mIsFrontCamera;
    protected int mDisplayRotation = 0;
    protected int mSensorOrientation = 0;
    protected int mSensorOffset;
    protected int mRotationOffset;
    protected List<Size> mSupportedPictureSizes;
    protected List<Size> mSupportedPreviewSizes;
    protected Size mPictureSize;
    protected Size mPreviewSize;
    protected int mPictureFormat;
    protected int mPreviewFormat;
    protected int mThumbnailFormat;
    // For tracking size changes. When they change, then the previous optimal sizes are no longer
    // optimal and need to be recalculated. Otherwise, if they stay the same, then the previous
    // optimal sizes stay valid.
    private int mPrevDefaultWidth = 0;
    private int mPrevDefaultHeight = 0;

    protected SurfaceHolder mSurfaceHolder;
    protected boolean mZoomSupported, mAutoFocusSupported, mContinuousFocusSupported;
    protected int mMinZoom, mMaxZoom, mZoomLevel;

    protected Handler mBackgroundHandler;
    protected HandlerThread mBackgroundThread;

    protected boolean mAutoFocusRunning = false;
    /**
     * Start at -1 and are returned unchanged by getFocusArea until something assigns them.
     */
    protected int mFocusX = -1, mFocusY = -1;

    /**
     * Bound to the Looper of the thread that constructs the controller; both runnables below run
     * on that thread.
     */
    protected final Handler mMainThreadHandler = new Handler();
    private boolean mResetFocusAreaRunnablePosted = false;
    /**
     * Does nothing unless the posted flag is still set, so cancelAutoFocus clearing the flag also
     * stops a reset. The reset is skipped while the camera is closed or a picture is being taken.
     */
    private Runnable mResetFocusAreaRunnable = new Runnable() {
        @Override
        public void run() {
            if (mResetFocusAreaRunnablePosted) {
                mResetFocusAreaRunnablePosted = false;
                if (isCameraOpened() && !isTakingPicture()) {
                    resetFocusArea();
                    runAutoFocus(false);  // Force refresh of auto-focus.
                }
            }
        }
    };
    // Cancels auto-focus if it is still running when the timeout expires.
    private Runnable mRunAutoFocusTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (isCameraOpened() && isAutoFocusRunning()) {
                cancelAutoFocus();
            }
        }
    };

    BaseCameraPreviewController(BaseCameraPreview cameraPreview) {
        mCameraPreview = cameraPreview;
    }

    public void init() {
    }

    public abstract boolean isCameraAvailable();

    public abstract boolean isCameraOpened();

    public abstract boolean isTakingPicture();

    public abstract boolean isPreviewStarted();

    public abstract boolean openCamera(SurfaceHolder surfaceHolder, int width, int height);

    public abstract void closeCamera();

    public abstract void takePicture();

    public boolean isYUVCapture() {
        return false;
    }

    public void recycleByteArray(byte[] array) {
    }

    /**
     * A leftover thread from an earlier session is only logged, then replaced by a new one without
     * being stopped.
     */
    protected synchronized void startBackgroundThread() {
        if (mBackgroundThread != null) {
            ScanLog.e(LOG_TAG, "startBackgroundThread encountered leftover of previous session's background thread");
        }
        mBackgroundThread = new HandlerThread("CameraViewBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    /**
     * quitSafely lets already-queued messages run before the looper exits, and join waits for the
     * thread to end. The references are cleared only after join returns, so if join is interrupted
     * they stay set.
     */
    private synchronized void stopBackgroundThread() {
        if (mBackgroundThread != null) {
            mBackgroundThread.quitSafely();
            try {
                mBackgroundThread.join();
                mBackgroundThread = null;
                mBackgroundHandler = null;
            } catch (Exception e) {
                ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * The preview's context is cast to Activity, so the view must have been created with an
     * Activity context.
     */
    protected void stopBackgroundThreadOnUiThread() {
        Activity activity = (Activity) mCameraPreview.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopBackgroundThread();
            }
        });
    }

    public Handler getBackgroundHandler() {
        return mBackgroundHandler;
    }

    /**
     * Assumes the activity found for the preview is a CaptureActivity; the cast fails otherwise.
     */
    protected ScanConfiguration getScanConfiguration() {
        CaptureActivity activity = (CaptureActivity) Helper.getActivityFromView(mCameraPreview);
        return activity.getScanConfiguration();
    }

    public boolean isCameraPermissionGranted() {
        return mCameraPermissionGranted;
    }

    public void grantCameraPermission(boolean granted) {
        if (mCameraPermissionGranted != granted) {
            mCameraPermissionGranted = granted;
        }
    }

    public boolean isCameraPermissionRequested() {
        return PermissionsHelper.isPermissionRequested("android.permission.CAMERA");
    }

    public boolean isAutoFocusSupported() {
        return mAutoFocusSupported;
    }

    public boolean isContinuousFocusSupported() {
        return mContinuousFocusSupported;
    }

    public abstract boolean isOutOfFocus();

    public boolean isAutoFocusRunning() {
        return mAutoFocusRunning;
    }

    public Point getFocusArea() {
        return new Point(mFocusX, mFocusY);
    }

    public abstract void setFocusArea(int x, int y);

    public void resetFocusArea() {
        // Computes the centre in the parent's coordinates as left plus half the width; for
        // example, left 0 and right 1080 give x 540.
        int centerX = mCameraPreview.getLeft() + (mCameraPreview.getRight() - mCameraPreview.getLeft()) / 2;
        int centerY = mCameraPreview.getTop() + (mCameraPreview.getBottom() - mCameraPreview.getTop()) / 2;
        setFocusArea(centerX, centerY);
    }

    public void resetFocusAreaWithDelay(int delayMillis) {
        // Removing before posting keeps at most one reset pending, so repeated calls push the
        // deadline back instead of stacking resets.
        mMainThreadHandler.removeCallbacks(mResetFocusAreaRunnable);
        mMainThreadHandler.postDelayed(mResetFocusAreaRunnable, delayMillis);
        mResetFocusAreaRunnablePosted = true;
    }

    public boolean isResetFocusAreaRunnablePosted() {
        return mResetFocusAreaRunnablePosted;
    }

    /**
     * The base version clears both pending timers and the posted flag, but leaves
     * mAutoFocusRunning unchanged.
     */
    public void cancelAutoFocus() {
        mResetFocusAreaRunnablePosted = false;
        mMainThreadHandler.removeCallbacks(mResetFocusAreaRunnable);
        mMainThreadHandler.removeCallbacks(mRunAutoFocusTimeoutRunnable);
    }

    /**
     * The base version only restarts the 3000 ms timeout and does not use forRealShot. Each call
     * re-arms the timeout, so it fires 3 s after the latest call, and cancels only if autofocus is
     * still running then.
     */
    public void runAutoFocus(boolean forRealShot) {
        mMainThreadHandler.removeCallbacks(mRunAutoFocusTimeoutRunnable);
        mMainThreadHandler.postDelayed(mRunAutoFocusTimeoutRunnable, AUTOFOCUS_TIMEOUT_MILLIS);
    }

    public boolean isZoomSupported() {
        return mZoomSupported;
    }

    public int getZoomLevel() {
        return mZoomLevel;
    }

    public void setZoomLevel(int zoomLevel) {
        if (isZoomSupported()) {
            // Out-of-range values fall back to the minimum rather than being clamped. With a range
            // of 0 to 30, a request for 35 becomes 0, not 30. The accepted level is also saved
            // through Helper. Nothing changes when zoom is unsupported.
            if (zoomLevel < mMinZoom || zoomLevel > mMaxZoom) {
                zoomLevel = mMinZoom;
            }
            mZoomLevel = zoomLevel;
            Helper.setZoomLevel(zoomLevel);
        }
    }

    public int getMaxZoomLevel() {
        return mMaxZoom;
    }

    public int getSensorOffset() {
        return mSensorOffset;
    }

    public int getRotationOffset() {
        return mRotationOffset;
    }

    public void setRotationOffset(int rotationOffset) {
        mRotationOffset = rotationOffset;
    }

    public boolean isFrontFacing() {
        return mIsFrontCamera;
    }

    public Size getPictureSie() {
        return mPictureSize;
    }

    public Size getPreviewSize() {
        return mPreviewSize;
    }

    public int getPictureFormat() {
        return mPictureFormat;
    }

    public int getPreviewFormat() {
        return mPreviewFormat;
    }

    public int getThumbnailFormat() {
        return mThumbnailFormat;
    }

    private boolean isSupportedFlashMode(String mode) {
        return mSupportedFlashModes.contains(mode);
    }

    public boolean isFlashSupported() {
        return mFlashSupported;
    }

    /*
         Returns the flash mode: torch while torch mode is on, the paused mode while flash is
         paused, otherwise the current mode. Returns null if flash is not supported.
         **/
    public String getFlashMode() {
        String mode = null;
        if (mFlashSupported) {
            if (getTorchMode()) {
                mode = FLASH_MODE_TORCH;
            } else {
                mode = !TextUtils.isEmpty(mPausedFlashMode) ? mPausedFlashMode : mFlashMode;
            }
        }
        return mode;
    }

    public void setFlashMode(String mode) {
        // Auto and on are accepted only if they appear in the supported list, off is always
        // accepted, and any other value, torch included, leaves the state unchanged. While flash
        // is paused, the choice goes into mPausedFlashMode so that resumeFlash applies it. For
        // example: auto, then pause, then setFlashMode(on), then resume gives on.
        String flashModeToSet = "";
        if (mFlashSupported) {
            if (TextUtils.equals(mode, FLASH_MODE_AUTO) && isSupportedFlashMode(FLASH_MODE_AUTO)) {
                flashModeToSet = FLASH_MODE_AUTO;
            } else if (TextUtils.equals(mode, FLASH_MODE_ON) && isSupportedFlashMode(FLASH_MODE_ON)) {
                flashModeToSet = FLASH_MODE_ON;
            } else if (TextUtils.equals(mode, FLASH_MODE_OFF)) {
                flashModeToSet = FLASH_MODE_OFF;
            }
        } else {
            // If flash is not supported, then force "off" mode.
            ScanLog.d(LOG_TAG, "Flash is not supported");
            flashModeToSet = FLASH_MODE_OFF;
        }
        if (!TextUtils.isEmpty(flashModeToSet)) {
            if (isFlashPaused()) {
                mPausedFlashMode = flashModeToSet;
            } else {
                mFlashMode = flashModeToSet;
            }
        }
    }

    public abstract String setToNextFlashMode();

    protected boolean isFlashPaused() {
        return !TextUtils.isEmpty(mPausedFlashMode);
    }

    protected void pauseFlash() {
        // Refused in torch mode, and a no-op when flash is already paused. If the current mode is
        // off, nothing is stored, so isFlashPaused stays false and a later resumeFlash does
        // nothing.
        if (getTorchMode()) {
            ScanLog.e(LOG_TAG, "pauseFlash is called while Flash is in Torch mode");
            return;
        }
        if (isFlashPaused()) {
            return;
        }
        if (!TextUtils.equals(FLASH_MODE_OFF, mFlashMode)) {
            mPausedFlashMode = mFlashMode;
            mFlashMode = FLASH_MODE_OFF;
        }
    }

    protected void resumeFlash() {
        if (getTorchMode()) {
            ScanLog.e(LOG_TAG, "resumeFlash is called while Flash is in Torch mode");
            return;
        }
        // Restores the saved mode and empties mPausedFlashMode, which ends the paused state.
        if (isFlashPaused()) {
            mFlashMode = mPausedFlashMode;
            mPausedFlashMode = "";
        }
    }

    public boolean isTorchSupported() {
        return mCanDoTorch;
    }

    public boolean getTorchMode() {
        return mCanDoTorch && mTorchMode;
    }

    public void setTorchMode(boolean on) {
        // Ignored while flash is paused, and the request only takes effect when the device can do
        // torch.
        if(isFlashPaused()) {
            ScanLog.d(LOG_TAG, "setTorchMode is called while Flash is paused");
            return;
        }

        mTorchMode = mCanDoTorch && on;
    }

    protected boolean isViewStillAlive(View view) {
        // A view counts as alive only if its context is an Activity that is not finishing; a null
        // view counts as dead.
        boolean alive = false;
        Activity activity;
        if (view != null) {
            activity = (Activity) view.getContext();
            if ((activity != null) && (!activity.isFinishing())) {
                alive = true;
            }
        }
        return alive;
    }

    /**
     * Update the shutter button. This method may be called from within a
     * camera-specific background thread. Once it gets into the UI thread though, we must
     * check that the view is still alive.
     */
    protected void updateShutterButton() {
        Activity activity = (Activity) mCameraPreview.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isViewStillAlive(mCameraPreview)) {
                    mCameraPreview.updateShutterButton();
                }
            }
        });
    }

    /**
     * Continue live edge detection. This method may be called from within a camera-specific
     * background thread, so we need to check in the UI thread that the view is still alive.
     */
    protected void continueLiveEdgeDetection() {
        Activity activity = (Activity) mCameraPreview.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isViewStillAlive(mCameraPreview)) {
                    mCameraPreview.continueLiveEdgeDetection(false);
                }
            }
        });
    }

    protected void restartLiveEdgeDetection() {
        // Uses the same UI-thread hop and liveness check as above, and restarts detection with a
        // delay argument of 0.
        Activity activity = (Activity) mCameraPreview.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isViewStillAlive(mCameraPreview)) {
                    mCameraPreview.restartLiveEdgeDetectionOrWhiteboardAutoCapture(0);
                }
            }
        });
    }

    /**
     * Returns the largest supported picture size that also has a similar aspect ratio as
     * the user chose in the settings and is less than the maximum pixel count that the user
     * chose. However, if the maximum pixels is higher than the largest supported picture
     * size that has a similar aspect ratio, then it calculates a size based on the chosen
     * target aspect ratio and as close to the maximum pixel count as it can go.
     */
    protected Size getOptimalPictureSize() {
        // A missing or empty list returns null without touching the caches.
        if (mSupportedPictureSizes == null || mSupportedPictureSizes.size() == 0) {
            return null;
        }
        int targetPixels = getScanConfiguration().imageSize();
        // Integer.MAX_VALUE from the configuration is replaced by the value of
        // Helper.desiredMegaPixels(true).
        if (targetPixels == Integer.MAX_VALUE) {
            targetPixels = Helper.desiredMegaPixels(true);
        }
        if (sTargetPixels != targetPixels) {
            sTargetPixels = targetPixels;
            sOptimalPictureSize = null;
        }
        float newTargetAspectRatio = getScanConfiguration().getPreferredAspectRatio();
        if (sTargetAspectRatio != newTargetAspectRatio) {
            sTargetAspectRatio = newTargetAspectRatio;
            sOptimalPictureSize = null;
        }

        // The cached result is returned until the pixel target or the aspect ratio changes; the
        // supported list is not checked again.
        if (sOptimalPictureSize != null) {
            return sOptimalPictureSize;
        }

        // Reset the cached preview size so that it gets re-determined along with the picture size.
        sOptimalPreviewSize = null;
        ArrayList<Size> sizes = new ArrayList<Size>();

        // Keeps sizes whose short-to-long ratio lies within 0.04 of the target. With a target of
        // 0.75, 4000x3000 is kept and 1920x1080 (0.5625) is dropped.
        for (Size size : mSupportedPictureSizes) {
            double ratio = ((float) Math.min(size.getWidth(), size.getHeight()) / (float) Math.max(size.getWidth(), size.getHeight()));
            if (sTargetAspectRatio + 0.04 > ratio && sTargetAspectRatio - 0.04 < ratio) {
                sizes.add(size);
            }
        }

        int maxSizeFound = 0;
        Size maxSizeObject = null;

        // pick the maximum possible size of the sizes with an optimal aspect ratio
        if (sizes.size() > 0) {
            for (int i = 0; i < sizes.size(); i++) {
                Size size = sizes.get(i);
                int thisSize = size.getHeight() * size.getWidth();
                if (thisSize > maxSizeFound) {
                    maxSizeObject = size;
                    maxSizeFound = thisSize;
                }
            }
        }

        // The largest matching size is used only if it fits the pixel target; otherwise, or when
        // no size matched, the fallback runs. For example, with a target of 8,000,000 pixels and a
        // largest match of 4000x3000 (12,000,000), the fallback gets targetHeight = (int)
        // sqrt(0.75 * 8,000,000) = 2449.
        if (maxSizeObject != null && maxSizeFound <= targetPixels) {
            sOptimalPictureSize = new Size(maxSizeObject.getWidth(), maxSizeObject.getHeight());
        } else {
            // pick an "optimal" size based on the target number of pixels and aspect ratio
            int targetHeight = (int) Math.sqrt(sTargetAspectRatio * targetPixels);
            Size optimalSize = getOptimalPictureSize(sTargetAspectRatio, targetHeight);
            if (optimalSize != null) {
                sOptimalPictureSize = new Size(optimalSize.getWidth(), optimalSize.getHeight());
            }
        }
        return sOptimalPictureSize;
    }

    /**
     * Scores every supported size, not only those that passed the aspect filter. The score is the
     * squared distance to the target, with oversize penalised 4x, plus 10 times the distance
     * scaled by the deviation of height/width from the target. For example, with targetHeight 2449
     * and ratio 0.75, targetWidth is round(2449 / 0.75) = 3265. Then 3264x2448 costs 1 + 1 = 2,
     * while 4000x3000 costs 2,160,900 + 1,214,404.
     */
    private Size getOptimalPictureSize(double targetAspectRatio, int targetHeight) {
        int targetWidth = (int) Math.round(((double) targetHeight) / targetAspectRatio);

        Size optimalSize = null;
        double minCost = Double.MAX_VALUE;

        for (Size size : mSupportedPictureSizes) {
            int width = size.getWidth();
            int height = size.getHeight();
            double aspectRatio = (double) height / (double) width;
            int differenceWidth = width - targetWidth;
            double widthCost = differenceWidth * differenceWidth;
            if (width > targetWidth) {
                widthCost *= 4; // penalty multiplier for making this dimension bigger than it needs to be
            }
            int differenceHeight = height - targetHeight;
            double heightCost = differenceHeight * differenceHeight;
            if (height > targetHeight) {
                heightCost *= 4; // penalty multiplier for making this dimension bigger than it needs to be
            }
            double distance = widthCost + heightCost;
            double cost = distance + Math.abs(aspectRatio - targetAspectRatio) * distance * 10;

            // The strict less-than keeps the first of any sizes with equal scores.
            if (cost < minCost) {
                minCost = cost;
                optimalSize = size;
            }
        }
        return optimalSize;
    }

    /**
     * Returns the optimal preview size for the given camera, based on the size of the display,
     * the target aspect ratio and the maximum number of preview pixels.
     */
    protected Size getOptimalPreviewSize(int display_width,
                                      int display_height, double targetRatio, int maxPreviewPixels) {
        if (mSupportedPreviewSizes == null || mSupportedPreviewSizes.size() == 0) {
            return null;
        }
        // While a size is cached, the display and ratio arguments are not consulted; the cache is
        // cleared only when the picture size is recomputed.
        if (sOptimalPreviewSize == null) {
            double bestDistance = Double.MAX_VALUE;
            double minRealDiff = Double.MAX_VALUE;

            Size optimalSize = null;
            Size bestFit = null;

            for (Size size : mSupportedPreviewSizes) {
                int width = size.getWidth();
                int height = size.getHeight();
                double w = width;
                double h = height;
                int diff1 = (int) (w - (double) display_width);
                int diff2 = (int) (h - (double) display_height);
                // Squared difference from the display size, then increased by 100 times the ratio
                // deviation; an exact size match scores 0. For example, with a display of
                // 1920x1080 and a ratio of 0.5625, 1280x720 scores 640² + 360² = 539,200 with no
                // ratio penalty.
                double distance = (double) (diff1 * diff1) + diff2 * diff2;

                double ratio = h / w;
                distance = distance + Math.abs(ratio - targetRatio) * distance * 100;

                // bestFit tracks the best size regardless of pixel count and is used only when no
                // size is within maxPreviewPixels.
                if (distance < minRealDiff) {
                    minRealDiff = distance;
                    bestFit = size;
                }
                int pixels = height * width;
                if (pixels <= maxPreviewPixels) {
                    if (distance < bestDistance) {
                        optimalSize = size;
                        bestDistance = distance;
                    }
                }
            }
            if (optimalSize == null) {
                optimalSize = bestFit;
            }
            if (optimalSize != null) {
                sOptimalPreviewSize = new Size(optimalSize.getWidth(), optimalSize.getHeight());
            }
        }
        return sOptimalPreviewSize;
    }

    /**
     * Determine the picture and preview size.
     * @param defaultWidth The width of the view
     * @param defaultHeight The height of the view
     */
    public void determinePictureAndPreviewSize(int defaultWidth, int defaultHeight) {
        // When the defaultWidth and defaultHeight are different from before, then the previously
        // determined optimal picture or preview size is no longer valid. Reset the optimal sizes
        // so that they get re-determined later.
        if ((mPrevDefaultWidth != defaultWidth) || (mPrevDefaultHeight != defaultHeight)) {
            mPictureSize = null;
            mPreviewSize = null;
            // The tracking fields start at 0, so the first call with nonzero dimensions clears the
            // sizes. The static caches are left untouched here.
            mPrevDefaultWidth = defaultWidth;
            mPrevDefaultHeight = defaultHeight;
        }
    }

    public boolean isCamera2() {
        // True for Camera2PreviewController and any of its subclasses.
        return this instanceof Camera2PreviewController;
    }
}
