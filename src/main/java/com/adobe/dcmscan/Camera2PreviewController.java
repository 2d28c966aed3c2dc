/*
 * Drives a Camera2 device for document scanning. It picks a camera and image formats, opens the
 * device, and runs a repeating preview request that feeds both the display surface and a YUV
 * ImageReader; still pictures go through a second ImageReader. Preview frames are throttled,
 * converted to NV21 arrays drawn from a reuse cache and passed to the preview callback, while
 * still images become an RGBA Bitmap (YUV) or JPEG bytes. One CaptureCallback reads every capture
 * result: it drives the focus-indicator callbacks during preview and, after takePicture, steps a
 * CameraState machine through focus lock, optional AE precapture and still capture. The device,
 * session, closing flag and open/close semaphore are static, so all instances share them; init
 * must run before openCamera, and the device and session arrive asynchronously through
 * mStateCallback and onConfigured.
 */
package com.adobe.dcmscan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Range;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.adobe.dcmscan.util.Helper;
import com.adobe.dcmscan.util.ScanLog;
import com.adobe.magic_clean.CameraCleanUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class Camera2PreviewController extends BaseCameraPreviewController {

    private static final String LOG_TAG = Camera2PreviewController.class.getName();

    /**
     * Not read anywhere in this class.
     */
    private static final boolean DUMP_CAPTURE_DEBUG_INFO = false;

    /**
     * Upper bound for each of the two precapture waiting states in the capture state machine, so a
     * still capture still happens when the AE state never reaches or never leaves PRECAPTURE.
     */
    private static final long PRECAPTURE_TIMEOUT_MILLIS = 2000;

    /**
     * How long unlockFocus waits before returning the state to STATE_PREVIEW, which keeps
     * isTakingPicture true and the shutter disabled for that time after a capture completes.
     */
    private static final long STATE_PREVIEW_DELAY_MILLIS = 2000;

    /**
     * Request tags. onCaptureCompleted compares them with ==, which works because each request
     * carries the same constant String object that was passed to setTag.
     */
    private static final String PREVIEW_TAG = "PREVIEW_TAG";
    private static final String CAPTURE_TAG = "CAPTURE_TAG";
    private static final String CANCEL_FOCUS_TAG = "CANCEL_FOCUS_TAG";
    private static final String AUTO_FOCUS_TAG = "AUTO_FOCUS_TAG";
    private static final String RESET_FOCUS_TAG = "RESET_FOCUS_TAG";

    /**
     * Frame rate used two ways: as the cap on the upper bound in determineFPSRange, and as the
     * fallback rate in getPreviewProcessMargin when no range was chosen.
     */
    private static final int FPS_TARGET = 30;

    /**
     * Maps a Surface.ROTATION_* constant to a degree value that getOrientation combines with the
     * sensor orientation; it is filled in the static block below.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    private static final long CONTINUOUS_FOCUS_ANIMATION_INTERVAL_MILLIS = 200;

    /**
     * Set by init to the id from determineCameraId, which is an empty string when no camera
     * qualifies, so after a failed search this is empty rather than null.
     */
    private String mCameraId = null;

    private Camera2Preview mCamera2Preview;
    private CameraManager mCameraManager;
    private CameraCharacteristics mCameraCharacteristics;

    /**
     * Hardware level of the chosen camera, read in init.
     */
    private int mDeviceLevel;

    /**
     * Active pixel array of the sensor. Both focus metering rectangles and zoom crop regions are
     * expressed in these coordinates.
     */
    private Rect mSensorRect;
    /**
     * Target AE frame-rate range from determineFPSRange; it may be null, and both users check for
     * that.
     */
    private Range<Integer> mFPSRange;

    /**
     * Position in the still-capture sequence. Only STATE_PREVIEW means no picture is in progress,
     * and process() in mPreviewCaptureCallback moves it through the waiting states.
     */
    private CameraState mState = CameraState.STATE_PREVIEW;

    /**
     * Static, so every controller instance sees the same device and session. mCameraDevice
     * non-null is what isCameraOpened reports, and mCaptureSession non-null is what isValidSession
     * reports.
     */
    private static CameraDevice mCameraDevice = null;
    private static CameraCaptureSession mCaptureSession = null;

    // Stores whether we are currently in the middle of closing the camera
    private static boolean mClosingCamera = false;
    // Stores whether we tried to open the camera while it was closing
    private boolean mTriedToOpenClosingCamera = false;

    // A ImageReader that handles still image capture.
    private ImageReader mPictureImageReader;
    // A ImageReader to catch preview frames
    private ImageReader mPreviewImageReader;
    // CaptureRequest.Builder for the camera preview
    private CaptureRequest.Builder mPreviewRequestBuilder;

    /**
     * True while the focus indicator has been started because continuous AF entered PASSIVE_SCAN;
     * process() and lockFocus clear it after telling the callback to stop the indicator.
     */
    private boolean mContinuousFocusAnimationStarted;
    private long mContinuousFocusAnimationStartedMillis;

    /**
     * Pool of byte arrays reused by exact length so per-frame NV21 conversion does not allocate a
     * new buffer for every preview frame. All access to the list is synchronized on it, because
     * frames are converted on the background thread while arrays may be returned from elsewhere
     * through recycleByteArray.
     */
    private static class ByteArrayCache {
        final ArrayList<byte[]> mByteArrays = new ArrayList<>();

        /**
         * Returns cached byte array of specified size or creates new one if needed.
         * Needs synchronization
         *
         * @param byteCount The size of the returned array.
         * @return A cached array of the requested size, or a newly allocated one if none is cached.
         */
        private byte[] get(int byteCount) {
            // A linear scan is enough because the pool holds only a few sizes. The match is
            // removed from the list inside the lock, so two threads asking for the same size can
            // never both receive the same array.
            byte[] cachedByteArray = null;
            synchronized (mByteArrays) {
                for (byte[] byteArray : mByteArrays) {
                    if (byteArray.length == byteCount) {
                        cachedByteArray = byteArray;
                        mByteArrays.remove(cachedByteArray);
                        break;
                    }
                }
            }
            return (cachedByteArray != null) ? cachedByteArray : new byte[byteCount];
        }

        /**
         * Recycles and adds the incoming byte array to the internal list
         * Needs synchronization
         *
         * @param byteArray byte array to be added to cache for future use.
         */
        public void recycle(byte[] byteArray) {
            // Don't add null or empty array
            if ((byteArray == null) || (byteArray.length <= 0)){
                return;
            }
            // Recycle
            synchronized (mByteArrays) {
                // No size limit or duplicate check: each recycle call appends the array, and the
                // next get of the same length takes it out again.
                mByteArrays.add(byteArray);
            }
        }

        public void clear() {
            synchronized (mByteArrays) {
                mByteArrays.clear();
            }
        }
    }

    /**
     * Returns the buffer's bytes as an array. When the ByteBuffer is backed by an array starting
     * at offset 0, that backing array itself is returned without copying; otherwise the whole
     * buffer is copied from position 0, into a pooled array when recycle is true or a fresh one
     * when it is false.
     */
    private byte[] getFromBuffer(ByteBuffer buffer, boolean recycle) {
        if (buffer.hasArray() && (buffer.arrayOffset() == 0)) {
            return buffer.array();
        }
        else {
            // Rewinding makes remaining() cover the full buffer even if an earlier read moved the
            // position.
            buffer.rewind();
            int remaining = buffer.remaining();
            byte[] planeBuffer = (recycle) ? mByteCache.get(remaining) : new byte[remaining];
            buffer.get(planeBuffer);
            return planeBuffer;
        }

    }

    /**
     * Converts a YUV_420_888 image to an RGBA Bitmap using CameraCleanUtils, passing each plane's
     * bytes with its row stride and the U plane's pixel stride as the chroma stride. Returns null
     * for any other format, and also when conversion throws or runs out of memory, in which case a
     * GC is requested.
     */
    private Bitmap yuv420ToBitmap(final Image image) {
        if (ImageFormat.YUV_420_888 != image.getFormat()) {
            return null;
        }
        final int width = image.getWidth();
        final int height = image.getHeight();
        Bitmap bitmapFromYUV = null;
        final Image.Plane[] planes = image.getPlanes();
        try {
            final Image.Plane yPlane = planes[0];
            final byte[] yBuffer = getFromBuffer(yPlane.getBuffer(), false);

            final Image.Plane uPlane = planes[1];
            final byte[] uBuffer = getFromBuffer(uPlane.getBuffer(), false);

            final Image.Plane vPlane = planes[2];
            final byte[] vBuffer = getFromBuffer(vPlane.getBuffer(), false);

            bitmapFromYUV = CameraCleanUtils.getRGBABitmapFromYUV_420_888_Buffer(
                    yBuffer, yPlane.getRowStride(),
                    uBuffer, uPlane.getRowStride(),
                    vBuffer, vPlane.getRowStride(),
                    uPlane.getPixelStride(),
                    width, height);
        } catch (Exception e) {
            ScanLog.e(LOG_TAG, "yuv420ToBitmap failed",e);
        } catch (OutOfMemoryError oom) {
            ScanLog.e(LOG_TAG, "yuv420ToBitmap out of memory",oom);
            System.gc();
        }
        return bitmapFromYUV;
    }

    /**
     * Repacks a YUV_420_888 image into NV21 layout: the full Y plane, then interleaved V,U pairs
     * at quarter resolution. For 640x480 the result is 307200 Y bytes plus 153600 VU bytes, 460800
     * in total. The array comes from mByteCache and can be returned later through
     * recycleByteArray. Other formats give null.
     */
    private byte[] yuv420ImageToNV21ByteArray(final Image image) {
        if (ImageFormat.YUV_420_888 != image.getFormat()) {
            return null;
        }
        final int width = image.getWidth();
        final int height = image.getHeight();
        final Image.Plane[] planes = image.getPlanes();

        int i = 0;
        ByteBuffer yBuffer = planes[i].getBuffer();
        byte[] nv21 = mByteCache.get(width * height * 3 / 2);
        int rowStride = planes[i].getRowStride();
        // With no row padding the whole Y plane is copied in one bulk get. Otherwise each row is
        // read from its row-stride offset and only width bytes are copied, which drops the
        // padding; i ends at width*height either way, where the chroma data starts.
        if (rowStride == width) { // likely
            yBuffer.get(nv21, 0, width * height);
            i = width * height;
        } else {
            int pos = 0;
            for (int row = 0; row < height; row++) {
                yBuffer.position(pos);
                yBuffer.get(nv21, i, width);
                i += width;
                pos += rowStride;
            }
        }

        int uvRowStride = planes[1].getRowStride();
        int uvPixelStride = planes[1].getPixelStride();
        int uvWidth = width / 2;
        int uvHeight = height / 2;

        byte[] uBuffer = getFromBuffer(planes[1].getBuffer(), true);
        byte[] vBuffer = getFromBuffer(planes[2].getBuffer(), true);

        // For chroma row r and column c the sample sits at r*uvRowStride + c*uvPixelStride in both
        // the U and V buffers. NV21 wants V before U, so V is written first. With pixel stride 2
        // and row stride 640, row 1 column 3 reads offset 646.
        for (int row = 0; row < uvHeight; row++) {
            int pos = row * uvRowStride;
            for (int col = 0; col < uvWidth; col++) {
                nv21[i++] = vBuffer[pos];
                nv21[i++] = uBuffer[pos];
                pos += uvPixelStride;
            }
        }
        // The temporary U and V copies go back into the pool, so the next frame of the same size
        // reuses them.
        mByteCache.recycle(uBuffer);
        mByteCache.recycle(vBuffer);
        return nv21;
    }

    /**
     * Returns an array, typically an NV21 frame handed to PreviewCallbackCall, to the pool so a
     * later conversion of the same size can reuse it.
     */
    @Override
    public void recycleByteArray(byte[] byteArray) {
        mByteCache.recycle(byteArray);
    }

    private final ByteArrayCache mByteCache = new ByteArrayCache();

    /**
     * Handles still pictures on the background thread. The image is closed by try-with-resources,
     * which frees a slot in the two-image reader. YUV pictures are delivered as a Bitmap and JPEG
     * pictures as raw bytes, each with the rotation and current zoom level.
     */
    private final ImageReader.OnImageAvailableListener mOnPictureImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(final ImageReader imageReader) {

            try (Image image = imageReader.acquireLatestImage()) {
                CameraPreviewCallback callback = mCamera2Preview.getCallback();
                if (image != null && callback != null) {
                    // The rotation is the sensor offset minus the rotation offset, normalized to
                    // 0..359: with a sensor offset of 90 and a rotation offset of 270 the result
                    // is (90 - 270 + 360) % 360 = 180.
                    final int rotation = (mSensorOffset - mRotationOffset + 360) % 360;
                    if (image.getFormat() == ImageFormat.YUV_420_888) {
                        final long bitmapCreateTimeStart = SystemClock.elapsedRealtime();
                        Bitmap yuvVersion = yuv420ToBitmap(image);
                        if (getScanConfiguration().magicCleanBetaFeaturesEnabled()) {
                            ScanLog.v(LOG_TAG, "Magic Clean: Bitmap Creation Time = " + (SystemClock.elapsedRealtime() - bitmapCreateTimeStart));
                        }
                        // The Bitmap may be null if conversion failed; it is passed on as is.
                        callback.BitmapCallbackCall(yuvVersion, rotation, mZoomLevel);
                    }
                    else if (image.getFormat() == ImageFormat.JPEG) {
                        Image.Plane[] planes = image.getPlanes();
                        if ((planes!= null) && (planes.length > 0) && (planes[0] != null)) {
                            byte[] jpegImage = getFromBuffer(planes[0].getBuffer(), false);
                            callback.JPEGCallbackCall(jpegImage, rotation, image.getWidth(), image.getHeight(), mZoomLevel);
                        }
                   }
                }
            } catch (Exception e) {
                ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
            } catch (OutOfMemoryError oom) {
                ScanLog.e(LOG_TAG, "mOnPictureImageAvailableListener out of memory", oom);
            }
        }
    };

    /**
     * Time the last preview frame finished processing, used to throttle the preview listener.
     */
    private long mLastPreviewProcessed;

    /**
     * Calculates the minimum time (in milliseconds) between the processing of two preview frames:
     * a fifth of the frame interval at the upper bound of the chosen FPS range.
     *
     * @return the minimal time to skip the processing for current frame.
     */
    private long getPreviewProcessMargin () {
        // Uses the upper bound of the chosen FPS range, or FPS_TARGET when there is none. At 30
        // fps the margin is round(1000 / 30 / 5) = round(6.67) = 7 ms.
        int fps = ( null != mFPSRange ) ? mFPSRange.getUpper() : 0;
        if (fps == 0) {
            fps = FPS_TARGET; // Set a default FPS
        }
        return Math.round(1000.0f / fps / 5.0f);
    }

    /**
     * Converts throttled preview frames to NV21 on the background thread. Frames arriving within
     * getPreviewProcessMargin of the last processed one are ignored, and acquireLatestImage
     * discards older frames that piled up.
     */
    private final ImageReader.OnImageAvailableListener mOnPreviewImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(final ImageReader imageReader) {
            if (!isCameraOpened())
                return;

            long currentTime = SystemClock.elapsedRealtime();
            // The timestamp is updated after processing even when no callback is set, so the
            // margin is measured from the end of the previous attempt.
            if (mLastPreviewProcessed + getPreviewProcessMargin() > currentTime) {
                return;
            }

            CameraPreviewCallback callback = mCamera2Preview.getCallback();
            if (callback != null) {
                int width = 0;
                int height = 0;
                byte[] data = null;
                try (Image image = imageReader.acquireLatestImage()) {
                    if (null != image) {
                        // The callback receives the NV21 array plus the image size. When no image
                        // was available, or conversion threw (the partial array is then recycled),
                        // it still gets called, with width and height 0 and null data.
                        data = yuv420ImageToNV21ByteArray(image);
                        width = image.getWidth();
                        height = image.getHeight();
                    }
                } catch(Exception e) {
                    ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
                    mByteCache.recycle(data);
                    data = null;
                    width = 0;
                    height = 0;
                }
                callback.PreviewCallbackCall(width, height, data);
            }
            mLastPreviewProcessed = SystemClock.elapsedRealtime();
        }
    };

    /**
     * init must be called before openCamera; the constructor only stores the preview view.
     */
    Camera2PreviewController(Camera2Preview cameraPreview) {
        super (cameraPreview);
        mCamera2Preview = cameraPreview;
    }

    /**
     * Receives device lifecycle events on the background handler. Each path except onClosed
     * releases the open/close semaphore that openCamera acquired before calling
     * CameraManager.openCamera.
     */
    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice cameraDevice) {
            mCameraOpenCloseLock.release();
            mCameraDevice = cameraDevice;
            // The preview session can only be built once the device exists, so it is created here
            // rather than in openCamera.
            createCameraPreviewSession();
        }

        @Override
        public void onClosed(@NonNull CameraDevice cameraDevice) {
            // onClosed is the only place that clears the closing flag, so openCamera keeps
            // refusing with mTriedToOpenClosingCamera set until the device has really finished
            // closing.
            mClosingCamera = false;
            stopBackgroundThreadOnUiThread();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice cameraDevice) {
            mCameraOpenCloseLock.release();
            // A device that was never stored in mCameraDevice is closed directly, because
            // closeCamera returns early unless mCameraDevice is set; when it is the stored device,
            // closeCamera handles it.
            if (mCameraDevice != cameraDevice) {
                cameraDevice.close();
            }
            closeCamera();
        }

        @Override
        public void onError(@NonNull CameraDevice cameraDevice, int error) {
            mCameraOpenCloseLock.release();
            if (mCameraDevice != cameraDevice) {
                cameraDevice.close();
            }
            mCameraPreview.removeAllCallbacks();
            closeCamera();

            // Force the preview surface to redraw to make sure the preview is visible
            mBackgroundHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity activity = (Activity) mCameraPreview.getContext();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCameraPreview.setVisibility(View.GONE);
                            mCameraPreview.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }, 500);
        }
    };

    /**
     * Last AE and AF states from completed results only. Partial results in onCaptureProgressed
     * are compared against these values but never update them; isOutOfFocus also reads the AF
     * value.
     */
    private Integer mPreviousAEState = null;
    private Integer mPreviousAFState = null;

    /**
     * Start time of the precapture wait. lockFocus sets it, the STATE_WAITING_PRECAPTURE case sets
     * it if still 0, and it is reset to 0 when the still capture is issued.
     */
    private long mPrecaptureElapsedMillis = 0;

    /**
     * Single callback for preview, focus, precapture and still requests. Results go either to
     * tag-specific handling in onCaptureCompleted or to process(), which runs the state machine.
     */
    private CameraCaptureSession.CaptureCallback mPreviewCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        // In STATE_PREVIEW this tracks continuous AF to start and stop the focus indicator. In the
        // waiting states it advances the capture sequence: focus lock, then either an immediate
        // capture when AE is converged or an AE precapture sequence, each precapture step bounded
        // by PRECAPTURE_TIMEOUT_MILLIS.
        private void process(Integer aeState, Integer afState) {
            if (mContinuousFocusAnimationStarted) {
                // If the indicator was started and AF settles to a passive focused or unfocused
                // state, the indicator is stopped even when the previous-state check below would
                // not catch it.
                if ((afState != null) && ((CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED == afState) || (CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED == afState))) {
                    mCamera2Preview.getCallback().AutoFocusCallbackCall(false);
                    mContinuousFocusAnimationStarted = false;

                    // Icon to indicate focus has been found will be removed, clear the mFocusArea
                    continueLiveEdgeDetection();
                }
            }

            switch (mState) {
                case STATE_PREVIEW: {
                    // The first preview result after opening marks the preview as running, and
                    // updateShutterButton reflects that.
                    if (!mPreviewStarted) {
                        mPreviewStarted = true;
                        updateShutterButton();
                    }

                    if (afState != null) {
                        // Fires only on the transition into PASSIVE_SCAN, not on every result that
                        // stays in it, because the previous AF state must differ.
                        if (((mPreviousAFState == null) || !afState.equals(mPreviousAFState)) && (CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN == afState)) {
                            // State has changed to passive scan
                            mCamera2Preview.getCallback().AutoFocusCallbackCall(true);
                            mContinuousFocusAnimationStarted = true;

                            // Make sure edge detection is running during continuous auto focus
                            continueLiveEdgeDetection();
                        }

                        // State has changed from passive scan to another state
                        if ((mPreviousAFState != null) && (CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN == mPreviousAFState) && (CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN != afState)) {
                            mCamera2Preview.getCallback().AutoFocusCallbackCall(false);
                            mContinuousFocusAnimationStarted = false;

                            // Icon to indicate focus has been found will be removed, clear the mFocusArea
                            continueLiveEdgeDetection();
                        }
                    }
                } break;
                case STATE_WAITING_LOCK: {
                    // Waits until AF reports a locked state. On a camera without AUTO focus,
                    // INACTIVE also counts, since no lock will ever be reported. A null or
                    // CONVERGED AE state means exposure is ready and the still is captured at
                    // once; any other AE state starts the precapture metering sequence first.
                    if ((afState != null) && ((CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState) || (CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) ||
                            ((CaptureResult.CONTROL_AF_STATE_INACTIVE == afState) && !isAutoFocusSupported()))) {
                        if ((aeState == null) || (aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED)) {
                            setCameraState(CameraState.STATE_PICTURE_TAKEN);
                            captureStillPicture();
                        } else {
                            runPrecaptureSequence();
                        }
                    }
                } break;
                case STATE_WAITING_PRECAPTURE: {
                    if (mPrecaptureElapsedMillis == 0) {
                        mPrecaptureElapsedMillis = SystemClock.elapsedRealtime();
                    }
                    // Moves on when AE enters PRECAPTURE. Otherwise, after the timeout, it moves
                    // on anyway and restarts the timer so the next state gets its own full window:
                    // with lockFocus at t=0 and AE never reacting, the move happens on the first
                    // result after t=2000.
                    if ((aeState == null) || (aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE)) {
                        setCameraState(CameraState.STATE_WAITING_NON_PRECAPTURE);
                    } else {
                        long elapsedMillis = SystemClock.elapsedRealtime() - mPrecaptureElapsedMillis;
                        if (elapsedMillis > PRECAPTURE_TIMEOUT_MILLIS) {
                            mPrecaptureElapsedMillis = SystemClock.elapsedRealtime();
                            setCameraState(CameraState.STATE_WAITING_NON_PRECAPTURE);
                        }
                    }
                } break;
                case STATE_WAITING_NON_PRECAPTURE: {
                    // Captures as soon as AE is no longer in PRECAPTURE, or after
                    // PRECAPTURE_TIMEOUT_MILLIS measured from the timer value left by the previous
                    // state. The timer is reset to 0 in both cases so the next picture starts
                    // fresh.
                    if ((aeState == null) || (aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE)) {
                        mPrecaptureElapsedMillis = 0;
                        setCameraState(CameraState.STATE_PICTURE_TAKEN);
                        captureStillPicture();
                    } else {
                        long elapsedMillis = SystemClock.elapsedRealtime() - mPrecaptureElapsedMillis;
                        if (elapsedMillis > PRECAPTURE_TIMEOUT_MILLIS) {
                            mPrecaptureElapsedMillis = 0;
                            setCameraState(CameraState.STATE_PICTURE_TAKEN);
                            captureStillPicture();
                        }
                    }
                } break;
            }
        }

        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
            if (!isCameraOpened())
                return;

            // Partial results also drive the state machine, so transitions can happen before the
            // full result arrives.
            process(partialResult.get(CaptureResult.CONTROL_AE_STATE), partialResult.get(CaptureResult.CONTROL_AF_STATE));
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            // Results arriving after the device or session was dropped by closeCamera are ignored,
            // which also leaves the previous AE/AF states untouched.
            if (isCameraOpened() && isValidSession()) {
                Object tag = request.getTag();
                Integer AEState = result.get(CaptureResult.CONTROL_AE_STATE);
                Integer AFState = result.get(CaptureResult.CONTROL_AF_STATE);
                // Completion of the still capture ends the sequence: focus is unlocked, which
                // schedules the return to STATE_PREVIEW, and the shutter animation callback fires.
                if (CAPTURE_TAG == tag) {
                    unlockFocus();
                    // Trigger a shutter animation
                    mCameraPreview.getCallback().ShutterCallbackCall();
                } else if (mAutoFocusRunning || (CANCEL_FOCUS_TAG == tag)) {
                    if ((AFState != null) && ((CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == AFState) || (CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == AFState))) {
                        if (CameraState.STATE_PREVIEW != mState) {
                            setCameraState(CameraState.STATE_PREVIEW);
                            updateShutterButton();
                        }

                        mPreviewRequestBuilder.setTag(PREVIEW_TAG);
                        // For anything but a tap-to-focus result, the normal preview request is
                        // restored with the stored focus point as AF region and an idle trigger.
                        // For AUTO_FOCUS_TAG, the repeating request from runAutoFocus is left
                        // running and a focus-area reset is scheduled 5000 ms later instead.
                        if (AUTO_FOCUS_TAG != tag) {
                            setAFRegion(mPreviewRequestBuilder, mFocusX, mFocusY);
                            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);

                            try {
                                requestRepeatingCapture(mPreviewRequestBuilder.build(), mPreviewCaptureCallback,
                                        mBackgroundHandler,
                                        "mFocusCallback.onCaptureCompleted calling setRepeatingRequest");
                            } catch (Exception e) {
                                ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
                            }
                        }

                        if (mAutoFocusRunning) {
                            mAutoFocusRunning = false;

                            // run continuous edge detection after auto focus is complete
                            continueLiveEdgeDetection();

                            final CameraPreviewCallback callback = mCamera2Preview.getCallback();
                            if (callback != null) {
                                callback.AutoFocusCallbackCall(false);

                                if (AUTO_FOCUS_TAG == tag) {
                                    // Clear the focus areas shortly after one appears to make the visible focus areas less intrusive.
                                    mCameraPreview.getCameraPreviewController().resetFocusAreaWithDelay(5000);
                                }
                            }
                        }

                       // Undoes the pauseFlash done in runAutoFocus once focusing has finished.
                       resumeFlash();
                    }
                } else {
                    // Ordinary preview results (and precapture results) feed the state machine.
                    process(AEState, AFState);
                }

                mPreviousAEState = AEState;
                mPreviousAFState = AFState;
            }
        }

        @Override
        public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
            super.onCaptureFailed(session, request, failure);
        }
    };

    /**
     * Empty; nothing in this class calls it.
     */
    private void dumpCaptureRequest(CaptureRequest request, String description) {
    }

    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    /**
     * Single permit, static like the device. openCamera takes it before requesting the device, and
     * mStateCallback releases it. closeCamera's background task also takes it and releases it in
     * finally, so closing cannot interleave with a pending open.
     */
    private static Semaphore mCameraOpenCloseLock = new Semaphore(1 /* permits */);

    /**
     * True when stills are delivered as YUV_420_888 and so reach the callback as a Bitmap instead
     * of JPEG bytes.
     */
    @Override
    public boolean isYUVCapture() {
        return mPictureFormat == ImageFormat.YUV_420_888;
    }

    /**
     * Resolves the camera and its capabilities. The formats must be set before initSensor, because
     * initSensor queries the output sizes for getPictureFormat and getPreviewFormat. Any exception
     * is logged and leaves the remaining fields at their defaults.
     */
    @Override
    public void init() {
        super.init();
        Activity activity = Helper.getActivityFromView(mCamera2Preview);
        CaptureActivity captureActivity = (CaptureActivity) activity;

        mCameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            mCameraId = determineCameraId();
            if (!TextUtils.isEmpty(mCameraId)) {
                mCameraCharacteristics = mCameraManager.getCameraCharacteristics(mCameraId);
                StreamConfigurationMap map = mCameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                mDeviceLevel = mCameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);

                ScanConfiguration scanConfiguration = captureActivity.getScanConfiguration();
                // Without a configuration the picture format defaults to YUV. A configured format
                // that is neither JPEG nor YUV is replaced by YUV when Helper allows it and by
                // JPEG otherwise. Preview frames always use YUV so the NV21 conversion applies.
                int pictureFormat = (scanConfiguration != null) ? scanConfiguration.pictureFormat() : ImageFormat.YUV_420_888;

                if ((ImageFormat.JPEG != pictureFormat) && (ImageFormat.YUV_420_888 != pictureFormat)) {
                    pictureFormat = Helper.canUseYUVPictureFormat() ? ImageFormat.YUV_420_888 : ImageFormat.JPEG;
                }
                mPreviewFormat = ImageFormat.YUV_420_888;
                mPictureFormat = pictureFormat;
                mThumbnailFormat = mPictureFormat;

                initSensor(activity, map);
                initFocus();
                initZoom();
                initFlash();
            } else {
                ScanLog.e(LOG_TAG, "init encountered invalild camera id");
            }
        } catch (Exception e) {
            ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Determines the id of the camera to use: the first camera facing the direction
     * specified in the provided ScanConfiguration (back-facing by default) that has a
     * stream configuration map and a hardware level other than legacy.
     *
     * @return new camera id determined, or an empty string if none was found
     */
    private String determineCameraId() {
        String cameraId = "";

        int lensFacing = CameraCharacteristics.LENS_FACING_BACK;
        switch (getScanConfiguration().cameraFacingType()) {
            case CAMERA_FACING_FRONT:
            case CAMERA_FACING_EXTERNAL:
                lensFacing = CameraCharacteristics.LENS_FACING_FRONT;
                break;

            default:
                break;
        }

        try {
            String[] cameraIds = mCameraManager.getCameraIdList();
            for (String id : cameraIds) {
                CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(id);

                Integer lensFacingInt = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (lensFacingInt != null && lensFacing == lensFacingInt) {
                    // A camera qualifies only if it reports a stream configuration map and a
                    // hardware level that is not LEGACY; LEGACY cameras are skipped.
                    if (       ( ( null != characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP) )
                            && ( ( null != characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) ) )
                            && ( CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY != characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) ) ) ) {
                        cameraId = id;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
        }

        return cameraId;
    }

    /**
     * Picks a range whose upper bound is at most FPS_TARGET, taking a candidate only when both
     * bounds exceed the current pick. The outcome depends on list order: [15,15], [15,30], [30,30]
     * gives [30,30], while [7,30], [30,30] keeps [7,30] because 30 is not above 30. The result is
     * null when nothing qualifies.
     */
    private Range<Integer> determineFPSRange() {
        Range<Integer> chosenFPSRange = null;
        int minFPSChosen = 0;
        int maxFPSChosen = 0;
        Range<Integer>[] fpsRanges = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        for (Range<Integer> fpsRange: fpsRanges) {
            final int min = fpsRange.getLower();
            final int max = fpsRange.getUpper();
            if ((max > maxFPSChosen) && ( max <= FPS_TARGET ) && (min > minFPSChosen)) {
                maxFPSChosen = max;
                minFPSChosen = min;
                chosenFPSRange = fpsRange;
            }
        }

        return chosenFPSRange;
    }

    /**
     * Records supported sizes and orientation data. mSensorOffset is the sensor orientation minus
     * the display rotation, kept in 0..359: a sensor at 90 with display rotation 270 gives (90 -
     * 270 + 360) % 360 = 180. Touch mapping, size selection and picture rotation all depend on
     * this value.
     */
    private void initSensor(Activity activity, StreamConfigurationMap map) {
        mSupportedPictureSizes = Arrays.asList(map.getOutputSizes(getPictureFormat()));
        mSupportedPreviewSizes = Arrays.asList(map.getOutputSizes(getPreviewFormat()));

        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
            default: {
                mDisplayRotation = 0;
            } break;

            case Surface.ROTATION_90: {
                mDisplayRotation = 90;
            } break;

            case Surface.ROTATION_180: {
                mDisplayRotation = 180;
            } break;

            case Surface.ROTATION_270: {
                mDisplayRotation = 270;
            } break;
        }

        mSensorOrientation = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        mSensorOffset = (mSensorOrientation - mDisplayRotation + 360) % 360;

        mSensorRect = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        mFPSRange = determineFPSRange();
    }

    /**
     * Continuous-picture AF is treated as usable only when AUTO AF is also available, since the
     * tap-to-focus and lock paths rely on AUTO mode.
     */
    private void initFocus() {
        mContinuousFocusSupported = false;
        mAutoFocusSupported = false;
        // Check if AF is enabled and supported
        int afModes[] = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        if (afModes != null) {
            for (int afMode : afModes) {
                if (CameraMetadata.CONTROL_AF_MODE_AUTO == afMode) {
                    mAutoFocusSupported = true;
                } else if (CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE == afMode) {
                    mContinuousFocusSupported = true;
                }

            }

        }
        if (!mAutoFocusSupported) {
            mContinuousFocusSupported = false;
        }
    }

    /**
     * Zoom levels are percentages, with 100 meaning no zoom; a maximum digital zoom of 4.0 gives
     * mMaxZoom 400. A stored level of 0 becomes 100, which also keeps setScalerCropRegion from
     * dividing by zero.
     */
    private void initZoom() {
        Float maxZoom = mCameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        if (maxZoom == null) {
            maxZoom = 1f;
        }
        mMinZoom = 100;
        mMaxZoom = (int) (100 * maxZoom);
        if (mMaxZoom == 0) {
            mMaxZoom = 100;
        }
        mZoomSupported = (mMaxZoom > 0);
        mZoomLevel = (mZoomSupported) ? Helper.getZoomLevel() : 100;
        if (mZoomLevel == 0) {
            mZoomLevel = 100;
        }
    }

    /**
     * The offered modes are "off" plus, when a flash unit exists, "on" and "auto", arranged in the
     * order of CaptureActivity.mFlashOrdering and limited to names that list contains. A saved
     * mode that is not offered falls back to the first entry.
     */
    private void initFlash() {
        Boolean flashAvailable = mCameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        mFlashSupported = (flashAvailable == null) ? false : flashAvailable;
        List<String> supportedFlashModes = new ArrayList<String>();
        supportedFlashModes.add("off");
        if (mFlashSupported) {
            supportedFlashModes.add("on");
            supportedFlashModes.add("auto");
        }
        mSupportedFlashModes = new ArrayList<>();
        for (String flashMode : CaptureActivity.mFlashOrdering) {
            if (supportedFlashModes.contains(flashMode)) {
                mSupportedFlashModes.add(flashMode);
            }
        }

        mFlashMode = Helper.getFlashMode();
        if (!mSupportedFlashModes.contains(mFlashMode)) {
            mFlashMode = mSupportedFlashModes.get(0);
        }
        mCanDoTorch = mFlashSupported;
    }

    /**
     * Returns true only when the open request was submitted; the device arrives later in
     * mStateCallback.onOpened. False is returned when the permission is missing, there is no
     * camera id or surface holder, the camera is still closing (recorded for
     * triedToOpenClosingCamera), or no sizes can be chosen.
     */
    @Override
    public boolean openCamera(SurfaceHolder surfaceHolder, int width, int height) {
        mPreviewStarted = false;
        mTriedToOpenClosingCamera = false;
        setCameraState(CameraState.STATE_PREVIEW);

        if (ContextCompat.checkSelfPermission(Helper.getActivityFromView(mCamera2Preview), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        if (null == mCameraId) {
            ScanLog.e(LOG_TAG, "openCamera tried to open uninitialized camera");
            return false;
        }

        if (null == surfaceHolder) {
            ScanLog.e(LOG_TAG, "openCamera encountered invalid SurfaceHolder");
            return false;
        }

        // To prevent access to the camera while it is resetting make sure we are not in closing process
        if (isCameraClosing()) {
            ScanLog.d(LOG_TAG, "openCamera encountered closing camera");
            mTriedToOpenClosingCamera = true;
            return false;
        }

        determinePictureAndPreviewSize(width, height);
        if ((null == mPictureSize) || (null == mPreviewSize)) {
            ScanLog.e(LOG_TAG, "openCamera failed to determine picture or preview size");
            return false;
        }

        // Start a background thread for camera requests
        startBackgroundThread();

        mSurfaceHolder = surfaceHolder;

        // Each reader buffers at most two images, so both listeners must close every image they
        // acquire or the reader stalls. Listeners run on the background handler.
        mPictureImageReader = ImageReader.newInstance(mPictureSize.getWidth(), mPictureSize.getHeight(),
                getPictureFormat(),
                2 /* image capacity */);
        mPictureImageReader.setOnImageAvailableListener(mOnPictureImageAvailableListener, mBackgroundHandler);

        mPreviewImageReader = ImageReader.newInstance(mPreviewSize.getWidth(), mPreviewSize.getHeight(),
                getPreviewFormat(),
                2 /* image capacity */);
        mPreviewImageReader.setOnImageAvailableListener(mOnPreviewImageAvailableListener, mBackgroundHandler);

        boolean result = false;

        try {
            // Waits up to 2.5 s for a previous open or close to finish; on timeout the
            // RuntimeException is caught below and false is returned.
            if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }
            mCameraManager.openCamera(mCameraId, mStateCallback, mBackgroundHandler);

            result = true;
        } catch (InterruptedException e) {
            ScanLog.e(LOG_TAG, "Interrupted while trying to lock camera opening.", e);
        } catch (Exception e) {
            ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
        }

        return result;
    }

    /**
     * Stops the repeating preview right away, then closes the session, device and readers on the
     * background thread while holding the open/close semaphore. mClosingCamera stays true until
     * mStateCallback.onClosed, so repeated calls return early until then.
     */
    @Override
    public void closeCamera() {
        if (!isCameraOpened()) {
            ScanLog.d(LOG_TAG, "closeCamera detected camera is not opened");
            return;
        }

        if (isCameraClosing()) {
            // It has already been called and callbacks can be expected soon
            ScanLog.d(LOG_TAG, "closeCamera detected camera is already closing");
            return;
        }

        mClosingCamera = true;
        if (isFlashPaused()) {
            resumeFlash();
        }

        // The static session is detached before anything else, so isValidSession turns false and
        // requestCapture throws for any result or call that arrives during the teardown.
        final CameraCaptureSession captureSession = mCaptureSession;
        mCaptureSession = null;

        // With the session already detached, the flash updates triggered here only change the
        // builder and send nothing.
        setTorchMode(false);

        if (null != captureSession) {
            try {
                captureSession.stopRepeating();
                captureSession.abortCaptures();
            } catch(Exception e) {
                ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
            }
        }

        Runnable action = new Runnable() {
            @Override
            public void run() {
                try {
                    mCameraOpenCloseLock.acquire();
                    if (null != captureSession) {
                        captureSession.close();
                    }

                    // At this point cancelAutoFocus only runs the base-class part, because the
                    // session is already detached.
                    cancelAutoFocus();

                    if (null != mCameraDevice) {
                        mCameraDevice.close();
                        mCameraDevice = null;
                    }
                    if (null != mPictureImageReader) {
                        mPictureImageReader.close();
                        mPictureImageReader = null;
                    }
                    if (null != mPreviewImageReader) {
                        mPreviewImageReader.close();
                        mPreviewImageReader = null;
                    }
                } catch (InterruptedException e) {
                    ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
                    throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
                } finally {
                    mCameraOpenCloseLock.release();
                    setCameraState(CameraState.STATE_PREVIEW);
                }
            }
        };

        // Without a background handler the teardown runs inline on the calling thread.
        if (null != mBackgroundHandler) {
            mBackgroundHandler.post(action);
        } else {
            ScanLog.e(LOG_TAG, "Camera Background Thread stopped too early");
            action.run();
        }
    }

    /**
     * Builds the preview request for the display surface and the preview reader. The session is
     * configured with the picture reader as well, so captureStillPicture can target it without
     * reconfiguring. With a null handler, session callbacks run on the current thread's looper,
     * here the background thread that delivered onOpened.
     */
    private void createCameraPreviewSession() {
        try {
            Surface surface = mSurfaceHolder.getSurface();

            // We set up a CaptureRequest.Builder with the output Surface.
            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewRequestBuilder.addTarget(surface);
            // Preview frames are also delivered to the preview image reader.
            mPreviewRequestBuilder.addTarget(mPreviewImageReader.getSurface());
            mCameraDevice.createCaptureSession(Arrays.asList(surface, mPictureImageReader.getSurface(), mPreviewImageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
                    // A session configured after closeCamera started, or after the device was
                    // dropped, is not stored or used.
                    if (!isCameraOpened() || isCameraClosing()) {
                        return;
                    }

                    mCaptureSession = cameraCaptureSession;

                    try {
                        // Auto focus should be continuous for camera preview when supported.
                        if (null != mFPSRange) {
                            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, mFPSRange);
                        }
                        // The repeating preview uses continuous-picture AF when supported and AUTO
                        // otherwise, plus the current flash mode and zoom crop.
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, mContinuousFocusSupported ? CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE : CaptureRequest.CONTROL_AF_MODE_AUTO);
                        setAEModeAndFlash(mPreviewRequestBuilder, getFlashMode());

                        if (isZoomSupported()) {
                            setScalerCropRegion(mPreviewRequestBuilder, mZoomLevel);
                        }

                        // Finally, we start displaying the camera preview.
                        mPreviewRequestBuilder.setTag(PREVIEW_TAG);
                        requestRepeatingCapture(mPreviewRequestBuilder.build(), mPreviewCaptureCallback,
                                mBackgroundHandler,
                                "createCameraPreviewSession calling setRepeatingRequest");

                        mCamera2Preview.getCallback().onCameraAcquired();
                    } catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
                    ScanLog.e(LOG_TAG, "createCameraPreviewSession failed");
                    // Only the session is closed; the device stays open.
                    cameraCaptureSession.close();
                }
            }, null);
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * True whenever init stored a non-null id, including the empty id returned when no camera
     * qualified.
     */
    @Override
    public boolean isCameraAvailable() {
        return mCameraId != null;
    }

    @Override
    public boolean isCameraOpened() {
        return null != mCameraDevice;
    }

    public boolean isCameraClosing() {
        return mClosingCamera;
    }

    public boolean triedToOpenClosingCamera() {
        return mTriedToOpenClosingCamera;
    }

    public boolean isValidSession() {
        return null != mCaptureSession;
    }

    /**
     * mPreviewStarted is set by the first preview result in process() and cleared by openCamera.
     */
    @Override
    public boolean isPreviewStarted() {
        return isCameraOpened() && mPreviewStarted;
    }

    /**
     * True from lockFocus until unlockFocus's delayed reset, and during any capture state in
     * between.
     */
    @Override
    public boolean isTakingPicture() {
        return CameraState.STATE_PREVIEW != mState;
    }

    /**
     * Based on the last completed AF state; PASSIVE_UNFOCUSED, NOT_FOCUSED_LOCKED and ACTIVE_SCAN
     * count as out of focus.
     */
    @Override
    public boolean isOutOfFocus() {
        final Integer afState = mPreviousAFState;
        return (afState != null) && ((CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED == afState) ||
                (CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) ||
                (CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN == afState));
    }

    /**
     * Maps a view touch point to a square AF region in active-array coordinates, or null when the
     * point lies outside the preview. The point is normalized, rotated by mSensorOffset, then
     * scaled: on a 4000x3000 array the half side is max(400, 300, 100) = 400, so a centred touch
     * at offset 90 gives x 1600, y 1100, side 800.
     */
    private MeteringRectangle[] convertPositionToMeteringRectangle(int x, int y) {
        final float previewWidth = mCamera2Preview.getWidth();
        final float previewHeight = mCamera2Preview.getHeight();
        // The y coordinate arrives relative to the parent, so the view's top is subtracted to make
        // it relative to the preview.
        y -= mCamera2Preview.getTop();
        if ((x < 0) || (x >= previewWidth) || (y <= 0) || (y > previewHeight)) {
            // Touch was outside the preview area
            return null;
        }

        float normalizedX = (float) x / previewWidth;
        float normalizedY = (float) y / previewHeight;
        float sensorX = normalizedX, sensorY = normalizedY;
        switch (mSensorOffset) {
            case 90:
                sensorX = normalizedY;
                sensorY = 1.0f - normalizedX;
                break;
            case 180:
                sensorX = 1.0f - normalizedX;
                sensorY = 1.0f - normalizedY;
                break;
            case 270:
                sensorX = 1.0f - normalizedY;
                sensorY = normalizedX;
                break;
        }

        // Metering area around the touch point in sensor coordinates
        final int rectW = mSensorRect.width(), rectH = mSensorRect.height();
        final int halfSide = Math.max(Math.max(rectW / 10, rectH / 10), 100);
        // Only the low edge is clamped to 0; the width and height stay at the full side even near
        // the array's far edge.
        final int meteringX = Math.max((int) (sensorX * rectW) - halfSide, 0),
                meteringY = Math.max((int) (sensorY * rectH) - halfSide, 0);
        final int side = halfSide * 2;

        return new MeteringRectangle[]{new MeteringRectangle(meteringX, meteringY, side, side, MeteringRectangle.METERING_WEIGHT_MAX - 1)};
    }

    /**
     * Returns false without changing the builder when the point is outside the preview.
     */
    private boolean setAFRegion(CaptureRequest.Builder requestBuilder, int x, int y) {
        boolean result = false;
        MeteringRectangle[] afRegions = convertPositionToMeteringRectangle(x, y);
        if (afRegions != null) {
            requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, afRegions);
            result = true;
        }
        return result;
    }

    /**
     * The coordinates are always stored for later runAutoFocus and lockFocus calls. The builder is
     * changed only while the preview runs and no picture is being taken, and nothing is
     * resubmitted here, so the region applies from the next request built from it.
     */
    @Override
    public void setFocusArea(int x, int y) {
        mFocusX = x;
        mFocusY = y;
        if (!isPreviewStarted() || isTakingPicture()) {
            return;
        }
        if (null != mPreviewRequestBuilder) {
            setAFRegion(mPreviewRequestBuilder, x, y);
        } else {
            ScanLog.e(LOG_TAG, "setFocusArea encountered invalid capture request builder");
        }
    }

    /**
     * Puts the default AF mode and an idle trigger back on the preview builder and resubmits it as
     * the repeating request, replacing a tap-to-focus request.
     */
    @Override
    public void resetFocusArea() {
        super.resetFocusArea();

        if (!isValidSession())
            return;

        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, mContinuousFocusSupported ? CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE : CaptureRequest.CONTROL_AF_MODE_AUTO);
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);

        // We start displaying the camera preview.
        mPreviewRequestBuilder.setTag(PREVIEW_TAG);
        try {
            requestRepeatingCapture(mPreviewRequestBuilder.build(), mPreviewCaptureCallback,
                    mBackgroundHandler,
                    null);
        } catch(Exception e) {
            ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Acts only when a tap-to-focus run is active. A single CANCEL trigger is sent, then a
     * repeating request with an idle trigger. Both carry CANCEL_FOCUS_TAG, so onCaptureCompleted
     * treats their results as focus results and restores the normal preview request once AF
     * reports a locked state.
     */
    @Override
    public void cancelAutoFocus() {
        super.cancelAutoFocus();

        if (!isCameraOpened() || !isValidSession() || isCameraClosing()) {
            return;
        }

        if (isFlashPaused())
            resumeFlash();
        if (mAutoFocusSupported && mAutoFocusRunning) {
            try {
                mAutoFocusRunning = false;

                CameraPreviewCallback callback = mCameraPreview.getCallback();
                if (callback != null) {
                    callback.AutoFocusCallbackCall(false);
                }

                // Build from the preview request builder in case we set extra parameters there
                CaptureRequest.Builder captureRequestBuilder = copyCaptureRequestBuilder(mPreviewRequestBuilder, CameraDevice.TEMPLATE_PREVIEW);
                captureRequestBuilder.addTarget(mSurfaceHolder.getSurface());
                captureRequestBuilder.addTarget(mPreviewImageReader.getSurface());

                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
                captureRequestBuilder.setTag(CANCEL_FOCUS_TAG);
                requestCapture(captureRequestBuilder.build(), mPreviewCaptureCallback,
                        mBackgroundHandler,
                        "cancelAutoFocus calling capture");

                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);

                requestRepeatingCapture(captureRequestBuilder.build(), mPreviewCaptureCallback,
                        mBackgroundHandler,
                        null);
            } catch (Exception e) {
                ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Runs tap-to-focus at the stored focus point. The flash is paused and the torch or off mode
     * is used while focusing. The repeating request switches AF to AUTO mode first, then a
     * one-shot request sends the START trigger. Completion is handled in onCaptureCompleted under
     * the AUTO_FOCUS or RESET_FOCUS tag.
     */
    @Override
    public void runAutoFocus(boolean autoFocus) {
        super.runAutoFocus(autoFocus);

        // Even when focusing cannot run, the flash is resumed so a pause from the base class is
        // not left behind.
        if (!isValidSession() || isCameraClosing() || (mPreviewImageReader == null)) {
            resumeFlash();
            ScanLog.d(LOG_TAG, "runAutoFocus encountered invalid camera session");
            return;
        }

        if (!mAutoFocusSupported) {
            return;
        }

        try {
            pauseFlash();

            mAutoFocusRunning = true;
            CameraPreviewCallback callback = mCamera2Preview.getCallback();
            if (callback != null) {
                callback.AutoFocusCallbackCall(true);
            }

            // Build from the preview request builder in case we set extra parameters there
            CaptureRequest.Builder captureRequestBuilder = copyCaptureRequestBuilder(mPreviewRequestBuilder, CameraDevice.TEMPLATE_PREVIEW);
            captureRequestBuilder.addTarget(mSurfaceHolder.getSurface());
            captureRequestBuilder.addTarget(mPreviewImageReader.getSurface());

            setAFRegion(captureRequestBuilder, mFocusX, mFocusY);

            captureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            captureRequestBuilder.setTag(autoFocus ? AUTO_FOCUS_TAG : RESET_FOCUS_TAG);
            setAEModeAndFlash(captureRequestBuilder, getTorchMode() ? "torch" : "off");

            setCameraState(CameraState.STATE_PREVIEW);

            // The repeating AUTO-mode request must be in place before the trigger, so the trigger
            // acts on AUTO mode and later frames keep that mode.
            requestRepeatingCapture(captureRequestBuilder.build(), mPreviewCaptureCallback, mBackgroundHandler,
                    "runAutoFocus calling setRepeatingRequest");

            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
            requestCapture(captureRequestBuilder.build(), mPreviewCaptureCallback, mBackgroundHandler,
                    "runAutoFocus calling capture");
        } catch (Exception e) {
            resumeFlash();
            ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Crops a centred region 100/zoomLevel of the array in each dimension. On 4000x3000 at level
     * 200 the crop is 2000x1500, giving Rect(1000, 750, 3000, 2250); level 100 gives the full
     * array.
     */
    private void setScalerCropRegion(CaptureRequest.Builder requestBuilder, int zoomLevel) {
        final int rectW = mSensorRect.width(), rectH = mSensorRect.height();
        final int newRectW = rectW * 100 / zoomLevel, newRectH = rectH * 100 / zoomLevel;
        final Rect cropRect = new Rect((rectW - newRectW) / 2, (rectH - newRectH) / 2,
                (rectW + newRectW) / 2, (rectH + newRectH) / 2);
        requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRect);
    }

    /**
     * The crop is stored on the preview builder so later requests built from it keep the zoom, and
     * a copy is submitted right away as the repeating preview request.
     */
    @Override
    public void setZoomLevel(int level) {
        super.setZoomLevel(level);
        if (isZoomSupported()) {
            setScalerCropRegion(mPreviewRequestBuilder, mZoomLevel);

            try {
                // Build from the preview request builder in case we set extra parameters there
                CaptureRequest.Builder captureRequestBuilder = copyCaptureRequestBuilder(mPreviewRequestBuilder, CameraDevice.TEMPLATE_PREVIEW);
                captureRequestBuilder.addTarget(mSurfaceHolder.getSurface());
                captureRequestBuilder.addTarget(mPreviewImageReader.getSurface());

                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, mContinuousFocusSupported ? CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE : CaptureRequest.CONTROL_AF_MODE_AUTO);
                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
                setAEModeAndFlash(captureRequestBuilder, getFlashMode());

                // We start displaying the camera preview.
                captureRequestBuilder.setTag(PREVIEW_TAG);
                requestRepeatingCapture(captureRequestBuilder.build(), mPreviewCaptureCallback,
                        mBackgroundHandler,
                        "setZoomLevel calling setRepeatingRequest");
            } catch (Exception e) {
                ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Moves to the entry after the current mode, wrapping to the first when the current mode is
     * last or not in the list. If the list were off, auto, on and the mode were on, the result is
     * off. Nothing changes without a flash unit, and the resulting mode is returned either way.
     */
    @Override
    public String setToNextFlashMode() {
        if (isCameraAvailable() && mFlashSupported && (null != mSupportedFlashModes) && !mSupportedFlashModes.isEmpty()) {
            boolean selectNext = false;
            int index = 0;
            String nextFlashMode = mSupportedFlashModes.get(index);
            String currentFlashMode = getFlashMode();

            for (String flashMode : mSupportedFlashModes) {
                if (selectNext) {
                    nextFlashMode = flashMode;
                    break;
                }
                if (flashMode.equals(currentFlashMode)) {
                    selectNext = true;
                }
            }

            setFlashMode(nextFlashMode);
            setCameraState(CameraState.STATE_PREVIEW);

            applyFlashMode(getFlashMode());
        }

        return getFlashMode();
    }

    /**
     * "auto" and "on" fire the flash through the AE mode and leave FLASH_MODE off. "torch" keeps
     * AE on and switches FLASH_MODE to torch. "off" uses plain AE. Any other name leaves the
     * builder unchanged, and without a flash unit only plain AE is set.
     */
    private void setAEModeAndFlash(CaptureRequest.Builder requestBuilder, String flashMode) {
        if (mFlashSupported && flashMode != null) {
            switch (flashMode) {
                case "auto": {
                    requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                    requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                } break;

                case "on": {
                    requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                    requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                } break;

                case "torch": {
                    requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                    requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                } break;

                case "off": {
                    requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                    requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                } break;

                default:
                    break;
            }
        } else {
            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        }
    }

    /**
     * Writes the mode into the shared preview builder, so every later request built from it keeps
     * the mode, and resubmits the preview only when a session exists.
     */
    private void applyFlashMode(String currentFlashMode) {
        try {
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            setAEModeAndFlash(mPreviewRequestBuilder, currentFlashMode);
            if (mCaptureSession != null) {
                requestRepeatingCapture(mPreviewRequestBuilder.build(), mPreviewCaptureCallback,
                        mBackgroundHandler,
                        null);
            }
        } catch (Exception e) {
            ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Acts only when the torch state really changes. Turning the torch off applies "off" first and
     * restores the selected flash mode 100 ms later on the background handler; turning it on
     * applies getFlashMode at once.
     */
    @Override
    public void setTorchMode(boolean isOn) {
        boolean wasOn = getTorchMode();
        super.setTorchMode(isOn);
        if (wasOn != getTorchMode()) {
            if (wasOn) { // Turn the torch off before restoring the flash mode
                applyFlashMode("off");

                mBackgroundHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applyFlashMode(getFlashMode());
                    }
                }, 100);
            } else {
                applyFlashMode(getFlashMode());
            }
        }
    }

    /**
     * Ends any tap-to-focus run first, then starts the lock step of the capture state machine.
     */
    @Override
    public void takePicture() {
        cancelAutoFocus();
        lockFocus();
    }

    /**
     * Starts the capture sequence. The precapture timer is set here, so the first precapture
     * timeout counts from this call. The AF START trigger and focus region are written into the
     * shared preview builder, where they stay until unlockFocus replaces the trigger. The state
     * moves to STATE_WAITING_LOCK before the request is sent, so its results enter process() in
     * that state.
     */
    private void lockFocus() {
        try {
            mPrecaptureElapsedMillis = SystemClock.elapsedRealtime();

            if (mContinuousFocusAnimationStarted) {
                mCamera2Preview.getCallback().AutoFocusCallbackCall(false);
                mContinuousFocusAnimationStarted = false;
            }

            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
            setAFRegion(mPreviewRequestBuilder, mFocusX, mFocusY);
            mPreviewRequestBuilder.setTag(PREVIEW_TAG);

            setCameraState(CameraState.STATE_WAITING_LOCK);
            updateShutterButton(); // Shutter button should be disabled while picture is being taken
            requestCapture(mPreviewRequestBuilder.build(), mPreviewCaptureCallback, mBackgroundHandler,
                    "lockFocus calling capture");
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
            ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * A single CANCEL request releases the AF lock, then the preview repeats with an idle trigger.
     * The state returns to STATE_PREVIEW only after STATE_PREVIEW_DELAY_MILLIS; the finally block
     * schedules that even when the requests failed.
     */
    private void unlockFocus() {
        if (!isCameraOpened() || !isValidSession() || isCameraClosing()) {
            return;
        }

        try {
            // Reset the auto-focus trigger
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
            mPreviewRequestBuilder.setTag(PREVIEW_TAG);
            requestCapture(mPreviewRequestBuilder.build(), mPreviewCaptureCallback,
                    mBackgroundHandler,
                    "unlockFocus calling capture");

            // After this, the camera will go back to the normal state of preview.
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            requestRepeatingCapture(mPreviewRequestBuilder.build(), mPreviewCaptureCallback,
                    mBackgroundHandler,
                    "unlockFocus calling setRepeatingRequest");
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
            ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
        } finally {
            if (CameraState.STATE_PREVIEW != mState) {
                mBackgroundHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setCameraState(CameraState.STATE_PREVIEW);
                        updateShutterButton();
                    }
                }, STATE_PREVIEW_DELAY_MILLIS);
            }
        }
    }

    /**
     * Starts AE metering for flash or exposure before the still. If the builder copy fails,
     * nothing is sent and the state stays at STATE_WAITING_LOCK, so the next locked result tries
     * again.
     */
    private void runPrecaptureSequence() {
        try {
            CaptureRequest.Builder precaptureBuilder = copyCaptureRequestBuilder(mPreviewRequestBuilder, CameraDevice.TEMPLATE_PREVIEW);
            if (precaptureBuilder != null) {
                precaptureBuilder.addTarget(mSurfaceHolder.getSurface());
                precaptureBuilder.addTarget(mPreviewImageReader.getSurface());

                // This is how to tell the camera to trigger.
                precaptureBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
                setAEModeAndFlash(precaptureBuilder, getFlashMode());

                // Tell mPreviewCaptureCallback to wait for the precapture sequence to be set.
                setCameraState(CameraState.STATE_WAITING_PRECAPTURE);
                requestCapture(precaptureBuilder.build(), mPreviewCaptureCallback, mBackgroundHandler,
                        "runPrecaptureSequence calling capture");
            }
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
            ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Issues the still request to the picture reader only. AF mode, flash and zoom match the
     * preview, and JPEG_ORIENTATION and quality 100 apply to JPEG output. The CAPTURE_TAG makes
     * onCaptureCompleted unlock focus and fire the shutter callback.
     */
    private void captureStillPicture() {
        try {
            Activity activity = Helper.getActivityFromView(mCamera2Preview);
            if (null == activity || null == mCameraDevice) {
                return;
            }

            final CaptureRequest.Builder captureBuilder =
                    mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, CaptureRequest.CONTROL_CAPTURE_INTENT_STILL_CAPTURE);

            captureBuilder.addTarget(mPictureImageReader.getSurface());

            // Use the same AE mode, AF mode, and flash mode as the preview
            captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, mContinuousFocusSupported ? CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE : CaptureRequest.CONTROL_AF_MODE_AUTO);
            captureBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            setAEModeAndFlash(captureBuilder, getFlashMode());

            // Orientation
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, getOrientation(rotation));

            // Set the quality
            captureBuilder.set(CaptureRequest.JPEG_QUALITY, (byte) 100);

            if (isZoomSupported()) {
                setScalerCropRegion(captureBuilder, mZoomLevel);
            }

            captureBuilder.setTag(CAPTURE_TAG);
            requestCapture(captureBuilder.build(), mPreviewCaptureCallback, mBackgroundHandler, "captureStillPicture calling capture");
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
            ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Keeps sizes already chosen by the base class. Otherwise the view size is swapped to sensor
     * orientation when the offset is 90 or 270, and the preview target is shrunk to the picture's
     * aspect ratio. A 1920x1080 target with a 4000x3000 picture (ratio 0.75) becomes 1440x1080
     * before getOptimalPreviewSize picks a supported size.
     */
    @Override
    public void determinePictureAndPreviewSize(int width, int height) {
        super.determinePictureAndPreviewSize(width, height);

        if ((null != mPictureSize) && (null != mPreviewSize)) {
            return;
        }

        if (!isCameraPermissionGranted() || (null == mSupportedPreviewSizes) || mSupportedPreviewSizes.isEmpty() || (null == mSupportedPictureSizes) || mSupportedPictureSizes.isEmpty()) {
            return;
        }

        if (mSensorOffset % 180 != 0) {
            int swap = height;
            height = width;
            width = swap;
        }

        mPictureSize = getOptimalPictureSize();
        if (mPictureSize != null) {
            double pictureRatio = (double) mPictureSize.getHeight() / mPictureSize.getWidth();

            // Fit the preview to the aspect ratio of the picture
            if (width > height) {
                width = (int) Math.round(height / pictureRatio);
            } else {
                height = (int) Math.round(width / pictureRatio);
            }

            mPreviewSize = getOptimalPreviewSize(width, height, pictureRatio, Integer.MAX_VALUE);
        }
    }

    /**
     * mState is read and written from the background thread's callbacks and from the caller's
     * thread without synchronization.
     */
    private void setCameraState(CameraState state) {
        if (mState != state) {
            mState = state;
        }
    }

    enum CameraState {
        STATE_PREVIEW,          // Camera is previewing
        STATE_WAITING_LOCK,     // Waiting for the focus to be locked.
        STATE_WAITING_PRECAPTURE, // Waiting for the exposure to be pre-capture state
        STATE_WAITING_NON_PRECAPTURE, // Waiting for the exposure state to be out of precapture
        STATE_PICTURE_TAKEN     // Camera is taking a picture
    }

    /**
     * Adds the ORIENTATIONS entry, the sensor orientation and 180, modulo 360: ROTATION_0 (90) on
     * a sensor at 90 gives (90 + 90 + 180) % 360 = 0.
     */
    private int getOrientation(int rotation) {
        return (ORIENTATIONS.get(rotation) + mSensorOrientation + 180) % 360;
    }

    /**
     * Builds a new request of the given template and copies every key value and the tag from the
     * input builder. Output targets are not copied, so callers add surfaces themselves. Returns
     * null when there is no device or the copy throws.
     */
    private CaptureRequest.Builder copyCaptureRequestBuilder(CaptureRequest.Builder inputBuilder, int type) {
        CaptureRequest.Builder result = null;

        if (null != mCameraDevice) {
            try {
                result = mCameraDevice.createCaptureRequest(type);

                CaptureRequest request = inputBuilder.build();
                List<CaptureRequest.Key<?>> captureRequestKeys = request.getKeys();
                for (CaptureRequest.Key key : captureRequestKeys) {
                    result.set(key, request.get(key));
                }

                Object requestTag = request.getTag();
                if (null != requestTag) {
                    result.setTag(requestTag);
                }
            } catch(Exception e) {
                ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
            }
        }

        return result;
    }

    /**
     * Both request helpers throw a CameraAccessException when no session is set, so callers'
     * existing catch blocks handle a detached session like any other camera error.
     */
    private int requestCapture(CaptureRequest request, CameraCaptureSession.CaptureCallback listener, Handler handler, String debugString) throws CameraAccessException, IllegalStateException, IllegalArgumentException {
        if (null == mCaptureSession) {
            ScanLog.e(LOG_TAG, "requestCapture encountered invalid mCaptureSession");
            throw new CameraAccessException(CameraAccessException.CAMERA_ERROR);
        }
        return mCaptureSession.capture(request, listener, handler);
    }

    private int requestRepeatingCapture(CaptureRequest request, CameraCaptureSession.CaptureCallback listener, Handler handler, String debugString) throws CameraAccessException, IllegalStateException, IllegalArgumentException {
        if (null == mCaptureSession) {
            ScanLog.e(LOG_TAG, "requestRepeatingCapture encountered invalid mCaptureSession");
            throw new CameraAccessException(CameraAccessException.CAMERA_ERROR);
        }
        return mCaptureSession.setRepeatingRequest(request, listener, handler);
    }
}
