package com.adobe.dcmscan;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;
import com.adobe.dcmscan.analytics.DCMScanAnalytics;
import com.adobe.dcmscan.document.Crop;
import com.adobe.dcmscan.document.Document;
import com.adobe.dcmscan.document.Page;
import com.adobe.dcmscan.util.Helper;
import com.adobe.dcmscan.util.ImageFileHelper;
import com.adobe.dcmscan.util.PaddingAnimation;
import com.adobe.dcmscan.util.PhotoLibraryHelper;
import com.adobe.dcmscan.util.ScanCoachmarkCallback;
import com.adobe.dcmscan.util.ScanCustomAlertDialog;
import com.adobe.dcmscan.util.ScanLog;
import com.adobe.magic_clean.CCornersInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CaptureActivity extends BaseSingleDocumentActivity implements
        CameraPreviewCallback,
        SensorEventListener,
        CameraPreviewStateCallbacks,
        CameraCaptureDrawable.CaptureAnimationListener,
        CloseCaptureSurveyDialog.OnSurveySubmittedListener,
        CameraPauseState.CameraPauseStateListener,
        ScanCoachmarkCallback,
        ScanLinearSnapHelper.SnapListener {
    /**
     * Bound to the main looper so that delayed runnables touch views on the UI thread.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper());

    private BaseCameraPreview mCameraPreview;
    private RecyclerView mCaptureModeRecyclerView;
    private ScanCustomAlertDialog mCloseCaptureDialog;
    private ImageCropView mCropInCaptureView;
    /**
     * Set to false after the first capture report so camera info is sent once.
     */
    private boolean mTrackCameraInfo = true;
    private boolean mCropinCaptureViewisShowing = false;

    private View mCropInCaptureLooksGoodButton;
    private CloseCaptureSurveyDialog mCloseCaptureSurveyDialog;

    private ScanCustomAlertDialog mDeleteConfirmationAlertDialog;

    // Thumbnail views, each paired with a flag
    private List<Pair<CaptureThumbnailView, Boolean>> thumbnailStack = new ArrayList<>();

    private Runnable mUpdateThumbnailRunnable;
    private boolean mDeleteConfirmationDisplayed = false;


    /* Runnable that animates the padding of the crop in capture view */
    class CropPaddingRunnable implements Runnable {
        final Page page;

        /**
         * These fields are set when the runnable is built, not when it runs, so the layout
         * positions are taken at construction time. mCameraPreview must already be non-null here.
         */
        final int previewTop = findViewById(R.id.cameraPreviewSpacer).getHeight();
        final int previewBottom = previewTop + mCameraPreview.getHeight();
        final int captureModeTop = mCaptureModeRecyclerView != null
          ? mCaptureModeRecyclerView.getTop() : previewBottom;

        CropPaddingRunnable(Page page) {
            this.page = page;
        }

        @Override
        public void run() {
            if (mCropInCaptureView == null) return;
            int cropWidth;
            int cropHeight;

            // make sure that the mCropInCaptureView has legitimate dimensions
            cropHeight = mCropInCaptureView.getHeight();
            cropWidth = mCropInCaptureView.getWidth();
            // Zero or negative height would divide by zero in the ratio computations below, so the
            // animation is skipped.
            if (cropHeight <= 0) {
                ScanLog.e("CaptureActivity", "mCropInCaptureView insufficient height");
                return;
            }
            int availableViewHeight = Math.min(
                    findViewById(R.id.crop_in_capture_container).getTop(),
                    captureModeTop);
            int minimumPaddingPx = Helper.convertDpToPixel(24);
            int paddedWidth;
            int paddedHeight;
            // When the space above the container or the capture-mode list ends above the preview
            // bottom, the height is fitted to that space and the width is scaled by the same
            // ratio. Example: previewTop 100, availableViewHeight 1000 and 24dp = 72px give
            // paddedHeight 828; with cropHeight 900 the ratio is 0.92, so cropWidth 1080 becomes
            // 994.
            if (availableViewHeight < previewBottom) {
                paddedHeight = Math.round(
                        availableViewHeight - previewTop - minimumPaddingPx);
                float aspectRatio = (float) paddedHeight / cropHeight;
                paddedWidth = Math.round(cropWidth * aspectRatio);
            } else {
                // Otherwise both sides shrink by the ratio that removes the minimum padding from
                // the width. Example: width 1080, padding 72 gives ratio 0.933, so height 900
                // becomes 840. That leaves only 60px of vertical padding, so the block below takes
                // the height down to 828 and recomputes the ratio as 0.92.
                float aspectRatio = (float) (cropWidth - minimumPaddingPx) / cropWidth;
                paddedHeight = Math.round(cropHeight * aspectRatio);
                int verticalPadding = cropHeight - paddedHeight;
                if (minimumPaddingPx > verticalPadding) {
                    paddedHeight = cropHeight - minimumPaddingPx;
                    aspectRatio = (float) paddedHeight / cropHeight;
                }
                paddedWidth = Math.round(cropWidth * aspectRatio);
            } // end sizing paddedWidth and paddedHeight

            Rect paddedDimensions = new Rect();
            determineCropInCaptureViewPadding(paddedDimensions, paddedWidth, paddedHeight);

            PaddingAnimation paddingAnimation = new PaddingAnimation(mCropInCaptureView,
                    paddedDimensions.left,
                    paddedDimensions.top,
                    paddedDimensions.right,
                    paddedDimensions.bottom,
                    500L);

            mCropInCaptureView.setAnimationListener(() -> {
                    // The listener clears itself first so it fires for one animation only.
                    mCropInCaptureView.setAnimationListener(null);
                    // The container may have been hidden or the preview released during the 500 ms
                    // animation, so state is checked again before the handles and crop are shown.
                    if (mCropInCaptureView != null && mCameraPreview != null &&
                            mCropinCaptureViewisShowing) {
                        Crop crop = new Crop(page.getCrop());
                        mCropInCaptureView.showCropHandles(true);
                        mCropInCaptureLooksGoodButton.setEnabled(true);
                        mCropInCaptureView.setCrop(
                               crop.rotate(-mCameraPreview.getSensorOffset()));
                        mCropInCaptureView.drawCrop(mCropInCaptureView.getWidth(),
                                mCropInCaptureView.getHeight());
                    }
                });

            mCropInCaptureView.startAnimation(paddingAnimation);
        }
    }



    /**
     * This is reported with each capture that has corner info and then reset to 0.
     */
    private int mInvalidLiveEdgeDetections;
    private boolean mImagesAdded;
    private boolean mAutoCaptured;

    private void deletePage(int pageIndex) {
        mDeleteConfirmationDisplayed = true;

        String title = getString(R.string.delete_page);
        String message = getString(R.string.delete_page_message);
        String positiveButtonTitle = getString(R.string.delete);
        String negativeButtonTitle = getString(R.string.cancel);

        mDeleteConfirmationAlertDialog = Helper.showCustomDialogWithDestructiveButton(this, title,
                message, mDeleteConfirmationAlertDialog == null ? view -> {
                    Document document = getDocument();
                    if (document != null) {
                        Page page = document.getPage(pageIndex);
                        if (page != null) {
                            // hide the page's entry in the thumbnail stack
                            thumbnailStack.get(document.getNumPages() - pageIndex - 1)
                                    .first.setVisibility(View.GONE);
                            // delete the page
                            closeDeleteFabMenu(true);
                            DCMScanAnalytics.deletePageAnalytics(page, false, "Capture");
                            document.removePage(this, page);
                        }
                    }
                } : null,
                null,
                dialog -> {
                    // Only the dismissal of the current dialog clears the field and the flag, so a
                    // stale dialog closing cannot reset the state of a newer one.
                    if (mDeleteConfirmationAlertDialog != null && dialog == mDeleteConfirmationAlertDialog) {
                        mDeleteConfirmationAlertDialog = null;
                        mDeleteConfirmationDisplayed = false;
                    }
                }, true, positiveButtonTitle,negativeButtonTitle, true, true);
    }

    private void finalizeLayout() {
        // The layout helper is reset before the spacers ask for layout, so they remeasure against
        // fresh values.
        getLayoutHelper().resetMeasure();
        View space = findViewById(R.id.cameraControlsSpacer);
        space.requestLayout();
        space = findViewById(R.id.cameraPreviewSpacer);
        space.requestLayout();
        space = findViewById(R.id.crop_in_capture_container_expander);
        space.requestLayout();
        space = findViewById(R.id.thumbnail_stack_spacer);
        space.requestLayout();
        // A top bar height of 0 selects the circled home icon, so it stays visible over the
        // preview.
        setCloseCaptureButtonIcon(getLayoutHelper().getTopBarHeight() == 0
            ? R.drawable.ic_s_homewcirclehud_36_n : R.drawable.ic_s_homehud_22);
    }

    private void setCloseCaptureButtonIcon(int resourceId) {
        View closeCaptureButton = findViewById(R.id.capture_close_button);
        // The icon is set only when the view is an ImageButton. Otherwise nothing changes.
        if (closeCaptureButton instanceof ImageButton) {
            ((ImageButton) closeCaptureButton).setImageResource(resourceId);
        }
    }

    private boolean isWhiteboardType() {
        ScanWorkflow scanWorkflow = getScanWorkflow();
        return scanWorkflow != null && scanWorkflow.getCaptureMode() == Page.CaptureMode.WHITEBOARD;
    }

    /**
     * Auto capture counts only outside whiteboard mode. This drives the live_edge analytics value.
     */
    private boolean isAutoCaptureEnabledAndNotWhiteboard() {
        return !isWhiteboardType() && Helper.isAutoCaptureEnabled();
    }

    /**
     * The tap-to-start coachmark is shown only when auto capture is on and the mode is not
     * whiteboard. Live boundary hints are paused in every case.
     */
    private void updateCaptureUIBasedOnCaptureType() {
        if (Helper.isAutoCaptureEnabled()) {
            if (isWhiteboardType()) {
                dismissOrHideTapToStartCoachmark(false);
            } else {
                showTapToStartCoachmark();
            }
        }
        pauseLiveBoundaryHints();
    }

    /**
     * This task writes a captured image to mOriginalImageFile off the main thread. onPostExecute
     * then runs on the main thread to report analytics, add the page and update the crop view or
     * thumbnail.
     */
    class CapturedImageCallbackCallAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private File mOriginalImageFile;
        private byte[] mJpegStream;
        private Bitmap mYUV420Bitmap;
        private BaseCameraPreview.CaptureMetadata mCaptureMetadata;
        private int mWidth;
        private int mHeight;
        private int mRotation;
        private Page.CaptureMode mCaptureMode;

        CapturedImageCallbackCallAsyncTask(File originalImageFile, byte[] data,
                                           int width, int height, int rotation,
                                           BaseCameraPreview.CaptureMetadata captureMetadata,
                                           Page.CaptureMode captureMode) {
            InitCapturedImageCallbackCallAsyncTask(originalImageFile, data, null,
                    width, height, rotation, captureMetadata, captureMode);
        }

        /**
         * The width and height are read from the bitmap, so it must be non-null.
         */
        CapturedImageCallbackCallAsyncTask(File originalImageFile, Bitmap bitmap, int rotation,
                                           BaseCameraPreview.CaptureMetadata captureMetadata,
                                           Page.CaptureMode captureMode) {
            InitCapturedImageCallbackCallAsyncTask(originalImageFile, null, bitmap,
                    bitmap.getWidth(), bitmap.getHeight(), rotation, captureMetadata, captureMode);
        }

        private void InitCapturedImageCallbackCallAsyncTask(File originalImageFile, byte[] data, Bitmap YUV420Bitmap,
                                           int width, int height, int rotation,
                                           BaseCameraPreview.CaptureMetadata captureMetadata,
                                           Page.CaptureMode captureMode) {
            mOriginalImageFile = originalImageFile;
            mJpegStream = data;
            mYUV420Bitmap = YUV420Bitmap;
            mWidth = width;
            mHeight = height;
            mRotation = rotation;
            mCaptureMetadata = captureMetadata;
            mCaptureMode = captureMode;
        }

        @Override
        protected Boolean doInBackground(Void... arg) {
            boolean success = false;

            // When both sources are given, the bitmap wins. It is recycled even if serialization
            // fails, so the caller must not use it after the task runs. With neither source set,
            // the task returns false and nothing is added.
            if (mYUV420Bitmap != null) {
                success = ImageFileHelper.serializeBitmap(mOriginalImageFile, mYUV420Bitmap);
                mYUV420Bitmap.recycle();
                mYUV420Bitmap = null;
            } else if (mJpegStream != null) {
                try (FileOutputStream fos = new FileOutputStream(mOriginalImageFile)) {
                    fos.write(mJpegStream);
                    fos.flush();
                    fos.close();
                    success = true;
                    // The byte array is released once it has been written to the file.
                    mJpegStream = null;
                } catch (Exception e) {
                    ScanLog.e("CaptureActivity", Log.getStackTraceString(e));
                }
            }

            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (success) {
                    if ((mOriginalImageFile != null) && (mOriginalImageFile.exists())) {
                        HashMap<String, Object> contextData = new HashMap<>();

                        // At 90 or 270 degrees the sensor image is sideways, so width and height
                        // are swapped for the report. Example: 4000x3000 at rotation 90 is logged
                        // as 3000 wide and 4000 high, portrait.
                        if (mRotation == 90 || mRotation == 270) {
                            contextData.put("adb.event.context.orientation",
                                    "Portrait");
                            contextData.put(
                                    "adb.event.context.resolution_width",
                                    mHeight);
                            contextData.put(
                                    "adb.event.context.resolution_height", mWidth);
                        } else {
                            contextData.put("adb.event.context.orientation",
                                    "Landscape");
                            contextData.put(
                                    "adb.event.context.resolution_width", mWidth);
                            contextData.put(
                                    "adb.event.context.resolution_height", mHeight);
                        }

                        // A null flash mode is reported as Off. A mode outside these four cases
                        // leaves the flash key unset.
                        if (mCaptureMetadata.flashMode != null) {
                            switch (mCaptureMetadata.flashMode) {
                                case Camera.Parameters.FLASH_MODE_ON:
                                    contextData.put(
                                            "adb.event.context.flash", "On");
                                    break;
                                case Camera.Parameters.FLASH_MODE_OFF:
                                    contextData.put(
                                            "adb.event.context.flash", "Off");
                                    break;
                                case Camera.Parameters.FLASH_MODE_AUTO:
                                    contextData.put(
                                            "adb.event.context.flash", "Auto");
                                    break;
                                case Camera.Parameters.FLASH_MODE_TORCH:
                                    contextData.put(
                                            "adb.event.context.flash", "Torch");
                                    break;
                            }
                        } else {
                            contextData.put("adb.event.context.flash", "Off");
                        }

                        if (mCaptureMetadata.zoomLevel != 0) {
                            contextData.put("adb.event.context.zoom", "Yes");
                        } else {
                            contextData.put("adb.event.context.zoom", "No");
                        }

                        contextData.put("adb.event.context.image_cleaned", "Yes");

                        if (isWhiteboardType()) {
                            contextData.put(
                                "adb.event.context.edges_detected", "No");
                        } else {
                            contextData.put(
                                "adb.event.context.edges_detected", "Yes");
                        }

                        if (isAutoCaptureEnabledAndNotWhiteboard()) {
                            contextData.put("adb.event.context.live_edge", "Yes");
                        } else {
                            contextData.put("adb.event.context.live_edge", "No");
                        }

                        if (mCaptureMetadata.liveEdges != null) {
                            contextData.put("adb.event.context.live_edge_detected",
                                    "Yes");
                        } else {
                            contextData.put("adb.event.context.live_edge_detected",
                                    "No");
                        }

                        if (mCaptureMetadata.cornersInfo != null) {
                            boolean isLowContrast =
                                    mCaptureMetadata.cornersInfo.mCornersType ==
                                    CCornersInfo.CCornersInfoType.kCCornersInfoTypeLC;

                            Helper.JQuadInfo quadInfo =
                                    Helper.getQuadInfoFromCCorners(
                                            mCaptureMetadata.cornersInfo);

                            // This multiplies the mean of the top and bottom lengths by the mean
                            // of the left and right lengths. Example: 0.8 and 0.6 by 0.9 and 0.7
                            // gives 0.7 × 0.8 = 0.56.
                            double croppedDocumentRatio =
                                    (((quadInfo.topLineLength + quadInfo.bottomLineLength)/2.0)
                                        *((quadInfo.leftLineLength +
                                                quadInfo.rightLineLength)/2.0));

                            contextData.put("adb.event.context.cropped_document_ratio",
                                    croppedDocumentRatio);
                            contextData.put("adb.event.context.contrast_level",
                                    isLowContrast?"Low":"High");
                            contextData.put("adb.event.context.number_of_invalid_detections",
                                    mInvalidLiveEdgeDetections);
                            contextData.put("adb.event.context.number_of_contrast_mode_switches",
                                    mCaptureMetadata.contrastModeSwitches);
                            contextData.put("adb.event.context.confident_crop",
                                    mCaptureMetadata.cropConfidence==1?"Yes":"No");
                            contextData.put("adb.event.context.manual_shutter_press",
                                    mAutoCaptured ? "No" : "Yes");

                            // Counters are reset only when corner info was present. Captures
                            // without it let the counts run on into the next report.
                            mInvalidLiveEdgeDetections = 0;
                            mCameraPreview.resetContrastModeSwitches();
                            mCameraPreview.resetLiveEdgeRestarts();
                            mCameraPreview.resetLastLiveEdgeSessionIsLowContrast();
                        }

                        Page.CaptureMode captureMode = getCaptureMode();
                        if (captureMode != null) {
                            DCMScanAnalytics
                                    .addCaptureTypeContextData(contextData, captureMode);
                        }
                        DCMScanAnalytics.getInstance().trackCaptureCamera(contextData);

                        // Camera capabilities are reported once per activity instance, on the
                        // first successful capture.
                        if (mTrackCameraInfo) {
                            mTrackCameraInfo = false;
                            BaseCameraPreviewController cameraController =
                                    mCameraPreview.getCameraPreviewController();
                            contextData = new HashMap<>();
                            contextData.put("adb.event.context.continuous_focus_supported",
                                    cameraController.isContinuousFocusSupported() ? "Yes" : "No");
                            contextData.put("adb.event.context.zoom_supported",
                                    cameraController.isZoomSupported() ? "Yes" : "No");
                            contextData.put("adb.event.context.flash_supported",
                                    cameraController.isFlashSupported() ? "Yes" : "No");
                            contextData.put("adb.event.context.torch_supported",
                                    cameraController.isTorchSupported() ? "Yes" : "No");
                            contextData.put("adb.event.context.running_camera2",
                                    cameraController.isCamera2() ? "Yes" : "No");
                            contextData.put("adb.event.context.can_do_camera2",
                                    Helper.canUseCamera2API() ? "Yes" : "No");
                            DCMScanAnalytics.getInstance().trackCameraInfo(contextData);
                        }

                        dismissEmptyThumbnailCoachmarkIfVisible();

                        if (PhotoLibraryHelper.addCapturedImageFileToDocument(
                                getDocument(),
                                getScanConfiguration(),
                                mOriginalImageFile, null,
                                mRotation,
                                mCaptureMetadata,
                                true,
                                mCaptureMode)) {
                            Document document = getDocument();
                            if (document != null) {
                                // The page just added is expected to be the last one in the
                                // document.
                                Page page = document.getPage(document.getNumPages() - 1);
                                // The crop-in-capture view opens only when its setting allows it
                                // and neither close dialog is on screen.
                                if (page != null &&
                                    Helper.shouldShowAdjustBordersAlways(
                                        getScanConfiguration().cropInCaptureEnabled()) &&
                                    (mCloseCaptureSurveyDialog == null ||
                                     !mCloseCaptureSurveyDialog.isShowing()) &&
                                    (mCloseCaptureDialog == null ||
                                     !mCloseCaptureDialog.isShowing())) {
                                    showCropInCaptureContainer(true, page, "Capture");
                                    DCMScanAnalytics.getInstance().trackCropInCaptureShown(
                                        getCropInCaptureFromScreen());
                                }
                            }
                            mImagesAdded = true;
                            // Any pending thumbnail refresh is dropped, so only the latest capture
                            // updates the thumbnail.
                            mHandler.removeCallbacks(mUpdateThumbnailRunnable);
                            dismissInactiveThumbnailCoachmarkIfVisible();

                            // This is the exact opposite of the condition above: when the crop
                            // view is not opened, the thumbnail is refreshed instead.
                            if (!Helper.shouldShowAdjustBordersAlways(
                                    getScanConfiguration().cropInCaptureEnabled())
                                || (mCloseCaptureSurveyDialog != null &&
                                    mCloseCaptureSurveyDialog.isShowing())
                                || (mCloseCaptureDialog != null &&
                                    mCloseCaptureDialog.isShowing())) {
                                updateThumbnailDuringAnimation();
                                if (!mAutoCaptured) {
                                    mUpdateThumbnailRunnable = () -> {
                                        CaptureThumbnailView thumbnail =
                                                thumbnailStack.get(0).first;
                                        if (thumbnail != null && getNumPages() > 0) {
                                            thumbnail.setCrop(
                                              getLastPage().getCrop());
                                            thumbnail.drawCrop(
                                                    thumbnail.getWidth(),
                                                    thumbnail.getHeight());
                                        }
                                    };
                                    // The crop is redrawn on the newest thumbnail after 1100 ms
                                    // for a manual capture, and after 2100 ms for an auto capture.
                                    mHandler.postDelayed(mUpdateThumbnailRunnable, 1100L);
                                } else {
                                    mUpdateThumbnailRunnable = () -> {
                                        CaptureThumbnailView thumbnail =
                                                thumbnailStack.get(0).first;
                                        if (thumbnail != null && getNumPages() > 0) {
                                            thumbnail.setCrop(
                                                getLastPage().getCrop());
                                            thumbnail.drawCrop(thumbnail.getWidth(),
                                                    thumbnail.getHeight());
                                        }
                                    };
                                    mHandler.postDelayed(mUpdateThumbnailRunnable, 2100L);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                ScanLog.e("CaptureActivity", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * No-op: the shutter event needs no handling here.
     */
    @Override
    public void ShutterCallbackCall() {
    }

    @Override
    public void ScanCoachmarkAnalyticsCallbackCall(Helper.CoachmarkEnum coachmark) {
    }

    /**
     * No-op: sensor accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

}
