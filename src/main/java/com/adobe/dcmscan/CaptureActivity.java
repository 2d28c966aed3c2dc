package com.adobe.dcmscan;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.adobe.dcmscan.analytics.DCMScanAnalytics;
import com.adobe.dcmscan.document.Document;
import com.adobe.dcmscan.util.Helper;
import com.adobe.dcmscan.util.ScanCoachmark;
import com.adobe.dcmscan.util.ScanCoachmarkCallback;
import com.adobe.dcmscan.util.ScanCustomAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the callback target for the camera preview, device sensors, capture animation, survey
 * dialog, camera pause states, coachmarks and mode snapping.
 */
public class CaptureActivity extends BaseSingleDocumentActivity implements
        CameraPreviewCallback,
        SensorEventListener,
        CameraPreviewStateCallbacks,
        CameraCaptureDrawable.CaptureAnimationListener,
        CloseCaptureSurveyDialog.OnSurveySubmittedListener,
        CameraPauseState.CameraPauseStateListener,
        ScanCoachmarkCallback,
        ScanLinearSnapHelper.SnapListener {
    public static final String LOG_TAG = "CaptureActivity";

    private static final String ADJUST_BORDERS_ALWAYS_TAG = "AdjustBordersAlways";
    private static final String SLEEP_CAMERA_TAG = "SleepCamera";
    private static final String TAP_TO_START_COACHMARK_TAG = "TapToStartCoachmark";
    private static final String WILL_SHOW_DIALOGS_FOR_PERMISSION_TAG = "WillShowDialogsForPermission";
    private static final String SHOW_CROP_IN_CAPTURE_TAG = "ShowCropInCapture";
    private static final String DISABLE_ALL_BUTTONS_TAG = "DisableAllButtons";
    private static final String ROOT_CAMERA_PAUSE_STATE_TAG = "CaptureActivity Root";
    private static final String SHOW_CLOSE_CAPTURE_SURVEY_DIALOG = "ShowCloseCaptureSurveyDialog";
    private static final String SHOW_CLOSE_CAPTURE_DIALOG = "ShowCloseCaptureDialog";
    private static final String SHOW_BUSINESS_CARD_DIALOG = "ShowBusinessCardDialog";
    private static final String SHOW_FORM_DIALOG = "ShowFormDialog";
    private static final String SHOW_ADJUST_BORDERS_RADIO_BUTTON_DIALOG = "ShowAdjustBordersRadioButtonDialog";
    private static final String CAPTURE_MODE_BUSINESS_CARD_DIALOG_TAG = "CaptureModeBusinessCardDialog";
    private static final String CAPTURE_MODE_FORM_DIALOG_TAG = "CaptureModeFormDialog";
    private static final String CLOSE_CAPTURE_DIALOG_TAG = "CloseCaptureDialog";

    /**
     * Equal to the initial value of mAmbientLightLevelSILuxUnits, so both give the same reading
     * before any light sensor event.
     */
    public static final float DEFAULT_LIGHT_SENSOR_READING = 50.0F;

    // Thresholds for detecting device movement and focus mode switches
    private static final float DEVICE_MOVEMENT_ACCELARATION_THRESHOLD = 0.6F;
    private static final float DEVICE_MOVEMENT_ROTATION_THRESHOLD = 0.18F;
    private static final float FOCUS_MODE_SWITCH_ACCELARATION_THRESHOLD = 0.25F;
    private static final float FOCUS_MODE_SWITCH_ACCELARATION_THRESHOLD_WHITEBOARD = 0.1F;
    private static final float FOCUS_MODE_SWITCH_ROTATION_THRESHOLD = 0.785F;
    private static final float FOCUS_MODE_SWITCH_ROTATION_THRESHOLD_WHITEBOARD = 0.3F;
    private static final float MIN_DEVICE_PITCH_AND_ROLL = 0.54F;

    /**
     * These strings match the cases compared in the flash button listener. Changing one here needs
     * the same change there.
     */
    public static final String[] mFlashOrdering = {"auto", "on", "off"};

    private int mCameraPreviewId;
    private BaseCameraPreview mCameraPreview;

    private File mImageFile;
    private CaptureAnimationController mCaptureAnimationController;

    private ImageView mCapturedImage;
    private View mOverlay;

    /**
     * Orientation state
     */
    private int mOrientation;
    private final static int MIN_ORIENTATION_CHANGE = 10;
    private OrientationEventListener mOrientationListener;
    private float mPitch;
    private float mRoll;


    /**
     * GUI Stuff
     */
    private RelativeLayout mRecordYUVButtonContainer;
    private RelativeLayout mFlashButtonContainer;
    private RelativeLayout mAutoCaptureButtonContainer;
    private ConstraintLayout mThumbnailContainer;
    private CaptureModeAdapter mCaptureModeAdapter;
    private RecyclerView mCaptureModeRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private TextView mImageCounter;
    private View mRetakePhotoButton;
    private View mCloseCaptureButton;
    private View mGalleryButton;
    private View mCropInCaptureLooksGoodButton;
    private TextView mCropInCaptureReviewButton;
    private TextView mLiveBoundaryHintView;
    private Dialog mCaptureModeFormDialog;
    private Dialog mCaptureModeBusinessCardDialog;
    private ImageButton mAutoCaptureButton;
    private ImageButton mFlashButton;
    private ScanLinearSnapHelper mSnapHelper;
    private ScanCustomAlertDialog mCloseCaptureDialog;
    private CloseCaptureSurveyDialog mCloseCaptureSurveyDialog;

    private ScanCoachmark mEmptyThumbnailCoachmark;
    private ScanCoachmark mInactiveThumbnailCoachmark;
    private ScanCoachmark mAutoCaptureCoachmark;
    private BroadcastReceiver mShowAutoCaptureCoachmarkReceiver;

    private TextView mTapToStartHintTextView;

    private ImageCropView mCropInCaptureView;

    private ImageButton mCaptureButton;
    private View mShutterFlash;
    AutofocusCrosshair mAutofocusCrosshair;
    ViewPropertyAnimator mAutofocusCrosshairAnimator = null;

    // Buttons that make up the delete fab menu
    private ImageButton mCancelDeleteButton;
    private ImageButton mDeleteThumbnailTop;
    private ImageButton mDeleteThumbnailMiddle;
    private ImageButton mDeleteThumbnailBottom;

    private int mOrientationDegrees = -1;

    private CameraCaptureDrawable mCaptureButtonDrawable;


    private long mAutoCaptureTime = Long.MAX_VALUE;
    private boolean mAutoCaptured;

    private boolean mIsPremature = false;

    /**
     * Device Sensors
     */
    private SensorManager mSensorManager = null;
    private Sensor mAccelerometer = null;
    private Sensor mMagnetometer = null;
    private Sensor mGyroscope = null;
    private Sensor mLightSensor = null;

    private boolean mTrackCameraInfo = true;


    private BroadcastReceiver mPDFLegalMessageUnblockedReceiver = null;
    private boolean mCanShowEmptyThumbnailCoachmark = true;

    private static final String IMAGES_ADDED = "imagesAdded";
    private boolean mImagesAdded;

    private int mSerialTaskQueueTicket;

    /**
     * Bound to the main looper, so everything posted through this handler runs on the UI thread.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper());

    private final static int REQUEST_DOC_DETECT = 1;
    public final static int REQUEST_CAMERA = 2;

    private static int sInstanceCount = 0;
    private boolean mUseCamera2;

    private final static int AUTO_CAPTURE_IMAGE_ANIMATION_DELAY_MS = 2100;

    private final static int MANUAL_CAPTURE_IMAGE_ANIMATION_DELAY_MS = 1100;
    protected final static int AUTO_CAPTURE_COACHMARK_DELAY = 500;
    private final static int ICON_ROTATION_ANIMATION_DELAY_MS = 1000;
    private final static long sCropInCapturePaddingAnimationMillis = 500;

    private boolean mIsEmptyThumbnail = true;
    private boolean mCaptureScreenIsShown = false;
    private boolean mCropinCaptureViewisShowing = false;

    private List<Pair<CaptureThumbnailView, Boolean>> thumbnailStack = new ArrayList<>();
    private List<Integer> thumbnailAngles = new ArrayList<>();

    /**
     * Delete FAB variables
     */
    private boolean mIsDeleteFabOpen = false;
    private boolean mDeleteConfirmationDisplayed = false;

    View.OnLongClickListener mThumbnailLongClickListener;
    OnSwipeTouchListener mCameraPreviewSwipeTouchListener;
    View.OnTouchListener mCameraPreviewDismissCoachmarkTouchListener;
    View.OnClickListener mFinishClickListener;

    View.OnClickListener mFlashButtonContainerClickListener;

    private Runnable mPostSurveyDialogRunnable = null;

    /**
     * Runs some time after it is posted, so it re-checks that the camera may run and the activity
     * is still alive before asking for camera permission.
     */
    private Runnable mCameraPermissionRequestRunnable = () -> {
        if (canCameraRun() && !isFinishing() && !isDestroyed()) {
            ensureCameraPermissions();
        }
    };

    private Runnable mOnAcknowledgementDismissedRunnable;

    private int mDeviceDefaultOrientation = 0;

    View.OnClickListener mAutoCaptureButtonContainerClickListener;

    Runnable mShowInactiveThumbnailCoachmarkRunnable;

    private ScanCustomAlertDialog mDeleteConfirmationAlertDialog;

    /**
     * 8000 ms is an 8 second wait.
     */
    private static final long SHOW_INACTIVE_THUMBNAIL_COACHMARK_DELAY_IN_MILLIS = 8000;

    /**
     * 30000 ms is 30 seconds.
     */
    private static final long CAMERA_SLEEP_IN_MILLIS = 30000;

    private static final long SENSOR_CHANGED_INTERVAL_MILLIS = 500;

    private long mSensorChangedMillis = 0;

    /**
     * Sensor values
     */
    private final int SENSOR_VALUES_ARRAY_SIZE = 3;

    // Latest values recorded from the gyroscope
    private float[] mLatestGyroValues = new float[]{0, 0, 0};
    // Snapshot of gyroscope values
    private float[] mGyroValuesSnapshot = new float[]{0, 0, 0};

    /**
     * Sensor values for the accelerometer
     */
    private float[] mLatestAccValues = new float[]{0, 0, 0};
    private float[] mAccValuesSnapshot = new float[]{0, 0, 0};

    /**
     * Runnable for the delayed icon rotation animation
     */
    private Runnable mIconRotationDelayAnimationRunnable = null;

    /**
     * Runnable for updating ThumbnailView
     */
    private Runnable mUpdateThumbnailRunnable = null;

    private int mInvalidLiveEdgeDetections = 0;

    /**
     * Most recent reading from the light sensor, if present.
     */
    private float mAmbientLightLevelSILuxUnits = 50;

    private boolean mWelcomeDialogShowing = false;

    private HashMap<String, Object> mSurveyContextData = new HashMap<>();

    private boolean mIsFirstCaptureScreen = false;

    private boolean mResumed = false;


    /**
     * sleeping state bookkeeping
     */
    private static final int SLEEP_STATE = 31;
    private boolean mCameraIsSleeping = false;

    private int mCropNotChanged = 0;

    private boolean mNeedToShowBusinessCardDialogOnResume = false;
    private boolean mNeedToShowFormDialogOnResume = false;
    private boolean mNeedToShowCloseCaptureSurveyDialogOnResume = false;
    private boolean mNeedToShowCloseCaptureDialogOnResume = false;
    private boolean mNeedToShowAdjustBordersRadioButtonDialogOnResume = false;

    private boolean mAllowBusinessCardDialogToShowOnResume = false;
    private boolean mAllowFormDialogToShowOnResume = false;
    private boolean mAllowCloseCaptureSurveyDialogToShowOnResume = false;
    private boolean mAllowCloseCaptureDialogToShowOnResume = false;
    private boolean mAllowAdjustBordersRadioButtonDialogToShowOnResume = false;

    private boolean mTapToStartCoachmarkIsShowing = false;

    /**
     * Final and exposed through getCameraPauseStatePool, so every caller shares this single pool
     * for the activity's lifetime.
     */
    private final CameraPauseStatePool mCameraPauseStatePool = new CameraPauseStatePool();

    private CameraPauseState mRootCameraPauseState = null;
    private CameraPauseState mAdjustBordersAlwaysPauseState = null;
    private CameraPauseState mPermissionDialogPauseState = null;
    private CameraPauseState mTapToStartPauseState = null;
    private CameraPauseState mCropInCapturePauseState = null;
    private CameraPauseState mSleepCameraPauseState = null;
    private CameraPauseState mDisableAllButtonsPauseState = null;
    private CameraPauseState mFormDialogPauseState = null;
    private CameraPauseState mBusinessCardPauseState = null;

    private CaptureActivityLayoutHelper mLayoutHelper = new CaptureActivityLayoutHelper();

    private boolean mRecordYUVEnabled = false;

    private String mCropInCaptureFromScreen = "Capture";

    /**
     * Gyroscope and orientation sensor bookkeeping
     */
    private long mLastGyroscopeChangedNanos = 0;
    private float mGyroscopeChangedDistanceX = 0;
    private float mGyroscopeChangedDistanceY = 0;
    private float mGyroscopeChangedDistanceZ = 0;
    private boolean mSensorChanged = false;
    private boolean mIsDeviceParallelToGround = false;
    private final float[] mGravity = new float[3];
    private final float[] mGeomagnetic = new float[3];
    /**
     * Nine floats hold a 3x3 matrix, and the three-element arrays hold one value per axis.
     */
    private final float[] mMatrixR = new float[9];
    private final float[] mMatrixI = new float[9];
    private final float[] mOrientationValues = new float[3];

    Runnable mCameraSleepCountdownRunnable;

    public CaptureActivity() {

        // After the acknowledgement is dismissed, permission is requested again. The camera is
        // poked only if the preview has already started, so nothing here starts a preview.
        mOnAcknowledgementDismissedRunnable = () -> {
            if (canCameraRun() && !isFinishing() && !isDestroyed()) {
                ensureCameraPermissions();
                if (mCameraPreview.isPreviewStarted()) {
                    pokeCamera();
                }
            }
        };

        // A right swipe moves to the previous capture mode and a left swipe to the next one.
        mCameraPreviewSwipeTouchListener = new OnSwipeTouchListener(ScanContext.get()) {
            @Override
            public void onSwipeRight() {
                CaptureActivity.this.goToPreviousMode();
            }

            @Override
            public void onSwipeLeft() {
                CaptureActivity.this.goToNextMode();
            }
        };

        // Returning false lets the same touch continue to other handlers, so a tap that dismisses
        // the coachmark can still reach the preview.
        mCameraPreviewDismissCoachmarkTouchListener = (v, event) -> {
            dismissOrHideTapToStartCoachmark(true);

            return false;
        };

        // The order of checks matters. An open delete FAB only closes and never finishes. While
        // the crop-in-capture view is showing, the tap is ignored. Only after both checks does the
        // tap count as a request to leave.
        mFinishClickListener = view -> {
            if (mIsDeleteFabOpen) {
                // if the Delete FAB is open, close it when user taps any other button
                closeDeleteFabMenu(false);
            } else if ( mCropinCaptureViewisShowing) {
                return;
            } else {
                Document document = getDocument();
                if (document == null) {
                    // There isn't an open document, so just finish the activity
                    safeFinish();
                    return;
                }

                // With zero pages, a thumbnail tap shows the empty-thumbnail coachmark instead of
                // finishing. A tap on any other button still finishes, even with no pages.
                if (view.getId() == R.id.thumbnail_container && document.getNumPages() < 1) {
                    DCMScanAnalytics.getInstance().trackTapEmptyThumbnail();
                    showEmptyThumbnailCoachmark();
                } else {
                    // Only finish when no close dialog is showing
                    boolean surveyDialogShown = mCloseCaptureSurveyDialog != null && mCloseCaptureSurveyDialog.isShowing();
                    boolean dialogShown = mCloseCaptureDialog != null && mCloseCaptureDialog.isShowing();
                    if (!surveyDialogShown && !dialogShown) {
                        // Only the close button asks finishCapture to show the NPS survey. The
                        // thumbnail and other finish paths pass false.
                        boolean showNPS = view.getId() == R.id.capture_close_button_container;
                        finishCapture(showNPS, null);
                    }
                }
            }
        };

        mFlashButtonContainerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission, a flash tap asks for permission and leaves the flash
                // mode unchanged.
                if (mCameraPreview.isCameraPermissionGranted()) {
                    pokeCamera();
                    if (mCameraPreview != null) {
                        mCameraPreview.setToNextFlashMode();
                        String newFlashMode = mCameraPreview.getFlashMode();
                        HashMap<String, Object> analyticsMap = new HashMap<>();
                        if (newFlashMode != null) {
                            // A null mode skips the hint and the announcement, but the icon still
                            // updates and analytics is still sent with an empty map. Any
                            // unrecognised mode falls through to the "off" branch and is reported
                            // as "Off".
                            switch (newFlashMode) {
                                case "auto":
                                    if (!isTapToStartCoachmarkVisible()) {
                                        // The hint lasts 1000 ms and is suppressed while the
                                        // tap-to-start coachmark is visible, so the two never
                                        // overlap. The accessibility announcement is made either
                                        // way.
                                        setLiveBoundaryHintText(R.string.flash_auto, 1000L, false);
                                    }
                                    mFlashButton.announceForAccessibility(getString(R.string.flash_auto));
                                    analyticsMap.put("adb.event.context.flash_toggle", "Auto");
                                    break;
                                case "on":
                                    if (!isTapToStartCoachmarkVisible()) {
                                        setLiveBoundaryHintText(R.string.flash_on, 1000L, false);
                                    }
                                    mFlashButton.announceForAccessibility(getString(R.string.flash_on));
                                    analyticsMap.put("adb.event.context.flash_toggle", "On");
                                    break;
                                case "off":
                                default:
                                    if (!isTapToStartCoachmarkVisible()) {
                                        setLiveBoundaryHintText(R.string.flash_off, 1000L, false);
                                    }
                                    mFlashButton.announceForAccessibility(getString(R.string.flash_off));
                                    analyticsMap.put("adb.event.context.flash_toggle", "Off");
                                    break;
                            }
                        }

                        updateFlashIcon();

                        DCMScanAnalytics.getInstance().trackWorkflowToggleFlash(analyticsMap);
                    }
                } else {
                    // If we don't have camera permissions, request them
                    if (canCameraRun()) {
                        ensureCameraPermissions();
                    }
                }
            }
        };

        mAutoCaptureButtonContainerClickListener = v -> {
            pokeCamera();

            // Flips the stored auto-capture setting, so the new state is always the opposite of
            // what Helper reports at tap time.
            toggleAutoCapture(!Helper.isAutoCaptureEnabled(), true);
        };

        // Posted with a delay, so it checks the activity is still alive before showing the
        // coachmark.
        mShowInactiveThumbnailCoachmarkRunnable = () -> {
            if (!isDestroyed() && !isFinishing()) {
                showInactiveThumbnailCoachmark();
            }
        };

        // Returns true on both paths so the long press is always consumed. With no pages nothing
        // opens, and an already open menu is not reopened.
        mThumbnailLongClickListener = view -> {
            if (getNumPages() < 1) {
                return true;
            } else {
                if (mIsDeleteFabOpen == false) {
                    showDeleteFabMenu();
                }
                return true;
            }
        };

        // Posted as a countdown, so the camera is put to sleep only if the activity is still alive
        // when it fires.
        mCameraSleepCountdownRunnable = () -> {
            if (!isDestroyed() && !isFinishing()) {
                sleepCamera();
            }
        };
    }

    public CameraPauseStatePool getCameraPauseStatePool() {
        return mCameraPauseStatePool;
    }

    /**
     * Re-measures against this activity on every call, so callers always get current measurements
     * rather than cached ones.
     */
    public CaptureActivityLayoutHelper getLayoutHelper() {
        mLayoutHelper.initMeasure(this);
        return mLayoutHelper;
    }


    /**
     * sInstanceCount is static, so this reports whether any CaptureActivity in the process is
     * counted, not just this instance.
     */
    public static boolean isRunning() {
        return sInstanceCount > 0;
    }
}
