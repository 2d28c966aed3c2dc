package com.adobe.dcmscan;

import android.content.BroadcastReceiver;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.adobe.dcmscan.analytics.DCMScanAnalytics;
import com.adobe.dcmscan.document.Page;
import com.adobe.dcmscan.util.Helper;
import com.adobe.dcmscan.util.ScanCoachmark;
import com.adobe.dcmscan.util.ScanCoachmarkCallback;
import com.adobe.dcmscan.util.ScanCustomAlertDialog;
import com.adobe.dcmscan.util.ScanLog;
import com.adobe.magic_clean.CameraCleanLiveEdgeDetectionAndroidShim;
import java.util.ArrayList;
import java.util.List;

public class CaptureActivity extends BaseSingleDocumentActivity implements CameraPreviewCallback, SensorEventListener,
        CameraPreviewStateCallbacks, CameraCaptureDrawable.CaptureAnimationListener,
        CloseCaptureSurveyDialog.OnSurveySubmittedListener, CameraPauseState.CameraPauseStateListener,
        ScanCoachmarkCallback, ScanLinearSnapHelper.SnapListener {
    /**
     * Counts live instances across the whole process; it is decremented in onDestroy.
     */
    private static int sInstanceCount = 0;
    private ImageButton mAutoCaptureButton;
    /** Instance variables for camera */
    private BaseCameraPreview mCameraPreview;
    private CameraCaptureDrawable mCaptureButtonDrawable;
    private RecyclerView mCaptureModeRecyclerView;
    private ImageCropView mCropInCaptureView;
    private ScanCustomAlertDialog mDeleteConfirmationAlertDialog;
    private ScanCoachmark mEmptyThumbnailCoachmark;
    private ScanCoachmark mInactiveThumbnailCoachmark;
    private TextView mLiveBoundaryHintView;
    private int mOrientation;
    private OrientationEventListener mOrientationListener;
    private BroadcastReceiver mShowAutoCaptureCoachmarkReceiver;
    private ConstraintLayout mThumbnailContainer;
    /** Handler used to post runnables that should be delayed */
    final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mIsPremature = false;
    private BroadcastReceiver mPDFLegalMessageUnblockedReceiver = null;
    private boolean mCanShowEmptyThumbnailCoachmark = true;
    private boolean mIsEmptyThumbnail = true;
    private boolean mCropinCaptureViewisShowing = false;
    // Thumbnail stack: pairs of a CaptureThumbnailView and a flag
    private List<Pair<CaptureThumbnailView,Boolean>> thumbnailStack = new ArrayList<>();
    private boolean mIsDeleteFabOpen = false;
    /**
     * Auto-capture deadline in elapsedRealtime milliseconds; Long.MAX_VALUE means none is pending.
     */
    private long mAutoCaptureTime = Long.MAX_VALUE;
    private Runnable mIconRotationDelayAnimationRunnable;
    private Runnable mUpdateThumbnailRunnable;
    private int mInvalidLiveEdgeDetections;
    private boolean mCameraIsSleeping;
    /** Camera device would be paused/resumed depending on the entry in this pool **/
    private final CameraPauseStatePool mCameraPauseStatePool;
    private Runnable mCameraPermissionRequestRunnable;
    Runnable mShowInactiveThumbnailCoachmarkRunnable;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Decremented before the premature check, so every destroyed instance is counted,
        // premature or not.
        sInstanceCount--;

        // A premature instance skips all of the cleanup below.
        if (mIsPremature) {
            ScanLog.d("CaptureActivity", "destroying premature instance");
            return;
        }

        if (Helper.isWelcomeDialogShowing()) {
            Helper.hideWelcomeDialogIfOwnerMatch(this);
        }

        if(mCropinCaptureViewisShowing)
            showCropInCaptureContainer(false, null, null);

        dismissOrHideTapToStartCoachmark(false);
        if(mCameraIsSleeping)
            mCameraIsSleeping = false;
        // The pause pool is reset only when the activity is really finishing, not when it is
        // recreated.
        if(isFinishing())
            mCameraPauseStatePool.reset();
        if (mOrientationListener != null)
            mOrientationListener.disable();
        // Pending runnables are removed so none of them runs against a destroyed activity.
        if (mIconRotationDelayAnimationRunnable != null)
            mHandler.removeCallbacks(mIconRotationDelayAnimationRunnable);
        if (mUpdateThumbnailRunnable != null)
            mHandler.removeCallbacks(mUpdateThumbnailRunnable);
        if (mCameraPermissionRequestRunnable != null)
            mHandler.removeCallbacks(mCameraPermissionRequestRunnable);

        if (mShowAutoCaptureCoachmarkReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .unregisterReceiver(mShowAutoCaptureCoachmarkReceiver);
            mShowAutoCaptureCoachmarkReceiver = null;
        }
        if (mCaptureButtonDrawable != null)
            mCaptureButtonDrawable.onDestroy();
        //Remove thumbnail image view bitmap
        if (!thumbnailStack.isEmpty()) {
            // Bitmaps are released and every flag is cleared, but only the first thumbnail loses
            // its click listener.
            for (int i = 0; i < thumbnailStack.size(); i++) {
                CaptureThumbnailView view = thumbnailStack.get(i).first;
                if (view != null) {
                    view.setImageBitmap(null);
                    thumbnailStack.set(i, new Pair<>(view, false));
                    if(i==0)
                        view.setOnClickListener(null);
                }
            }
        }
        if (mCameraPreview != null) {
            // The callback is detached before the reference is dropped, so the preview cannot call
            // back into this activity.
            mCameraPreview.setCallback(null);
            mCameraPreview = null;
        }
        if (mPDFLegalMessageUnblockedReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mPDFLegalMessageUnblockedReceiver);
            mPDFLegalMessageUnblockedReceiver = null;
        }
        if(mCaptureModeRecyclerView != null){
            mCaptureModeRecyclerView.setAdapter(null);
        }
        if(mCropInCaptureView != null){
            mCropInCaptureView.setVisibility(View.GONE);
            mCropInCaptureView.setImageBitmap(null);
            mCropInCaptureView = null;
        }
        if(mDeleteConfirmationAlertDialog != null)
            mDeleteConfirmationAlertDialog.dismiss();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // Below N, the call is ignored entirely, including the super call.
        if(Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
            super.onMultiWindowModeChanged(isInMultiWindowMode);
            hidePreviewInMultiWindowMode(isInMultiWindowMode);
            // Leaving multi-window mode rechecks the camera permission.
            if (!isInMultiWindowMode)
                ensureCameraPermissions();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            hideSystemUI();
        }
    }

    @Override
    public void onBackPressed() {
        // A visible crop-in-capture container consumes the back press first
        View cropInCaptureContainer = findViewById(R.id.crop_in_capture_container);
        // Back presses are handled in priority order: the crop-in-capture container first, then
        // the delete menu, then the fragment back stack, and only at the root is capture finished.
        if (cropInCaptureContainer.getVisibility() == View.VISIBLE) {
            showCropInCaptureContainer(false, null,null);
            DCMScanAnalytics.getInstance().trackCropInCaptureDismissed("System Back", mCropInCaptureView.isCropChanged(), getCropInCaptureFromScreen());
        } else if (mIsDeleteFabOpen){
            closeDeleteFabMenu(false);
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() == 0) {
                // While the welcome dialog should be shown, a back press at the root does nothing.
                if(!Helper.shouldShowWelcomeDialog()){
                    // When the takeAnotherPhoto extra is true, the photos are not returned to the
                    // previous screen.
                    boolean returnPhotosToPreviousScreen = !getIntent().getBooleanExtra("takeAnotherPhoto", false);
                    finishCapture(returnPhotosToPreviousScreen, null);
                }
            } else if (Helper.canChangeFragmentState(fragmentManager)) {
                fragmentManager.popBackStack();
            }
        }
    }

    private void showEmptyThumbnailCoachmark() {
        if(!isCameraSleeping()) {
            String emptyThumbnailCoachmarkHint = getString(R.string.empty_thumbnail_coachmark_hint);
            if (mThumbnailContainer != null && mEmptyThumbnailCoachmark == null) {
                // The coachmark lasts 7 s and is created only while the field is null. On failure
                // it is cleared again, so a later call can retry.
                mEmptyThumbnailCoachmark = new ScanCoachmark(this, Helper.CoachmarkEnum.EMPTY_THUMBNAIL, 7 * 1000);
                if (!Helper.showCoachmark(this, this, Helper.CoachmarkEnum.EMPTY_THUMBNAIL, mEmptyThumbnailCoachmark, null, emptyThumbnailCoachmarkHint, null, mThumbnailContainer, false, 0, mOrientation, true))
                    dismissEmptyThumbnailCoachmarkIfVisible();
                else{
                    // Blocks further requests while this coachmark is shown;
                    // dismissEmptyThumbnailCoachmarkIfVisible allows them again.
                    mCanShowEmptyThumbnailCoachmark = false;
                }
            }
        }
    }

    private void dismissEmptyThumbnailCoachmarkIfVisible() {
        if (mEmptyThumbnailCoachmark != null) {
            mEmptyThumbnailCoachmark.removeMe();
            mEmptyThumbnailCoachmark = null;
            mCanShowEmptyThumbnailCoachmark = true;
        }
    }

    private void showInactiveThumbnailCoachmark() {
        if(!isCameraSleeping()) {
            String inactiveThumbnailCoachmarkHint = getString(R.string.thumbnail_inactive_coachmark_hint);
            if (mThumbnailContainer != null && Helper.shouldShowInactiveThumbnailCoachmark() && mInactiveThumbnailCoachmark == null) {
                mInactiveThumbnailCoachmark = new ScanCoachmark(this, Helper.CoachmarkEnum.INACTIVE_THUMBNAIL, 7 * 1000);
                if (!Helper.showCoachmark(this, this, Helper.CoachmarkEnum.INACTIVE_THUMBNAIL, mInactiveThumbnailCoachmark, null, inactiveThumbnailCoachmarkHint, null, mThumbnailContainer, false, 0, mOrientation, true))
                    dismissInactiveThumbnailCoachmarkIfVisible();
                else{
                    DCMScanAnalytics.getInstance().trackInactiveThumbnailCoachmarkShown();
                }
            }
        }
    }

    private void dismissInactiveThumbnailCoachmarkIfVisible() {
        if (mInactiveThumbnailCoachmark != null) {
            mInactiveThumbnailCoachmark.removeMe();
            mInactiveThumbnailCoachmark = null;
            // Records the coachmark as shown. A pending delayed request is also cancelled below,
            // even when no coachmark is visible.
            Helper.setInactiveThumbnailCoachmarkShown(true);
        }
        if(mShowInactiveThumbnailCoachmarkRunnable != null){
            mHandler.removeCallbacks(mShowInactiveThumbnailCoachmarkRunnable);
        }
    }

    private boolean canCameraRun() {
        // The camera may run outside multi-window mode, or inside it when the configuration allows
        // it.
        return (getScanConfiguration().isCameraAllowedInMultiWindowMode() || !Helper.isInMultiWindowMode(this));
    }

    private boolean isShowingRealHint() {
        if (mLiveBoundaryHintView == null)
            return false;
        CharSequence currentHint = mLiveBoundaryHintView.getText();
        // Only these four texts count as real hints. The looking-for and failure texts do not, so
        // a starting notice may replace them but never a real hint.
        return currentHint != null && mLiveBoundaryHintView.isShown() &&
                (currentHint.equals(getString(R.string.live_hint_hold_straight)) ||
                        currentHint.equals(getString(R.string.live_hint_move_closer)) ||
                        currentHint.equals(getString(R.string.live_hint_ready_to_capture)) ||
                        currentHint.equals(getString(R.string.live_hint_ready_to_capture_manual_mode)));
    }

    private void pauseLiveBoundaryHints() {
        if(mLiveBoundaryHintView != null)
            Helper.hideAnimatedViewNow(mLiveBoundaryHintView);
    }

    private void setLiveBoundaryHintText(int messageId, long duration, boolean updateIfPaused) {
        // A message id of 0 means the current hint is left unchanged. While state 2 of the pause
        // pool is paused, hints are dropped unless updateIfPaused is set.
        if (messageId != 0 && mLiveBoundaryHintView != null && (!mCameraPauseStatePool.isPaused(2) || updateIfPaused)) {
            // The background is set only when the hint becomes visible again.
            if (!mLiveBoundaryHintView.isShown())
                mLiveBoundaryHintView.setBackground(getResources().getDrawable(R.drawable.review_image_indicator_background));
            mLiveBoundaryHintView.setText(getString(messageId));
            Helper.animateWithFadeOut(mLiveBoundaryHintView, duration, 250L, 0.8f, true);
        }
    }

    private void setCaptureButtonAnimationState(CameraCaptureDrawable.CaptureAnimationState state) {
        if (mCaptureButtonDrawable != null)
            mCaptureButtonDrawable.transitionToState(state);
    }

    @Override
    public void setLiveBoundaryHint(CameraCleanLiveEdgeDetectionAndroidShim.LiveBoundaryHint hint) {
        pokeCamera();

        int stringResource;
        switch (hint) {
            // Only ready and hold hints produce text; every other hint maps to 0 and leaves the
            // current text alone.
            case kLiveBoundaryHintReadyForCapture:
            case kLiveBoundaryHintHoldForCapture:
                stringResource = Helper.isAutoCaptureEnabled() ?
                        R.string.live_hint_ready_to_capture : R.string.live_hint_ready_to_capture_manual_mode;
                break;

            default: stringResource = 0;
        }

        setLiveBoundaryHintText(stringResource, 1000L, false);
    }

    public void setAutoCaptureEnabled(boolean autoCaptureEnabled) {
        Helper.setAutoCaptureEnabled(autoCaptureEnabled);

        if (autoCaptureEnabled) {
            // Cancel inactive thumbnail coachmark when auto capture is ON
            if(mShowInactiveThumbnailCoachmarkRunnable != null){
                mHandler.removeCallbacks(mShowInactiveThumbnailCoachmarkRunnable);
            }
        }
        else{
            if(Helper.shouldShowInactiveThumbnailCoachmark()){
                //Schedule inactive thumbnail coachmark to appear after delay if auto capture is OFF
                if(mShowInactiveThumbnailCoachmarkRunnable != null){
                    mHandler.removeCallbacks(mShowInactiveThumbnailCoachmarkRunnable);
                    // Removing the runnable before posting it keeps at most one pending coachmark,
                    // shown 8 s after auto capture is turned off.
                    mHandler.postDelayed(mShowInactiveThumbnailCoachmarkRunnable, 8000L);
                }
            }
        }

        if(!isWhiteboardType()) {
            if (autoCaptureEnabled)
                showTapToStartCoachmark();
            else
                dismissOrHideTapToStartCoachmark(false);
        }

        int stringResourceId = autoCaptureEnabled ? R.string.auto_capture_on : R.string.auto_capture_off;
        // The text hint is skipped while the tap-to-start coachmark is visible, but the change is
        // still announced for accessibility.
        if (!isTapToStartCoachmarkVisible())
            setLiveBoundaryHintText(stringResourceId, 1000L, false);
        mAutoCaptureButton.announceForAccessibility(getString(stringResourceId));

        updateAutoCaptureIconAndLabel();

        // The looking-for-document animation is shown only once the preview has started; otherwise
        // the button shows manual capture.
        if (autoCaptureEnabled && mCameraPreview.isPreviewStarted())
            setCaptureButtonAnimationState(CameraCaptureDrawable.CaptureAnimationState.kLookingForDocument);
        else
            setCaptureButtonAnimationState(CameraCaptureDrawable.CaptureAnimationState.kManualCapture);
    }

    @Override
    public void setLiveBoundaryDetectionOrWhiteboardAutoCaptureStarting() {
        pokeCamera();

        if (!isShowingRealHint()) {
            setLiveBoundaryHintText(liveBoundaryStringWithCaptureMode(), 4500L, false);
            if (Helper.isAutoCaptureEnabled())
                setCaptureButtonAnimationState(CameraCaptureDrawable.CaptureAnimationState.kLookingForDocument);
        }
    }

    public int liveBoundaryStringWithCaptureMode() {
        int stringResourceId = R.string.live_hint_looking_for_document;
        Page.CaptureMode capturemode = getCaptureMode();
        // A null capture mode keeps the generic document text.
        if (capturemode != null) {
            switch (capturemode) {
                case FORM:
                    stringResourceId = R.string.live_hint_looking_for_form;
                    break;
                case BUSINESS_CARD:
                    stringResourceId = R.string.live_hint_looking_for_business_card;
                    break;
                case WHITEBOARD:
                    stringResourceId = R.string.live_hint_center_whiteboard;
                    break;
                default:
                    stringResourceId = R.string.live_hint_looking_for_document;
            }
        }
        return stringResourceId;
    }

    @Override
    public void setLiveBoundaryDetectionFailed() {
        // Show the inactive thumbnail coachmark when a page has already been captured
        // and auto capture is ON
        if(!mIsEmptyThumbnail && isAutoCaptureEnabledAndNotWhiteboard()){
            showInactiveThumbnailCoachmark();
        }
        int messageResourceId = liveBoundaryDetectionFailedStringWithCaptureMode();
        // If autocapture is disabled, a failure message is no longer needed
        setLiveBoundaryHintText(isAutoCaptureEnabledAndNotWhiteboard() ? messageResourceId : 0, 4500L, false);
        // Counted on every failure, whether or not a hint is shown.
        mInvalidLiveEdgeDetections++;
        setCaptureButtonAnimationState(CameraCaptureDrawable.CaptureAnimationState.kManualCapture);
    }

    public int liveBoundaryDetectionFailedStringWithCaptureMode(){
        int stringResourceId = R.string.live_hint_no_document;
        Page.CaptureMode capturemode = getCaptureMode();

        if(capturemode != null) {
            switch (capturemode) {
                case FORM:
                    stringResourceId = R.string.live_hint_no_form;
                    break;
                case BUSINESS_CARD:
                    stringResourceId = R.string.live_hint_no_business_card;
                    break;
                default:
                    // Whiteboard and a null mode both fall back to the generic no-document text.
                    stringResourceId = R.string.live_hint_no_document;
            }
        }
        return stringResourceId;
    }

    @Override
    public void setAutoCaptureStarting() {
        // The capture fires 200 ms after the ready state begins, unless the state changes first.
        // See onCameraAnimationChange.
        mAutoCaptureTime = SystemClock.elapsedRealtime() + 200L;
        setCaptureButtonAnimationState(CameraCaptureDrawable.CaptureAnimationState.kReadyForCapture);
    }

    @Override
    public void setAutoCaptureContinuing() {
        setCaptureButtonAnimationState(CameraCaptureDrawable.CaptureAnimationState.kReadyForCapture);
    }

    @Override
    public void setAutoCaptureCanceled() {
        // Long.MAX_VALUE marks that no auto capture is pending.
        mAutoCaptureTime = Long.MAX_VALUE;
        setCaptureButtonAnimationState(CameraCaptureDrawable.CaptureAnimationState.kLookingForDocument);
    }

    @Override
    public void setAutoCapturePaused() {
        mAutoCaptureTime = Long.MAX_VALUE;
        setCaptureButtonAnimationState(CameraCaptureDrawable.CaptureAnimationState.kPaused);
    }

    @Override
    public void onCameraAnimationChange(CameraCaptureDrawable.CaptureAnimationState currentState, CameraCaptureDrawable.CaptureAnimationState newState, boolean startingNewAnimation) {
        // Exceptions are printed and swallowed, so an animation state change never fails because
        // of the capture logic.
        try {
            if (newState == CameraCaptureDrawable.CaptureAnimationState.kReadyForCapture) {
                // mAutoCaptureTime is the auto-capture deadline, or Long.MAX_VALUE when none is
                // pending. Example: auto capture starts at elapsed 10000, so the deadline is
                // 10200; a ready state at 10100 stops the handler, and one at 10250 takes the
                // picture. With animators enabled, Long.MAX_VALUE always passes this test, so no
                // picture is taken without a pending deadline.
                if (mAutoCaptureTime >= SystemClock.elapsedRealtime() && Helper.areAnimatorsEnabled()) {
                    // Stops the handler only when a real deadline is still ahead, not when no
                    // capture is pending.
                    if (mAutoCaptureTime != Long.MAX_VALUE)
                        mCameraPreview.terminateAutoCaptureHandler();
                } else if (canTakePicture() && (isWhiteboardType() || mCameraPreview.mHandlingDynamicEdge)) {
                    // The shutter is disabled before the capture is posted so that a second tap or
                    // ready state cannot start a duplicate capture. It is re-enabled only when
                    // takePicture fails.
                    setShutterButtonEnabled(false);
                    mHandler.post(() -> {
                        if (!takePicture(true)) {
                            // The posted runnable may run after onDestroy has cleared
                            // mCameraPreview.
                            if (mCameraPreview != null)
                                mCameraPreview.terminateAutoCaptureHandler();
                            setShutterButtonEnabled(true);
                        }
                    });
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

}
