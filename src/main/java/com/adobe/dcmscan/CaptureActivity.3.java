package com.adobe.dcmscan;
import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.adobe.dcmscan.algorithms.IEdgeDetection;
import com.adobe.dcmscan.algorithms.MagicCleanEdgeDetection;
import com.adobe.dcmscan.analytics.DCMScanAnalytics;
import com.adobe.dcmscan.document.Crop;
import com.adobe.dcmscan.document.Document;
import com.adobe.dcmscan.document.Page;
import com.adobe.dcmscan.util.Helper;
import com.adobe.dcmscan.util.ScanCoachmarkCallback;
import com.adobe.dcmscan.util.ScanCustomAlertDialog;
import java.util.HashMap;
import java.util.Vector;

public class CaptureActivity extends BaseSingleDocumentActivity
        implements CameraPreviewCallback, SensorEventListener, CameraPreviewStateCallbacks,
        CameraCaptureDrawable.CaptureAnimationListener, CloseCaptureSurveyDialog.OnSurveySubmittedListener,
        CameraPauseState.CameraPauseStateListener,
        ScanCoachmarkCallback, ScanLinearSnapHelper.SnapListener {
    final Handler mHandler = new Handler(Looper.getMainLooper());

    private ScanCustomAlertDialog mCloseCaptureDialog;

    private boolean mWelcomeDialogShowing;

    private BroadcastReceiver mPDFLegalMessageUnblockedReceiver = null;

    private boolean mCaptureScreenIsShown = false;

    private int mOrientation;
    private int mDeviceDefaultOrientation = 0;

    // Sensor
    private int mOrientationDegrees = OrientationEventListener.ORIENTATION_UNKNOWN;

    private SensorManager mSensorManager = null;

    private Sensor mAccelerometer = null;
    private Sensor mMagnetometer = null;
    private Sensor mGyroscope = null;
    private Sensor mLightSensor = null;

    private int mSerialTaskQueueTicket;

    private ImageCropView mCropInCaptureView;

    private boolean mResumed;
    private Runnable mCameraPermissionRequestRunnable;

    private Dialog mCaptureModeFormDialog;
    private Dialog mCaptureModeBusinessCardDialog;
    private boolean mNeedToShowBusinessCardDialogOnResume;
    private boolean mNeedToShowFormDialogOnResume;
    private CloseCaptureSurveyDialog mCloseCaptureSurveyDialog;

    private boolean mNeedToShowCloseCaptureSurveyDialogOnResume;
    private boolean mNeedToShowCloseCaptureDialogOnResume;
    private boolean mNeedToShowAdjustBordersRadioButtonDialogOnResume;
    private boolean mAllowBusinessCardDialogToShowOnResume;
    private boolean mAllowFormDialogToShowOnResume;
    private boolean mAllowCloseCaptureSurveyDialogToShowOnResume;
    private boolean mAllowCloseCaptureDialogToShowOnResume;
    private boolean mAllowAdjustBordersRadioButtonDialogToShowOnResume;

    private BaseCameraPreview mCameraPreview;
    private TextView mTapToStartHintTextView;

    private boolean mTapToStartCoachmarkIsShowing;
    private RecyclerView mCaptureModeRecyclerView;

    private final CameraPauseStatePool mCameraPauseStatePool;

    private CameraPauseState mRootCameraPauseState;
    private CameraPauseState mAdjustBordersAlwaysPauseState;

    private CameraPauseState mTapToStartPauseState;
    private CameraPauseState mSleepCameraPauseState;
    private CameraPauseState mDisableAllButtonsPauseState;

    private CameraPauseState mFormDialogPauseState;
    private CameraPauseState mBusinessCardPauseState;

    private Runnable mOnAcknowledgementDismissedRunnable;

    OnSwipeTouchListener mCameraPreviewSwipeTouchListener;

    View.OnTouchListener mCameraPreviewDismissCoachmarkTouchListener;

    public int getDeviceDefaultOrientation() {
        // 0 means "not computed yet". Both possible results are non-zero, so the lookup runs once
        // and is then cached.
        if (mDeviceDefaultOrientation == 0) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Configuration config = getResources().getConfiguration();
            int rotation = windowManager.getDefaultDisplay().getRotation();

            // Natural orientation is landscape when an unrotated (0 or 180) display reports
            // landscape, or a quarter-turned (90 or 270) display reports portrait. For example, a
            // tablet held at ROTATION_90 that reports portrait is naturally landscape.
            if ( ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                    config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                    config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
                mDeviceDefaultOrientation = Configuration.ORIENTATION_LANDSCAPE;
            }
            else {
                mDeviceDefaultOrientation = Configuration.ORIENTATION_PORTRAIT;
            }
        }

        return mDeviceDefaultOrientation;
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Drops any pending post of the permission request so it cannot run a second time after
        // the direct run below.
        mHandler.removeCallbacks(mCameraPermissionRequestRunnable);
        // The request runs here only when no welcome/legal dialog is needed or already showing,
        // and the activity is still alive.
        if (!isDestroyed() && !isFinishing() && !Helper.shouldShowWelcomeDialog() && !mWelcomeDialogShowing) {
            mCameraPermissionRequestRunnable.run();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mResumed = true;
        mCameraPauseStatePool.addListener(this);
        mRootCameraPauseState = mCameraPauseStatePool.acquire("CaptureActivity Root");
        mRootCameraPauseState
                .pause(31)
                .flash()    // Preview starts paused now
                .resume(31)
                .flash();   // And will resume back to normal
        
        // If the welcome/legal dialog isn't showing yet, present it if needed.
        if (!mWelcomeDialogShowing) {
            mWelcomeDialogShowing = Helper.showWelcomeLegalAcknowledgementStatus(false, this, ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED, mOnAcknowledgementDismissedRunnable, isFinishing(), mPDFLegalMessageUnblockedReceiver);
        }

        // Pause Page's serial queueing of tasks unless background tasks are allowed
        if (!getScanConfiguration().isBackgroundMagicCleanTasksAllowed()) {
            // The ticket must be handed back to resume() in onPause. Both calls are guarded by the
            // same configuration check.
            mSerialTaskQueueTicket = Page.Companion.getSerialTaskQueue().pause();
        }

        // The shutter starts disabled on every resume.
        setShutterButtonEnabled(false);
        mCaptureScreenIsShown = true;
        // Any exception during sensor registration or the document check finishes the activity.
        try {
            hideSystemUI();

            // Register the available sensors
            if (mAccelerometer != null) {
                mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            }

            if (mMagnetometer != null) {
                mSensorManager.registerListener(this, mMagnetometer, SensorManager.SENSOR_DELAY_NORMAL);
            }

            if (mGyroscope != null) {
                mSensorManager.registerListener(this, mGyroscope, SensorManager.SENSOR_DELAY_NORMAL);
            }

            if (mLightSensor != null) {
                mSensorManager.registerListener(this, mLightSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }

            if (canCameraRun()) {
                if (getDocument() == null) {
                    // No document to capture into - just bail
                    safeFinish();
                    // Returning here also skips restoring the capture mode and any pending
                    // dialogs.
                    return;
                } else {
                    // Covers a permission granted while the activity was paused, for example from
                    // system settings.
                    if(!mCameraPreview.isCameraPermissionGranted() && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        mCameraPreview.grantCameraPermission(true);
                        // reset the camera permissions message now that the permission is granted
                        showPreviewMessage(null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            safeFinish();
        }

        // Restore the current capture mode, if any
        Page.CaptureMode currentCaptureModeSetting = getCaptureMode();
        if (null != currentCaptureModeSetting) {
            final int position = Page.CaptureMode.Companion.getIndex(currentCaptureModeSetting);
            // The list position is one past the mode index, so mode index 0 scrolls to position 1.
            mCaptureModeRecyclerView.scrollToPosition(position + 1);
            goToMode(position);
        }

        // At most one dialog is restored per resume, in this priority order. Any other
        // need-to-show flags stay set until a later resume.
        if (mNeedToShowBusinessCardDialogOnResume) {
            showBusinessCardDialogIfNeeded();
            mNeedToShowBusinessCardDialogOnResume = false;
            mAllowBusinessCardDialogToShowOnResume = false;
        } else if (mNeedToShowFormDialogOnResume) {
            showFormDialogIfNeeded();
            mNeedToShowFormDialogOnResume = false;
            mAllowFormDialogToShowOnResume = false;
        } else if (mNeedToShowCloseCaptureSurveyDialogOnResume) {
            showCloseCaptureSurveyDialog();
            mNeedToShowCloseCaptureSurveyDialogOnResume = false;
            mAllowCloseCaptureSurveyDialogToShowOnResume = false;
        } else if (mNeedToShowCloseCaptureDialogOnResume) {
            showCloseCaptureDialog();
            mNeedToShowCloseCaptureDialogOnResume = false;
            mAllowCloseCaptureDialogToShowOnResume = false;
        } else if (mNeedToShowAdjustBordersRadioButtonDialogOnResume) {
            showAdjustBordersRadioButtonDialog();
            mNeedToShowAdjustBordersRadioButtonDialogOnResume = false;
            mAllowAdjustBordersRadioButtonDialogToShowOnResume = false;
        }

    }

    private void dismissOrHideTapToStartCoachmark(boolean userPerformedAction) {
        if (isTapToStartCoachmarkVisible()) {
            if (!isFinishing() && !isDestroyed()) {
                mTapToStartHintTextView.setVisibility(View.GONE);
                // Only a user action records the coachmark as shown. A programmatic hide leaves it
                // eligible to appear again.
                if (userPerformedAction) {
                    Helper.setTapToStartCoachmarkShown(true);
                }
            }

            // Restores the swipe handler that was swapped out while the coachmark was showing.
            mCameraPreview.setOnTouchListener(mCameraPreviewSwipeTouchListener);

            if (mTapToStartPauseState != null) {
                // Resumes with the same value the coachmark paused with (11) before the state goes
                // back to the pool.
                mTapToStartPauseState.resume(11).release();
                mTapToStartPauseState = null;
            }
            mTapToStartCoachmarkIsShowing = false;
        }
    }

    private void showTapToStartCoachmark() {
        if (!isFinishing() && !isDestroyed()) {
            // The null check on the pause state prevents acquiring a second coachmark pause while
            // one is still held.
            if (!isTapToStartCoachmarkVisible() && mCameraPreview.isCameraPermissionGranted() && canCameraRun() && mTapToStartPauseState == null) {

                // Never shown over a capture-mode dialog. Those dialogs call this again from their
                // dismiss listeners when auto-capture is on.
                if (mCaptureModeFormDialog.isShowing() || mCaptureModeBusinessCardDialog.isShowing() || isTapToStartCoachmarkVisible()) {
                    return;
                }

                // Only show the Tap to Start coachmark if it has never been shown before
                if (!Helper.getTapToStartCoachmarkShown()) {
                    mTapToStartHintTextView.setVisibility(View.VISIBLE);
                    mTapToStartPauseState = mCameraPauseStatePool.acquire("TapToStartCoachmark")
                            .pause(11);
                    mCameraPreview.setOnTouchListener(mCameraPreviewDismissCoachmarkTouchListener);
                    mTapToStartCoachmarkIsShowing = true;
                }
            }
        }
    }

    private boolean isTapToStartCoachmarkVisible() {
        return mTapToStartCoachmarkIsShowing;
    }

    private boolean orientationIsUnknownOrNaturalPortrait() {
        // True until the first orientation reading arrives, or while the rotation is 0.
        return mOrientationDegrees == OrientationEventListener.ORIENTATION_UNKNOWN
                || mOrientation == Surface.ROTATION_0;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
        // Resume Page's serial queueing of tasks to match the ticket returned from pausing it
        if (!getScanConfiguration().isBackgroundMagicCleanTasksAllowed()) {
            Page.Companion.getSerialTaskQueue().resume(mSerialTaskQueueTicket);
        }
        // The preview callbacks, the pause states and their listener are all torn down in onPause
        // and rebuilt in onResume.
        mCameraPreview.removeAllCallbacks();
        mCaptureScreenIsShown = false;

        if (mSleepCameraPauseState != null) {
            // Each pause state is resumed with the value it paused with, then released.
            mSleepCameraPauseState.resume(31).release();
            mSleepCameraPauseState = null;
        }

        if (mDisableAllButtonsPauseState != null) {
            mDisableAllButtonsPauseState.resume(15).release();
            mDisableAllButtonsPauseState = null;
        }

        // The root state is cleared before it is released, so no pause it holds survives into the
        // next resume.
        mRootCameraPauseState.clear();
        mRootCameraPauseState.release();
        mRootCameraPauseState = null;
        mCameraPauseStatePool.removeListener(this);

        // Unregister sensor listeners
        try {
            // A single unregister call removes this listener from every sensor registered in
            // onResume.
            if ((mAccelerometer != null) || (mMagnetometer != null) || (mGyroscope != null) || (mLightSensor != null)) {
                mSensorManager.unregisterListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            safeFinish();
        }

        if (mCaptureModeBusinessCardDialog != null && mCaptureModeBusinessCardDialog.isShowing()) {
            mCaptureModeBusinessCardDialog.dismiss();
            // Set after dismiss() on purpose: the dismiss listener runs later and turns this into
            // the need-to-show flag that onResume reads.
            mAllowBusinessCardDialogToShowOnResume = true;
        }

        if (mCaptureModeFormDialog != null && mCaptureModeFormDialog.isShowing()) {
            mCaptureModeFormDialog.dismiss();
            mAllowFormDialogToShowOnResume = true;
        }

        if (mCloseCaptureSurveyDialog != null && mCloseCaptureSurveyDialog.isShowing()) {
            mCloseCaptureSurveyDialog.dismiss();
            mAllowCloseCaptureSurveyDialogToShowOnResume = true;
        }

        if (mCloseCaptureDialog != null && mCloseCaptureDialog.isShowing()) {
            mCloseCaptureDialog.dismiss();
            mAllowCloseCaptureDialogToShowOnResume = true;
        }

        if(AdjustBordersAlways.isShowing()) {
            // Hidden only if this activity owns the dialog. The allow flag lets its callback
            // request a re-show on resume.
            AdjustBordersAlways.hideDialogIfOwnerMatch(this);
            mAllowAdjustBordersRadioButtonDialogToShowOnResume = true;
        }

    }

    private void showAdjustBordersRadioButtonDialog() {
        // pause the camera while the dialog is showing
        mAdjustBordersAlwaysPauseState = mCameraPauseStatePool.acquire("AdjustBordersAlways").pause(15);
        // show the captured image in the preview while the dialog is showing
        Bitmap previewOverrideBitmap = createPreviewOverrideBitmap(true);
        mCameraPreview.setPreviewOverrideBitmap(previewOverrideBitmap);
        AdjustBordersAlways.showDialog(this, (dialog) -> {
            if (mAdjustBordersAlwaysPauseState != null) {
                mAdjustBordersAlwaysPauseState.resume(15).release();
                mAdjustBordersAlwaysPauseState = null;
            }
            // Same allow-to-need hand-off as the capture-mode dialogs.
            mNeedToShowAdjustBordersRadioButtonDialogOnResume = mAllowAdjustBordersRadioButtonDialogToShowOnResume;
            mAllowAdjustBordersRadioButtonDialogToShowOnResume = false;
            // The override bitmap is cleared only while the activity is alive.
            if (mCameraPreview != null && !isFinishing() && !isDestroyed()) {
                mCameraPreview.setPreviewOverrideBitmap(null);
            }
        });
    }

    /** Fills in the passed initialized padding Rect */
    private void determineCropInCaptureViewPadding(Rect padding, int cropWidth, int cropHeight) {
        // A crop that fills the whole preview keeps the crop view's own padding, and no centring
        // is done.
        if (cropWidth == mCameraPreview.getWidth() && cropHeight == mCameraPreview.getHeight()) {
            padding.left = mCropInCaptureView.getPaddingLeft();
            padding.top = mCropInCaptureView.getPaddingTop();
            padding.right = mCropInCaptureView.getPaddingRight();
            padding.bottom = mCropInCaptureView.getPaddingBottom();
        }
        else {
            // determine where to put the crop region so it sits in the center of the area between top and bottom
            // transparent padded regions of the preview overlay layout.
            View rootLayout = findViewById(R.id.root_layout);
            View topPadding = findViewById(R.id.cameraControls);
            View bottomPadding = findViewById(R.id.crop_in_capture_container);

            int rootLayoutHeight = rootLayout.getHeight();
            int topPaddingHeight = topPadding.getHeight();
            int bottomPaddingHeight = bottomPadding.getHeight();

            View statusBarPaddingView = findViewById(R.id.cameraPreviewSpacer);
            int statusBarTopPadding = statusBarPaddingView.getHeight();

            // Only the larger of the two control bars is subtracted, not both. For example, root
            // 2000, status spacer 100, top bar 300 and bottom bar 500 give 2000 - 100 - 500 = 1400
            // available.
            int availableHeightBetweenTopAndBottomPadding = rootLayoutHeight - statusBarTopPadding
                    - Math.max(topPaddingHeight, bottomPaddingHeight);

            // Centres horizontally. For example, a 1080-wide preview with an 800-wide crop gives
            // 140 on each side.
            padding.left = (mCameraPreview.getWidth() - cropWidth) / 2;
            // With 1400 available and a crop height of 1000, top = 200. Integer division rounds
            // toward zero, and the result goes negative if the crop is taller than the available
            // height.
            padding.top = (availableHeightBetweenTopAndBottomPadding - cropHeight) / 2;
            if(padding.top + cropHeight > mCameraPreview.getHeight()) {
                // If the crop can't fit within the viewable area of the camera preview, center it in the preview.
                padding.top = (mCameraPreview.getHeight() - cropHeight) / 2;
            }
            padding.right = padding.left;
            // Bottom takes up whatever remains, so top + crop + bottom always equals the preview
            // height. For example, 1800 - 200 - 1000 = 600.
            padding.bottom = mCameraPreview.getHeight() - padding.top - cropHeight;
        }
    }

    private boolean saveAdjustedCrop() {
        Document currentDoc = getDocument();
        if (currentDoc != null) {
            // The adjusted crop always applies to the last page of the document.
            Page currentPage = currentDoc.getPage(currentDoc.getNumPages() - 1);
            if (currentPage != null) {
                Crop modifiedCrop = new Crop(mCropInCaptureView.getCrop());
                // Rotated by the camera sensor offset before it is measured against the page's
                // original image size.
                modifiedCrop.rotate(mCameraPreview.getSensorOffset());

                // saving is rejected if the crop is smaller than the minimum
                IEdgeDetection edgeDetection = new MagicCleanEdgeDetection();
                Size outputSize = currentPage.getOriginalImageSize();
                Vector<Integer> finalDimensions =
                        edgeDetection.GetFinalWidthAndHeight(modifiedCrop.points, outputSize.getWidth(), outputSize.getHeight());

                // Index 0 is the width and index 1 the height. Either one below the minimum
                // rejects the crop and leaves the page unchanged.
                if (finalDimensions.get(0) < Page.Companion.getMAGIC_CLEAN_MIN_DIMENSION()
                        || finalDimensions.get(1) < Page.Companion.getMAGIC_CLEAN_MIN_DIMENSION()) {
                    // If the crop is too small, inform the user
                    String okButtonString = ScanContext.get().getString(R.string.OK);
                    String alertTitle = ScanContext.get().getString(R.string.crop_too_small_error_title);
                    String alertMessage = ScanContext.get().getString(R.string.crop_too_small_error_message);
                    Helper.showOkCustomDialog(this, alertTitle, alertMessage, null, null, null, false,
                            okButtonString, null, true, false);
                    return false;
                }

                // The manual-crop flag is set before the new crop is stored.
                currentPage.setManualCrop(mCropInCaptureView.isCropChanged());
                currentPage.setCrop(modifiedCrop);

                // analytics
                HashMap<String, Object> context = new HashMap<>();
                context.put("adb.event.context.from_screen", "Capture");
                DCMScanAnalytics.getInstance().trackOperationCrop(context);
                onCropResult(currentPage.getIdentifier());
                return true;
            }

        }
        // Return true anyway, we didn't fail saving the crop, we don't have a crop to save
        return true;
    }

    private void setupCaptureModeDialogs() {
        // Setup FormDialog
        mCaptureModeFormDialog = new AppCompatDialog(CaptureActivity.this);
        mCaptureModeFormDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCaptureModeFormDialog.setContentView(R.layout.capture_type_dialog_layout);

        TextView title = mCaptureModeFormDialog.findViewById(R.id.captureModeTitleText);
        title.setText(R.string.form_dialog_title);

        TextView message = mCaptureModeFormDialog.findViewById(R.id.captureModeMessageText);
        message.setText(R.string.form_dialog_message);
        mCaptureModeFormDialog.create();

        // Touching outside does not close the dialog. Only the OK button records it as shown, so
        // closing it any other way leaves it eligible to show again.
        mCaptureModeFormDialog.setCanceledOnTouchOutside(false);

        Button formDialogOkButton = mCaptureModeFormDialog.findViewById(R.id.captureModeDialogOkButton);
        formDialogOkButton.setOnClickListener(view -> {
            Helper.setFormDialogShown(true);
            mCaptureModeFormDialog.dismiss();
        });

        // The dismiss callback is posted by Dialog, so it runs after onPause has set the allow
        // flag. A dialog closed by onPause is therefore copied into mNeedToShowFormDialogOnResume
        // and shown again on resume. A dialog closed by the user leaves the flag false and stays
        // closed.
        mCaptureModeFormDialog.setOnDismissListener(dialogInterface -> {
            if (mFormDialogPauseState != null) {
                mFormDialogPauseState.resume(15).release();
                mFormDialogPauseState = null;
            }
            mNeedToShowFormDialogOnResume = mAllowFormDialogToShowOnResume;
            mAllowFormDialogToShowOnResume = false;
            if (Helper.isAutoCaptureEnabled()) {
                showTapToStartCoachmark();
            }
        });

        // Setup BusinessCardDialog
        mCaptureModeBusinessCardDialog = new AppCompatDialog(CaptureActivity.this);
        mCaptureModeBusinessCardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCaptureModeBusinessCardDialog.setContentView(R.layout.capture_type_dialog_layout);
        mCaptureModeBusinessCardDialog.create();
        mCaptureModeBusinessCardDialog.setCanceledOnTouchOutside(false);

        Button businessCardOkButton = mCaptureModeBusinessCardDialog.findViewById(R.id.captureModeDialogOkButton);
        businessCardOkButton.setOnClickListener(view -> {
            Helper.setBusinessCardDialogShown(true);
            mCaptureModeBusinessCardDialog.dismiss();
        });

        // Same pause release and resume hand-off as the form dialog, but the coachmark is skipped
        // once the activity is finishing.
        mCaptureModeBusinessCardDialog.setOnDismissListener(dialogInterface -> {
            if (mBusinessCardPauseState != null) {
                mBusinessCardPauseState.resume(15).release();
                mBusinessCardPauseState = null;
            }
            mNeedToShowBusinessCardDialogOnResume = mAllowBusinessCardDialogToShowOnResume;
            mAllowBusinessCardDialogToShowOnResume = false;
            if (Helper.isAutoCaptureEnabled() && !isFinishing() && !isDestroyed()) {
                showTapToStartCoachmark();
            }
        });
    }
}
