package com.adobe.dcmscan;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;
import com.adobe.dcmscan.document.Crop;
import com.adobe.dcmscan.document.Page;
import com.adobe.dcmscan.util.CaptureTransform;
import com.adobe.dcmscan.util.Helper;
import com.adobe.dcmscan.util.ScanCoachmarkCallback;
import com.adobe.dcmscan.util.ScanCustomAlertDialog;
import com.adobe.dcmscan.util.ScanLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CaptureActivity extends BaseSingleDocumentActivity
        implements CameraPreviewCallback, SensorEventListener, CameraPreviewStateCallbacks, CameraCaptureDrawable.CaptureAnimationListener, CloseCaptureSurveyDialog.OnSurveySubmittedListener,
        CameraPauseState.CameraPauseStateListener, ScanCoachmarkCallback, ScanLinearSnapHelper.SnapListener {

    private CaptureAnimationController mCaptureAnimationController;

    private File mImageFile;


    /**
     * Bound to the main looper, so runnables posted here run on the UI thread.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper());


    /**
     * Tracks the currently running animator for the crosshair scale.
     * It is possible for variable/field to be not null but the object it points at to be done animating.
     */
    ViewPropertyAnimator mAutofocusCrosshairAnimator = null;


    private float mRoll;
    private float mPitch;


    private View mCropInCaptureLooksGoodButton;
    private TextView mCropInCaptureReviewButton;
    private View mRetakePhotoButton;

    private boolean mCropinCaptureViewisShowing = false;
    private ConstraintLayout mThumbnailContainer;
    private TextView mImageCounter;
    private BaseCameraPreview mCameraPreview;
    private RecyclerView mCaptureModeRecyclerView;
    AutofocusCrosshair mAutofocusCrosshair;
    private List<Pair<CaptureThumbnailView, Boolean>> thumbnailStack = new ArrayList<>();

    private Sensor mAccelerometer = null;
    private Sensor mMagnetometer = null;
    private Sensor mGyroscope = null;

    private long mSensorChangedMillis = 0;
    public long getSensorChangedMillis() {
        return mSensorChangedMillis;
    }
    public void setSensorChangedMillis(long sensorChangedMillis) {
        mSensorChangedMillis = sensorChangedMillis;
    }

    /**
     * The Allow flags are consumed when their dialog is dismissed and become the matching
     * NeedToShow flags.
     */
    private boolean mNeedToShowCloseCaptureSurveyDialogOnResume, mNeedToShowCloseCaptureDialogOnResume,
            mAllowCloseCaptureSurveyDialogToShowOnResume, mAllowCloseCaptureDialogToShowOnResume;
    private final CameraPauseStatePool mCameraPauseStatePool;
    private CameraPauseState mCropInCapturePauseState;

    // Run once the close capture survey dialog has been dismissed
    private Runnable mPostSurveyDialogRunnable;


    private String mCropInCaptureFromScreen;
    private ImageCropView mCropInCaptureView;


    private ScanCustomAlertDialog mCloseCaptureDialog;

    private CloseCaptureSurveyDialog mCloseCaptureSurveyDialog;

    private void showCloseCaptureSurveyDialog() {
        // Pause and resume must use the same value, and the state must be released exactly once;
        // the dismiss listener does both.
        CameraPauseState cameraPauseState = mCameraPauseStatePool.acquire(CloseCaptureSurveyDialog.class.getSimpleName())
                .pause(15);
        Bitmap backgroundBitmap = createPreviewOverrideBitmap(true);
        mCameraPreview.setPreviewOverrideBitmap(backgroundBitmap);

        mCloseCaptureSurveyDialog = new CloseCaptureSurveyDialog(this);
        mCloseCaptureSurveyDialog.setSurveyListener(this);
        mCloseCaptureSurveyDialog.setCanceledOnTouchOutside(false);
        mCloseCaptureSurveyDialog.show();
        // Cleared after show() so that only a runnable assigned while this dialog is open runs on
        // its dismissal; it runs at most once and is then cleared.
        mPostSurveyDialogRunnable = null;
        mCloseCaptureSurveyDialog.setOnDismissListener(dialog -> {
            // The pause is resumed and released even while the activity is finishing, so the pool
            // always gets its state back; the UI work after it is skipped in that case.
            cameraPauseState.resume(15).release();
            if (!isFinishing() && !isDestroyed()) {
                Helper.setShouldShowCloseCaptureSurvey(false);
                pokeCamera();
                // The dialog comes back on resume only if the allow flag was set when it was
                // dismissed; clearing that flag afterwards means each allowance is used at most
                // once.
                mNeedToShowCloseCaptureSurveyDialogOnResume = mAllowCloseCaptureSurveyDialogToShowOnResume;
                mAllowCloseCaptureSurveyDialogToShowOnResume = false;
                mCameraPreview.setPreviewOverrideBitmap(null);
                if (mPostSurveyDialogRunnable != null) {
                    mPostSurveyDialogRunnable.run();
                    mPostSurveyDialogRunnable = null;
                }
            }
        });
    }

    private void showCloseCaptureDialog() {
        boolean isExistingDocument = isExistingDocument();
        CameraPauseState cameraPauseState = mCameraPauseStatePool.acquire("CloseCaptureDialog")
                .pause(15);
        Bitmap backgroundBitmap = createPreviewOverrideBitmap(true);
        mCameraPreview.setPreviewOverrideBitmap(backgroundBitmap);
        mCloseCaptureDialog = Helper.showCustomDialogWithDestructiveButton(this,
                getString(isExistingDocument? R.string.discard_changes : R.string.close_capture_confirmation_title),
                getString(isExistingDocument? R.string.discard_changes_message : R.string.close_capture_confirmation_message),

                v -> cancelFromCaptureScreen(), null,
                dialog -> {
                    // Unlike the survey dialog, this dismiss path runs even while the activity is
                    // finishing.
                    pokeCamera();
                    cameraPauseState.resume(15).release();
                    mNeedToShowCloseCaptureDialogOnResume = mAllowCloseCaptureDialogToShowOnResume;
                    mAllowCloseCaptureDialogToShowOnResume = false;
                    mCameraPreview.setPreviewOverrideBitmap(null);
                },
                true, getString(R.string.discard), getString(R.string.cancel), true, true);
    }


    private void hideSystemUI() {
        // The UI options currently enabled are represented by a bitfield.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }


    private void updateThumbnailDuringAnimation() {
        updateThumbnail();
        if (mCaptureAnimationController != null && mCaptureAnimationController.isAnimating()) {
            // Requires thumbnailStack to be non-empty. The first thumbnail stays invisible while
            // the capture animation is still running.
            CaptureThumbnailView imageButton = thumbnailStack.get(0).first;
            if (imageButton != null) {
                imageButton.setVisibility(View.INVISIBLE);
            }
        }
    }


    public static void replaceTextIfWraps(TextView t, @StringRes int alternateId) {
        // Posted so the line count is checked after the view has been measured.
        t.post(() -> {
            if (Helper.textViewWithMultipleLines(t)) {
                t.setText(t.getContext().getResources().getString(alternateId));
            }
        });
    }

    public static void reduceFontSizeIfWraps(TextView t) {
        t.post(() -> {
            Context c = t.getContext();
            float delta = c.getResources().getDimension(R.dimen.scan_coachmark_text_adjustment);

            // Shrinks the text by one delta (in pixels) per pass until it fits on one line; it
            // runs inside post() so the line count reflects the laid-out width.
            while (Helper.textViewWithMultipleLines(t)) {
                t.setTextSize(TypedValue.COMPLEX_UNIT_PX, t.getTextSize() - delta);
            }
        });
    }

    private String getCropInCaptureFromScreen() {
        // Falls back to "Capture" when the crop screen was not opened with a source screen.
        return mCropInCaptureFromScreen == null? "Capture" : mCropInCaptureFromScreen;
    }



    @Nullable
    private Bitmap getBitmapWithColor(int backgroundColor, int backgroundWidth, int backgroundHeight, Bitmap.Config bitmapConfig) {
        Bitmap backgroundBitmap;
        try {
            // Allocates width * height colors; for example, 4x4 gives 16 pixels. Any exception is
            // logged and null is returned, which leaves the preview without an override bitmap.
            int[] pixels = new int[backgroundWidth * backgroundHeight];
            Arrays.fill(pixels, backgroundColor);
            backgroundBitmap = Bitmap.createBitmap(pixels, backgroundWidth, backgroundHeight, bitmapConfig);
        } catch (Exception e) {
            ScanLog.e("getBitmapWithColor", "couldn't create bitmap", e);
            backgroundBitmap = null;
        }
        return backgroundBitmap;
    }

    private void showCropInCaptureContainer(boolean showIt, @Nullable Page page, @Nullable String fromScreen) {
        if (mCropInCaptureView != null && mCameraPreview != null) {
            // The override is cleared on both the show and hide paths; the show path then sets its
            // own bitmap.
            mCameraPreview.setPreviewOverrideBitmap(null);
            // Stays disabled until the initial crop callback enables it, so "looks good" cannot
            // accept the empty crop set below.
            mCropInCaptureLooksGoodButton.setEnabled(false);
            if (showIt) {
                if (getScanConfiguration().cropInCaptureType() == 2) {
                        if (mCropInCaptureReviewButton != null) {
                            replaceTextIfWraps(mCropInCaptureReviewButton, R.string.review);
                        }
                } else {
                    if (mRetakePhotoButton instanceof  TextView) {
                        TextView button = (TextView) mRetakePhotoButton;
                        reduceFontSizeIfWraps(button);
                    }
                    ConstraintLayout cropContainer = findViewById(R.id.crop_in_capture_container);
                    LinearLayout cropButtonContainer = findViewById(R.id.crop_in_capture_button_container);
                    LinearLayout cropBottomContainer = findViewById(R.id.crop_in_capture_bottom_container);
                    // Posted so the widths are measured after layout; the check skips the work if
                    // the activity is already going away.
                    mCropInCaptureLooksGoodButton.post(() -> {
                        if (!isFinishing() && !isDestroyed()) {
                            // Buttons are stacked vertically when the container is not wider than
                            // both buttons plus the side padding; for example, width 600 against
                            // 280 + 300 + 16 + 16 = 612 switches to vertical.
                            if (cropContainer.getWidth() <= mCropInCaptureLooksGoodButton.getWidth() + mRetakePhotoButton.getWidth() +
                                    cropBottomContainer.getPaddingStart() + cropBottomContainer.getPaddingEnd()) {

                                LinearLayout.LayoutParams buttonLayoutParams =
                                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                getResources().getDimensionPixelSize(R.dimen.custom_dialog_button_height));

                                mRetakePhotoButton.setLayoutParams(buttonLayoutParams);
                                mCropInCaptureLooksGoodButton.setLayoutParams(buttonLayoutParams);
                                cropButtonContainer.setOrientation(LinearLayout.VERTICAL);
                            }
                        }
                    });
                }

                TextView crop_in_capture_message = findViewById(R.id.crop_in_capture_message);
                if (crop_in_capture_message != null) {
                    Helper.setTextWithGraphics(crop_in_capture_message, String.format(getString(R.string.crop_in_capture_message), Helper.generateIconMarker(R.drawable.ic_s_croppage_22_enabled)),
                            R.color.standardBackground);
                }
            }
            ConstraintLayout camera_controls_parent = findViewById(R.id.cameraControls);
            // The pause state is acquired only on this path; the hide path resumes it only when it
            // is non-null and then nulls it, so hiding twice or hiding without showing never
            // resumes twice.
            if (showIt && page != null && fromScreen != null) {
                mCropinCaptureViewisShowing = true;
                mCropInCaptureFromScreen = fromScreen;
                Helper.incrementCoachmarkShowCount(Helper.CoachmarkEnum.REVIEW_SCREEN);
                mCropInCapturePauseState = mCameraPauseStatePool.acquire("ShowCropInCapture")
                        .pause(31);
                int finalColor;
                finalColor = 0x00000000;
                // RGB_565 has no alpha channel, so the fully transparent color gives an opaque
                // black 4x4 bitmap that covers the live preview while the crop screen is up.
                Bitmap backgroundBitmap = getBitmapWithColor(finalColor, 4, 4, Bitmap.Config.RGB_565);
                mCameraPreview.setPreviewOverrideBitmap(backgroundBitmap);
                mCropInCaptureView.showCropHandles(false);
                mCropInCaptureView.setCrop(new Crop());
                mCropInCaptureView.drawCrop(mCropInCaptureView.getWidth(),
                        mCropInCaptureView.getHeight());

                CaptureTransform captureTransform = new CaptureTransform(mCameraPreview.getSensorOffset(),
                        mCameraPreview.getCameraPreviewController().getPreviewSize());
                page.getDownsampledOriginalBitmapAsync(captureTransform,
                        bitmapPair -> {
                            // The bitmap arrives asynchronously, so it is dropped if the crop
                            // screen was hidden or the views were cleared in the meantime.
                            if (mCameraPreview != null && mCropInCaptureView != null && mCropinCaptureViewisShowing) {
                                if (bitmapPair != null) {
                                    Bitmap animationBitmap = captureTransform.getAnimationBitmap();
                                    if (animationBitmap != null) {
                                        mCameraPreview.setCaptureImageAnimationBitmap(animationBitmap);
                                    }
                                    mCropInCaptureView.setImageBitmap(bitmapPair.second);
                                    if (bitmapPair.second != null) {
                                        mCropInCaptureView.setRequiredSize(new Size(mCameraPreview.getWidth(),
                                                mCameraPreview.getHeight()));
                                        mCropInCaptureView.setPadding(0, 0, 0, 0);
                                        mCropInCaptureView.setVisibility(View.VISIBLE);
                                        mCropInCaptureView.announceForAccessibility(getString(R.string.adjust_borders_screen_accessibility_label));
                                        findViewById(R.id.crop_in_capture_container).setVisibility(View.VISIBLE);
                                        findViewById(R.id.capture_close_button_container).setVisibility(View.GONE);
                                        showPreviewMessage("");
                                        // Freezes mode switching while the crop screen is visible;
                                        // the hide path unfreezes it.
                                        mCaptureModeRecyclerView.setLayoutFrozen(true);

                                        mHandler.post(new CropPaddingRunnable(page));
                                    }
                                }
                            }
                        });

                page.startInitialCropAsync(getScanConfiguration(), success -> {
                    // Same guard as the bitmap callback: a crop that finishes after the crop
                    // screen was closed must not re-enable the button or draw over a cleared view.
                    if (mCropInCaptureView != null && mCameraPreview != null && mCropinCaptureViewisShowing) {
                        Crop crop = new Crop(page.getCrop());

                        mCropInCaptureLooksGoodButton.setEnabled(true);
                        // The stored crop is in sensor orientation and is rotated back for
                        // display; for example, a sensor offset of 90 rotates the crop by -90.
                        int sensorOffset = -mCameraPreview.getSensorOffset();
                        mCropInCaptureView.setCrop(crop.rotate(sensorOffset));
                        mCropInCaptureView.drawCrop(mCropInCaptureView.getWidth(),
                                mCropInCaptureView.getHeight());
                    }
                });
            } else {
                setTitle("");
                mCropinCaptureViewisShowing = false;
                if (mCropInCapturePauseState != null) {
                    mCropInCapturePauseState.resume(31).release();
                    // Nulled so a later hide does not resume or release the same state again.
                    mCropInCapturePauseState = null;
                }
                pokeCamera();
                showPreviewMessage(null);


                mCaptureModeRecyclerView.setLayoutFrozen(false);

                // Reset the crop rectangle so it's not visible on other screens
                mCropInCaptureView.setVisibility(View.GONE);
                mCropInCaptureView.setCrop(new Crop());
                mCropInCaptureView.setImageBitmap(null);
                findViewById(R.id.crop_in_capture_container).setVisibility(View.GONE);
                findViewById(R.id.capture_close_button_container).setVisibility(View.VISIBLE);
            }
            mThumbnailContainer.setEnabled(!showIt);
            camera_controls_parent.setVisibility(showIt ? View.INVISIBLE : View.VISIBLE);
            mCaptureModeRecyclerView.setVisibility(showIt? View.INVISIBLE : View.VISIBLE);
            mThumbnailContainer.setVisibility(showIt? View.INVISIBLE : View.VISIBLE);
            // The counter also stays hidden when there are no pages yet.
            mImageCounter.setVisibility(showIt || this.getNumPages() <= 0? View.INVISIBLE: View.VISIBLE);
            mImageCounter.setEnabled(!showIt);
        }
    }


    // Hand the captured JPEG data to the preview, run the capture animations and
    // process the image in the background
    @Override
    public void JPEGCallbackCall(byte[] data, int rotation, int width, int height, int outputFormat) {

        // Only the preview hand-off is skipped while finishing; the background processing below is
        // still started.
        if (!isFinishing()) {
            mCameraPreview.onPictureTaken(data);
        }

        runOnUiThread(() -> {
            if (!isFinishing()) {
                shutterAnimation();
                // If still displaying this activity
                if (!shouldSkipAnimation(mCameraPreview.getCaptureMetadata())) {
                    captureAnimatedToThumbnail();

                }
            }
        });

        // The capture mode is read when the picture arrives, so a mode change made afterwards does
        // not affect this image.
        Page.CaptureMode captureMode = getCaptureMode();
        new CapturedImageCallbackCallAsyncTask(mImageFile, data, width, height, rotation, mCameraPreview.getCaptureMetadata(), captureMode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Update the display to show the start of the autofocus animation
    @Override
    public void FocusBeginAnimationCallbackCall(final int x, final int y)  {
        runOnUiThread(() -> {
            // if the auto focus crosshair doesn't exist, or if autofocus is paused, there's
            // nothing to do.
            if (mAutofocusCrosshair == null || mCameraPauseStatePool.isPaused(8)) {
                return;
            }

            // might need to use the app bar height for the y position of the center of the bitmap
            int viewBoundsWidth = mAutofocusCrosshair.getHeight();
            int yTouchTransformation = findViewById(R.id.cameraPreviewSpacer).getHeight();

            // Centers a square crosshair on (x, y), with y shifted down by the spacer height; for
            // example, height 100, x 300, y 400 and spacer 50 give left 250, right 350, top 400,
            // bottom 500.
            mAutofocusCrosshair.setBottom(y + viewBoundsWidth / 2 + yTouchTransformation);
            mAutofocusCrosshair.setTop(y - viewBoundsWidth / 2 + yTouchTransformation);
            mAutofocusCrosshair.setLeft(x - viewBoundsWidth / 2);
            mAutofocusCrosshair.setRight(x + viewBoundsWidth / 2);

            mAutofocusCrosshair.showStart();

            mAutofocusCrosshairAnimator = mAutofocusCrosshair.animate();
            mAutofocusCrosshairAnimator.scaleX(.8F)
                    .scaleY(.8F)
                    .setDuration(100)
                    .setListener(null)
            ;
        });
    }


    // Update the display to show the end of the autofocus animation
    @Override
    public void FocusEndAnimationCallbackCall(final int x, final int y) {
        runOnUiThread(() -> {

            // if the auto focus crosshair doesn't exist, or if any of its animation parameters
            // are null, there's nothing to do. (we don't check the x, y, because we don't care.)
            if (mAutofocusCrosshair == null
                    || mAutofocusCrosshair.getBackground() == null
                    || mAutofocusCrosshairAnimator == null) {
                return;
            }
            mAutofocusCrosshairAnimator.scaleX(1.25f)
                    .scaleY(1.25f)
                    .setListener(null);

            mAutofocusCrosshair.clear();
        });
    }


    // Update the display to show the start of the continuous autofocus animation
    @Override
    public void ContinuousFocusAnimationCallbackCall(final int x, final int y) {
        runOnUiThread(() -> {
            // if the auto focus crosshair doesn't exist, or if autofocus is paused, there's
            // nothing to do.
            if (mAutofocusCrosshair == null || mCameraPauseStatePool.isPaused(8)) {
                return;
            }

            // might need to use the app bar height for the y position of the center of the bitmap
            int viewBoundsWidth = mAutofocusCrosshair.getHeight();
            int yTouchTransformation = findViewById(R.id.cameraPreviewSpacer).getHeight();

            mAutofocusCrosshair.setBottom(y + viewBoundsWidth / 2 + yTouchTransformation);
            mAutofocusCrosshair.setTop(y - viewBoundsWidth / 2 + yTouchTransformation);
            mAutofocusCrosshair.setLeft(x - viewBoundsWidth / 2);
            mAutofocusCrosshair.setRight(x + viewBoundsWidth / 2);

            mAutofocusCrosshair.showStart();

            mAutofocusCrosshairAnimator = mAutofocusCrosshair.animate();
            mAutofocusCrosshairAnimator.scaleX(.8F)
                    .scaleY(.8F)
                    .setDuration(100)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            FocusEndAnimationCallbackCall(x, y);
                        }
                    });
        });
    }


    // Hand the captured bitmap to the preview, run the capture animations and
    // process the image in the background
    @Override
    public void BitmapCallbackCall(Bitmap data, int rotation, int outputFormat) {
        if (!isFinishing()) {
            mCameraPreview.onPictureTaken(data);
        }

        runOnUiThread(() -> {
            if (!isFinishing()) {
                 shutterAnimation();
                // If still displaying this activity
                if (!shouldSkipAnimation(mCameraPreview.getCaptureMetadata())) {
                    captureAnimatedToThumbnail();
                }
            }
        });

        // No background task is started when the bitmap is null, but the shutter and thumbnail
        // animations above still run.
        CapturedImageCallbackCallAsyncTask capturedImageCallbackCallAsyncTask = null;
        if (data != null) {
            Page.CaptureMode captureMode = getCaptureMode();
            capturedImageCallbackCallAsyncTask = new CapturedImageCallbackCallAsyncTask(mImageFile, data, rotation, mCameraPreview.getCaptureMetadata(), captureMode);
        }
        if (capturedImageCallbackCallAsyncTask != null) {
            capturedImageCallbackCallAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    // Forward preview frames to the camera preview
    @Override
    public void PreviewCallbackCall(int width, int height, byte[] data) {
        if (!isFinishing()) {
            mCameraPreview.onPreviewFrame(width, height, data);
        }
    }

    // If the preview is running and a focus area is set, show the autofocus animation at that point.
    // On success, stop the auto capture handler; otherwise continue live edge detection and
    // run the continuous focus animation.
    @Override
    public void AutoFocusCallbackCall(boolean success) {
        runOnUiThread(() -> {
            if (!isFinishing() && mCameraPreview.isPreviewStarted()) {
                Point focusArea = mCameraPreview.getCameraPreviewController().getFocusArea();
                // A coordinate of -1 means there is no focus area, so no crosshair is shown.
                if (-1 != focusArea.x && -1 != focusArea.y) {
                    if (success) {
                        mCameraPreview.terminateAutoCaptureHandler();
                        FocusBeginAnimationCallbackCall(focusArea.x, focusArea.y);
                    } else {
                        mCameraPreview.continueLiveEdgeDetection(true);
                        ContinuousFocusAnimationCallbackCall(focusArea.x, focusArea.y);
                        FocusEndAnimationCallbackCall(focusArea.x, focusArea.y);
                    }
                }
            }
        });
    }

    private boolean aboutParallelToGround() {
        // Returns false whenever any of the three sensors is missing. Otherwise it requires both
        // pitch and roll to be strictly below 0.54 in absolute value.
        return mAccelerometer != null && mGyroscope != null && mMagnetometer != null && 0.54f > Math.abs(mPitch) && 0.54f > Math.abs(mRoll);
    }
}
