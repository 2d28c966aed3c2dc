package com.adobe.dcmscan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceHolder;

import com.adobe.dcmscan.util.Helper;
import com.adobe.dcmscan.util.ScanLog;

import java.util.Arrays;

// CameraPreview class that uses Camera 2 API.
public class Camera2Preview extends BaseCameraPreview {

    private static final String LOG_TAG = Camera2Preview.class.getName();

    public Camera2Preview(Context context) {
        super(context);

        init();
    }

    public Camera2Preview(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public Camera2Preview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    @Override
    protected void init() {
        super.init();

        getHolder().addCallback(this);

        setCameraPreviewController(new Camera2PreviewController(this));
        getCameraPreviewController().init();

        setWillNotDraw(false); // so that it can be drawn on
    }

    @Override
    public Camera2PreviewController getCameraPreviewController() {
        return (Camera2PreviewController) super.getCameraPreviewController();
    }

    @Override
    protected void onPictureTaken(final byte [] data, final Bitmap result) {
        super.onPictureTaken(data, result);

        BaseCameraPreviewController cameraPreviewController = getCameraPreviewController();
        if (cameraPreviewController.isCameraOpened()) {
            try {
                if (mCallback != null) { // the callback is removed when onPause is called

                    Size size = cameraPreviewController.getPreviewSize();
                    int width = size.getWidth();
                    int height = size.getHeight();
                    // The previous animation bitmap is cleared first, so an exception or a missing
                    // image leaves none set.
                    setCaptureImageAnimationBitmap(null);
                    Bitmap bitmap = null;
                    // A supplied bitmap is preferred. Otherwise the JPEG is decoded at half size,
                    // for example 4000x3000 to 2000x1500.
                    if (result != null) {
                        // Use bitmap if it is provided, scale the bitmap down to the preview dimensions.
                        // The benefit of using the bitmap (instead of JPEG decoding) is that the decoding
                        // step is skipped.
                        bitmap = Bitmap.createScaledBitmap(result, width, height, false);
                    } else if (data != null) {
                        // Scale down the captured image while decoding. The inSampleSize variable defines by how
                        // much in height and width we want to make the capture smaller - 1 means no
                        // scaling, 2 means dividing the height and the width by 2 and so on.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize=2;
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    }

                    // bitmap is still null here when both result and data are null.
                    Bitmap animateCapture = createCapturedImageBitmap(bitmap,
                            cameraPreviewController.getSensorOffset(), true);
                    setCaptureImageAnimationBitmap(animateCapture);

                    // The source bitmap is recycled after the animation bitmap has been derived
                    // from it.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            } catch (Exception e) {
                ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
            }

            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resumeAutoFocusWithDelay();
                }
            });
        }
    }

    @Override
    public void onPreviewFrame(int width, int height, byte[] yuv) {
        super.onPreviewFrame(width, height, yuv);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        mSurfaceHolder = holder;
        // As the camera will be opened in the surfaceChanged method, it is better
        // to disable the overlays for now (the cached camera info might not be valid
        // yet at this point but it is better to have the brackets disappear than being
        // drawn at wrong positions until the preview dimensions are computed)
        resizeSurface(false);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        super.surfaceChanged(holder, format, w, h);
        BaseCameraPreviewController cameraPreviewController = getCameraPreviewController();

        Size previewSize = cameraPreviewController.getPreviewSize();

        // A restart happens only once the surface matches the controller's preview size. Surface
        // sizes that differ from the preview size are ignored.
        boolean shouldRestartPreview =
                // check to make sure the orientation has been set, otherwise there is
                // no point on doing this as the preview has not been yet initialized
                previewSize != null &&
                        // check that the orientation is actually valid
                        previewSize.getWidth() == w &&
                        previewSize.getHeight() == h &&
                        mSurfaceHolder == holder && (!cameraPreviewController.isCameraOpened() ||
                                (mSurfaceWidth != w || mSurfaceHeight != h || mSurfaceFormat != format)
                        );
        if (shouldRestartPreview) {
            mSurfaceWidth = w;
            mSurfaceHeight = h;
            mSurfaceFormat = format;
            removeAllCallbacks();
            // The camera is always closed before opening, whether or not a preview was running.
            // The open result alone decides which message is shown.
            cameraPreviewController.closeCamera();
            boolean opened = cameraPreviewController.openCamera(holder, w, h);
            if (opened) {
                Activity activity = Helper.getActivityFromView(this);
                if (activity instanceof CaptureActivity) {
                    // remove camera cannot start message
                    ((CaptureActivity) activity).showPreviewMessage(null);
                    // update flash and auto capture icon as the preview
                    // size might have changed, which can affect
                    // the edge detection logic
                    ((CaptureActivity) activity).updateFlashIcon();
                    ((CaptureActivity) activity).updateAutoCaptureIconAndLabel();

                    ((CaptureActivity) activity).updateRecordYUVIconVisibility();
                }
            } else {
                Activity activity = Helper.getActivityFromView(this);
                if (activity instanceof CaptureActivity) {
                    // camera could not start or could not be acquired
                    if (cameraPreviewController.isCameraOpened()) {
                        ((CaptureActivity) activity).showPreviewMessage(activity.getString(R.string.camera_cannot_start));
                    } else if (cameraPreviewController.isCameraPermissionRequested()) {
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
            removeAllCallbacks();
            // closeCamera is called whether or not the camera is open.
            getCameraPreviewController().closeCamera();
            mSurfaceHolder = null;
            mSurfaceWidth = 0;
            mSurfaceHeight = 0;
            mSurfaceFormat = 0;
            mLiveEdgeDetector.cleanup();
        }
    }

    /**
     * Needs at least four corners. Each result is a fraction of this view's size: x = 540 in a
     * view 1080 wide gives 0.5. A zero-sized view yields infinite or NaN values.
     */
    private PointF[] scaleSurfacePixelsToPoints(PointF[] corners) {
        // The corners array contain the corners of the crop rectangle in the surface pixel coordinates;
        // they are scaled relative to this view's size.
        int totalWidth = getWidth();
        int totalHeight = getHeight();
        PointF[] cornersPoints = new PointF[4];
        for (int i = 0; i < 4; i++) {
            cornersPoints[i] = new PointF(corners[i].x/totalWidth, corners[i].y/totalHeight);
        }

        return cornersPoints;
    }

    @Override
    public byte[] getPreviewFrameData() {
        // Returns the stored array itself, not a copy.
        return mPreviewFrameData;
    }

    @Override
    public void setPreviewFrameData(byte[] previewFrameData) {
        // Copies the array, so later reuse of the caller's buffer does not change the stored
        // frame. null clears it.
        mPreviewFrameData = previewFrameData != null ?
                Arrays.copyOf(previewFrameData, previewFrameData.length) :
                null;

    }
}
