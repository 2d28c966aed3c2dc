/*
 * Runs the legacy android.hardware.Camera API for the scanning preview. It reads device
 * capabilities, opens one camera, passes NV21 preview frames to the preview view and takes JPEG
 * captures after an autofocus pass. Nearly every camera operation is wrapped in a Runnable that
 * locks this controller. That Runnable runs inline, or is posted to the background handler when
 * the scan configuration asks for a background camera thread and the caller is not already on it.
 * openCamera must come first: it sizes the picture and preview, opens the camera, applies zoom,
 * orientation, fps, focus and flash, then starts the preview with one reused callback buffer. A
 * capture sets mTakingPicture, queues an autofocus listener and arms a timeout; autofocus results
 * go to the listeners queued at that moment, each removed as it is called.
 */
package com.adobe.dcmscan;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;

import com.adobe.dcmscan.util.Helper;
import com.adobe.dcmscan.util.ScanLog;

import java.util.ArrayList;
import java.util.List;

public class Camera1PreviewController extends BaseCameraPreviewController {

    private static final String LOG_TAG = Camera1PreviewController.class.getName();
    /**
     * Once a capture with autofocus begins, mTakePictureTimeoutRunnable fires on the main thread
     * after this delay unless an autofocus, JPEG or cancel path removes it first.
     */
    private static final long TAKE_PICTURE_TIMEOUT_MILLIS = 5000;
    /**
     * Filled by initCameraCapabilities; its camera id is the one openCamera opens, and its size,
     * zoom, focus and flash data seed the base-class fields.
     */
    private final Camera1Capabilities mCamera1Capabilities = new Camera1Capabilities();
    /**
     * Null means closed, and isCameraOpened tests exactly that. closeCamera nulls it before
     * releasing the device, so callbacks that arrive late fail isCameraEquals and do nothing.
     */
    private Camera mCamera;
    /**
     * One Parameters object read at open time. Each setter mutates it and pushes the whole set
     * with setParameters, so earlier settings are re-sent each time; closeCamera nulls it.
     */
    private Camera.Parameters mParameters;
    /**
     * The camera writes frames only into buffers handed over with addCallbackBuffer. This single
     * array is sized in startPreviewDisplay and handed over at start, on resume and when a capture
     * is aborted after autofocus.
     */
    private byte[] mPreviewBuffer = null;
    /**
     * Re-entry guard for handleAutofocusCallbacks; cancelAutoFocus also clears it.
     */
    private boolean mHandlingAutofocusCallbacks = false;
    /**
     * The autofocus result of the previous capture attempt, compared by shouldTakePicture.
     */
    private boolean mPreviousCaptureAutoFocusSuccess = false;
    /**
     * True while a camera autoFocus request is outstanding. callAutoFocus sets it; openCamera and
     * cancelAutoFocus clear it, and cancelAutoFocus sends cancelAutoFocus to the camera only while
     * it is set.
     */
    private boolean mInAutoFocus = false;
    private boolean mFocusMoving = false;
    /**
     * Listeners waiting on the outstanding autoFocus request; several callers can share one
     * request.
     */
    private final ArrayList<Camera.AutoFocusCallback> mAutoFocusListeners
        = new ArrayList<Camera.AutoFocusCallback>();

    /**
     * Acts only if the preview is still running and the capture flag is still set. The restart
     * pauses the preview, which clears mTakingPicture, then resumes it so the user can capture
     * again.
     */
    private Runnable mTakePictureTimeoutRunnable = () -> {
        if (isPreviewStarted() && isTakingPicture()) {
            ScanLog.d(LOG_TAG, "mTakePictureTimeoutRunnable resetting camera preview");
            restartPreviewDisplay();
        }
    };

    /**
     * The first frame after a start or resume marks the preview started, so isPreviewStarted turns
     * true only when frames actually flow, not when startPreview returns. Each frame is forwarded
     * with the current preview size.
     */
    Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (isCameraOpened()) {
                if (!mPreviewStarted) {
                    mPreviewStarted = true;

                    updateShutterButton();
                }
                Size size = getPreviewSize();
                mCameraPreview
                    .onPreviewFrame(size.getWidth(), size.getHeight(), data);
            }
        }
    };

    /**
     * Decides, once autofocus reports, whether to capture or to abort and return the preview to
     * idle.
     */
    Camera.AutoFocusCallback mTakeThePictureCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(final boolean success, final Camera camera) {
            Runnable runnable = () -> {
                ScanLog.d(LOG_TAG, "onAutoFocus runnable start");
                synchronized (Camera1PreviewController.this) {
                    if (isCameraOpened() && isCameraEquals(camera)) {
                        // Whiteboard previews capture whatever the focus result. Otherwise
                        // shouldTakePicture refuses only when the previous attempt focused and
                        // this one did not.
                        if (mCamera1Preview.isWhiteboardType() ||
                            shouldTakePicture(success)) {
                            takePictureImmediate();
                        } else {
                            // mTakingPicture is cleared before the flash is turned off, because
                            // setFlashModeParameters skips its work while a capture is in
                            // progress. The preview buffer is handed back, and the timeout is
                            // removed because the capture has already ended.
                            mTakingPicture = false;
                            // abort old capture mode here
                            terminateAutoCaptureHandler();
                            ScanLog.d(LOG_TAG, "mTakeThePictureCallback: addCallbackBuffer");
                            mCamera.addCallbackBuffer(mPreviewBuffer);
                            updateShutterButton();
                            setFlashModeParameters(
                                Camera.Parameters.FLASH_MODE_OFF);
                            mMainThreadHandler.removeCallbacks(mTakePictureTimeoutRunnable);
                        }
                    }
                    ScanLog.d(LOG_TAG, "onAutoFocus runnable end");
                }
            };

            // Camera callbacks may arrive on another thread; when a background camera thread is in
            // use, the decision is moved onto it.
            if (shouldPostRunnable()) {
                getBackgroundHandler().post(runnable);
            } else {
                runnable.run();
            }
        }
    };
    /**
     * The same preview object that was passed to the base class, kept to reach its width, height
     * and type.
     */
    private BaseCameraPreview mCamera1Preview;
    /**
     * Set by the first preview frame; cleared by openCamera and pausePreviewDisplay but not by
     * closeCamera, which is why isPreviewStarted also checks for an open camera.
     */
    private boolean mPreviewStarted;
    /**
     * True from takePicture until an abort, a pause or a restart clears it. Flash changes and
     * tap-to-focus are skipped while it is set.
     */
    private boolean mTakingPicture;

    Camera1PreviewController(BaseCameraPreview cameraPreview) {
        super(cameraPreview);
        mCamera1Preview = cameraPreview;
    }

    /**
     * True only when background camera mode is on, the thread exists and the caller is not already
     * on it. Calls made from inside a runnable on that thread, such as the setup steps in
     * openCamera, therefore run inline and in order rather than queueing behind the current
     * runnable.
     */
    private boolean shouldPostRunnable() {
        return getScanConfiguration().isLegacyCameraRunningInBackgroundThread() &&
            mBackgroundThread != null &&
            Thread.currentThread() != mBackgroundThread;
    }

    /**
     * Capability fields are filled only when at least one camera exists; otherwise they keep their
     * previous values. For flash, the stored preference is kept if supported, else the first
     * supported mode is used. For example, a stored "torch" with supported modes [off, on] becomes
     * "off"; an empty list keeps the stored mode.
     */
    private void initCameraCapabilities() {
        CaptureActivity captureActivity = (CaptureActivity) Helper.getActivityFromView(mCameraPreview);
        mCamera1Capabilities.init(captureActivity);
        // Zoom here runs from 0 to the reported maximum index.
        if ( 0 < mCamera1Capabilities.getNumCameras()) {
            mSupportedPictureSizes = mCamera1Capabilities.getSupportedPictureSizes();
            mSupportedPreviewSizes = mCamera1Capabilities.getSupportedPreviewSizes();

            mZoomSupported = mCamera1Capabilities.isZoomSupported();
            mMinZoom = 0;
            mMaxZoom = mCamera1Capabilities.getMaxZoom();

            int facing = mCamera1Capabilities.getCameraFacing();

            mSensorOffset =
                determineCameraSensorOffset(facing, mCamera1Capabilities.getImageOrientation());
            mIsFrontCamera =
                (Camera.CameraInfo.CAMERA_FACING_FRONT == facing);
            mAutoFocusSupported = mCamera1Capabilities.isAutoFocusSupported();
            mContinuousFocusSupported = mCamera1Capabilities.isContinuousFocusSupported();

            mSupportedFlashModes = mCamera1Capabilities.getSupportedFlashModes();
            mFlashSupported = mCamera1Capabilities.isFlashSupported();
            mCanDoTorch = mCamera1Capabilities.isTorchSupported();

            if (mFlashSupported) {
                mFlashMode = Helper.getFlashMode();
                if (!mSupportedFlashModes.contains(mFlashMode) && 0 < mSupportedFlashModes.size()) {
                    mFlashMode = mSupportedFlashModes.get(0);
                }
            } else {
                mFlashMode = Camera.Parameters.FLASH_MODE_OFF;
            }
        }
    }

    /**
     * Formats are fixed first. Capabilities are read only if permission is already granted;
     * otherwise determinePictureAndPreviewSize reads them later, once permission exists.
     */
    @Override
    public void init() {
        super.init();

        mPictureFormat = ImageFormat.JPEG;
        mPreviewFormat = ImageFormat.NV21;
        mThumbnailFormat = ImageFormat.JPEG;
        if (isCameraPermissionGranted()) {
            initCameraCapabilities();
        }
    }

    /**
     * Counts every camera on the device, not only the one chosen by mCamera1Capabilities.
     */
    @Override
    public boolean isCameraAvailable() {
        return Camera.getNumberOfCameras() > 0;
    }

    @Override
    public boolean isCameraOpened() {
        return mCamera != null;
    }

    @Override
    public boolean isPreviewStarted() {
        return isCameraOpened() && mPreviewStarted;
    }

    @Override
    public boolean isTakingPicture() {
        return mTakingPicture;
    }

    /**
     * Reads the field once, so the null check and the comparison use the same reference even if
     * another thread closes the camera in between. Callbacks use it to ignore events from a camera
     * that has been closed or replaced.
     */
    public boolean isCameraEquals(Camera camera) {
        Camera current = mCamera;
        return (current != null) && current.equals(camera);
    }

    protected Camera getCamera() {
        return mCamera;
    }

    public byte[] getPreviewBuffer() {
        return mPreviewBuffer;
    }

    /**
     * Converts the display rotation constant to degrees and subtracts it from the sensor image
     * orientation. For example, image orientation 90 with the display at ROTATION_270 gives (90 -
     * 270 + 360) % 360 = 180. An unknown rotation value counts as 0.
     */
    private int determineCameraSensorOffset(int facing, int imageOrientation){
        WindowManager windowManager =
            (WindowManager) mCameraPreview.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int displayOrientation = 0;


        switch (display.getRotation()) {
        case Surface.ROTATION_0:
            displayOrientation = 0;
            break;
        case Surface.ROTATION_90:
            displayOrientation = 90;
            break;
        case Surface.ROTATION_180:
            displayOrientation = 180;
            break;
        case Surface.ROTATION_270:
            displayOrientation = 270;
            break;
        }

        // Adding 360 keeps the result in 0..359, since Java's % keeps the sign of a negative left
        // operand.
        int orientationOffset = (imageOrientation - displayOrientation + 360) % 360;

        return orientationOffset;
    }


    /**
     * For a front camera, offsets above 180 are reduced by 180, so 270 is applied as 90; the back
     * camera uses the offset as is. Failures are logged and the camera stays open.
     */
    private void setCameraDisplayOrientation() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ScanLog.d(LOG_TAG, "setCameraDisplayOrientation runnable start");

                synchronized (Camera1PreviewController.this) {
                    if (isCameraOpened()) {
                        try {
                            int displayOrientation = mSensorOffset;

                            if (mIsFrontCamera && 180 < displayOrientation) {
                                displayOrientation -= 180;
                            }
                            mCamera.setDisplayOrientation(displayOrientation);
                        } catch (Exception e) {
                            ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
                        }
                    } else {
                        ScanLog.e(LOG_TAG, "setCameraDisplayOrientation encountered invalid Camera");
                    }
                }

                ScanLog.d(LOG_TAG, "setCameraDisplayOrientation runnable end");
            }
        };

        if (shouldPostRunnable()) {
            getBackgroundHandler().post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Starts from the camera's current fps range and scans the supported ranges for one with a
     * higher maximum no greater than 30000 and a higher minimum. The Camera API expresses these
     * values in fps times 1000.
     */
    private void setCameraPreviewParameters() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ScanLog.d(LOG_TAG, "setCameraPreviewParameters runnable start");

                synchronized (Camera1PreviewController.this) {
                    if (isCameraOpened()) {
                        int[] bestFps = new int[2];
                        mParameters.getPreviewFpsRange(bestFps);
                        int bestMin = bestFps[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
                        int bestMax = bestFps[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
                        int preferedMax = 30000;

                        List<int[]> aOptionList = mParameters.getSupportedPreviewFpsRange();
                        for (int[] aOption : aOptionList) {
                            int aMin = aOption[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
                            int aMax = aOption[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];

                            // Example: current [15000, 15000] and options [7000, 30000] and
                            // [30000, 30000]. The first fails because 7000 is not above 15000; the
                            // second passes all three tests and becomes the best.
                            if ((bestMax < aMax) && (aMax <= preferedMax) && (bestMin < aMin)) {
                                bestMin = aMin;
                                bestMax = aMax;
                            }
                        }

                        // The new range is written only when both the minimum and the maximum
                        // differ from the current range.
                        if (bestMin != bestFps[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] &&
                            bestMax != bestFps[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]) {
                            mParameters.setPreviewFpsRange(bestMin, bestMax);
                        }

                        // All cached parameters are pushed even when the fps range is unchanged;
                        // failure is logged and the camera stays open.
                        try {
                            ScanLog.d(LOG_TAG, "setCameraPreviewParameters: setParameters");
                            mCamera.setParameters(mParameters);
                        } catch (Exception e) {
                            ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
                        }

                    }
                }
                ScanLog.d(LOG_TAG, "setCameraPreviewParameters runnable end");
            }
        };

        if (shouldPostRunnable()) {
            getBackgroundHandler().post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Clears any tap focus areas, then goes through AUTO to CONTINUOUS_PICTURE. Each step is a
     * separate setParameters call, so the camera sees each change in turn. Nothing happens when
     * continuous focus is unsupported or the camera is closed.
     */
    public void setFocusModeToContinuous() {
        Runnable runnable = () -> {
            ScanLog.d(LOG_TAG, "setFocusModeToContinuous runnable start");
            synchronized (Camera1PreviewController.this) {
                if (isContinuousFocusSupported() && isCameraOpened()) {
                    try {
                        mParameters.setFocusAreas(null);
                        mCamera.setParameters(mParameters);
                        mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        mCamera.setParameters(mParameters);
                        mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        mCamera.setParameters(mParameters);
                    } catch (Exception e) {
                        ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
                    }
                }
                ScanLog.d(LOG_TAG, "setFocusModeToContinuous runnable end");
            }
        };

        if (shouldPostRunnable()) {
            getBackgroundHandler().post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Switches to single-shot AUTO focus, which runAutoFocus needs before it calls autoFocus. Only
     * RuntimeException is caught here.
     */
    public void setFocusModeToAuto() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ScanLog.d(LOG_TAG, "setFocusModeToAuto runnable start");

                synchronized (Camera1PreviewController.this) {
                    if (mAutoFocusSupported && isCameraOpened()) {
                        try {
                            mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                            mCamera.setParameters(mParameters);
                        } catch (RuntimeException re) {
                            ScanLog.e(LOG_TAG, Log.getStackTraceString(re));
                        }
                    }
                }
                ScanLog.d(LOG_TAG, "setFocusModeToAuto runnable end");
            }
        };

        if (shouldPostRunnable()) {
            getBackgroundHandler().post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Returns false without permission, when no camera exists or when no picture or preview size
     * can be found. Returns true without reopening if the camera is already open. In any other
     * case it returns true as soon as the open is run or queued; in background mode the open
     * itself may later fail and close the camera. mPreviewStarted is cleared first, so
     * isPreviewStarted is false on every return.
     */
    @Override
    public boolean openCamera(final SurfaceHolder holder, final int width, final int height) {
        mPreviewStarted = false;

        if (!isCameraPermissionGranted()) {
            return false;
        }

        if (!isCameraAvailable() || isCameraOpened()) {
            return isCameraOpened();
        }

        mZoomLevel = Helper.getZoomLevel();
        determinePictureAndPreviewSize(width, height);
        if (mPictureSize == null || mPreviewSize == null) {
            ScanLog.e(LOG_TAG, "openCamera failed to determine picture or preview size");
            return false;
        }

        mSurfaceHolder = holder;
        mTakingPicture = false;
        mPreviewStarted = false;
        mInAutoFocus = false;
        mFocusMoving = false;

        // The parameters are read once, then zoom, orientation, fps, focus area, continuous focus
        // and flash are applied before the preview callback is told the camera is acquired. The
        // preview starts only after that. These nested calls run inline inside this lock, because
        // this runnable is either already on the background thread or running inline.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ScanLog.d(LOG_TAG, "openCamera runnable start");

                synchronized (Camera1PreviewController.this) {
                    try {
                        mCamera = Camera.open(mCamera1Capabilities.getCameraId());

                        if (isCameraOpened()) {
                            mParameters = mCamera.getParameters();

                            mZoomLevel = Helper.getZoomLevel();
                            setZoomLevel(mZoomLevel);
                            setCameraDisplayOrientation();
                            setCameraPreviewParameters();
                            resetFocusArea();
                            setFocusModeToContinuous();
                            setFlashMode(mFlashMode);

                            mCameraPreview.getCallback().onCameraAcquired();

                            startPreviewDisplay();
                        }
                    } catch (Exception e) {
                        ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
                        closeCamera();
                    }
                }
                ScanLog.d(LOG_TAG, "openCamera runnable end");
            }
        };

        // In background mode the thread is started on demand under the lock. The open is always
        // posted, even from the background thread itself, so it runs after any work already queued
        // there.
        if (getScanConfiguration().isLegacyCameraRunningInBackgroundThread()) {
            if (getBackgroundHandler() == null) {
                synchronized (Camera1PreviewController.this) {
                    startBackgroundThread();
                }
            }
            getBackgroundHandler().post(runnable);
        } else {
            runnable.run();
        }
        return true;
    }

    /**
     * Runs directly on the calling thread under the lock; it is not posted. The timeout, torch and
     * focus-move callback are dealt with while mCamera is still set, because those helpers do
     * nothing once it is null. Any of their follow-up work that gets posted later finds the camera
     * closed.
     */
    @Override
    public void closeCamera() {
        synchronized (Camera1PreviewController.this) {
            if (isCameraOpened()) {
                mMainThreadHandler.removeCallbacks(mTakePictureTimeoutRunnable);

                setTorchMode(false);
                unloadContinuousFocusAnimation();
                // The fields are cleared before stopPreview and release so that late callbacks no
                // longer match this camera. The two try blocks keep release running even if
                // stopping the preview throws.
                Camera camera = mCamera;
                mCamera = null;
                mParameters = null;
                if (camera != null) {
                    try {
                        camera.stopPreview();
                        camera.setPreviewCallbackWithBuffer(null);
                    } catch (Exception e) {
                        ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
                    }
                    try {
                        camera.release();
                    } catch (Exception e) {
                        ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
                    }
                }
                // The background thread is stopped only when a camera was actually open.
                stopBackgroundThreadOnUiThread();
            }

        }
    }

    /**
     * Bits per pixel are rounded up to whole bytes per pixel. For NV21 (12 bits) that gives 2
     * bytes, so a 1280x960 preview gets 2,457,600 bytes, more than the 1,843,200 an NV21 frame
     * needs.
     */
    private int getDefaultDataSize(int width, int height, int format) {
        return width * height * (int) Math.ceil(ImageFormat.getBitsPerPixel(format) / 8.0);
    }

    /**
     * Preview size and format, picture size, JPEG quality 100 and JPEG output are pushed in one
     * setParameters call before the buffer is built. The picture size is skipped when none was
     * chosen.
     */
    public void startPreviewDisplay() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ScanLog.d(LOG_TAG, "startPreviewDisplay runnable start");
                synchronized (Camera1PreviewController.this) {

                    if (isCameraOpened()) {
                        try {
                            mParameters.setPreviewSize(mPreviewSize.getWidth(),
                                mPreviewSize.getHeight());
                            mParameters.setPreviewFormat(getPreviewFormat());

                            if (mPictureSize != null) {
                                mParameters.setPictureSize(mPictureSize.getWidth(),
                                    mPictureSize.getHeight());
                            }
                            mParameters.setJpegQuality(100);
                            mParameters.setPictureFormat(ImageFormat.JPEG);

                            ScanLog.d(LOG_TAG, "startPreviewDisplay: setParameters");
                            mCamera.setParameters(mParameters);

                            // The format is read back after setParameters, and the buffer is sized
                            // from the format the camera reports.
                            mPreviewFormat = mParameters.getPreviewFormat();
                            final int previewBufferSize =
                                getDefaultDataSize(mPreviewSize.getWidth(),
                                                mPreviewSize.getHeight(), mPreviewFormat);
                            mPreviewBuffer = new byte[previewBufferSize];
                            // The buffer and callback are registered before startPreview, so the
                            // first frame has a buffer to fill and reaches mPreviewCallback.
                            mCamera.addCallbackBuffer(mPreviewBuffer);


                            mCamera.setPreviewCallbackWithBuffer(mPreviewCallback);
                            mCamera.setPreviewDisplay(mSurfaceHolder);
                            mCamera.startPreview();

                            loadContinuousFocusAnimation();
                        } catch (Exception e) {
                            ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
                        }
                    }
                }
                ScanLog.d(LOG_TAG, "startPreviewDisplay runnable end");
            }
        };

        if (shouldPostRunnable()) {
            getBackgroundHandler().post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * mTakingPicture is cleared even when the preview is not running. This lets the flash-off call
     * below take effect and ends a stuck capture. mPreviewStarted is cleared before stopPreview so
     * other code stops treating the preview as live.
     */
    public void pausePreviewDisplay() {
        Runnable runnable = () -> {
            ScanLog.d(LOG_TAG, "pausePreviewDisplay runnable start");

            synchronized (Camera1PreviewController.this) {
                mTakingPicture = false;
                if (isPreviewStarted()) {
                    try {
                        setFlashModeParameters(
                            Camera.Parameters.FLASH_MODE_OFF);
                        mCameraPreview.stopLiveEdgeDetection();
                        cancelAutoFocus();
                        mPreviewStarted = false;
                        mCamera.stopPreview();
                        mCamera.setPreviewCallbackWithBuffer(null);
                    } catch (Exception e) {
                        ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
                    }
                }
                ScanLog.d(LOG_TAG, "pausePreviewDisplay runnable end");
            }
        };

        if (shouldPostRunnable()) {
            getBackgroundHandler().post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Re-registers the callback and, if one exists, the buffer before starting the preview.
     * mPreviewStarted stays false until the next frame arrives through mPreviewCallback.
     * Shutter-button and autofocus updates are requested with a delay through the preview view.
     */
    public void resumePreviewDisplay() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ScanLog.d(LOG_TAG, "resumePreviewDisplay runnable start");
                synchronized (Camera1PreviewController.this) {
                    if (isCameraOpened()) {
                        try {
                            mCamera.setPreviewCallbackWithBuffer(mPreviewCallback);
                            if (mPreviewBuffer != null) {
                                mCamera.addCallbackBuffer(mPreviewBuffer);
                            }
                            mCamera.startPreview();
                            mCameraPreview.updateShutterButtonWithDelay();
                            mCameraPreview.resumeAutoFocusWithDelay();

                            loadContinuousFocusAnimation();
                        } catch (Exception e) {
                            ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
                            // On failure the preview view is hidden and shown again.
                            mCameraPreview.setVisibility(View.GONE);
                            mCameraPreview.setVisibility(View.VISIBLE);
                        }
                    }
                }
                ScanLog.d(LOG_TAG, "resumePreviewDisplay runnable end");
            }
        };

        if (shouldPostRunnable()) {
            getBackgroundHandler().post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * When both halves are posted, they queue in this order on the same handler; inline, they
     * simply run one after the other.
     */
    public void restartPreviewDisplay() {
        pausePreviewDisplay();
        resumePreviewDisplay();
    }

    /**
     * The tap point is stored before the runnable runs, so runAutoFocus can reuse it even if the
     * focus update is skipped. The update is skipped while the preview is not running or a capture
     * is in progress.
     */
    @Override
    public void setFocusArea(int x, int y) {
        mFocusX = x;
        mFocusY = y;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ScanLog.d(LOG_TAG, "setFocusArea runnable start");

                synchronized (Camera1PreviewController.this) {
                    if (isCameraOpened() && isPreviewStarted() && ! isTakingPicture()) {
                        try {
                            // Only devices that accept focus areas are changed. A point outside
                            // the view clears the areas, so the camera chooses where to focus.
                            if (0 < mParameters.getMaxNumFocusAreas()) {
                                float viewWidth = mCamera1Preview.getWidth();
                                float viewHeight = mCamera1Preview.getHeight();
                                if (x < 0 || viewWidth <= x || y <= 0 || viewHeight < y) {
                                    mParameters.setFocusAreas(null);
                                } else {
                                    // The view point is normalised to 0..1 and rotated by the
                                    // sensor offset into sensor axes. Example: a 1000x2000 view
                                    // tapped at (250, 500) with offset 90 gives ux 0.25 and uy
                                    // 0.25, then ux 0.25 and uy 0.75 after rotation.
                                    float ux = x / viewWidth;
                                    float uy = y / viewHeight;

                                    switch (mSensorOffset) {
                                    case 90:
                                        float tmp = ux;
                                        ux = uy;
                                        uy = 1.0f - tmp;
                                        break;
                                    case 180:
                                        ux = 1.0f - ux;
                                        uy = 1.0f - uy;
                                        break;
                                    case 270:
                                        tmp = ux;
                                        ux = 1.0f - uy;
                                        uy = tmp;
                                        break;
                                    default:
                                        break;
                                    }

                                    // Maps 0..1 into the Camera API's -1000..1000 area space.
                                    // Continuing the example, ux 0.25 gives -500 and uy 0.75 gives
                                    // 500.
                                    int focusX = (int) (ux * 2000.0f) - 1000;
                                    int focusY = (int) (uy * 2000.0f) - 1000;

                                    // A 200x200 box centred on the point, clamped to the ±1000
                                    // bounds, so taps near an edge get a smaller box. The example
                                    // gives (-600, 400, -400, 600); a focusX of 950 would be cut
                                    // off at right = 1000.
                                    int areaSize = 100;
                                    int left = Math.max(focusX - areaSize, -1000);
                                    int top = Math.max(focusY - areaSize, -1000);
                                    int right = Math.min(focusX + areaSize, 1000);
                                    int bottom = Math.min(focusY + areaSize, 1000);

                                    final Rect focusArea = new Rect(left, top, right, bottom);
                                    List<Camera.Area> focusList = new ArrayList<Camera.Area>();
                                    // A single area carrying weight 1000, the highest weight the
                                    // Camera API allows.
                                    Camera.Area focusRegion = new Camera.Area(focusArea, 1000);
                                    focusList.add(focusRegion);
                                    mParameters.setFocusAreas(focusList);
                                }
                                mCamera.setParameters(mParameters);
                            }
                        } catch (Exception e) {
                            // Here, unlike most setters, a failure closes the camera.
                            ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
                            closeCamera();
                        }
                    }
                }
                ScanLog.d(LOG_TAG, "setFocusArea runnable end");
            }
        };

        if (shouldPostRunnable()) {
            getBackgroundHandler().post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * The base class records the level first. The value is written into mParameters whenever they
     * exist, but pushed to the device only while the camera is open.
     */
    @Override
    public void setZoomLevel(int zoomLevel) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ScanLog.d(LOG_TAG, "setZoomLevel runnable start");

                synchronized (Camera1PreviewController.this) {
                    Camera1PreviewController.super.setZoomLevel(zoomLevel);
                    if (isZoomSupported() && mParameters != null) {
                        mParameters.setZoom(mZoomLevel);
                        if (isCameraOpened()) {
                            mCamera.setParameters(mParameters);
                        }
                    }
                }
                ScanLog.d(LOG_TAG, "setZoomLevel runnable end");
            }
        };

        if (shouldPostRunnable()) {
            getBackgroundHandler().post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Returns early when the base class already produced both sizes. Capabilities are loaded on
     * demand, and nothing is chosen without permission or without non-empty size lists.
     */
    @Override
    public void determinePictureAndPreviewSize(int width, int height) {
        super.determinePictureAndPreviewSize(width, height);
        if (mPictureSize != null && mPreviewSize != null) {
            return;
        }

        if (!isCameraPermissionGranted()) {
            return;
        }
        if (mSupportedPreviewSizes == null || mSupportedPictureSizes == null) {
            initCameraCapabilities();
        }
        if (mSupportedPreviewSizes == null ||
            mSupportedPreviewSizes.isEmpty() ||
            mSupportedPictureSizes == null ||
            mSupportedPictureSizes.isEmpty()) {
            return;
        }
        // With a 90 or 270 offset, the requested width and height are swapped to match the
        // sensor's axes.
        if (0 != (mSensorOffset % 180)) {
            int temp = width;
            width = height;
            height = temp;
        }

        mPictureSize = getOptimalPictureSize();
        if (mPictureSize == null) {
            return;
        }

        // The ratio is height over width of the chosen picture. The longer requested side is
        // shrunk to keep that ratio. Example: picture 4000x3000 gives 0.75; a 1080x1920 request at
        // offset 90 becomes 1920x1080, then width = round(1080 / 0.75) = 1440, so 1440x1080 is
        // requested for the preview.
        double targetRatio = (double) mPictureSize.getHeight() / (double) mPictureSize.getWidth();

        if (width > height) {
            width = (int) Math.round(height / targetRatio);
        } else {
            height = (int) Math.round(width / targetRatio);
        }

        mPreviewSize = getOptimalPreviewSize(width, height, targetRatio, 1228800);
    }

    /**
     * Skipped while a capture is in progress or the camera is closed. Callers that need flash off
     * after a capture clear mTakingPicture first.
     */
    private void setFlashModeParameters(String flashMode) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ScanLog.d(LOG_TAG, "setFlashModeParameters runnable start");
                synchronized (Camera1PreviewController.this) {
                    if (isCameraOpened() && !isTakingPicture()) {
                        try {
                            if (mParameters != null) {
                                mParameters.setFlashMode(flashMode);
                                mCamera.setParameters(mParameters);
                            }
                        } catch (Exception e) {
                            ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
                        }
                    }
                }
                ScanLog.d(LOG_TAG, "setFlashModeParameters runnable end");
            }
        };

        if (shouldPostRunnable()) {
            getBackgroundHandler().post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Moves to the mode after the current one in the supported list, wrapping to the first. With
     * [off, on, auto]: on moves to auto, auto wraps to off, and a current mode that is not in the
     * list goes to off. When flash is unusable, the mode stays as it was and is returned
     * unchanged.
     */
    @Override
    public String setToNextFlashMode() {
        if (isCameraAvailable() && mFlashSupported && null != mSupportedFlashModes &&
            !mSupportedFlashModes.isEmpty()) {
            String next = mSupportedFlashModes.get(0);
            String current = getFlashMode();
            boolean foundCurrent = false;
            for (String flashMode : mSupportedFlashModes) {
                if (foundCurrent) {
                    next = flashMode;
                    break;
                }
                if (flashMode.equals(current)) {
                    foundCurrent = true;
                }
            }
            setFlashMode(next);
        }
        return getFlashMode();
    }

    /**
     * The flash parameter is touched only when the base class's torch state really changed.
     * Turning the torch off also restarts the preview.
     */
    @Override
    public void setTorchMode(boolean on) {
        if (!mFlashSupported) {
            return;
        }

        boolean torchState1 = getTorchMode();
        super.setTorchMode(on);
        boolean torchState2 = getTorchMode();

        if (torchState1 != torchState2) {
            try {
                if (torchState2) {
                    setFlashModeParameters(Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    setFlashModeParameters(Camera.Parameters.FLASH_MODE_OFF);
                    restartPreviewDisplay();
                }
            } catch (Exception e) {
                ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Refuses only when the previous attempt focused and this one failed; every other combination,
     * including the very first failure, allows the capture. The stored result is updated on every
     * call.
     */
    private boolean shouldTakePicture(boolean success) {
        boolean autofocusLost = (mPreviousCaptureAutoFocusSuccess && !success);
        mPreviousCaptureAutoFocusSuccess = success;

        return !autofocusLost;
    }

    /**
     * The preview context is cast to an Activity so the auto-capture handler can be stopped on the
     * UI thread, and only if the view is still alive.
     */
    private void terminateAutoCaptureHandler() {
        Activity activity = (Activity) mCameraPreview.getContext();
        activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (isViewStillAlive(mCameraPreview)) {
                        mCameraPreview.terminateAutoCaptureHandler();
                    }
                }
            });
    }

    /**
     * Refreshes the shutter button and forwards the shutter event, but only when the preview has a
     * callback.
     */
    private Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {

            if (mCameraPreview.getCallback() != null) {
                updateShutterButton();
                mCameraPreview.getCallback().ShutterCallbackCall();
            }
        }
    };

    /**
     * Requests only the shutter and JPEG callbacks, passing no raw callback. It leaves
     * mTakingPicture as it is.
     */
    public void takePictureImmediate() {
        if (isCameraOpened()) {
            updateShutterButton();
            ScanLog.d(LOG_TAG, "takePictureImmediate: takePicture");
            mCamera.takePicture(mShutterCallback, null, mJPEGCallback);
        }
    }

    /**
     * Removes the timeout first, then ignores the result if the camera was closed or replaced.
     * Rotation is the sensor offset minus the rotation offset, kept in 0..359; for example 90 and
     * 270 give 180. The picture size is read from the camera that took the picture.
     */
    private Camera.PictureCallback mJPEGCallback = (data, camera) -> {
        mMainThreadHandler.removeCallbacks(mTakePictureTimeoutRunnable);

        if (isCameraOpened() && isCameraEquals(camera)) {
            int rotation = (getSensorOffset() - getRotationOffset() + 360) % 360;
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPictureSize();

            mCameraPreview.getCallback()
                .JPEGCallbackCall(data, rotation, size.width, size.height,
                    mZoomLevel);
        }
    };

    /**
     * The chosen flash mode is applied before the capture flag is set, because the setter skips
     * its work during a capture; this is not done while the torch is on. In background mode the
     * capture runnable queues behind that flash update. Otherwise it runs after 100 ms on a
     * Handler bound to the calling thread's Looper, which requires the caller to have one.
     */
    @Override
    public void takePicture() {
        Runnable runnable = () -> {
            synchronized (Camera1PreviewController.this) {
                ScanLog.d(LOG_TAG, "takePicture");

                try {
                    // A second call while a capture is in progress does nothing.
                    if (isCameraAvailable() && !isTakingPicture()) {
                        if (mAutoFocusSupported) {
                            mTakingPicture = true;
                            callAutoFocus(mTakeThePictureCallback);
                            // Removing before posting keeps only one timeout pending.
                            mMainThreadHandler.removeCallbacks(mTakePictureTimeoutRunnable);
                            mMainThreadHandler
                                .postDelayed(mTakePictureTimeoutRunnable,
                                    TAKE_PICTURE_TIMEOUT_MILLIS);
                            ScanLog.d(LOG_TAG, "takePicture posted mTakePictureTimeoutRunnable");
                        } else {
                            mTakingPicture = true;
                            updateShutterButton();
                            // Without autofocus, the decision callback is called directly with
                            // success true. shouldTakePicture then always allows the capture.
                            mTakeThePictureCallback.onAutoFocus(true, mCamera);
                        }
                    }
                } catch (Exception e) {
                    // Any failure while starting the capture closes the camera.
                    ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
                    closeCamera();
                }
            }
        };

         /* Apply the selected flash mode first; on the calling thread the capture
            is delayed a little so the camera can take the new flash mode
        */
        if (isCameraAvailable() && !isTakingPicture() && ! getTorchMode()) {
            setFlashModeParameters(mFlashMode);
        }

        if (shouldPostRunnable()) {
            getBackgroundHandler().post(runnable);
        } else {
            new Handler().postDelayed(runnable, 100);
        }
    }

    /**
     * With no running preview, the callback is dropped and the running flag cleared. A new camera
     * autoFocus starts only when none is outstanding, and leftovers from an earlier request are
     * discarded first. Otherwise the callback simply waits for the pending result. A callback
     * already queued is not added twice.
     */
    public void callAutoFocus(Camera.AutoFocusCallback callback) {

        if (! isPreviewStarted()) {
            ScanLog.d(LOG_TAG, "!!!!callAutoFocus: Camera is not started yet!!!!");
            mAutoFocusRunning = false;
            return;
        }

        if (! mInAutoFocus) {

            if (0 < mAutoFocusListeners.size()) {
                ScanLog.d(LOG_TAG, "!!!!callAutoFocus: found " +
                          "mAutoFocusListeners leftover!!!!");
                mAutoFocusListeners.clear();
            }

            mInAutoFocus = true;
            ScanLog.d(LOG_TAG, "callAutoFocus: autoFocus");
            // The camera's single result removes the capture timeout and is passed on to every
            // queued listener. A failure inside that delivery is logged instead of escaping into
            // the camera callback.
            mCamera.autoFocus((boolean success, Camera camera) -> {
                ScanLog.d(LOG_TAG,
                    "callAutoFocus: onAutoFocus" + (success ? " success" : " fail"));
                mMainThreadHandler.removeCallbacks(mTakePictureTimeoutRunnable);
                try {
                    handleAutofocusCallbacks(success, camera);
                } catch(Exception e){
                    ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
                }
            });
        }

        if (! mAutoFocusListeners.contains(callback)) {

            if (0 < mAutoFocusListeners.size()) {
                ScanLog.d(LOG_TAG, "callAutoFocus: 0 < " +
                          "mAutoFocusListeners.size()" + mAutoFocusListeners.size());
            }

            mAutoFocusListeners.add(callback);
        } else {
            ScanLog.d(LOG_TAG, "!!!!callAutoFocus: " +
                "doublebooking callback!!!!");
        }
    }

    /**
     * Iterates a copy, so listeners may call callAutoFocus and queue new listeners; those new ones
     * are not called in this pass. Each listener is removed before it runs, and one listener
     * throwing does not stop the rest. A nested delivery started by a listener is skipped.
     */
    private void handleAutofocusCallbacks(boolean success, Camera camera) {
        if (! mHandlingAutofocusCallbacks) {
            mHandlingAutofocusCallbacks = true;
            for (Camera.AutoFocusCallback cb :
                     new ArrayList<Camera.AutoFocusCallback>(mAutoFocusListeners)) {
                mAutoFocusListeners.remove(cb);
                try {
                    cb.onAutoFocus(success, camera);
                } catch (Exception e) {
                    ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
                }
            }
            mHandlingAutofocusCallbacks = false;
        } else {
            ScanLog.d(LOG_TAG, "!!!!handleAutofocusCallbaks is busy!!!!");
        }
    }

    /**
     * Besides cancelling, it removes the capture timeout and ends a running focus animation. The
     * camera's cancelAutoFocus is called only when a request is outstanding. All autofocus flags
     * are reset, so the next callAutoFocus starts a fresh request.
     */
    @Override
    public void cancelAutoFocus() {
        super.cancelAutoFocus();

        Runnable runnable = () -> {
            ScanLog.d(LOG_TAG, "cancelAutoFocus runnable start");

            synchronized (Camera1PreviewController.this) {
                mMainThreadHandler.removeCallbacks(mTakePictureTimeoutRunnable);
                if (isCameraOpened() && mAutoFocusSupported) {

                    if (isAutoFocusRunning() && null != mCameraPreview.getCallback()) {
                        mCameraPreview.getCallback().FocusEndAnimationCallbackCall(mFocusX, mFocusY);
                    }
                    ScanLog.d(LOG_TAG, "callCancelAutoFocus: cancelAutoFocus");
                    if (mInAutoFocus) {
                        mCamera.cancelAutoFocus();
                    }
                    mAutoFocusRunning = false;
                    mInAutoFocus = false;
                    mHandlingAutofocusCallbacks = false;
                }
                ScanLog.d(LOG_TAG, "cancelAutoFocus runnable end");
            }
        };

        if (shouldPostRunnable()) {
            getBackgroundHandler().post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Cancels any pending focus, applies the stored tap point and AUTO mode, starts the begin
     * animation, then queues a listener for the next autofocus result.
     */
    @Override
    public void runAutoFocus(boolean shouldUnPause) {
        super.runAutoFocus(shouldUnPause);

        try {
            cancelAutoFocus();
            setFocusArea(mFocusX, mFocusY);
            setFocusModeToAuto();

            mCameraPreview.getCallback().FocusBeginAnimationCallbackCall(mFocusX, mFocusY);
            mAutoFocusRunning = true;

            // On the result: end the animation, schedule the return to continuous focus through
            // the preview, and resume live edge detection only if focus succeeded.
            callAutoFocus((boolean focused, Camera camera) -> {
                mAutoFocusRunning = false;
                if (mCameraPreview.getCallback() != null) {
                    mCameraPreview.getCallback().FocusEndAnimationCallbackCall(mFocusX, mFocusY);
                }

                ((Camera1Preview) mCamera1Preview).resumeContinuousFocusModeWithDelay();

                if (focused) {
                    mCameraPreview.continueLiveEdgeDetection(true);
                }
            });
        } catch (Exception e) {
            ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Installed each time the preview starts or resumes. Move events from a stale camera or during
     * a capture are ignored. When movement stops, live edge detection continues. Both start and
     * stop events drive the continuous-focus animation at the stored tap point.
     */
    private void loadContinuousFocusAnimation() {
        if (isContinuousFocusSupported() && isCameraOpened()) {
            try {
                ScanLog.d(LOG_TAG, "loadContinuousFocusAnimation: setAutoFocusMoveCallback");

                mCamera.setAutoFocusMoveCallback(
                    (boolean focusMoving, Camera camera) -> {
                        if (isCameraOpened() && isCameraEquals(camera) && !isTakingPicture()) {

                            mFocusMoving = focusMoving;

                            if (! focusMoving) {
                                continueLiveEdgeDetection();
                            }

                            if (mCameraPreview.getCallback() != null) {
                                mCameraPreview.getCallback()
                                    .ContinuousFocusAnimationCallbackCall(mFocusX, mFocusY);
                            }
                        }
                    });
            } catch (Exception e) {
                ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Removes the move callback under the lock, so closeCamera can call it while the camera is
     * still open.
     */
    private void unloadContinuousFocusAnimation() {
        synchronized (Camera1PreviewController.this) {
            if (isContinuousFocusSupported() && isCameraOpened()) {
                try {
                    ScanLog.d(LOG_TAG, "unloadContinuousFocusAnimation: setAutoFocusMoveCallback");

                    mCamera.setAutoFocusMoveCallback(null);
                } catch (Exception e) {
                    ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * This controller always reports in focus.
     */
    @Override
    public boolean isOutOfFocus() {
        return false;
    }
}
