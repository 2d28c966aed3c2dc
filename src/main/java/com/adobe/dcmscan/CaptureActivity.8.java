package com.adobe.dcmscan;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Looper;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.util.Pair;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import com.adobe.dcmscan.analytics.DCMScanAnalytics;
import com.adobe.dcmscan.document.Document;
import com.adobe.dcmscan.document.Page;
import com.adobe.dcmscan.util.Helper;
import com.adobe.dcmscan.util.ScanCoachmark;
import com.adobe.dcmscan.util.ScanCoachmarkCallback;
import com.adobe.dcmscan.util.ScanLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings({"ConstantConditions", "SameParameterValue"})
public class CaptureActivity extends BaseSingleDocumentActivity
            implements CameraPreviewCallback,
                       SensorEventListener,
                       CameraPreviewStateCallbacks,
                       CameraCaptureDrawable.CaptureAnimationListener,
                       CloseCaptureSurveyDialog.OnSurveySubmittedListener,
                       CameraPauseState.CameraPauseStateListener,
                       ScanCoachmarkCallback,
                       ScanLinearSnapHelper.SnapListener {
    private View mOverlay;
    private int mOrientation;
    private ScanLinearSnapHelper mSnapHelper;
    private OrientationEventListener mOrientationListener;
    private BaseCameraPreview mCameraPreview;
    private int mCameraPreviewId;
    private ScanCoachmark mAutoCaptureCoachmark;
    private ImageButton mCancelDeleteButton;
    private ConstraintLayout mThumbnailContainer;
    private ImageButton mDeleteThumbnailTop;
    private ImageButton mDeleteThumbnailMiddle;
    private ImageButton mDeleteThumbnailBottom;
    private TextView mImageCounter;
    private boolean mUseCamera2;
    private Dialog mCaptureModeFormDialog;
    private Dialog mCaptureModeBusinessCardDialog;

    final Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean mCanShowEmptyThumbnailCoachmark = true;
    private boolean mCaptureScreenIsShown = false;
    // Slots 0 to 2 are the top, middle and bottom thumbnails, paired with a flag.
    private List<Pair<CaptureThumbnailView, Boolean>> thumbnailStack = new ArrayList<>();
    // Per-slot angle in the same order as thumbnailStack, added back when the delete menu closes
    // without an update.
    private List<Integer> thumbnailAngles = new ArrayList<>();
    private boolean mIsDeleteFabOpen = false;

    // Idle time in ms before the camera sleeps
    final static private int CAMERA_SLEEP_DELAY = 30 * 1000;
    private int mInvalidLiveEdgeDetections;
    private boolean mResumed;
    private boolean mCameraIsSleeping;
    private final CameraPauseStatePool mCameraPauseStatePool;
    private CameraPauseState mSleepCameraPauseState;
    private CameraPauseState mDisableAllButtonsPauseState;
    private CameraPauseState mFormDialogPauseState;
    private CameraPauseState mBusinessCardPauseState;
    private boolean mRecordYUVEnabled;
    // Scheduled on mHandler after CAMERA_SLEEP_DELAY; removed before each reschedule.
    Runnable mCameraSleepCountdownRunnable;

    @Override
    public void onResumeCameraPreview() {
        // Nothing happens until the camera is opened.
        if (mCameraPreview != null && mCameraPreview.isCameraOpened()) {
            // With Camera2 the preview is redisplayed by toggling the view. Otherwise the
            // controller must be a Camera1PreviewController, or the cast throws.
            if (mUseCamera2) {
                // toggle visibility so the preview is shown again
                mCameraPreview.setVisibility(View.GONE);
                mCameraPreview.setVisibility(View.VISIBLE);
            } else {
                ((Camera1PreviewController) mCameraPreview.getCameraPreviewController()).resumePreviewDisplay();
            }
        }
    }

    private void showAutoCaptureCoachmark() {
        View autoCaptureButton = findViewById(R.id.auto_capture_button_container);
        String coachMarkText = getString(R.string.coachmark_auto_capture);

        // The null check keeps a single auto-capture coachmark instance.
        if (autoCaptureButton != null && mAutoCaptureCoachmark == null) {
            mAutoCaptureCoachmark = new ScanCoachmark(this, Helper.CoachmarkEnum.AUTO_CAPTURE, 7000);
            // If the coachmark is not shown, the field is cleared so a later call can try again.
            if (!Helper.showCoachmark(
                    CaptureActivity.this, this, Helper.CoachmarkEnum.AUTO_CAPTURE, mAutoCaptureCoachmark, null,
                    coachMarkText, null, autoCaptureButton, false, 0, mOrientation, true)) {
                dismissAutoCaptureCoachmark();
            }
        }
    }

    private void dismissAutoCaptureCoachmark() {
        if (mAutoCaptureCoachmark != null) {
            mAutoCaptureCoachmark.removeMe();
            mAutoCaptureCoachmark = null;
        }
    }

    @Override
    public void ScanCoachmarkDismissCallbackCall(Helper.CoachmarkEnum coachmarkType) {
        switch (coachmarkType) {
            case AUTO_CAPTURE:
                dismissAutoCaptureCoachmark();
                // Runs on the main looper after a delay, so the activity may already be finishing
                // or destroyed by then; the check avoids touching its views.
                mHandler.postDelayed(() -> {
                    if (!isFinishing() && !isDestroyed()) {
                        setLiveBoundaryHintText(R.string.auto_capture_off, 1000, true);
                    }
                }, 500);
                break;
            case EMPTY_THUMBNAIL:
                dismissEmptyThumbnailCoachmarkIfVisible();
            case INACTIVE_THUMBNAIL:
                dismissInactiveThumbnailCoachmarkIfVisible();
            default:
                break;
        }
    }

    @Override
    public void ScanCoachmarkShownCallbackCall(Helper.CoachmarkEnum coachmarkType, boolean shown) {
        if (shown) {
            Helper.incrementCoachmarkShowCount(coachmarkType);
        }
    }

    @Override
    public boolean ScanCoachmarkClearedToShowCallbackCall(Helper.CoachmarkEnum type) {
        switch (type) {
            case AUTO_CAPTURE:
                return mCaptureScreenIsShown;
            case EMPTY_THUMBNAIL:
                return mCanShowEmptyThumbnailCoachmark;
            case INACTIVE_THUMBNAIL:
                return Helper.shouldShowInactiveThumbnailCoachmark();
            // Unknown coachmark types are never cleared to show.
            default:
                return false;
        }
    }

    /**
     * returns true if the last page of the document has capture metadata
     */
    private boolean isLastPageCaptured() {
        Document doc = getDocument();
        // False for a missing or empty document; only the final page is checked.
        return doc != null && doc.getNumPages() > 0 && doc.getPage(doc.getNumPages() - 1).getCaptureMetadata() != null;
    }

    private boolean isCameraSleeping() {
        return mCameraIsSleeping;
    }

    private void sleepCamera() {
        // Clearing first leaves at most one pending countdown on mHandler.
        mHandler.removeCallbacks(mCameraSleepCountdownRunnable);
        if (mResumed) {
            // coachmarks are not shown while the camera sleeps
            if (isTapToStartCoachmarkVisible()) {
                dismissOrHideTapToStartCoachmark(false);
            }
            dismissEmptyThumbnailCoachmarkIfVisible();
            dismissInactiveThumbnailCoachmarkIfVisible();
            // If flag 31 is already paused, the countdown is rescheduled instead of taking a
            // second pause state.
            if (mCameraPauseStatePool.isPaused(31)) {
                // already paused, try again later
                mHandler.postDelayed(mCameraSleepCountdownRunnable, CAMERA_SLEEP_DELAY);
            } else {
                // The null check keeps at most one sleep pause state; pokeCamera resumes the same
                // flag 31 and releases it.
                if (mSleepCameraPauseState == null) {
                    mSleepCameraPauseState = mCameraPauseStatePool.acquire("SleepCamera").pause(31);
                }
                mCameraIsSleeping = true;

                if (!isDestroyed() && !isFinishing()) {
                    showPreviewMessage(getString(R.string.camera_sleeping_message));
                    // hide the camera preview
                    mCameraPreview.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public void pokeCamera() {
        // Every poke cancels the pending countdown and, while resumed, starts a fresh 30 s one, so
        // any user action delays sleep.
        mHandler.removeCallbacks(mCameraSleepCountdownRunnable);
        // When not resumed nothing is rescheduled, so the camera cannot be put to sleep in the
        // background.
        if (mResumed) {
            if (mCameraIsSleeping) {
                if (mSleepCameraPauseState != null) {
                    mSleepCameraPauseState.resume(31).release();
                    mSleepCameraPauseState = null;
                }
                mCameraIsSleeping = false;
                if (!isDestroyed() && !isFinishing()) {
                    showPreviewMessage(null);
                    mCameraPreview.setVisibility(View.VISIBLE);
                }
            }
            mHandler.postDelayed(mCameraSleepCountdownRunnable, CAMERA_SLEEP_DELAY);
        }
    }

    /**
     * Set the preview override bitmap that's shown instead of the live camera stream.
     */
    public void setPreviewOverrideBitmap(Bitmap bitmap) {
        if (mCameraPreview != null) {
            mCameraPreview.setPreviewOverrideBitmap(bitmap);
        }
    }

    /**
     * Returns the BaseCameraPreview view from the layout
     *
     * @return BaseCameraPreview mCameraPreview.
     */
    public BaseCameraPreview getCameraPreview() {
        return mCameraPreview;
    }

    /**
     * Get the id of the camera preview view.
     */
    public int getCameraPreviewId() {
        return mCameraPreviewId;
    }

    private void goToNextMode() {
        Page.CaptureMode mode = getCaptureMode();
        int index = Page.CaptureMode.Companion.getIndex(mode);
        // The last mode does not advance: with 4 modes, indices 0 to 3, index 3 stays put. A
        // negative index from getIndex also stops here.
        int upperBound = Page.CaptureMode.values().length - 1;
        if (index >= 0 && index < upperBound) {
            goToMode(index + 1);
        }
    }

    private void goToPreviousMode() {
        Page.CaptureMode mode = getCaptureMode();
        int index = Page.CaptureMode.Companion.getIndex(mode);
        if (index > 0) {
            goToMode(index - 1);
        }
    }

    // Snap items are offset by one from mode indices: mode 0 scrolls to item 1, and onSnap
    // subtracts the 1 again.
    private void goToMode(int position) {
        mSnapHelper.smoothScrollToItem(position + 1);
    }

    @Override
    public void onSnap(int position, boolean canChangeMode) {
        // Any snap counts as user activity and restarts the sleep countdown.
        pokeCamera();
        setCaptureMode(Page.CaptureMode.Companion.getByIndex(position - 1), canChangeMode);

        Page.CaptureMode mode = getCaptureMode();
        // A null mode means there is no workflow or no mode for that position, so no UI update or
        // dialog follows.
        if (mode == null) {
            return;
        }

        if (canChangeMode) {
            updateCaptureUIBasedOnCaptureType();
            resetLiveEdge();
        }

        if (mode == Page.CaptureMode.FORM) {
            showFormDialogIfNeeded();
        }

        if (mode == Page.CaptureMode.BUSINESS_CARD) {
            showBusinessCardDialogIfNeeded();
        }
    }

    private void showFormDialogIfNeeded() {
        // A stored pause state means an earlier dialog's pause has not been released yet, so no
        // second dialog or pause is started.
        if (mFormDialogPauseState != null) {
            ScanLog.e("CaptureActivity", "showFormDialogIfNeeded encountered previous mFormDialogPauseState");
        } else {
            mFormDialogPauseState = showCaptureTypeDialogIfNeeded(mCaptureModeFormDialog,
                    Helper.getHasShownFormDialog(),
                    "CaptureModeFormDialog");
        }
    }

    private void showBusinessCardDialogIfNeeded() {
        if (mBusinessCardPauseState != null) {
            ScanLog.e("CaptureActivity", "showBusinessCardDialogIfNeeded encountered previous mBusinessCardPauseState");
        } else {
            mBusinessCardPauseState = showCaptureTypeDialogIfNeeded(mCaptureModeBusinessCardDialog,
                    Helper.getHasShownBusinessCardDialog(),
                    "CaptureModeBusinessCardDialog");
        }
    }

    private CameraPauseState showCaptureTypeDialogIfNeeded(final Dialog dialog, boolean hasShownAlreadyKey, final String debugLogName) {
        // Returns null, without pausing, when the dialog was shown before, is absent, or is
        // already on screen. Callers keep the returned state to release it later.
        if (!hasShownAlreadyKey && dialog != null && !dialog.isShowing()) {
            if (isTapToStartCoachmarkVisible()) {
                dismissOrHideTapToStartCoachmark(false);
            }

            dialog.show();
            dialog.getWindow().getDecorView().setBackground(getResources().getDrawable(R.drawable.capture_type_dialog));
            // A null log name shows the dialog without pausing the camera.
            if (debugLogName != null) {
                return mCameraPauseStatePool.acquire(debugLogName).pause(15);
            }
        }
        return null;
    }

    private void toggleAutoCapture(boolean isOn, boolean changedByUser) {
        setAutoCaptureEnabled(isOn);
        resetLiveEdge();
        // Auto-capture and live edge are updated either way, but analytics are sent only for
        // changes the user made.
        if (!changedByUser) {
            return;
        }
        HashMap<String, Object> analyticsData = new HashMap<>();
        if (isOn) {
            analyticsData.put("adb.event.context.auto_capture_toggle", "On");
        } else {
            analyticsData.put("adb.event.context.auto_capture_toggle", "Off");
        }
        DCMScanAnalytics.getInstance().trackWorkflowToggleAutoCapture(analyticsData);
    }

    private void resetLiveEdge() {
        // Counters are zeroed before the restart so the new detection session does not inherit
        // earlier switches or restarts.
        mInvalidLiveEdgeDetections = 0;
        mCameraPreview.resetContrastModeSwitches();
        mCameraPreview.resetLiveEdgeRestarts();
        mCameraPreview.resetLastLiveEdgeSessionIsLowContrast();
        mCameraPreview.restartLiveEdgeDetectionOrWhiteboardAutoCapture();
    }

    private Page.CaptureMode getCaptureMode() {
        ScanWorkflow workflow = getScanWorkflow();
        return workflow != null ? workflow.getCaptureMode() : null;
    }

    private void setCaptureMode(Page.CaptureMode mode, boolean updatePages) {
        ScanWorkflow workflow = getScanWorkflow();
        if (workflow != null) {
            workflow.setCaptureMode(mode, updatePages);
        }
    }

    public boolean isRecordYUVEnabled() {
        return mRecordYUVEnabled;
    }

    private void showDeleteFabMenu() {
        if(!Helper.canChangeFragmentState(getSupportFragmentManager())) {
            return;
        }

        // only open the menu when the image counter is at a right angle
        if (mImageCounter.getRotation() % 90 != 0) {
            return;
        }

        mCancelDeleteButton.setVisibility(View.VISIBLE);
        int deleteFabMenuYDiff = getResources().getDimensionPixelSize(R.dimen.thumbnail_stack_space_between);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mThumbnailContainer);

        // Rebuilds the column from the bottom up: cancel at the container bottom, then bottom,
        // middle and top thumbnails, each spaced by deleteFabMenuYDiff above the previous one.
        constraintSet.connect(R.id.cancel_delete_button, ConstraintSet.BOTTOM, R.id.thumbnail_container, ConstraintSet.BOTTOM, 0);
        constraintSet.connect(R.id.image_thumbnail_bottom, ConstraintSet.BOTTOM, R.id.cancel_delete_button, ConstraintSet.TOP, deleteFabMenuYDiff);
        constraintSet.connect(R.id.image_thumbnail_middle, ConstraintSet.BOTTOM, R.id.image_thumbnail_bottom, ConstraintSet.TOP, deleteFabMenuYDiff);
        constraintSet.connect(R.id.image_thumbnail_top, ConstraintSet.BOTTOM, R.id.image_thumbnail_middle, ConstraintSet.TOP, deleteFabMenuYDiff);

        ChangeBounds transition = new ChangeBounds();
        transition.setDuration(1000L);
        transition.setInterpolator(new FastOutSlowInInterpolator());
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                disableAllButtons();

                // thumbnailStack must hold at least three entries or get(i) throws. Index 0 maps
                // to the last page: with 5 pages, i = 0, 1, 2 read pages 4, 3, 2.
                for (int i = 0; i < 3; i++) {
                    CaptureThumbnailView flipView = thumbnailStack.get(i).first;
                    if (flipView != null) {
                        Page page = getPage(getNumPages() - 1 - i);
                        // A null page is skipped, so fewer than three pages still leaves the other
                        // slots untouched.
                        if (page != null) {
                            flipView.setRotation(page.getRotation() + mOrientation);
                        }
                    }
                }

                mImageCounter.setVisibility(View.GONE);
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                mIsDeleteFabOpen = true;
                // One delete button per existing page from the top down: with 2 pages, only the
                // top and middle buttons appear.
                int numPages = getNumPages();
                if (numPages > 0) {
                    mDeleteThumbnailTop.setVisibility(View.VISIBLE);
                }
                if (numPages > 1) {
                    mDeleteThumbnailMiddle.setVisibility(View.VISIBLE);
                }
                if (numPages > 2) {
                    mDeleteThumbnailBottom.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTransitionCancel(Transition transition) { }

            @Override
            public void onTransitionPause(Transition transition) { }

            @Override
            public void onTransitionResume(Transition transition) { }
        });

        TransitionManager.beginDelayedTransition(mThumbnailContainer, transition);
        constraintSet.applyTo(mThumbnailContainer);

        Document doc = getDocument();
        if (doc != null) {
            HashMap<String, Object> analyticsData = new HashMap<>();
            analyticsData.put("adb.event.context.pages", doc.getNumPages());
            DCMScanAnalytics.getInstance().trackWorkflowStartDeleteFromCapture(analyticsData);
        }
    }

    private void closeDeleteFabMenu(final boolean update) {
        if(!Helper.canChangeFragmentState(getSupportFragmentManager())) {
            return;
        }

        mCancelDeleteButton.setVisibility(View.GONE);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mThumbnailContainer);
        // Pinning every thumbnail and the cancel button to the container bottom collapses the
        // column back into a single stack.
        constraintSet.connect(R.id.cancel_delete_button, ConstraintSet.BOTTOM, R.id.thumbnail_container, ConstraintSet.BOTTOM, 0);
        constraintSet.connect(R.id.image_thumbnail_bottom, ConstraintSet.BOTTOM, R.id.thumbnail_container, ConstraintSet.BOTTOM, 0);
        constraintSet.connect(R.id.image_thumbnail_middle, ConstraintSet.BOTTOM, R.id.thumbnail_container, ConstraintSet.BOTTOM, 0);
        constraintSet.connect(R.id.image_thumbnail_top, ConstraintSet.BOTTOM, R.id.thumbnail_container, ConstraintSet.BOTTOM, 0);

        ChangeBounds transition = new ChangeBounds();
        transition.setDuration(1000L);
        transition.setInterpolator(new FastOutSlowInInterpolator());
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                mDeleteThumbnailBottom.setVisibility(View.GONE);
                mDeleteThumbnailMiddle.setVisibility(View.GONE);
                mDeleteThumbnailTop.setVisibility(View.GONE);
            }
            @Override
            public void onTransitionEnd(Transition transition) {
                // With update, the thumbnails are rebuilt from the document instead of only having
                // their angles restored.
                if (update) {
                    updateThumbnail();
                } else {
                    for (int i = 0; i < 3; i++) {
                        CaptureThumbnailView flipView = thumbnailStack.get(i).first;
                        if (flipView != null) {
                            Page page = getPage(getNumPages() - 1 - i);
                            if (page != null) {
                                // Adds the saved per-slot angle back; thumbnailAngles must be
                                // index-aligned with thumbnailStack and hold at least three
                                // entries.
                                flipView.setRotation(flipView.getRotation() + thumbnailAngles.get(i));
                            }
                        }
                    }
                }

                if (getNumPages() > 0) {
                    mImageCounter.setVisibility(View.VISIBLE);
                }

                mIsDeleteFabOpen = false;
                enableAllButtons();
            }

            @Override
            public void onTransitionCancel(Transition transition) { }

            @Override
            public void onTransitionPause(Transition transition) { }

            @Override
            public void onTransitionResume(Transition transition) { }
        });

        TransitionManager.beginDelayedTransition(mThumbnailContainer, transition);
        constraintSet.applyTo(mThumbnailContainer);

        Document doc = getDocument();
        if (doc != null) {
            HashMap<String, Object> analyticsData = new HashMap<>();
            analyticsData.put("adb.event.context.pages", doc.getNumPages());
            DCMScanAnalytics.getInstance().trackWorkflowCollapseDeleteFromCapture(analyticsData);
        }
    }

    private void disableAllButtons() {
        // The overlay and the pause state are set up together, so a second call while either is
        // active only logs and does not pause twice.
        if (mOverlay.getVisibility() != View.VISIBLE && mDisableAllButtonsPauseState == null) {
            mOverlay.setVisibility(View.VISIBLE);
            mDisableAllButtonsPauseState = mCameraPauseStatePool.acquire("DisableAllButtons").pause(15);
            Bitmap blurredPreviewBitmap = createPreviewOverrideBitmap(true);
            mCameraPreview.setPreviewOverrideBitmap(blurredPreviewBitmap);

            mOrientationListener.disable();
        } else {
            ScanLog.d("CaptureActivity", "disableAllButtons double entry");
        }
    }

    private void enableAllButtons() {
        // A GONE overlay means buttons are already enabled; this return keeps release() from
        // running twice on the same pause state.
        if (View.GONE == mOverlay.getVisibility()) {
            ScanLog.d("CaptureActivity", "enableAllButtons double entry");
            return;
        }

        mOverlay.setVisibility(View.GONE);
        if (mDisableAllButtonsPauseState != null) {
            mDisableAllButtonsPauseState.resume(15).release();
            mDisableAllButtonsPauseState = null;
        }
        // Restarts the sleep countdown so the camera does not sleep right after the overlay
        // closes.
        pokeCamera();
        mCameraPreview.setPreviewOverrideBitmap(null);

        // The orientation listener comes back 300 ms later rather than at once.
        Runnable enableOrientationListener = () -> mOrientationListener.enable();
        Handler handler = new Handler();
        handler.postDelayed(enableOrientationListener, 300);
    }
}
