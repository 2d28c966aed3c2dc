package com.adobe.dcmscan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Size;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;
import com.adobe.dcmscan.analytics.DCMScanAnalytics;
import com.adobe.dcmscan.document.Document;
import com.adobe.dcmscan.document.Page;
import com.adobe.dcmscan.util.Helper;
import com.adobe.dcmscan.util.ImageFileHelper;
import com.adobe.dcmscan.util.PermissionsHelper;
import com.adobe.dcmscan.util.PhotoLibraryHelper;
import com.adobe.dcmscan.util.ScanCoachmarkCallback;
import com.adobe.dcmscan.util.ScanLog;
import com.adobe.magic_clean.CameraCleanUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Provides UI to allow the user to take pictures of pages to add to the document
 */
public class CaptureActivity extends BaseSingleDocumentActivity implements CameraPreviewCallback, SensorEventListener,
        CameraPreviewStateCallbacks, CameraCaptureDrawable.CaptureAnimationListener, CloseCaptureSurveyDialog.OnSurveySubmittedListener,
        CameraPauseState.CameraPauseStateListener, ScanCoachmarkCallback, ScanLinearSnapHelper.SnapListener {

    /**
     * updateFlashIcon indexes this array by position (0 auto, 1 on, 2 off), so reordering it
     * changes the stored flash mode.
     */
    public static final String[] mFlashOrdering = {"auto", "on", "off"};

    // UI
    // These Views (e.g. mOverlay) layout on top of the camera preview.
    private View mOverlay;

    // animation to shrink the captured image into the thumbnail
    private CaptureAnimationController mCaptureAnimationController;

    private BaseCameraPreview mCameraPreview;

    private ConstraintLayout mThumbnailContainer;

    private RelativeLayout mAutoCaptureButtonContainer;

    private RelativeLayout mFlashButtonContainer;
    private ImageButton mFlashButton;

    private ImageButton mAutoCaptureButton;

    private RelativeLayout mRecordYUVButtonContainer;

    private CameraCaptureDrawable mCaptureButtonDrawable;
    private ImageButton mCaptureButton;

    /* The page counter (e.g 1, 2, 3,...)  */
    private TextView mImageCounter;

    // for sensor orientation
    private int mOrientation;

    private boolean mIsEmptyThumbnail = true;

    final Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean mAutoCaptured;

    private File mImageFile;

    private boolean mUseCamera2;

    // Cleared once a picture has been taken.
    private boolean mRecordYUVEnabled;

    private boolean mImagesAdded;

    private boolean mNeedToShowBusinessCardDialogOnResume;

    private boolean mNeedToShowFormDialogOnResume;

    private boolean mNeedToShowCloseCaptureSurveyDialogOnResume;

    private boolean mNeedToShowCloseCaptureDialogOnResume;

    private boolean mNeedToShowAdjustBordersRadioButtonDialogOnResume;

    private HashMap<String, Object> mSurveyContextData;
    private boolean mIsFirstCaptureScreen;
    /**
     * Each entry pairs a thumbnail view with whether a downsampled bitmap has been loaded into it.
     * resetThumbnail reads the first three entries, so the list must hold at least three.
     */
    private List<Pair<CaptureThumbnailView, Boolean>> thumbnailStack = new ArrayList<>();
    /**
     * Extra rotation for each thumbnail slot, indexed like thumbnailStack.
     */
    private List<Integer> thumbnailAngles = new ArrayList<>();

    private final CameraPauseStatePool mCameraPauseStatePool;
    private CameraPauseState mPermissionDialogPauseState;

    Runnable mShowInactiveThumbnailCoachmarkRunnable;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("imagesAdded", mImagesAdded);
        outState.putBoolean("ShowBusinessCardDialog", mNeedToShowBusinessCardDialogOnResume);
        outState.putBoolean("ShowFormDialog", mNeedToShowFormDialogOnResume);
        outState.putBoolean("ShowCloseCaptureSurveyDialog", mNeedToShowCloseCaptureSurveyDialogOnResume);
        outState.putBoolean("ShowCloseCaptureDialog", mNeedToShowCloseCaptureDialogOnResume);
        outState.putBoolean("ShowAdjustBordersRadioButtonDialog", mNeedToShowAdjustBordersRadioButtonDialogOnResume);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Missing keys restore as false.
        mImagesAdded = savedInstanceState.getBoolean("imagesAdded", false);
        mNeedToShowBusinessCardDialogOnResume = savedInstanceState.getBoolean("ShowBusinessCardDialog", false);
        mNeedToShowFormDialogOnResume = savedInstanceState.getBoolean("ShowFormDialog", false);
        mNeedToShowCloseCaptureSurveyDialogOnResume = savedInstanceState.getBoolean("ShowCloseCaptureSurveyDialog", false);
        mNeedToShowCloseCaptureDialogOnResume = savedInstanceState.getBoolean("ShowCloseCaptureDialog", false);
        mNeedToShowAdjustBordersRadioButtonDialogOnResume = savedInstanceState.getBoolean("ShowAdjustBordersRadioButtonDialog", false);
    }

    public void updateFlashIcon() {
        // configure flash button if camera is currently running
        if (mFlashButtonContainer != null && mFlashButton != null && mCameraPreview != null) {
            final String flashMode = mCameraPreview.getFlashMode();
            if (flashMode != null) {
                mFlashButtonContainer.setVisibility(View.VISIBLE);
                // Any mode other than "on" or "auto" is shown and stored as "off".
                switch (flashMode) {
                    case "on":
                        mFlashButton.setImageResource(R.drawable.ic_s_flashon_22);
                        mFlashButton.setContentDescription(getString(R.string.flash_on));
                        Helper.setFlashMode(mFlashOrdering[1]);
                        break;
                    case "auto":
                        mFlashButton.setImageResource(R.drawable.ic_s_flashauto_22);
                        mFlashButton.setContentDescription(getString(R.string.flash_auto));
                        Helper.setFlashMode(mFlashOrdering[0]);
                        break;
                    default:
                        mFlashButton.setImageResource(R.drawable.ic_s_flashoff_22);
                        mFlashButton.setContentDescription(getString(R.string.flash_off));
                        Helper.setFlashMode(mFlashOrdering[2]);
                        break;
                }
            } else {
                // A null flash mode from the preview hides the flash control.
                mFlashButtonContainer.setVisibility(View.GONE);
            }
        }
    }

    public void updateAutoCaptureIconAndLabel() {
        if (mAutoCaptureButtonContainer != null && mAutoCaptureButton != null) {
            if (mCameraPreview.isCameraAvailable()){
                if (Helper.isAutoCaptureEnabled()) {
                    mAutoCaptureButton.setImageResource(R.drawable.ic_s_captureauto_22);
                    mAutoCaptureButton.setContentDescription(getString(R.string.auto_capture_on));
                    mCaptureButtonDrawable.setAutoCapture(true);
                } else {
                    mAutoCaptureButton.setImageResource(R.drawable.ic_s_captureautooff_22);
                    mAutoCaptureButton.setContentDescription(getString(R.string.auto_capture_off));
                    mCaptureButtonDrawable.setAutoCapture(false);
                }
                mAutoCaptureButtonContainer.setVisibility(View.VISIBLE);
            } else {
                mAutoCaptureButtonContainer.setVisibility(View.GONE);
            }
        }
    }

    public void updateRecordYUVIconVisibility() {
        if (mRecordYUVButtonContainer != null) {
            if (mCameraPreview.isCameraAvailable()) {
                ScanConfiguration scanConfiguration = getScanConfiguration();
                // The record-YUV control is offered only when the Camera2 path is not in use.
                if (scanConfiguration.isRecordYUVEnabled() && !mUseCamera2) {
                    mRecordYUVButtonContainer.setVisibility(View.VISIBLE);
                } else {
                    mRecordYUVButtonContainer.setVisibility(View.GONE);
                }
            } else {
                mRecordYUVButtonContainer.setVisibility(View.GONE);
            }
        }
    }

    private boolean canTakePicture() {
        // A picture can be taken only when the preview has started, no capture is in progress and
        // the pause pool is not paused.
        return mCameraPreview.isPreviewStarted() && !mCameraPreview.isTakingPicture() &&
                !mCameraPauseStatePool.isPaused(20);
    }

    public void updateShutterButton() {
        setShutterButtonEnabled(canTakePicture());
    }
    /**
     * A disabled shutter is drawn at half opacity.
     */
    private void setShutterButtonEnabled(boolean enabled) {
        if (enabled) {
            mCaptureButton.setEnabled(true);
            mCaptureButton.setAlpha(1f);
        } else {
            mCaptureButton.setEnabled(false);
            mCaptureButton.setAlpha(0.5f);
        }
    }

    /**
     * Returns true only when an image file was created and the capture started. A null file
     * finishes capture without cancelling. An exception finishes the activity.
     */
    public boolean takePicture(boolean autoCaptured) {
        pokeCamera();
        try {
            mImageFile = ImageFileHelper.newOriginalImageFile(mCameraPreview.getCameraPreviewController().isYUVCapture());
            mAutoCaptured = autoCaptured;
            if (mImageFile != null) {
                setSensorChangedMillis(SystemClock.elapsedRealtime());
                mCameraPreview.takePicture();
                // clear record YUV flag now that it has been used
                mRecordYUVEnabled = false;
                ScanWorkflow scanWorkflow = getScanWorkflow();
                if (scanWorkflow != null) {
                    // The capture count rises only after the capture call has been made.
                    scanWorkflow.incrementCaptureCount();
                }
                return true;
            } else {
                finishCapture(false, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            safeFinish();
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (requestCode == 1) {
                if (PermissionsHelper.checkPermissionGranted(this, permissions, grantResults,
                        R.string.photo_library_permission_required)) {
                    PhotoLibraryHelper.dispatchDocDetectIntentInner(this, requestCode);
                }
                // Resume CameraPreview if we paused it for the permission check.
                if (mPermissionDialogPauseState != null) {
                    // Cleared after resuming so the pause state is resumed and released only once.
                    mPermissionDialogPauseState.resume(15).release();
                    mPermissionDialogPauseState = null;
                }
            }  else if (requestCode == 2) {
                // If the camera permission was just granted, determine picture & preview size
                // and start the camera.
                boolean granted = PermissionsHelper.checkPermissionGranted(this, permissions, grantResults,
                        R.string.camera_permission_required);
                mCameraPreview.grantCameraPermission(granted);
                if (canCameraRun()) {
                    if (granted) {
                        showPreviewMessage(null);
                        int previewWidth = mCameraPreview.getWidth();
                        int previewHeight = mCameraPreview.getHeight();
                        // Fall back to the parent's size when the preview reports 0 width or
                        // height, so the size calculation gets real dimensions.
                        if (previewWidth == 0 || previewHeight == 0) {
                            // when the preview isn't shown, the child won't be measured so get the parent's size
                            View parent = (View)mCameraPreview.getParent();
                            if (parent != null) {
                                previewWidth = parent.getWidth();
                                previewHeight = parent.getHeight();
                            }
                        }
                        // Sizes must be set before the surface is resized and the preview is made
                        // visible.
                        mCameraPreview.determinePictureAndPreviewSize(previewWidth, previewHeight);
                        mCameraPreview.resizeSurface(true);
                        mCameraPreview.setVisibility(View.VISIBLE);
                        finalizeLayout();
                    } else {
                        showPreviewMessage(getString(R.string.camera_permission_message));
                        mCameraPreview.setVisibility(View.GONE);
                    }
                }
            }
            // Runs for every request code, after the permission has been handled.
            pokeCamera();
        } catch (Exception e) {
            e.printStackTrace();
            safeFinish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A successful result passes its data to finishCapture, which returns it to the caller
            // with result code 2.
            case 1:
                if (resultCode == RESULT_OK) {
                    finishCapture(false, data);
                }
                break;

        }
    }

    public void onCropResult(int id) {
        Document document = getDocument();
        if (document != null) {
            int page = document.getPageNumForId(id);
            Page documentPage = document.getPage(page);
            // Cropping and cleaning run only when the page lookup found a page.
            if (documentPage != null) {
                documentPage.cropAndCleanWithMagicCleanAsync(documentPage.getCrop(), documentPage.getCleanLevel(), getScanConfiguration(), true);
            }
        }
    }

    private void resetThumbnail() {
        // Slot 0 shows the empty placeholder. The other slots are hidden and cleared, and every
        // downsampled flag is reset to false.
        for (int i = 0; i < 3; ++i) {
            Pair<CaptureThumbnailView, Boolean> thumbnailStackPair = thumbnailStack.get(i);
            CaptureThumbnailView view = thumbnailStackPair.first;
            if (view != null) {
                if (i == 0) {
                    view.setImageDrawable(getResources().getDrawable(R.drawable.capture_empty_thumbnail));
                    view.setRotation(mOrientation);
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.INVISIBLE);
                    view.setImageBitmap(null);
                }
                view.setRotation(0);
            }

            thumbnailStack.set(i, new Pair<>(view, false));
        }

    }

    /**
     * Runs on the main thread after the delay, and does nothing once the activity is finishing or
     * destroyed. A downsampled bitmap always replaces the slot's image. Any other bitmap is
     * dropped once that slot has a downsampled one, so a late non-downsampled result never
     * overwrites it.
     */
    private void setQuickThumbnailBitmap(final int index, final Bitmap bitmap, final boolean isDownsampled, final Page page, long delay) {
        // the delay only applies while the capture animation is running
        long postDelay = 0L;
        if (mCaptureAnimationController != null && mCaptureAnimationController.isAnimating()) {
            postDelay += delay;
        }
        mHandler.postDelayed(() -> {
            if (!isFinishing() && !isDestroyed()) {
                int pageNum = getPageNum(page);
                Pair<CaptureThumbnailView, Boolean> thumbnailStackPair = thumbnailStack.get(index);
                boolean isDownsampledLoaded = thumbnailStackPair.second;
                if (isDownsampled || !isDownsampledLoaded) {
                    ScanLog.d("CaptureActivity", "quickThumbnail: setQuickThumbnailBitmap on page " + pageNum);
                    CaptureThumbnailView view = thumbnailStackPair.first;
                    view.setImageBitmap(bitmap);
                    view.setCrop(page.getCrop());
                    view.drawCrop(view.getWidth(), view.getHeight());
                    // The per-slot angle applies only while the overlay is hidden; with the
                    // overlay visible it is 0.
                    int angle = mOverlay.getVisibility() == View.VISIBLE ? 0 : thumbnailAngles.get(index);
                    // Rotation is the sum of the page rotation, the sensor orientation and the
                    // slot angle, e.g. 90 + 270 + 0 = 360.
                    view.setRotation(page.getRotation() + mOrientation + angle);
                    view.invalidate();
                    if (isDownsampled) {
                        // Only a downsampled bitmap marks the slot as loaded.
                        thumbnailStack.set(index, new Pair<>(view, true));
                    }
                } else {
                    ScanLog.d("CaptureActivity", "quickThumbnail: setQuickThumbnailBitmap didn't set on page " + pageNum);
                }
            }
        }, postDelay);
    }

    public void updateThumbnail() {
        int pageCount = getNumPages();
        int numberThumbnails = thumbnailStack.size();
        // reset thumbnails if we need to
        if (pageCount < 1) {
            resetThumbnail();
            mIsEmptyThumbnail = true;
            mImageCounter.setVisibility(View.INVISIBLE);
            Helper.suspendAccessibilityFocus(mThumbnailContainer);
        } else {
            mIsEmptyThumbnail = false;
            dismissEmptyThumbnailCoachmarkIfVisible();
            if (!Helper.isAutoCaptureEnabled() && Helper.shouldShowInactiveThumbnailCoachmark() && !mIsEmptyThumbnail) {
                if (mShowInactiveThumbnailCoachmarkRunnable != null) {
                    // Re-posting restarts the timer, so the coachmark appears 8 seconds after the
                    // latest update. It applies only while auto-capture is off, and only if the
                    // runnable exists.
                    mHandler.removeCallbacks(mShowInactiveThumbnailCoachmarkRunnable);
                    mHandler.postDelayed(mShowInactiveThumbnailCoachmarkRunnable, 8000L);
                }
            }
            // The page counter is shown only while the overlay is hidden; its text is updated
            // either way.
            if (mOverlay.getVisibility() != View.VISIBLE) {
                mImageCounter.setVisibility(View.VISIBLE);
            }
            mImageCounter.setText(String.format("%d", pageCount));
            // Slot 0 holds the newest page. With 5 pages and 3 slots, slots 0, 1 and 2 show pages
            // 4, 3 and 2. With 2 pages, slot 2 is hidden.
            for (int reverseIdx = 0; reverseIdx < numberThumbnails; ++reverseIdx) {
                CaptureThumbnailView view = thumbnailStack.get(reverseIdx).first;
                if (view != null) {
                    if (reverseIdx < pageCount) {
                        view.setVisibility(View.VISIBLE);
                        view.setImageDrawable(null);
                        Page documentPage = getPage(pageCount - reverseIdx - 1);
                        if (documentPage != null) {
                            setDownsampledOriginalBitmapToThumbnailWithDelay(documentPage, reverseIdx, 0);
                        }
                    } else {
                        // hide the thumbnails to create the state of a shorter stack.
                        view.setVisibility(View.GONE);
                        view.setImageBitmap(null);
                    }
                }
            }
            Helper.resumeAccessibilityFocus(mThumbnailContainer, null);
        }
    }

    /**
     * Finishing an activity that is already finishing or destroyed is only logged.
     */
    private void safeFinish() {
        // Guard against finishing the activity more than once; log the attempt instead.
        if (isDestroyed() || isFinishing()) {
            ScanLog.d("CaptureActivity", "attempting to finish finished Activity");
        } else {
            finish();
        }
    }

    /**
     * A non-null intent is returned with result code 2. Without one, an empty intent is returned,
     * with RESULT_OK if images were added and RESULT_CANCELED if not.
     */
    private void finishCapture(Intent intent) {
        HashMap<String,Object> analyticsData = new HashMap<>();
        ScanConfiguration scanConfiguration = getScanConfiguration();

        if (intent != null) {
            // Pass the intent back as the result
            setResult(2, intent);
            DCMScanAnalytics.getInstance().trackWorkflowReview(analyticsData);
        } else {
            Intent cancelIntent = new Intent();
            setResult(mImagesAdded ? RESULT_OK : RESULT_CANCELED, cancelIntent);
            // If nothing was added, this was a canceled lifecycle
            if (!mImagesAdded) {
                HashMap<String,Object> lifecycleContextData = new HashMap<>();
                DCMScanAnalytics.setLifecyclePageInfo(getDocument(), lifecycleContextData);
                lifecycleContextData.put("adb.event.context.auto_launched", scanConfiguration.isCaptureScreenAutoLaunched() ? "Yes" : "No");
                DCMScanAnalytics.getInstance().trackLifecycleCancel(lifecycleContextData);
            } else {
                DCMScanAnalytics.getInstance().trackWorkflowReview(analyticsData);
            }
        }
        safeFinish();
    }


    /**
     * Cancel capturing pages from the Camera, removing all pages of the document.
     */
    private void cancelFromCaptureScreen() {
        // Cleared before finishing so the activity returns RESULT_CANCELED and the cancel is
        // tracked as a lifecycle cancel.
        mImagesAdded = false;
        sendCancelScanOperationAnalytics("Capture", mSurveyContextData, false);
        Document document = getDocument();
        if (document != null) {
            DCMScanAnalytics.deleteAllPagesAnalytics(document);
            // Pages are removed only after their analytics have been recorded.
            document.removeAllPages(true, true);
        }

        // A cancel here is a cancelled lifecycle
        finishCapture(null);
    }

    /**
     * Returns null on any failure, including OutOfMemoryError and a missing preview frame, so
     * callers must handle null.
     */
    private Bitmap createPreviewOverrideBitmap(boolean blur) {
        // Create a bitmap from the last frame of the preview, optionally blurred.
        BaseCameraPreviewController cameraPreviewController = mCameraPreview.getCameraPreviewController();
        android.graphics.Bitmap backgroundPreviewOverrideBitmap = null;
        try {
            // Get the pixels from the most recent preview frame
            byte[] yuvPreviewData = mCameraPreview.getPreviewFrameData();
            if (yuvPreviewData != null) {
                Size previewSize = cameraPreviewController.getPreviewSize();
                android.graphics.Bitmap previewOverrideBitmap = CameraCleanUtils.getRGBABitmapFromYUVBuffer(yuvPreviewData, previewSize.getWidth(), previewSize.getHeight());
                if (previewOverrideBitmap != null) {
                    if (blur) {
                        backgroundPreviewOverrideBitmap = Helper.blur(this, previewOverrideBitmap, 0.5f, 25.0f);
                        // The unblurred source is recycled after blurring. Without blur, the same
                        // bitmap is returned and must not be recycled here.
                        previewOverrideBitmap.recycle();
                    } else {
                        backgroundPreviewOverrideBitmap = previewOverrideBitmap;
                    }
                }
            } else {
                ScanLog.d("CaptureActivity", "createPreviewOverrideBitmap failed to getPreviewFrameData");
            }
        } catch(Exception | OutOfMemoryError e) {
            ScanLog.e("CaptureActivity", "finishCapture failed to override camera preview", e);
            // allow this processing to fail if necessary
        }
        return backgroundPreviewOverrideBitmap;
    }

    /**
     * Finish capture
     *
     * @param userClickedCancel if true, cancel this screen
     * @param intent to pass back as the result, if any
     */
    private void finishCapture(boolean userClickedCancel, Intent intent) {
        Document document = getDocument();
        int pageCount = getNumPages();
        boolean isExistingDocument = isExistingDocument();
        // check for cancel
        if ( userClickedCancel && document != null && pageCount > 0 ) {
            if (document.isDirty()) {
                // The survey dialog is shown only for a new document in a scan workflow after the
                // last page was captured. Every other dirty case gets the plain close dialog.
                if (getScanWorkflow() == null || isExistingDocument || !isLastPageCaptured()) {
                    showCloseCaptureDialog();
                } else {
                    showCloseCaptureSurveyDialog();
                }
            } else {
                // A document with no unsaved changes is discarded without asking.
                cancelFromCaptureScreen();
            }

            DCMScanAnalytics.getInstance().trackWorkflowStartCancelFromCapture(DCMScanAnalytics.getWorkflowTypeContextData(null, isExistingDocument));
            // cancel has been requested -> stop here
            return;
        }

        // This decides the result code: RESULT_OK when pages exist, RESULT_CANCELED otherwise,
        // unless an intent is passed back.
        mImagesAdded = pageCount > 0;
        // Track workflow cancel if no image was captured.
        if (!mImagesAdded && intent == null) {
            // This runs only when nothing was captured and no result intent is returned.
            sendCancelScanOperationAnalytics("Capture", new HashMap<>(), mIsFirstCaptureScreen);
        }
        finishCapture(intent);
    }
}
