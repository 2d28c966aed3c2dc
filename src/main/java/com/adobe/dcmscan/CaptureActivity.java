/*
 * Runs the camera capture screen. It hosts a camera preview built on either the Camera2 or the
 * legacy camera API, chosen in onCreate. It reacts to the preview's focus, frame and picture
 * callbacks: each captured image is written to a file on a background task and added as a page of
 * the current document, and a three-view thumbnail stack is then refreshed. Accelerometer,
 * magnetometer, gyroscope and light readings detect device movement, which restarts focus and live
 * edge detection and holds icon rotation while the device lies flat. Anything that must stop the
 * camera or its features (dialogs, coachmarks, crop review, the delete menu, the 30-second idle
 * sleep) acquires a tagged pause state from one shared pool, then resumes the same flags and
 * releases it. Dialogs that onPause dismisses are flagged to reappear on the next onResume, and
 * those flags survive a saved instance state.
 */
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
import android.Manifest;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.ViewStub;
import android.widget.Toast;
import com.adobe.dcmscan.document.Crop;
import com.adobe.dcmscan.document.Page;
import com.adobe.dcmscan.util.OriginalImageFileManager;
import com.adobe.dcmscan.util.PermissionsHelper;
import com.adobe.dcmscan.util.PhotoLibraryHelper;
import com.adobe.dcmscan.util.ScanLog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Size;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import com.adobe.dcmscan.algorithms.IEdgeDetection;
import com.adobe.dcmscan.algorithms.MagicCleanEdgeDetection;
import java.util.Vector;
import android.os.Build;
import android.os.SystemClock;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.adobe.magic_clean.CameraCleanLiveEdgeDetectionAndroidShim;
import android.content.Intent;
import com.adobe.dcmscan.util.ImageFileHelper;
import com.adobe.magic_clean.CameraCleanUtils;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.widget.LinearLayout;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import com.adobe.dcmscan.util.CaptureTransform;
import java.util.Arrays;
import android.graphics.PointF;
import android.hardware.SensorEvent;
import java.util.UUID;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import android.hardware.Camera;
import android.util.Log;
import com.adobe.dcmscan.util.PaddingAnimation;
import com.adobe.magic_clean.CCornersInfo;
import java.io.FileOutputStream;

/**
 * The activity itself implements the preview, sensor, pause-state, coachmark, survey and snap
 * callbacks, so each registration in onCreate and onResume passes this. Several camera callbacks
 * below wrap their view work in runOnUiThread before touching views.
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

    /**
     * These tag strings match the literals passed to mCameraPauseStatePool.acquire and to the
     * Bundle put/get calls further down. Those calls use the literals directly, so editing a
     * constant here does not change the tag or saved-state key they actually use.
     */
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
     * Has the same value as the 50.f that getLightSensorReading returns when the device has no
     * light sensor, and as the initial value of mAmbientLightLevelSILuxUnits.
     */
    public static final float DEFAULT_LIGHT_SENSOR_READING = 50.0F;

    // Thresholds for detecting device movement and focus mode switches
    private static final float DEVICE_MOVEMENT_ACCELARATION_THRESHOLD = 0.6F;
    /**
     * The two DEVICE_MOVEMENT values match the literals 0.6f (accelerometer, m/s²) and 0.18f
     * (gyroscope, rad/s) in didDeviceMoveSincePreviousSnapshot. The FOCUS_MODE_SWITCH values match
     * the literals in onSensorChanged, and MIN_DEVICE_PITCH_AND_ROLL matches the 0.54f radian
     * limit in aboutParallelToGround.
     */
    private static final float DEVICE_MOVEMENT_ROTATION_THRESHOLD = 0.18F;
    /**
     * Fractional excess over standard gravity. onSensorChanged treats an acceleration magnitude
     * above (1 + 0.25) × 9.80665 ≈ 12.26 m/s² as movement, or above 1.1 × g ≈ 10.79 m/s² in
     * whiteboard mode.
     */
    private static final float FOCUS_MODE_SWITCH_ACCELARATION_THRESHOLD = 0.25F;
    private static final float FOCUS_MODE_SWITCH_ACCELARATION_THRESHOLD_WHITEBOARD = 0.1F;
    /**
     * An integrated gyroscope angle in radians. 0.785 rad is about 45 degrees of turn on any one
     * axis, and the whiteboard value 0.3 rad is about 17 degrees.
     */
    private static final float FOCUS_MODE_SWITCH_ROTATION_THRESHOLD = 0.785F;
    private static final float FOCUS_MODE_SWITCH_ROTATION_THRESHOLD_WHITEBOARD = 0.3F;
    /**
     * Pitch and roll limit in radians, about 31 degrees. aboutParallelToGround reports the device
     * as lying flat when both the absolute pitch and the absolute roll fall below it.
     */
    private static final float MIN_DEVICE_PITCH_AND_ROLL = 0.54F;

    /**
     * Index 0 is auto, 1 is on and 2 is off. updateFlashIcon persists the current mode by indexing
     * into this array, and the strings compare equal to the flash mode names that getFlashMode
     * returns and the flash listener switches on.
     */
    public static final String[] mFlashOrdering = {"auto", "on", "off"};

    /**
     * Both layout branches in onCreate set the same view id. Which preview class the id resolves
     * to depends on the layout inflated for the chosen camera API.
     */
    private int mCameraPreviewId;
    private BaseCameraPreview mCameraPreview;

    /**
     * takePicture creates this file before the shutter fires, and the JPEG or bitmap callback
     * hands it to the background writer. A second takePicture before the first callback arrives
     * would replace the target file.
     */
    private File mImageFile;
    /**
     * A new controller is created for each capture animation in captureAnimatedToThumbnail.
     * setQuickThumbnailBitmap and updateThumbnailDuringAnimation read isAnimating on it to delay
     * or hide the newest thumbnail.
     */
    private CaptureAnimationController mCaptureAnimationController;

    /**
     * mCapturedImage is the image view that flies from the preview to the thumbnail stack.
     * mOverlay is visible only while the delete menu is open: it blocks the other controls, and a
     * tap on it closes the menu.
     */
    private ImageView mCapturedImage;
    private View mOverlay;

    /**
     * Orientation state
     */
    private int mOrientation;
    /**
     * Same value as the literal 10 in the orientation listener. A new orientation is accepted only
     * after the raw angle has moved at least 10 degrees from the last accepted reading.
     */
    private final static int MIN_ORIENTATION_CHANGE = 10;
    private OrientationEventListener mOrientationListener;
    /**
     * Radians taken from SensorManager.getOrientation in recordDeviceOrientation. They start at 0,
     * so until a rotation matrix has been computed, aboutParallelToGround would report a flat
     * device if all three sensors exist.
     */
    private float mPitch;
    private float mRoll;


    /**
     * GUI Stuff
     */
    private RelativeLayout mRecordYUVButtonContainer;
    private RelativeLayout mFlashButtonContainer;
    private RelativeLayout mAutoCaptureButtonContainer;
    private ConstraintLayout mThumbnailContainer;
    /**
     * Carousel positions are offset by one from CaptureMode indexes: goToMode scrolls to index +
     * 1, and onSnap converts a snapped position back with position - 1.
     */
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

    /**
     * Each coachmark field is non-null only while that coachmark is up. The show methods refuse to
     * create a second one, and the dismiss methods call removeMe and null the field.
     */
    private ScanCoachmark mEmptyThumbnailCoachmark;
    private ScanCoachmark mInactiveThumbnailCoachmark;
    private ScanCoachmark mAutoCaptureCoachmark;
    private BroadcastReceiver mShowAutoCaptureCoachmarkReceiver;

    private TextView mTapToStartHintTextView;

    private ImageCropView mCropInCaptureView;

    private ImageButton mCaptureButton;
    private View mShutterFlash;
    /**
     * The crosshair is positioned by setting its edges directly. The animator saved by the
     * focus-begin and continuous-focus animations lets FocusEndAnimationCallbackCall continue that
     * same animation, and the end call does nothing while it is null.
     */
    AutofocusCrosshair mAutofocusCrosshair;
    ViewPropertyAnimator mAutofocusCrosshairAnimator = null;

    // Buttons that make up the delete fab menu
    private ImageButton mCancelDeleteButton;
    /**
     * From top to bottom, the delete buttons target the last, second-to-last and third-to-last
     * pages, matching the thumbnail stack order, where the top view shows the newest page.
     */
    private ImageButton mDeleteThumbnailTop;
    private ImageButton mDeleteThumbnailMiddle;
    private ImageButton mDeleteThumbnailBottom;

    /**
     * Raw listener degrees at the last accepted orientation change; -1 until the first one. While
     * it is -1, the 10-degree test is skipped, so the first reading is accepted whenever its
     * 90-degree bucket differs from mOrientation.
     */
    private int mOrientationDegrees = -1;

    private CameraCaptureDrawable mCaptureButtonDrawable;


    /**
     * Long.MAX_VALUE means no auto capture is pending. setAutoCaptureStarting sets it to now + 200
     * ms, and onCameraAnimationChange compares it with the clock to decide between cancelling and
     * shooting.
     */
    private long mAutoCaptureTime = Long.MAX_VALUE;
    /**
     * Set by each takePicture call. It selects the auto or manual capture animation, the 2100 or
     * 1100 ms thumbnail crop redraw delay, and the manual_shutter_press analytics field.
     */
    private boolean mAutoCaptured;

    /**
     * True for an instance created while another instance is still alive. Such an instance
     * finishes at once in onCreate, and onDestroy skips all cleanup for it after decrementing the
     * counter.
     */
    private boolean mIsPremature = false;

    /**
     * Device Sensors
     */
    private SensorManager mSensorManager = null;
    /**
     * Each sensor is null when the device lacks it. Registration, unregistration,
     * aboutParallelToGround and getLightSensorReading all check for null first.
     */
    private Sensor mAccelerometer = null;
    private Sensor mMagnetometer = null;
    private Sensor mGyroscope = null;
    private Sensor mLightSensor = null;

    /**
     * Camera capability analytics are sent once per activity instance, on the first capture whose
     * image file was written successfully.
     */
    private boolean mTrackCameraInfo = true;


    private BroadcastReceiver mPDFLegalMessageUnblockedReceiver = null;
    private boolean mCanShowEmptyThumbnailCoachmark = true;

    private static final String IMAGES_ADDED = "imagesAdded";
    /**
     * Decides whether finishCapture(Intent) reports RESULT_OK or RESULT_CANCELED. It is saved
     * under the "imagesAdded" key so a recreated activity keeps the answer.
     */
    private boolean mImagesAdded;

    /**
     * The ticket returned by pausing the page task queue in onResume. onPause passes the same
     * ticket back to resume, under the same configuration test.
     */
    private int mSerialTaskQueueTicket;

    /**
     * All delayed runnables go through this main-looper handler, so removeCallbacks on it can
     * cancel them. enableAllButtons is the one place that uses its own new Handler instead.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * These match the literal request codes used below: 1 for the gallery intent and its
     * permission request, 2 for the camera permission.
     */
    private final static int REQUEST_DOC_DETECT = 1;
    public final static int REQUEST_CAMERA = 2;

    /**
     * Counts instances whose onCreate has run and whose onDestroy has not. onCreate increments it
     * before any early return, so the decrement in onDestroy always has a matching increment.
     */
    private static int sInstanceCount = 0;
    private boolean mUseCamera2;

    /**
     * The two capture delays equal the literals 2100 and 1100 in onPostExecute, the rotation delay
     * equals the 1000 passed to postDelayed in the orientation listener, and the padding duration
     * equals the 500L given to PaddingAnimation.
     */
    private final static int AUTO_CAPTURE_IMAGE_ANIMATION_DELAY_MS = 2100;

    private final static int MANUAL_CAPTURE_IMAGE_ANIMATION_DELAY_MS = 1100;
    protected final static int AUTO_CAPTURE_COACHMARK_DELAY = 500;
    private final static int ICON_ROTATION_ANIMATION_DELAY_MS = 1000;
    private final static long sCropInCapturePaddingAnimationMillis = 500;

    /**
     * mIsEmptyThumbnail mirrors whether the document had no pages at the last updateThumbnail.
     * mCaptureScreenIsShown is true between onResume and onPause and clears the auto-capture
     * coachmark to show. mCropinCaptureViewisShowing guards the asynchronous crop-review
     * callbacks.
     */
    private boolean mIsEmptyThumbnail = true;
    private boolean mCaptureScreenIsShown = false;
    private boolean mCropinCaptureViewisShowing = false;

    /**
     * Index 0 is the top view, which shows the newest page. The Boolean records that a downsampled
     * bitmap has been loaded into the view, so setQuickThumbnailBitmap will not overwrite it with
     * a non-downsampled one.
     */
    private List<Pair<CaptureThumbnailView, Boolean>> thumbnailStack = new ArrayList<>();
    /**
     * onCreate fills this with 0, 355 and 350 degrees, one extra tilt per stack index. The tilt is
     * dropped while the delete menu has the thumbnails spread out and added back when the menu
     * closes.
     */
    private List<Integer> thumbnailAngles = new ArrayList<>();

    /**
     * Delete FAB variables
     */
    private boolean mIsDeleteFabOpen = false;
    /**
     * Set when a delete confirmation opens and cleared by its dismiss listener. While it is set,
     * the delete buttons ignore taps, so only one confirmation can be open at a time.
     */
    private boolean mDeleteConfirmationDisplayed = false;

    View.OnLongClickListener mThumbnailLongClickListener;
    OnSwipeTouchListener mCameraPreviewSwipeTouchListener;
    View.OnTouchListener mCameraPreviewDismissCoachmarkTouchListener;
    View.OnClickListener mFinishClickListener;

    View.OnClickListener mFlashButtonContainerClickListener;

    /**
     * Set by onActionSelected while the survey dialog is showing and run once by the survey's
     * dismiss listener, so the chosen action happens after the dialog and its pause state are
     * gone.
     */
    private Runnable mPostSurveyDialogRunnable = null;

    /**
     * Shared by onPostCreate and the handler cleanup in onDestroy. The permission request is
     * skipped if the camera cannot run in the current window mode or the activity is going away.
     */
    private Runnable mCameraPermissionRequestRunnable = () -> {
        if (canCameraRun() && !isFinishing() && !isDestroyed()) {
            ensureCameraPermissions();
        }
    };

    private Runnable mOnAcknowledgementDismissedRunnable;

    /**
     * 0 means not computed yet. Configuration's portrait and landscape constants are non-zero, so
     * any computed value replaces it and the result is cached.
     */
    private int mDeviceDefaultOrientation = 0;

    View.OnClickListener mAutoCaptureButtonContainerClickListener;

    Runnable mShowInactiveThumbnailCoachmarkRunnable;

    private ScanCustomAlertDialog mDeleteConfirmationAlertDialog;

    /**
     * The sleep and sensor interval values match the literals used in code: CAMERA_SLEEP_DELAY (30
     * s) and 500 in onSensorChanged. The 8000 ms coachmark delay is also passed as a literal.
     */
    private static final long SHOW_INACTIVE_THUMBNAIL_COACHMARK_DELAY_IN_MILLIS = 8000;

    private static final long CAMERA_SLEEP_IN_MILLIS = 30000;

    private static final long SENSOR_CHANGED_INTERVAL_MILLIS = 500;

    /**
     * Time of the last movement that was acted on, or of the last takePicture. Because takePicture
     * also sets it, movement within 500 ms of the shutter is not acted on.
     */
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
    /**
     * Filled by takeSensorSnaphot. didDeviceMoveSincePreviousSnapshot compares these snapshots
     * with the latest readings, per axis, against fixed thresholds.
     */
    private float[] mAccValuesSnapshot = new float[]{0, 0, 0};

    /**
     * Runnable for the delayed icon rotation animation
     */
    private Runnable mIconRotationDelayAnimationRunnable = null;

    /**
     * Runnable for updating ThumbnailView
     */
    private Runnable mUpdateThumbnailRunnable = null;

    /**
     * Counts failed live edge detections since the last reset. It is sent in the capture
     * analytics, then zeroed there when the capture carried corner information, and also zeroed by
     * resetLiveEdge.
     */
    private int mInvalidLiveEdgeDetections = 0;

    /**
     * Most recent reading from the light sensor, if present.
     */
    private float mAmbientLightLevelSILuxUnits = 50;

    /**
     * Set from the welcome dialog call in onResume. While it is true, onPostCreate does not
     * request camera permission; the acknowledgement runnable does that once the dialog is
     * dismissed.
     */
    private boolean mWelcomeDialogShowing = false;

    private HashMap<String, Object> mSurveyContextData = new HashMap<>();

    /**
     * False when the launching intent carries the "takeAnotherPhoto" extra. It feeds cancel
     * analytics and isFirstImageCaptured.
     */
    private boolean mIsFirstCaptureScreen = false;

    /**
     * pokeCamera and sleepCamera act only while this is true, so the 30-second sleep countdown
     * runs only between onResume and onPause.
     */
    private boolean mResumed = false;


    /**
     * sleeping state bookkeeping
     */
    private static final int SLEEP_STATE = 31;
    private boolean mCameraIsSleeping = false;

    /**
     * Counts consecutive crop-review confirmations with an unchanged crop. A changed crop or a
     * retake resets it, and the second unchanged confirmation in a row opens the adjust-borders
     * dialog, unless that dialog has already been shown.
     */
    private int mCropNotChanged = 0;

    /**
     * A "need" flag means that dialog should be shown on the next onResume. It is restored from
     * saved state and cleared after showing. onResume shows at most one of them per resume, in the
     * order the fields are listed.
     */
    private boolean mNeedToShowBusinessCardDialogOnResume = false;
    private boolean mNeedToShowFormDialogOnResume = false;
    private boolean mNeedToShowCloseCaptureSurveyDialogOnResume = false;
    private boolean mNeedToShowCloseCaptureDialogOnResume = false;
    private boolean mNeedToShowAdjustBordersRadioButtonDialogOnResume = false;

    /**
     * An "allow" flag is set by onPause when it dismisses a showing dialog. The dialog's dismiss
     * listener then copies it into the matching "need" flag and clears it, so only dismissals
     * caused by onPause schedule a re-show; a user dismissal copies false.
     */
    private boolean mAllowBusinessCardDialogToShowOnResume = false;
    private boolean mAllowFormDialogToShowOnResume = false;
    private boolean mAllowCloseCaptureSurveyDialogToShowOnResume = false;
    private boolean mAllowCloseCaptureDialogToShowOnResume = false;
    private boolean mAllowAdjustBordersRadioButtonDialogToShowOnResume = false;

    private boolean mTapToStartCoachmarkIsShowing = false;

    /**
     * A single pool for every pause reason. Each acquire(tag).pause(flags) below is paired with a
     * resume of the same flags followed by release, and onDestroy resets the pool when the
     * activity is finishing.
     */
    private final CameraPauseStatePool mCameraPauseStatePool = new CameraPauseStatePool();

    /**
     * Each state field is non-null only while its reason is in effect. The code checks for null
     * before acquiring, so one reason does not hold two states at once, and nulls the field right
     * after release.
     */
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

    /**
     * Toggled by the record button, which appears only on the legacy API when the configuration
     * enables it. takePicture clears it after one capture.
     */
    private boolean mRecordYUVEnabled = false;

    private String mCropInCaptureFromScreen = "Capture";

    /**
     * Gyroscope and orientation sensor bookkeeping
     */
    private long mLastGyroscopeChangedNanos = 0;
    /**
     * Gyroscope rotation in radians integrated on each axis since the last handled movement.
     * onSensorChanged zeros all three once the movement has been acted on.
     */
    private float mGyroscopeChangedDistanceX = 0;
    private float mGyroscopeChangedDistanceY = 0;
    private float mGyroscopeChangedDistanceZ = 0;
    /**
     * Latches once the gyroscope or accelerometer threshold is crossed. While it is set,
     * integration and the acceleration test are skipped; it stays set until the 500 ms debounce
     * lets the movement be handled, and is then cleared.
     */
    private boolean mSensorChanged = false;
    private boolean mIsDeviceParallelToGround = false;
    /**
     * mGravity and mGeomagnetic keep the latest accelerometer and magnetometer readings between
     * events. The other three arrays are scratch space reused by recordDeviceOrientation to avoid
     * allocating on each sensor event.
     */
    private final float[] mGravity = new float[3];
    private final float[] mGeomagnetic = new float[3];
    private final float[] mMatrixR = new float[9];
    private final float[] mMatrixI = new float[9];
    private final float[] mOrientationValues = new float[3];

    Runnable mCameraSleepCountdownRunnable;

    /**
     * The listeners are built here but refer to views and mCameraPreview, which are assigned in
     * onCreate. None of them is attached to a view or posted before onCreate sets those fields.
     */
    public CaptureActivity() {

        // Runs when the welcome or legal acknowledgement is dismissed. It requests camera
        // permission, and when the preview is already running it also restarts the sleep countdown
        // through pokeCamera.
        mOnAcknowledgementDismissedRunnable = () -> {
            if (canCameraRun() && !isFinishing() && !isDestroyed()) {
                ensureCameraPermissions();
                if (mCameraPreview.isPreviewStarted()) {
                    pokeCamera();
                }
            }
        };

        // Attached to the preview by default. Swipe right moves the mode carousel back one mode
        // and swipe left moves it forward; both stop at the ends.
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

        // Replaces the swipe listener while the tap-to-start coachmark is showing. Any touch
        // dismisses the coachmark and marks it as seen. Returning false leaves the touch
        // unconsumed, so the preview still handles it.
        mCameraPreviewDismissCoachmarkTouchListener = (v, event) -> {
            dismissOrHideTapToStartCoachmark(true);

            return false;
        };

        // Shared by the thumbnail container, the image counter and the close button. Checks run in
        // this order: an open delete menu is closed, an open crop review ignores the tap, a
        // missing document finishes the activity, an empty thumbnail tap shows a coachmark, and
        // any other tap finishes the capture.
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

                if (view.getId() == R.id.thumbnail_container && document.getNumPages() < 1) {
                    DCMScanAnalytics.getInstance().trackTapEmptyThumbnail();
                    showEmptyThumbnailCoachmark();
                } else {
                    // Only finish when no close dialog is showing
                    boolean surveyDialogShown = mCloseCaptureSurveyDialog != null && mCloseCaptureSurveyDialog.isShowing();
                    boolean dialogShown = mCloseCaptureDialog != null && mCloseCaptureDialog.isShowing();
                    if (!surveyDialogShown && !dialogShown) {
                        // Only the close button passes true, which finishCapture treats as a user
                        // cancel that may ask for confirmation. Taps on the thumbnail or counter
                        // pass false and go straight to the result.
                        boolean showNPS = view.getId() == R.id.capture_close_button_container;
                        finishCapture(showNPS, null);
                    }
                }
            }
        };

        // Cycles the flash to the next mode, shows a one-second hint for the new mode unless the
        // tap-to-start coachmark is up, announces it for accessibility and reports it. Without
        // camera permission, the tap requests permission instead.
        mFlashButtonContainerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCameraPreview.isCameraPermissionGranted()) {
                    pokeCamera();
                    if (mCameraPreview != null) {
                        mCameraPreview.setToNextFlashMode();
                        String newFlashMode = mCameraPreview.getFlashMode();
                        HashMap<String, Object> analyticsMap = new HashMap<>();
                        if (newFlashMode != null) {
                            switch (newFlashMode) {
                                case "auto":
                                    if (!isTapToStartCoachmarkVisible()) {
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
                                // An off value, or any value not listed, is reported as Off,
                                // matching updateFlashIcon, which draws the off icon for any mode
                                // other than on or auto.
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

        // Flips the persisted auto-capture setting. toggleAutoCapture also restarts live edge
        // detection and records the toggle as a user change for analytics.
        mAutoCaptureButtonContainerClickListener = v -> {
            pokeCamera();

            toggleAutoCapture(!Helper.isAutoCaptureEnabled(), true);
        };

        // Posted 8 seconds after a capture or after auto capture is turned off, and cancelled when
        // auto capture is turned on or the coachmark is dismissed. The destroyed and finishing
        // checks cover a post that outlives the activity.
        mShowInactiveThumbnailCoachmarkRunnable = () -> {
            if (!isDestroyed() && !isFinishing()) {
                showInactiveThumbnailCoachmark();
            }
        };

        // Returning true on both paths consumes the long press, so no click follows. With no pages
        // nothing happens; otherwise the delete menu opens unless it is already open.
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

        // Posted with a 30-second delay by pokeCamera, which removes the previous post first. Any
        // interaction that pokes the camera therefore pushes the sleep back by the full delay.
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
     * Calls initMeasure on every access. finalizeLayout first calls resetMeasure through this
     * getter and then reads getTopBarHeight, which goes through initMeasure again.
     */
    public CaptureActivityLayoutHelper getLayoutHelper() {
        mLayoutHelper.initMeasure(this);
        return mLayoutHelper;
    }


    public static boolean isRunning() {
        return sInstanceCount > 0;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The counter is incremented before the finishing check so onDestroy's decrement always
        // balances. Example: a first instance sees 1 < 1, false; a second created while the first
        // lives sees 1 < 2, true, and finishes immediately.
        mIsPremature = 1 < ++sInstanceCount;

        if (isFinishing()) {
            return;
        }

        // Save allocation time by not setting up any views at all if we are finishing anyway
        if (mIsPremature) {
            ScanLog.d("CaptureActivity", "premature CaptureActivity is created");
            safeFinish();
            return;
        }

        // A capture screen without a document cannot add pages, so it finishes before any views
        // are set up.
        Document document = getDocument();
        if (document == null) {
            safeFinish();
            return;
        }

        // Tilts for thumbnail stack indexes 0, 1 and 2, so the views below the top one appear
        // slightly rotated.
        thumbnailAngles.add(0);
        thumbnailAngles.add(355);
        thumbnailAngles.add(350);

        // With the AUTO setting the device decides whether Camera2 is usable; otherwise the
        // configuration forces Camera2 or the legacy API. The choice fixes the layout, and later
        // code uses it to pick how to pause and resume the preview and to hide the YUV recorder.
        ScanConfiguration.CameraAPIType cameraAPIType = getScanConfiguration().cameraAPIType();
        if (ScanConfiguration.CameraAPIType.CAMERA_API_AUTO == cameraAPIType) {
            mUseCamera2 = Helper.canUseCamera2API();
        } else {
            if (ScanConfiguration.CameraAPIType.CAMERA_API_2 == cameraAPIType) {
                mUseCamera2 = true;
            } else {
                mUseCamera2 = false;
            }
        }
        if (mUseCamera2) {
            setContentView(R.layout.capture_layout_camera2);
            mCameraPreviewId = R.id.cameraPreview;
            ScanLog.d("CaptureActivity", "Running Camera 2 API");
        } else {
            setContentView(R.layout.capture_layout);
            mCameraPreviewId = R.id.cameraPreview;
            ScanLog.d("CaptureActivity", "Running Legacy Camera API");
        }

        // The stub's layout must be chosen before inflate. Inflating here creates the crop-review
        // buttons that findViewById looks up further down.
        ViewStub cropInCaptureStub = findViewById(R.id.crop_in_capture_button_container_stub);
        if (getScanConfiguration().cropInCaptureType() == ScanConfiguration.CropInCaptureType.SINGLE_PAGE_OPTIMIZED) {
            cropInCaptureStub.setLayoutResource(R.layout.crop_in_capture_buttons_single_page_optimized);
        }
        cropInCaptureStub.inflate();

        mCameraPreview = findViewById(mCameraPreviewId);
        mCameraPreview.setOnTouchListener(mCameraPreviewSwipeTouchListener);

        /// Setup views
        mFlashButton = findViewById(R.id.flash_button);
        mFlashButtonContainer = findViewById(R.id.flash_button_container);
        mFlashButtonContainer.setOnClickListener(mFlashButtonContainerClickListener);
        // The flash and auto-capture containers start hidden. onCameraAcquired makes them visible
        // once the camera reports a flash mode or becomes available.
        mFlashButtonContainer.setVisibility(View.GONE);

        mCaptureButton = findViewById(R.id.capture_button);
        // With permission, a tap dismisses the tap-to-start coachmark, restarts the sleep
        // countdown, runs the manual shutter animation and takes a picture. Without permission, it
        // requests permission. Any exception finishes the activity.
        mCaptureButton.setOnClickListener(v -> {
            try {
                if (mCameraPreview.isCameraPermissionGranted()) {
                    dismissOrHideTapToStartCoachmark(true);
                    pokeCamera();
                    DCMScanAnalytics.getInstance().trackWorkflowManualShutterPress();
                    mCaptureButtonDrawable.manualTakePicture();
                    takePicture(false);
                } else {
                    if (canCameraRun()) {
                        ensureCameraPermissions();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                safeFinish();
            }
        });

        // The drawable starts from the persisted auto-capture setting and reports its animation
        // state changes back through onCameraAnimationChange.
        mCaptureButtonDrawable = new CameraCaptureDrawable(Helper.isAutoCaptureEnabled());

        mCaptureButtonDrawable.setListener(this);
        mCaptureButton.setImageDrawable(mCaptureButtonDrawable);

        mAutoCaptureButton = findViewById(R.id.auto_capture_button);
        mAutoCaptureButtonContainer = findViewById(R.id.auto_capture_button_container);
        mAutoCaptureButtonContainer.setOnClickListener(mAutoCaptureButtonContainerClickListener);
        mAutoCaptureButtonContainer.setVisibility(View.GONE);

        mRecordYUVButtonContainer = findViewById(R.id.record_yuv_button_container);
        // Turning recording on creates a new session folder. takePicture clears the flag after one
        // capture, so each tap records at most one picture.
        mRecordYUVButtonContainer.setOnClickListener(view -> {
            mRecordYUVEnabled = !mRecordYUVEnabled;
            if (mRecordYUVEnabled) {
                OriginalImageFileManager.createYUVRecordSessionFolder();
            }
            Helper.safelyShowToast(CaptureActivity.this, mRecordYUVEnabled ? "Recording started" : "Recording ended", Toast.LENGTH_SHORT);
        });
        mRecordYUVButtonContainer.setVisibility(View.GONE);


        mShutterFlash = findViewById(R.id.shutterBlackFlash);
        mCapturedImage = findViewById(R.id.capturedImage);
        mLiveBoundaryHintView = findViewById(R.id.liveBoundaryHintText);
        mAutofocusCrosshair = findViewById(R.id.autofocusCrosshair);

        mCameraPreview.setCallback(this);

        mTapToStartHintTextView =  findViewById(R.id.tapToStartHintText);
        mTapToStartHintTextView.setBackground(getResources().getDrawable(R.drawable.tap_to_start_hint));

        mGalleryButton = findViewById(R.id.gallery_button_container);
        View galleryButtonImage = findViewById(R.id.gallery_button);
        // The inner image is made non-clickable so taps fall through to the container's listener.
        galleryButtonImage.setClickable(false);

        final CaptureActivity activity = this;
        // If asking for storage permission will show a dialog, everything except the preview is
        // paused first; onRequestPermissionsResult with code 1 resumes it. The same code 1 marks
        // the gallery result in onActivityResult.
        mGalleryButton.setOnClickListener(v -> {
            try {
                if (PermissionsHelper.willShowDialogsForPermission(activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    mPermissionDialogPauseState = mCameraPauseStatePool.acquire("WillShowDialogsForPermission").pause(CameraPauseState.ALL_BUT_CAMERA_PREVIEW);
                }
                PhotoLibraryHelper.dispatchDocDetectIntent(activity, 1);
            } catch (Exception e) {
                e.printStackTrace();
                safeFinish();
            }
        });

        /// Thumbnail Stack viewlist Setup
        thumbnailStack.add(new Pair<>(this.<CaptureThumbnailView>findViewById(R.id.image_thumbnail_top), false));
        // The add order fixes stack indexes: 0 is the top view, which shows the newest page, 1 the
        // middle and 2 the bottom.
        thumbnailStack.add(new Pair<>(this.<CaptureThumbnailView>findViewById(R.id.image_thumbnail_middle), false));
        thumbnailStack.add(new Pair<>(this.<CaptureThumbnailView>findViewById(R.id.image_thumbnail_bottom), false));
        mThumbnailContainer = findViewById(R.id.thumbnail_container);
        mThumbnailContainer.setOnClickListener(mFinishClickListener);
        mImageCounter = findViewById(R.id.image_counter);
        mImageCounter.setOnClickListener(mFinishClickListener);

        View emptyThumbnail = findViewById(R.id.empty_container);
        emptyThumbnail.bringToFront();
        // Touching the empty placeholder only dismisses the thumbnail coachmarks. Returning false
        // lets the touch continue to the views beneath.
        emptyThumbnail.setOnTouchListener( (v, event) -> {
            dismissEmptyThumbnailCoachmarkIfVisible();
            dismissInactiveThumbnailCoachmarkIfVisible();
            return false;
        });


        mOverlay = findViewById(R.id.overlay);
        mOverlay.setVisibility(View.GONE);
        mOverlay.setOnClickListener(v -> {
            closeDeleteFabMenu(false);
        });

        mThumbnailContainer.setOnLongClickListener(mThumbnailLongClickListener);
        mImageCounter.setOnLongClickListener(mThumbnailLongClickListener);

        // Example for the bottom button: with 5 pages it deletes page index 5 - 3 = 2, the
        // third-newest. The bottom button is shown only when more than two pages exist, so the
        // index is not negative.
        mDeleteThumbnailBottom = findViewById(R.id.delete_thumbnail_page_bottom);
        mDeleteThumbnailBottom.setOnClickListener(v -> {
            if (!mDeleteConfirmationDisplayed) {
                deletePage(getNumPages() - 3);
            }
        });

        mDeleteThumbnailMiddle = findViewById(R.id.delete_thumbnail_page_middle);
        mDeleteThumbnailMiddle.setOnClickListener(v -> {
            if (!mDeleteConfirmationDisplayed){
                deletePage(getNumPages() - 2);
            }
        });

        mDeleteThumbnailTop = findViewById(R.id.delete_thumbnail_page_top);
        mDeleteThumbnailTop.setOnClickListener(v -> {
            if (!mDeleteConfirmationDisplayed) {
                deletePage(getNumPages() - 1);
            }
        });

        mCancelDeleteButton = findViewById(R.id.cancel_delete_button);
        mCancelDeleteButton.setOnClickListener(v -> {
            if (mIsDeleteFabOpen) {
                closeDeleteFabMenu(false);
            }
        });

        mCloseCaptureButton = findViewById(R.id.capture_close_button_container);
        mCloseCaptureButton.setOnClickListener(mFinishClickListener);

        // Draws the stack for whatever pages the document already holds, for example when the
        // screen is reopened to add more photos.
        updateThumbnail();

        mOrientationListener = new OrientationEventListener(this,
                SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int orientation) {
                // Readings are ignored when the orientation is unknown or the camera may not run,
                // and while the device lies flat, where the angle is unreliable.
                if (orientation != ORIENTATION_UNKNOWN && CaptureActivity.this.canCameraRun()) {
                    if (aboutParallelToGround()) {
                        // About parallel to ground - Do not adjust orientation
                        return;
                    }
                    // convert to 0, 90, 180, 270 degrees
                    int newOrientation;
                    // Maps the raw angle into a quarter turn that counter-rotates the icons.
                    // Example: 100 degrees falls in 45–135 and gives 270. The view is rotated the
                    // opposite way from the device so the icons stay upright.
                    if (orientation >= 45 && orientation < 135) {
                        newOrientation = 270;
                    } else if (orientation >= 135 && orientation < 225) {
                        newOrientation = 180;
                    } else if (orientation >= 225 && orientation < 315) {
                        newOrientation = 90;
                    } else {
                        newOrientation = 0;
                    }

                    // On a device whose natural orientation is landscape, the mapping is shifted a
                    // quarter turn. Example: 270 becomes (270 + 90) % 360 = 0.
                    if (getDeviceDefaultOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                        newOrientation = (newOrientation + 90) % 360;
                    }

                    boolean sufficientlyChanged = mOrientationDegrees == -1;

                    if (!sufficientlyChanged) {
                        // Shortest angular distance around the circle. Example: last accepted 350
                        // and new 5 give |5 - 350| = 345, then min(345, 15) = 15, which passes the
                        // 10-degree test.
                        int angleChange = Math.abs(orientation - mOrientationDegrees);
                        angleChange = Math.min(angleChange, 360 - angleChange);
                        sufficientlyChanged = angleChange >= 10;
                    }
                    // Both a new quarter turn and at least 10 degrees of change are required,
                    // which stops readings near a bucket edge from flipping back and forth.
                    if (newOrientation != mOrientation && sufficientlyChanged) {
                        mOrientationDegrees = orientation;

                        ScanLog.v("CaptureActivity", "Orientation changed to " + newOrientation);
                        // The preview is told the new offset right away; only the icon animation
                        // waits.
                        mCameraPreview.setRotationOffset(newOrientation);
                        mOrientation = newOrientation;

                        // Copied into a final local so the delayed runnable animates to this
                        // change's orientation, even if mOrientation moves on before it runs.
                        final int targetOrientation = mOrientation;

                        dismissEmptyThumbnailCoachmarkIfVisible();
                        dismissInactiveThumbnailCoachmarkIfVisible();
                        dismissAutoCaptureCoachmark();

                        // Animate the gui elements to the target orientation
                        mHandler.removeCallbacks(mIconRotationDelayAnimationRunnable);
                        // The previous post is removed first, so only the last change in a burst
                        // animates, 1 second after it settles.
                        mIconRotationDelayAnimationRunnable = () -> {

                            ScanLog.v("CaptureActivity", "Animating to " + targetOrientation);

                            float rotBy = 0;

                            View[] cornerIcons = {
                                    mFlashButton,
                                    mAutoCaptureButton,
                                    mCaptureButton,
                                    CaptureActivity.this.findViewById(R.id.capture_close_button),
                                    CaptureActivity.this.findViewById(R.id.gallery_button),
                                    CaptureActivity.this.findViewById(R.id.tap_to_start_hint_container),
                                    CaptureActivity.this.findViewById(R.id.live_edge_detection_hint_container)
                            };
                            for (View i : cornerIcons) {
                                // Shortest signed turn from the view's current angle. Example:
                                // target 270 and current rotation 0 give 270, which exceeds 180
                                // and becomes -90, a quarter turn the short way.
                                float rot = targetOrientation - (i.getRotation() % 360);
                                if (rot > 180) {
                                    rot -= 360;
                                } else if (rot < -180) {
                                    rot += 360;
                                }
                                if (rot != 0.0f) {
                                    i.animate().rotationBy(rot).setDuration(500);
                                }
                                // rotBy ends up as the last corner icon's turn and is reused for
                                // the thumbnails and counter below.
                                rotBy = rot;
                            }

                            // While the overlay is visible the delete menu has the thumbnails
                            // spread out, so only the counter is turned here.
                            if (mOverlay.getVisibility() == View.VISIBLE) {
                                CaptureActivity.this.findViewById(R.id.image_counter).animate().rotationBy(rotBy).setDuration(500);
                            } else {
                                View[] thumbnailViews = {
                                        thumbnailStack.get(0).first,
                                        thumbnailStack.get(1).first,
                                        thumbnailStack.get(2).first,
                                        CaptureActivity.this.findViewById(R.id.image_counter)};

                                for (View i : thumbnailViews) {
                                    i.animate().rotationBy(rotBy).setDuration(500);
                                }
                            }

                        };
                        mHandler.postDelayed(mIconRotationDelayAnimationRunnable, 1000);
                    }
                }
            }
        };

        // On devices without usable orientation sensors the listener stays disabled and the icons
        // keep their initial rotation.
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }

        // The snap helper and the adapter share the scan workflow. Snapping to an item calls
        // onSnap, which writes the capture mode back to the workflow.
        mSnapHelper = new ScanLinearSnapHelper(this, getScanWorkflow());
        mCaptureModeAdapter = new CaptureModeAdapter(mSnapHelper, getScanWorkflow());
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mCaptureModeRecyclerView = findViewById(R.id.capture_mode_rv);
        mCaptureModeRecyclerView.setVisibility(View.VISIBLE);
        mCaptureModeRecyclerView.setAdapter(mCaptureModeAdapter);
        mCaptureModeRecyclerView.setLayoutManager(mLinearLayoutManager);
        mCaptureModeRecyclerView.setAccessibilityDelegateCompat(new ScanRecyclerViewAccessibilityDelegate(mCaptureModeRecyclerView));
        mSnapHelper.attachToRecyclerView(mCaptureModeRecyclerView);

        setupCaptureModeDialogs();

        mCropInCaptureView = findViewById(R.id.crop_in_capture);

        // Keep the crosshair at its previous bounds whenever those were set
        mAutofocusCrosshair.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // The crosshair is placed with setLeft, setTop, setRight and setBottom, and a layout
            // pass would undo that. When all four previous edges are non-zero, the listener
            // restores them.
            if (oldBottom != 0 && oldTop != 0 && oldLeft != 0 && oldRight != 0) {
                mAutofocusCrosshair.setRight(oldRight);
                mAutofocusCrosshair.setLeft(oldLeft);
                mAutofocusCrosshair.setTop(oldTop);
                mAutofocusCrosshair.setBottom(oldBottom);
            }
        });

        // A visible preview message covers the preview. Touches on it restart the sleep countdown,
        // or request permission when it is missing, except for touches inside the close button's
        // window bounds. Returning false leaves the touch unconsumed.
        findViewById(R.id.previewMessageText).setOnTouchListener((v, event) -> {
            try {
                // Poke the camera on touches outside the close button
                if (v.getVisibility() == View.VISIBLE) {
                    boolean isCameraInitialized = CaptureActivity.this.canCameraRun();
                    if (isCameraInitialized) {

                        View closeButtonView = findViewById(R.id.capture_close_button_container);
                        if (closeButtonView != null && closeButtonView.getVisibility() == View.VISIBLE) {
                            int[] closeButtonLocation = new int[2];
                            closeButtonView.getLocationInWindow(closeButtonLocation);
                            Rect closeButtonBounds = new Rect(closeButtonLocation[0],
                                    closeButtonLocation[1],
                                    closeButtonLocation[0] + closeButtonView.getWidth(),
                                    closeButtonLocation[1] + closeButtonView.getHeight());
                            if (!closeButtonBounds.contains((int) event.getX(), (int) event.getY())) {
                                if (mCameraPreview.isCameraPermissionGranted()) {
                                    pokeCamera();
                                } else {
                                    ensureCameraPermissions();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                safeFinish();
            }
            return false;
        });

        // Retake removes the page just captured (the last one) and refreshes the stack, then
        // closes the crop review and resets the unchanged-crop counter.
        mRetakePhotoButton = findViewById(R.id.retake_photo);
        mRetakePhotoButton.setOnClickListener(v -> {
            Document document1 = getDocument();
            if (document1 != null) {
                Page page = document1.getPage(document1.getNumPages() - 1);
                if (page != null && document1.removePage(this, page)) {
                    updateThumbnail();
                }
            }
            showCropInCaptureContainer(false, null, null);
            DCMScanAnalytics.getInstance().trackCropInCaptureDismissed("Retake Photo", mCropInCaptureView.isCropChanged(),
                    getCropInCaptureFromScreen());
            mCropNotChanged = 0;
        });

        mCropInCaptureLooksGoodButton = findViewById(R.id.crop_in_capture_looks_good);
        // Confirm runs only when saveAdjustedCrop accepts the crop; a too-small crop leaves the
        // review open with an error dialog.
        mCropInCaptureLooksGoodButton.setOnClickListener(v -> {
            if (saveAdjustedCrop()) {
                showCropInCaptureContainer(false, null, null);
                DCMScanAnalytics.getInstance().trackCropInCaptureDismissed("Continue", mCropInCaptureView.isCropChanged(),
                        getCropInCaptureFromScreen());

                // Example: two confirmations in a row without touching the handles raise
                // mCropNotChanged to 2, and 1 < 2 shows the dialog. A changed crop resets the
                // counter to 0.
                if (!AdjustBordersAlways.isAlreadyShown()) {
                    if (!mCropInCaptureView.isCropChanged()) {
                        mCropNotChanged++;
                    } else {
                        mCropNotChanged = 0;
                    }

                    if (1 < mCropNotChanged) {
                        showAdjustBordersRadioButtonDialog();
                    }
                }
                // When an animation bitmap is available it is cropped to the confirmed crop before
                // flying to the thumbnail; otherwise the stack is only refreshed.
                Bitmap thumb = mCameraPreview.acquireCaptureImageAnimationBitmap();
                if (thumb != null) {
                    Crop crop = new Crop(mCropInCaptureView.cropFromHandles());
                    mCameraPreview.setCaptureImageAnimationBitmap(mCameraPreview.createAnimationToThumbnailBitmap(thumb, crop));
                    updateThumbnail();
                    captureAnimatedToThumbnail();
                } else {
                    updateThumbnail();
                }
            }
        });

        mCropInCaptureReviewButton = findViewById(R.id.crop_in_capture_review_and_save);

        // The review-and-save button may be absent from the inflated crop button layout, hence the
        // null check. Saving here also ends the capture and returns the pages.
        if (null != mCropInCaptureReviewButton) {
            mCropInCaptureReviewButton.setOnClickListener(v -> {
                if (saveAdjustedCrop()) {
                    DCMScanAnalytics.getInstance().trackCropInCaptureDismissed("Review Scan", mCropInCaptureView.isCropChanged(),
                            getCropInCaptureFromScreen());

                    finishCapture(null);
                }

            });
        }

        // getDefaultSensor returns null for missing sensors. Listeners are registered in onResume,
        // not here.
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

        // When the camera may run, any preview message is cleared; otherwise the multi-window
        // notice is shown.
        if (canCameraRun()) {
            showPreviewMessage(null);
        } else {
            hidePreviewInMultiWindowMode(Helper.isInMultiWindowMode(this));
        }

        mIsFirstCaptureScreen = !getIntent().hasExtra("takeAnotherPhoto");
    }

    /**
     * The natural orientation follows from the current rotation and configuration. Example:
     * rotation 0 or 180 while the configuration reports landscape, or rotation 90 or 270 while it
     * reports portrait, means the device is landscape-natural, as many tablets are.
     */
    public int getDeviceDefaultOrientation() {
        if (mDeviceDefaultOrientation == 0) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Configuration config = getResources().getConfiguration();
            int rotation = windowManager.getDefaultDisplay().getRotation();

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

    /**
     * Pending posts of the request are removed first, then it runs at once unless the welcome
     * dialog still has to be shown or is showing. In that case the acknowledgement runnable
     * requests permission later.
     */
    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mHandler.removeCallbacks(mCameraPermissionRequestRunnable);
        if (!isDestroyed() && !isFinishing() && !Helper.shouldShowWelcomeDialog() && !mWelcomeDialogShowing) {
            mCameraPermissionRequestRunnable.run();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mResumed = true;
        // The listener is added before any state is acquired, so the activity's pause and resume
        // callbacks see the root state's pause and resume.
        mCameraPauseStatePool.addListener(this);
        // Per the inline comments, the preview starts paused and then returns to normal. onPause
        // clears and releases this same state.
        mRootCameraPauseState = mCameraPauseStatePool.acquire("CaptureActivity Root");
        mRootCameraPauseState
                .pause(CameraPauseState.ALL)
                .flash()    // Preview starts paused now
                .resume(CameraPauseState.ALL)
                .flash();   // And will resume back to normal
        
        // If the welcome/legal dialog isn't showing yet, present it if needed.
        if (!mWelcomeDialogShowing) {
            // The call returns whether a dialog is now showing. It is passed whether camera
            // permission is still missing, and the runnable to run when the user acknowledges the
            // dialog.
            mWelcomeDialogShowing = Helper.showWelcomeLegalAcknowledgementStatus(false, this, ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED, mOnAcknowledgementDismissedRunnable, isFinishing(), mPDFLegalMessageUnblockedReceiver);
        }

        // Pause Page's serial queueing of tasks unless background tasks are allowed
        if (!getScanConfiguration().isBackgroundMagicCleanTasksAllowed()) {
            // Unless the configuration allows background cleaning, the page task queue is paused
            // while the screen is up; onPause resumes it with the ticket.
            mSerialTaskQueueTicket = Page.Companion.getSerialTaskQueue().pause();
        }

        // The shutter starts disabled. It is enabled later through updateShutterButton, for
        // example from the shutter pause callbacks or from the preview after it starts.
        setShutterButtonEnabled(false);
        mCaptureScreenIsShown = true;
        try {
            hideSystemUI();

            // Register the available sensors
            if (mAccelerometer != null) {
                // Each available sensor is registered at the normal rate; onPause unregisters them
                // together.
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
                    return;
                } else {
                    // Picks up a permission granted outside the app while the activity was paused,
                    // and clears the permission message from the preview.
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
        // scrollToPosition jumps at once to the saved mode's item (index + 1), then goToMode
        // smooth-scrolls so the snap helper settles on it and onSnap runs.
        if (null != currentCaptureModeSetting) {
            final int position = Page.CaptureMode.Companion.getIndex(currentCaptureModeSetting);
            mCaptureModeRecyclerView.scrollToPosition(position + 1);
            goToMode(position);
        }

        // The else-if chain shows at most one pending dialog per resume. The other need flags stay
        // set and wait for a later resume.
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

    /**
     * The coachmark is marked as seen only when the user acted. The swipe listener is restored and
     * the auto-capture and focus pause is resumed with the same flags it paused, then released.
     */
    private void dismissOrHideTapToStartCoachmark(boolean userPerformedAction) {
        if (isTapToStartCoachmarkVisible()) {
            if (!isFinishing() && !isDestroyed()) {
                mTapToStartHintTextView.setVisibility(View.GONE);
                if (userPerformedAction) {
                    Helper.setTapToStartCoachmarkShown(true);
                }
            }

            mCameraPreview.setOnTouchListener(mCameraPreviewSwipeTouchListener);

            if (mTapToStartPauseState != null) {
                // Resumes with the same value the coachmark paused with (AUTO_CAPTURE_AND_FOCUS) before the state goes
                // back to the pool.
                mTapToStartPauseState.resume(CameraPauseState.AUTO_CAPTURE_AND_FOCUS).release();
                mTapToStartPauseState = null;
            }
            mTapToStartCoachmarkIsShowing = false;
        }
    }

    /**
     * Shows only when camera permission is granted, the camera may run, no capture-type dialog is
     * open, the coachmark is not already up and it has never been dismissed by the user. It pauses
     * auto capture and focus until a touch dismisses it.
     */
    private void showTapToStartCoachmark() {
        if (!isFinishing() && !isDestroyed()) {
            if (!isTapToStartCoachmarkVisible() && mCameraPreview.isCameraPermissionGranted() && canCameraRun() && mTapToStartPauseState == null) {

                if (mCaptureModeFormDialog.isShowing() || mCaptureModeBusinessCardDialog.isShowing() || isTapToStartCoachmarkVisible()) {
                    return;
                }

                // Only show the Tap to Start coachmark if it has never been shown before
                if (!Helper.getTapToStartCoachmarkShown()) {
                    mTapToStartHintTextView.setVisibility(View.VISIBLE);
                    mTapToStartPauseState = mCameraPauseStatePool.acquire("TapToStartCoachmark")
                            .pause(CameraPauseState.AUTO_CAPTURE_AND_FOCUS);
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
        return mOrientationDegrees == OrientationEventListener.ORIENTATION_UNKNOWN
                || mOrientation == Surface.ROTATION_0;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
        // Resume Page's serial queueing of tasks to match the ticket returned from pausing it
        if (!getScanConfiguration().isBackgroundMagicCleanTasksAllowed()) {
            // Resumes the task queue under the same configuration test that paused it in onResume,
            // using the ticket saved there.
            Page.Companion.getSerialTaskQueue().resume(mSerialTaskQueueTicket);
        }
        mCameraPreview.removeAllCallbacks();
        mCaptureScreenIsShown = false;

        // The sleep and disable-all states are resumed and released before the root state, so none
        // stays in the pool across a pause.
        if (mSleepCameraPauseState != null) {
            mSleepCameraPauseState.resume(CameraPauseState.ALL).release();
            mSleepCameraPauseState = null;
        }

        if (mDisableAllButtonsPauseState != null) {
            mDisableAllButtonsPauseState.resume(CameraPauseState.ALL_BUT_CAMERA_PREVIEW).release();
            mDisableAllButtonsPauseState = null;
        }

        // clear before release ends the root state's pauses before it returns to the pool. The
        // listener is then removed, so no pause callbacks reach the activity while it is not
        // resumed.
        mRootCameraPauseState.clear();
        mRootCameraPauseState.release();
        mRootCameraPauseState = null;
        mCameraPauseStatePool.removeListener(this);

        // Unregister sensor listeners
        try {
            if ((mAccelerometer != null) || (mMagnetometer != null) || (mGyroscope != null) || (mLightSensor != null)) {
                mSensorManager.unregisterListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            safeFinish();
        }

        // Each dialog open at pause is dismissed and its allow flag set. The dismiss listener then
        // copies the flag into the need flag, so the dialog comes back in onResume and survives
        // saved state.
        if (mCaptureModeBusinessCardDialog != null && mCaptureModeBusinessCardDialog.isShowing()) {
            mCaptureModeBusinessCardDialog.dismiss();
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
            AdjustBordersAlways.hideDialogIfOwnerMatch(this);
            mAllowAdjustBordersRadioButtonDialogToShowOnResume = true;
        }

    }

    /**
     * Pauses everything except the preview and freezes the preview on a blurred copy of the last
     * frame. The dismiss callback resumes and releases the pause, clears the frozen frame and
     * carries the re-show flag.
     */
    private void showAdjustBordersRadioButtonDialog() {
        // pause the camera while the dialog is showing
        mAdjustBordersAlwaysPauseState = mCameraPauseStatePool.acquire("AdjustBordersAlways").pause(CameraPauseState.ALL_BUT_CAMERA_PREVIEW);
        // show the captured image in the preview while the dialog is showing
        Bitmap previewOverrideBitmap = createPreviewOverrideBitmap(true);
        mCameraPreview.setPreviewOverrideBitmap(previewOverrideBitmap);
        AdjustBordersAlways.showDialog(this, (dialog) -> {
            if (mAdjustBordersAlwaysPauseState != null) {
                mAdjustBordersAlwaysPauseState.resume(CameraPauseState.ALL_BUT_CAMERA_PREVIEW).release();
                mAdjustBordersAlwaysPauseState = null;
            }
            mNeedToShowAdjustBordersRadioButtonDialogOnResume = mAllowAdjustBordersRadioButtonDialogToShowOnResume;
            mAllowAdjustBordersRadioButtonDialogToShowOnResume = false;
            if (mCameraPreview != null && !isFinishing() && !isDestroyed()) {
                mCameraPreview.setPreviewOverrideBitmap(null);
            }
        });
    }

    /** Fills in the passed initialized padding Rect */
    private void determineCropInCaptureViewPadding(Rect padding, int cropWidth, int cropHeight) {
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

            int availableHeightBetweenTopAndBottomPadding = rootLayoutHeight - statusBarTopPadding
                    - Math.max(topPaddingHeight, bottomPaddingHeight);

            padding.left = (mCameraPreview.getWidth() - cropWidth) / 2;
            padding.top = (availableHeightBetweenTopAndBottomPadding - cropHeight) / 2;
            // When the crop would run past the preview's bottom edge, it is centred in the whole
            // preview instead.
            if(padding.top + cropHeight > mCameraPreview.getHeight()) {
                // If the crop can't fit within the viewable area of the camera preview, center it in the preview.
                padding.top = (mCameraPreview.getHeight() - cropHeight) / 2;
            }
            padding.right = padding.left;
            padding.bottom = mCameraPreview.getHeight() - padding.top - cropHeight;
        }
    }

    /**
     * Returns false only when the crop is too small, after showing an error. With no document or
     * page it returns true, since there is nothing to save.
     */
    private boolean saveAdjustedCrop() {
        Document currentDoc = getDocument();
        if (currentDoc != null) {
            Page currentPage = currentDoc.getPage(currentDoc.getNumPages() - 1);
            if (currentPage != null) {
                // The handles are in display orientation; rotating by the sensor offset turns the
                // crop into image orientation before it is stored. The review screen rotates by
                // the negative offset the other way.
                Crop modifiedCrop = new Crop(mCropInCaptureView.getCrop());
                modifiedCrop.rotate(mCameraPreview.getSensorOffset());

                // saving is rejected if the crop is smaller than the minimum
                IEdgeDetection edgeDetection = new MagicCleanEdgeDetection();
                Size outputSize = currentPage.getOriginalImageSize();
                // The helper computes the output width and height the crop corners would produce
                // for the original image size. Either side under the page's minimum dimension
                // rejects the crop.
                Vector<Integer> finalDimensions =
                        edgeDetection.GetFinalWidthAndHeight(modifiedCrop.points, outputSize.getWidth(), outputSize.getHeight());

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

                // Stores whether the user moved the handles along with the crop. onCropResult then
                // starts the page's asynchronous crop-and-clean.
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

    /**
     * Both dialogs are built once here and then shown or hidden. They cannot be cancelled by an
     * outside touch, so the OK button, which also records the dialog as seen, or a programmatic
     * dismiss closes them.
     */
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

        mCaptureModeFormDialog.setCanceledOnTouchOutside(false);

        Button formDialogOkButton = mCaptureModeFormDialog.findViewById(R.id.captureModeDialogOkButton);
        formDialogOkButton.setOnClickListener(view -> {
            Helper.setFormDialogShown(true);
            mCaptureModeFormDialog.dismiss();
        });

        // Dismissal resumes the camera, carries the re-show flag and, with auto capture on, offers
        // the tap-to-start coachmark that showCaptureTypeDialogIfNeeded hid before showing the
        // dialog.
        mCaptureModeFormDialog.setOnDismissListener(dialogInterface -> {
            if (mFormDialogPauseState != null) {
                mFormDialogPauseState.resume(CameraPauseState.ALL_BUT_CAMERA_PREVIEW).release();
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

        mCaptureModeBusinessCardDialog.setOnDismissListener(dialogInterface -> {
            if (mBusinessCardPauseState != null) {
                mBusinessCardPauseState.resume(CameraPauseState.ALL_BUT_CAMERA_PREVIEW).release();
                mBusinessCardPauseState = null;
            }
            mNeedToShowBusinessCardDialogOnResume = mAllowBusinessCardDialogToShowOnResume;
            mAllowBusinessCardDialogToShowOnResume = false;
            if (Helper.isAutoCaptureEnabled() && !isFinishing() && !isDestroyed()) {
                showTapToStartCoachmark();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Decremented before the premature check, so every instance undoes its onCreate increment.
        sInstanceCount--;

        if (mIsPremature) {
            ScanLog.d("CaptureActivity", "destroying premature instance");
            return;
        }

        if (Helper.isWelcomeDialogShowing()) {
            Helper.hideWelcomeDialogIfOwnerMatch(this);
        }

        // Closing an open crop review also resumes and releases its pause state.
        if(mCropinCaptureViewisShowing)
            showCropInCaptureContainer(false, null, null);

        dismissOrHideTapToStartCoachmark(false);
        if(mCameraIsSleeping)
            mCameraIsSleeping = false;
        // The pool is reset only when the activity is finishing, not when it is destroyed for
        // recreation.
        if(isFinishing())
            mCameraPauseStatePool.reset();
        if (mOrientationListener != null)
            mOrientationListener.disable();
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
            // Drops each thumbnail bitmap and clears its downsampled flag.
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
        // The preview's callback is cleared so no camera callback reaches this destroyed activity;
        // the field is then nulled.
        if (mCameraPreview != null) {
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

    /**
     * Before API 24 (N) the method is not called and the body is skipped. Leaving multi-window
     * clears the message and asks for permission again, which also reveals the preview.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        if(Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
            super.onMultiWindowModeChanged(isInMultiWindowMode);
            hidePreviewInMultiWindowMode(isInMultiWindowMode);
            if (!isInMultiWindowMode)
                ensureCameraPermissions();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive-sticky mode can be lost while the window is unfocused, so it is reapplied each
        // time focus returns.
        if(hasFocus){
            hideSystemUI();
        }
    }

    /**
     * Back closes the crop review first, then an open delete menu, then pops a fragment. Only with
     * an empty back stack does it finish the capture, and then only once the welcome dialog no
     * longer needs to be shown.
     */
    @Override
    public void onBackPressed() {
        // A visible crop-in-capture container consumes the back press first
        View cropInCaptureContainer = findViewById(R.id.crop_in_capture_container);
        if (cropInCaptureContainer.getVisibility() == View.VISIBLE) {
            showCropInCaptureContainer(false, null,null);
            DCMScanAnalytics.getInstance().trackCropInCaptureDismissed("System Back", mCropInCaptureView.isCropChanged(), getCropInCaptureFromScreen());
        } else if (mIsDeleteFabOpen){
            closeDeleteFabMenu(false);
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() == 0) {
                if(!Helper.shouldShowWelcomeDialog()){
                    // Passed as finishCapture's userClickedCancel. It is true unless the screen
                    // was opened with takeAnotherPhoto set to true, so back from a first capture
                    // screen may ask for confirmation, while back when adding photos returns the
                    // pages.
                    boolean returnPhotosToPreviousScreen = !getIntent().getBooleanExtra("takeAnotherPhoto", false);
                    finishCapture(returnPhotosToPreviousScreen, null);
                }
            } else if (Helper.canChangeFragmentState(fragmentManager)) {
                fragmentManager.popBackStack();
            }
        }
    }

    /**
     * Not shown while the camera sleeps. A coachmark that fails to show is torn down at once; one
     * that shows blocks another until it is dismissed.
     */
    private void showEmptyThumbnailCoachmark() {
        if(!isCameraSleeping()) {
            String emptyThumbnailCoachmarkHint = getString(R.string.empty_thumbnail_coachmark_hint);
            if (mThumbnailContainer != null && mEmptyThumbnailCoachmark == null) {
                mEmptyThumbnailCoachmark = new ScanCoachmark(this, Helper.CoachmarkEnum.EMPTY_THUMBNAIL, 7 * 1000);
                if (!Helper.showCoachmark(this, this, Helper.CoachmarkEnum.EMPTY_THUMBNAIL, mEmptyThumbnailCoachmark, null, emptyThumbnailCoachmarkHint, null, mThumbnailContainer, false, 0, mOrientation, true))
                    dismissEmptyThumbnailCoachmarkIfVisible();
                else{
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

    /**
     * Dismissing the inactive coachmark records it as shown for good and cancels its pending
     * delayed show.
     */
    private void dismissInactiveThumbnailCoachmarkIfVisible() {
        if (mInactiveThumbnailCoachmark != null) {
            mInactiveThumbnailCoachmark.removeMe();
            mInactiveThumbnailCoachmark = null;
            Helper.setInactiveThumbnailCoachmarkShown(true);
        }
        if(mShowInactiveThumbnailCoachmarkRunnable != null){
            mHandler.removeCallbacks(mShowInactiveThumbnailCoachmarkRunnable);
        }
    }

    /**
     * The camera runs in multi-window mode only when the configuration allows it.
     */
    private boolean canCameraRun() {
        return (getScanConfiguration().isCameraAllowedInMultiWindowMode() || !Helper.isInMultiWindowMode(this));
    }

    /**
     * True only for the four live edge hints. Status messages such as flash or auto-capture
     * toggles do not count, so setLiveBoundaryDetectionOrWhiteboardAutoCaptureStarting may replace
     * them with its searching hint.
     */
    private boolean isShowingRealHint() {
        if (mLiveBoundaryHintView == null)
            return false;
        CharSequence currentHint = mLiveBoundaryHintView.getText();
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

    /**
     * Message id 0 shows nothing. Hints are suppressed while live edge detection is paused unless
     * updateIfPaused is set. The background is reapplied when the view was hidden, and the text
     * fades out after the given duration.
     */
    private void setLiveBoundaryHintText(int messageId, long duration, boolean updateIfPaused) {
        if (messageId != 0 && mLiveBoundaryHintView != null && (!mCameraPauseStatePool.isPaused(CameraPauseState.LIVE_EDGE_DETECTION) || updateIfPaused)) {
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

    /**
     * Only the ready and hold hints produce text; every other hint maps to 0 and shows nothing.
     * The wording depends on whether auto capture is on.
     */
    @Override
    public void setLiveBoundaryHint(CameraCleanLiveEdgeDetectionAndroidShim.LiveBoundaryHint hint) {
        pokeCamera();

        int stringResource;
        switch (hint) {
            case kLiveBoundaryHintReadyForCapture:
            case kLiveBoundaryHintHoldForCapture:
                stringResource = Helper.isAutoCaptureEnabled() ?
                        R.string.live_hint_ready_to_capture : R.string.live_hint_ready_to_capture_manual_mode;
                break;

            default: stringResource = 0;
        }

        setLiveBoundaryHintText(stringResource, 1000L, false);
    }

    /**
     * Persists the setting, then adjusts the inactive-thumbnail coachmark timer, the tap-to-start
     * coachmark (skipped in whiteboard mode), the spoken hint and the icon. The shutter ends up in
     * the looking-for-document state only when auto capture is on and the preview has started.
     */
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
                    // Removing before posting restarts the 8-second timer instead of stacking
                    // posts.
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
        if (!isTapToStartCoachmarkVisible())
            setLiveBoundaryHintText(stringResourceId, 1000L, false);
        mAutoCaptureButton.announceForAccessibility(getString(stringResourceId));

        updateAutoCaptureIconAndLabel();

        if (autoCaptureEnabled && mCameraPreview.isPreviewStarted())
            setCaptureButtonAnimationState(CameraCaptureDrawable.CaptureAnimationState.kLookingForDocument);
        else
            setCaptureButtonAnimationState(CameraCaptureDrawable.CaptureAnimationState.kManualCapture);
    }

    /**
     * Shows the mode's searching hint for 4.5 seconds unless a real live hint is already showing.
     * The shutter's looking-for-document state is set only with auto capture on.
     */
    @Override
    public void setLiveBoundaryDetectionOrWhiteboardAutoCaptureStarting() {
        pokeCamera();

        if (!isShowingRealHint()) {
            setLiveBoundaryHintText(liveBoundaryStringWithCaptureMode(), 4500L, false);
            if (Helper.isAutoCaptureEnabled())
                setCaptureButtonAnimationState(CameraCaptureDrawable.CaptureAnimationState.kLookingForDocument);
        }
    }

    /**
     * A null mode or any mode not listed falls back to the generic document hint.
     */
    public int liveBoundaryStringWithCaptureMode() {
        int stringResourceId = R.string.live_hint_looking_for_document;
        Page.CaptureMode capturemode = getCaptureMode();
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

    /**
     * With auto capture on (outside whiteboard mode), a failure after at least one page offers the
     * inactive-thumbnail coachmark and shows the mode's no-document hint; otherwise id 0 shows
     * nothing. The failure is counted and the shutter returns to manual.
     */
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
        mInvalidLiveEdgeDetections++;
        setCaptureButtonAnimationState(CameraCaptureDrawable.CaptureAnimationState.kManualCapture);
    }

    /**
     * Whiteboard and any other mode not listed fall back to the generic no-document message.
     */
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
                    stringResourceId = R.string.live_hint_no_document;
            }
        }
        return stringResourceId;
    }

    /**
     * Opens a 200 ms window. While the shutter animation reaches ready inside it,
     * onCameraAnimationChange stops the preview's auto-capture handler instead of shooting.
     */
    @Override
    public void setAutoCaptureStarting() {
        mAutoCaptureTime = SystemClock.elapsedRealtime() + 200L;
        setCaptureButtonAnimationState(CameraCaptureDrawable.CaptureAnimationState.kReadyForCapture);
    }

    @Override
    public void setAutoCaptureContinuing() {
        setCaptureButtonAnimationState(CameraCaptureDrawable.CaptureAnimationState.kReadyForCapture);
    }

    @Override
    public void setAutoCaptureCanceled() {
        // MAX_VALUE marks that no auto capture is pending.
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
        try {
            if (newState == CameraCaptureDrawable.CaptureAnimationState.kReadyForCapture) {
                // Inside the 200 ms window, with animators enabled, the handler is stopped;
                // MAX_VALUE only skips that stop. Once the window has passed, or when animators
                // are disabled, a picture is taken if the camera can shoot and the device is in
                // whiteboard mode or the preview is tracking a live edge.
                if (mAutoCaptureTime >= SystemClock.elapsedRealtime() && Helper.areAnimatorsEnabled()) {
                    if (mAutoCaptureTime != Long.MAX_VALUE)
                        mCameraPreview.terminateAutoCaptureHandler();
                } else if (canTakePicture() && (isWhiteboardType() || mCameraPreview.mHandlingDynamicEdge)) {
                    setShutterButtonEnabled(false);
                    // The shutter is disabled before the posted capture runs. If takePicture
                    // fails, the auto-capture handler is stopped and the shutter re-enabled.
                    mHandler.post(() -> {
                        if (!takePicture(true)) {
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

    /**
     * The keys match the literals read back in onRestoreInstanceState. The need flags are saved
     * after onPause's dismissals have copied their allow flags into them.
     */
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
        mImagesAdded = savedInstanceState.getBoolean("imagesAdded", false);
        mNeedToShowBusinessCardDialogOnResume = savedInstanceState.getBoolean("ShowBusinessCardDialog", false);
        mNeedToShowFormDialogOnResume = savedInstanceState.getBoolean("ShowFormDialog", false);
        mNeedToShowCloseCaptureSurveyDialogOnResume = savedInstanceState.getBoolean("ShowCloseCaptureSurveyDialog", false);
        mNeedToShowCloseCaptureDialogOnResume = savedInstanceState.getBoolean("ShowCloseCaptureDialog", false);
        mNeedToShowAdjustBordersRadioButtonDialogOnResume = savedInstanceState.getBoolean("ShowAdjustBordersRadioButtonDialog", false);
    }

    /**
     * A null flash mode hides the button. Otherwise the icon and description match the mode, and
     * the mode is persisted through mFlashOrdering. Any mode other than on or auto is drawn and
     * stored as off.
     */
    public void updateFlashIcon() {
        // configure flash button if camera is currently running
        if (mFlashButtonContainer != null && mFlashButton != null && mCameraPreview != null) {
            final String flashMode = mCameraPreview.getFlashMode();
            if (flashMode != null) {
                mFlashButtonContainer.setVisibility(View.VISIBLE);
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
                mFlashButtonContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Visible only once the camera is available. The shutter drawable is kept in step with the
     * persisted setting.
     */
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

    /**
     * Shown only on the legacy API, when the configuration enables recording and the camera is
     * available.
     */
    public void updateRecordYUVIconVisibility() {
        if (mRecordYUVButtonContainer != null) {
            if (mCameraPreview.isCameraAvailable()) {
                ScanConfiguration scanConfiguration = getScanConfiguration();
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

    /**
     * True when the preview has started, no picture is in progress and the pool is not paused for
     * the flag value this method passes.
     */
    private boolean canTakePicture() {
        return mCameraPreview.isPreviewStarted() && !mCameraPreview.isTakingPicture() &&
                !mCameraPauseStatePool.isPaused(20);
    }

    public void updateShutterButton() {
        setShutterButtonEnabled(canTakePicture());
    }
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
     * Returns true once the picture has been requested. A null image file finishes the capture
     * without cancelling; an exception finishes the activity. Both paths return false.
     */
    public boolean takePicture(boolean autoCaptured) {
        pokeCamera();
        try {
            mImageFile = ImageFileHelper.newOriginalImageFile(mCameraPreview.getCameraPreviewController().isYUVCapture());
            mAutoCaptured = autoCaptured;
            if (mImageFile != null) {
                // Stamping the sensor time stops movement within 500 ms of the shutter from
                // restarting focus or edge detection.
                setSensorChangedMillis(SystemClock.elapsedRealtime());
                mCameraPreview.takePicture();
                // clear record YUV flag now that it has been used
                mRecordYUVEnabled = false;
                ScanWorkflow scanWorkflow = getScanWorkflow();
                if (scanWorkflow != null) {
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
            // Code 1 is the storage permission for the gallery. The gallery opens only if it was
            // granted, and the pause taken before the prompt is released either way.
            if (requestCode == 1) {
                if (PermissionsHelper.checkPermissionGranted(this, permissions, grantResults,
                        R.string.photo_library_permission_required)) {
                    PhotoLibraryHelper.dispatchDocDetectIntentInner(this, requestCode);
                }
                // Resume CameraPreview if we paused it for the permission check.
                if (mPermissionDialogPauseState != null) {
                    mPermissionDialogPauseState.resume(CameraPauseState.ALL_BUT_CAMERA_PREVIEW).release();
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
                        // When the preview is hidden it may not have been measured and reports 0,
                        // so the parent's size is used to choose picture and preview sizes.
                        if (previewWidth == 0 || previewHeight == 0) {
                            // when the preview isn't shown, the child won't be measured so get the parent's size
                            View parent = (View)mCameraPreview.getParent();
                            if (parent != null) {
                                previewWidth = parent.getWidth();
                                previewHeight = parent.getHeight();
                            }
                        }
                        // Sizes are chosen before the surface is resized and the view shown, then
                        // the spacers are laid out again for the new preview.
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
            // Every permission result restarts the sleep countdown.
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
            case 1:
                // A successful gallery pick finishes with the returned intent, which finishCapture
                // forwards as the result. A cancelled pick leaves the screen open.
                if (resultCode == RESULT_OK) {
                    finishCapture(false, data);
                }
                break;

        }
    }

    /**
     * Looks the page up by identifier rather than position, then starts its asynchronous
     * crop-and-clean with the page's stored crop and clean level.
     */
    public void onCropResult(int id) {
        Document document = getDocument();
        if (document != null) {
            int page = document.getPageNumForId(id);
            Page documentPage = document.getPage(page);
            if (documentPage != null) {
                documentPage.cropAndCleanWithMagicCleanAsync(documentPage.getCrop(), documentPage.getCleanLevel(), getScanConfiguration(), true);
            }
        }
    }

    /**
     * Shows the empty placeholder on the top view, hides the other two, and clears all three
     * downsampled flags.
     */
    private void resetThumbnail() {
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

    private void setQuickThumbnailBitmap(final int index, final Bitmap bitmap, final boolean isDownsampled, final Page page, long delay) {
        // the delay only applies while the capture animation is running
        long postDelay = 0L;
        // The delay is applied only while a capture animation is running, so the new bitmap
        // appears after the flying image lands; otherwise it is posted at once.
        if (mCaptureAnimationController != null && mCaptureAnimationController.isAnimating()) {
            postDelay += delay;
        }
        mHandler.postDelayed(() -> {
            if (!isFinishing() && !isDestroyed()) {
                int pageNum = getPageNum(page);
                Pair<CaptureThumbnailView, Boolean> thumbnailStackPair = thumbnailStack.get(index);
                boolean isDownsampledLoaded = thumbnailStackPair.second;
                // A downsampled bitmap always replaces; any other bitmap replaces only while no
                // downsampled one has loaded. Example: a downsampled bitmap sets the flag, and a
                // later non-downsampled call for that index is skipped.
                if (isDownsampled || !isDownsampledLoaded) {
                    ScanLog.d("CaptureActivity", "quickThumbnail: setQuickThumbnailBitmap on page " + pageNum);
                    CaptureThumbnailView view = thumbnailStackPair.first;
                    view.setImageBitmap(bitmap);
                    view.setCrop(page.getCrop());
                    view.drawCrop(view.getWidth(), view.getHeight());
                    // The final rotation is page rotation + screen orientation + stack tilt. The
                    // tilt is left out while the delete menu has the views spread out.
                    int angle = mOverlay.getVisibility() == View.VISIBLE ? 0 : thumbnailAngles.get(index);
                    view.setRotation(page.getRotation() + mOrientation + angle);
                    view.invalidate();
                    if (isDownsampled) {
                        thumbnailStack.set(index, new Pair<>(view, true));
                    }
                } else {
                    ScanLog.d("CaptureActivity", "quickThumbnail: setQuickThumbnailBitmap didn't set on page " + pageNum);
                }
            }
        }, postDelay);
    }

    /**
     * With no pages, the stack resets and the counter hides. Otherwise the counter shows the page
     * count and each visible view loads page pageCount - index - 1; views beyond the count are
     * hidden. Example: 5 pages puts pages 4, 3 and 2 in the top, middle and bottom views.
     */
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
            // Any page at all ends the empty state and removes the empty-stack coachmark.
            mIsEmptyThumbnail = false;
            dismissEmptyThumbnailCoachmarkIfVisible();
            if (!Helper.isAutoCaptureEnabled() && Helper.shouldShowInactiveThumbnailCoachmark() && !mIsEmptyThumbnail) {
                if (mShowInactiveThumbnailCoachmarkRunnable != null) {
                    mHandler.removeCallbacks(mShowInactiveThumbnailCoachmarkRunnable);
                    mHandler.postDelayed(mShowInactiveThumbnailCoachmarkRunnable, 8000L);
                }
            }
            // The counter stays hidden while the delete menu's overlay is visible; closing the
            // menu shows it again.
            if (mOverlay.getVisibility() != View.VISIBLE) {
                mImageCounter.setVisibility(View.VISIBLE);
            }
            mImageCounter.setText(String.format("%d", pageCount));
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
     * finish is not called twice; a second attempt is only logged.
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
     * A non-null intent is a gallery result, passed back with result code 2. Otherwise the result
     * is OK when pages were added and CANCELED when not, and only the cancelled case reports a
     * lifecycle cancel with page info.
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
        // Cleared first so the finishCapture(null) below reports RESULT_CANCELED and the lifecycle
        // cancel, after every page has been removed from the document.
        mImagesAdded = false;
        sendCancelScanOperationAnalytics("Capture", mSurveyContextData, false);
        Document document = getDocument();
        if (document != null) {
            DCMScanAnalytics.deleteAllPagesAnalytics(document);
            document.removeAllPages(true, true);
        }

        // A cancel here is a cancelled lifecycle
        finishCapture(null);
    }

    /**
     * Converts the latest YUV preview frame to RGBA and, when asked, blurs it and recycles the
     * unblurred copy. It returns null when no frame is available or conversion fails, even on
     * OutOfMemoryError; callers pass the result to setPreviewOverrideBitmap either way.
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
        // A user cancel with pages is handled by a dialog or removal. Otherwise the result
        // reflects whether any pages exist, and an empty capture that did not come from the
        // gallery reports a workflow cancel.
        Document document = getDocument();
        int pageCount = getNumPages();
        boolean isExistingDocument = isExistingDocument();
        // check for cancel
        if ( userClickedCancel && document != null && pageCount > 0 ) {
            // Unsaved changes need confirmation. Existing documents, a missing workflow, or a last
            // page without capture metadata get the plain discard dialog; otherwise the survey
            // dialog is shown. A document with no changes is cancelled straight away.
            if (document.isDirty()) {
                if (getScanWorkflow() == null || isExistingDocument || !isLastPageCaptured()) {
                    showCloseCaptureDialog();
                } else {
                    showCloseCaptureSurveyDialog();
                }
            } else {
                cancelFromCaptureScreen();
            }

            DCMScanAnalytics.getInstance().trackWorkflowStartCancelFromCapture(DCMScanAnalytics.getWorkflowTypeContextData(null, isExistingDocument));
            // cancel has been requested -> stop here
            return;
        }

        // Pages already in the document count as added, including ones from an earlier visit to
        // this screen.
        mImagesAdded = pageCount > 0;
        // Track workflow cancel if no image was captured.
        if (!mImagesAdded && intent == null) {
            sendCancelScanOperationAnalytics("Capture", new HashMap<>(), mIsFirstCaptureScreen);
        }
        finishCapture(intent);
    }
    public long getSensorChangedMillis() {
        return mSensorChangedMillis;
    }
    public void setSensorChangedMillis(long sensorChangedMillis) {
        mSensorChangedMillis = sensorChangedMillis;
    }

    /**
     * Pauses everything except the preview behind a blurred frozen frame. On dismissal the pause
     * is released, the survey is marked as done, the re-show flag is carried and any action queued
     * by onActionSelected runs once.
     */
    private void showCloseCaptureSurveyDialog() {
        CameraPauseState cameraPauseState = mCameraPauseStatePool.acquire(CloseCaptureSurveyDialog.class.getSimpleName())
                .pause(CameraPauseState.ALL_BUT_CAMERA_PREVIEW);
        Bitmap backgroundBitmap = createPreviewOverrideBitmap(true);
        mCameraPreview.setPreviewOverrideBitmap(backgroundBitmap);

        mCloseCaptureSurveyDialog = new CloseCaptureSurveyDialog(this);
        mCloseCaptureSurveyDialog.setSurveyListener(this);
        mCloseCaptureSurveyDialog.setCanceledOnTouchOutside(false);
        mCloseCaptureSurveyDialog.show();
        // Cleared before the listener is attached, so only an action chosen in this dialog runs
        // after it closes.
        mPostSurveyDialogRunnable = null;
        mCloseCaptureSurveyDialog.setOnDismissListener(dialog -> {
            cameraPauseState.resume(CameraPauseState.ALL_BUT_CAMERA_PREVIEW).release();
            if (!isFinishing() && !isDestroyed()) {
                Helper.setShouldShowCloseCaptureSurvey(false);
                pokeCamera();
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

    /**
     * The title and message depend on whether an existing document is being edited. Discard
     * cancels the capture; any dismissal releases the pause, carries the re-show flag and clears
     * the frozen frame.
     */
    private void showCloseCaptureDialog() {
        boolean isExistingDocument = isExistingDocument();
        CameraPauseState cameraPauseState = mCameraPauseStatePool.acquire("CloseCaptureDialog")
                .pause(CameraPauseState.ALL_BUT_CAMERA_PREVIEW);
        Bitmap backgroundBitmap = createPreviewOverrideBitmap(true);
        mCameraPreview.setPreviewOverrideBitmap(backgroundBitmap);
        mCloseCaptureDialog = Helper.showCustomDialogWithDestructiveButton(this,
                getString(isExistingDocument? R.string.discard_changes : R.string.close_capture_confirmation_title),
                getString(isExistingDocument? R.string.discard_changes_message : R.string.close_capture_confirmation_message),

                v -> cancelFromCaptureScreen(), null,
                dialog -> {
                    pokeCamera();
                    cameraPauseState.resume(CameraPauseState.ALL_BUT_CAMERA_PREVIEW).release();
                    mNeedToShowCloseCaptureDialogOnResume = mAllowCloseCaptureDialogToShowOnResume;
                    mAllowCloseCaptureDialogToShowOnResume = false;
                    mCameraPreview.setPreviewOverrideBitmap(null);
                },
                true, getString(R.string.discard), getString(R.string.cancel), true, true);
    }


    /**
     * Lays the content out behind the system bars and hides them. Sticky immersive mode brings the
     * bars back briefly on a swipe.
     */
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


    /**
     * While a capture animation runs, the newly loaded top view is hidden again so the flying
     * image lands before it appears; the animation end listener shows it.
     */
    private void updateThumbnailDuringAnimation() {
        updateThumbnail();
        if (mCaptureAnimationController != null && mCaptureAnimationController.isAnimating()) {
            CaptureThumbnailView imageButton = thumbnailStack.get(0).first;
            if (imageButton != null) {
                imageButton.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Posted so the check runs after layout; when the text wraps to more than one line it is
     * replaced with the shorter string.
     */
    public static void replaceTextIfWraps(TextView t, @StringRes int alternateId) {
        t.post(() -> {
            if (Helper.textViewWithMultipleLines(t)) {
                t.setText(t.getContext().getResources().getString(alternateId));
            }
        });
    }

    /**
     * Posted so the text is measured first, then the size shrinks by one resource step per pass
     * until the text fits on one line.
     */
    public static void reduceFontSizeIfWraps(TextView t) {
        t.post(() -> {
            Context c = t.getContext();
            float delta = c.getResources().getDimension(R.dimen.scan_coachmark_text_adjustment);

            while (Helper.textViewWithMultipleLines(t)) {
                t.setTextSize(TypedValue.COMPLEX_UNIT_PX, t.getTextSize() - delta);
            }
        });
    }

    private String getCropInCaptureFromScreen() {
        return mCropInCaptureFromScreen == null? "Capture" : mCropInCaptureFromScreen;
    }



    /**
     * Builds a solid bitmap from a filled pixel array. Example: 4×4 needs 16 ints. It returns null
     * when creation throws.
     */
    @Nullable
    private Bitmap getBitmapWithColor(int backgroundColor, int backgroundWidth, int backgroundHeight, Bitmap.Config bitmapConfig) {
        Bitmap backgroundBitmap;
        try {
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
            // Any frozen frame is cleared and the confirm button disabled before either branch.
            // The crop callbacks enable the button once a crop is ready.
            mCameraPreview.setPreviewOverrideBitmap(null);
            mCropInCaptureLooksGoodButton.setEnabled(false);
            if (showIt) {
                if (getScanConfiguration().cropInCaptureType() == ScanConfiguration.CropInCaptureType.SINGLE_PAGE_OPTIMIZED) {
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
                    mCropInCaptureLooksGoodButton.post(() -> {
                        if (!isFinishing() && !isDestroyed()) {
                            // Runs after layout. When the two buttons plus the container's side
                            // padding do not fit the width, both get wrap-content width at
                            // dialog-button height and are stacked vertically.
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
            // The review opens only with a page and a source screen. With either missing, the
            // closing branch runs, though the visibility lines at the end still follow showIt.
            if (showIt && page != null && fromScreen != null) {
                mCropinCaptureViewisShowing = true;
                mCropInCaptureFromScreen = fromScreen;
                Helper.incrementCoachmarkShowCount(Helper.CoachmarkEnum.REVIEW_SCREEN);
                // Pauses everything, including the preview, which is covered by a tiny solid
                // bitmap built from finalColor. The crop view starts from an empty crop with its
                // handles hidden.
                mCropInCapturePauseState = mCameraPauseStatePool.acquire("ShowCropInCapture")
                        .pause(CameraPauseState.ALL);
                int finalColor;
                finalColor = 0x00000000;
                Bitmap backgroundBitmap = getBitmapWithColor(finalColor, 4, 4, Bitmap.Config.RGB_565);
                mCameraPreview.setPreviewOverrideBitmap(backgroundBitmap);
                mCropInCaptureView.showCropHandles(false);
                mCropInCaptureView.setCrop(new Crop());
                mCropInCaptureView.drawCrop(mCropInCaptureView.getWidth(),
                        mCropInCaptureView.getHeight());

                CaptureTransform captureTransform = new CaptureTransform(mCameraPreview.getSensorOffset(),
                        mCameraPreview.getCameraPreviewController().getPreviewSize());
                // The bitmap may arrive after the review has closed, so the callback checks the
                // showing flag. When the image is ready the review views appear and the padding
                // animation is posted.
                page.getDownsampledOriginalBitmapAsync(captureTransform,
                        bitmapPair -> {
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
                                        mCaptureModeRecyclerView.setLayoutFrozen(true);

                                        mHandler.post(new CropPaddingRunnable(page));
                                    }
                                }
                            }
                        });

                // The detected crop is rotated by the negative sensor offset into display
                // orientation, undoing the rotation saveAdjustedCrop applies. The confirm button
                // is enabled once it is drawn.
                page.startInitialCropAsync(getScanConfiguration(), success -> {
                    if (mCropInCaptureView != null && mCameraPreview != null && mCropinCaptureViewisShowing) {
                        Crop crop = new Crop(page.getCrop());

                        mCropInCaptureLooksGoodButton.setEnabled(true);
                        int sensorOffset = -mCameraPreview.getSensorOffset();
                        mCropInCaptureView.setCrop(crop.rotate(sensorOffset));
                        mCropInCaptureView.drawCrop(mCropInCaptureView.getWidth(),
                                mCropInCaptureView.getHeight());
                    }
                });
            } else {
                // Closing releases the review's pause, restarts the sleep countdown, unfreezes the
                // carousel and clears the crop view, so an old crop does not flash on the next
                // review.
                setTitle("");
                mCropinCaptureViewisShowing = false;
                if (mCropInCapturePauseState != null) {
                    mCropInCapturePauseState.resume(CameraPauseState.ALL).release();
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
            // The camera controls, carousel and thumbnails are hidden during the review; the
            // counter also stays hidden when the document has no pages.
            mThumbnailContainer.setEnabled(!showIt);
            camera_controls_parent.setVisibility(showIt ? View.INVISIBLE : View.VISIBLE);
            mCaptureModeRecyclerView.setVisibility(showIt? View.INVISIBLE : View.VISIBLE);
            mThumbnailContainer.setVisibility(showIt? View.INVISIBLE : View.VISIBLE);
            mImageCounter.setVisibility(showIt || this.getNumPages() <= 0? View.INVISIBLE: View.VISIBLE);
            mImageCounter.setEnabled(!showIt);
        }
    }


    // Hand the captured JPEG data to the preview, run the capture animations and
    // process the image in the background
    @Override
    public void JPEGCallbackCall(byte[] data, int rotation, int width, int height, int outputFormat) {

        // The preview gets the data first; the shutter and flying-image animations then run on the
        // UI thread, unless the crop review is enabled.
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

        Page.CaptureMode captureMode = getCaptureMode();
        // The capture mode and metadata are read now, so a mode change before the write finishes
        // does not affect this page. The task runs on the shared thread pool.
        new CapturedImageCallbackCallAsyncTask(mImageFile, data, width, height, rotation, mCameraPreview.getCaptureMetadata(), captureMode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Update the display to show the start of the autofocus animation
    @Override
    public void FocusBeginAnimationCallbackCall(final int x, final int y)  {
        // The crosshair is a square sized by its height, centred on the focus point. The y value
        // is shifted down by the status spacer's height. Example: size 120, point (500, 800),
        // spacer 100 give left 440, right 560, top 840, bottom 960.
        runOnUiThread(() -> {
            // if the auto focus crosshair doesn't exist, or if autofocus is paused, there's
            // nothing to do.
            if (mAutofocusCrosshair == null || mCameraPauseStatePool.isPaused(CameraPauseState.FOCUS_ANIMATION)) {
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
                    .setListener(null)
            ;
        });
    }


    // Update the display to show the end of the autofocus animation
    @Override
    public void FocusEndAnimationCallbackCall(final int x, final int y) {
        // Continues the animator started by the begin call, growing the crosshair back out, then
        // clears the crosshair. With no animator or background it does nothing.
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
        // Same placement as the begin animation, but the end animation is chained from the
        // shrink's end, so continuous focus runs a full pulse by itself.
        runOnUiThread(() -> {
            // if the auto focus crosshair doesn't exist, or if autofocus is paused, there's
            // nothing to do.
            if (mAutofocusCrosshair == null || mCameraPauseStatePool.isPaused(CameraPauseState.FOCUS_ANIMATION)) {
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

        CapturedImageCallbackCallAsyncTask capturedImageCallbackCallAsyncTask = null;
        // A null bitmap starts no background task, so no file is written and no page is added.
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
        // A focus area of -1 means none is set, and nothing is drawn. Success stops the
        // auto-capture handler and starts the begin animation; failure resumes live edge detection
        // and runs the continuous and end animations.
        runOnUiThread(() -> {
            if (!isFinishing() && mCameraPreview.isPreviewStarted()) {
                Point focusArea = mCameraPreview.getCameraPreviewController().getFocusArea();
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

    /**
     * Needs all three orientation sensors. Example: pitch 0.3 and roll -0.2 radians are both under
     * 0.54, so the device counts as flat.
     */
    private boolean aboutParallelToGround() {
        return mAccelerometer != null && mGyroscope != null && mMagnetometer != null && 0.54f > Math.abs(mPitch) && 0.54f > Math.abs(mRoll);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            // Device orientation
            recordDeviceOrientation(event);
            // In whiteboard mode with auto capture on, each event while the device lies flat stops
            // whiteboard auto capture; the flag also blocks the edge-detection restart further
            // down.
            if(isWhiteboardType() && mCameraPreview.mAutoCapture){
                if(aboutParallelToGround()){
                    if(!mIsDeviceParallelToGround){
                        mIsDeviceParallelToGround = true;
                    }
                    mCameraPreview.stopWhiteboardAutoCapture(true);
                }else if(mIsDeviceParallelToGround){
                    mIsDeviceParallelToGround = false;
                }
            }else{
                if(mIsDeviceParallelToGround){
                    mIsDeviceParallelToGround = false;
                }
            }

            // Light level
            if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                // The light reading is in lux, as the platform reports it.
                mAmbientLightLevelSILuxUnits = event.values[0];
            }


            // Latest Gyro Values
            if(Sensor.TYPE_GYROSCOPE == event.sensor.getType())
            {
                System.arraycopy(event.values, 0, mLatestGyroValues, 0, 3);
            }

            // Latest Acc Values
            if(Sensor.TYPE_ACCELEROMETER == event.sensor.getType())
            {
                System.arraycopy(event.values, 0, mLatestAccValues, 0, 3);
            }

            // update position
            if(!mSensorChanged && Sensor.TYPE_GYROSCOPE == event.sensor.getType())
            {
                // Integrates angular velocity over the time since the previous gyroscope event.
                // Example: 0.5 rad/s for 0.2 s adds 0.1 rad. Any axis passing ±0.785 rad (±0.3 in
                // whiteboard mode) latches movement.
                float[] gyroValues = event.values;
                if(0 != mLastGyroscopeChangedNanos)
                {
                    // Sensor timestamps are in nanoseconds, so dividing by 1e9 gives seconds. The
                    // first event only records its timestamp.
                    float dt = (event.timestamp - mLastGyroscopeChangedNanos) / 1000000000.f;
                    mGyroscopeChangedDistanceX += gyroValues[0] * dt;
                    mGyroscopeChangedDistanceY += gyroValues[1] * dt;
                    mGyroscopeChangedDistanceZ += gyroValues[2] * dt;
                }
                mLastGyroscopeChangedNanos = event.timestamp;

                // If device moved then resume the camera
                float deviceMovedThreshold = isWhiteboardType() ? 0.3f : 0.785f;
                if(deviceMovedThreshold < mGyroscopeChangedDistanceX || deviceMovedThreshold < -mGyroscopeChangedDistanceX ||
                        deviceMovedThreshold < mGyroscopeChangedDistanceY || deviceMovedThreshold < -mGyroscopeChangedDistanceY ||
                        deviceMovedThreshold < mGyroscopeChangedDistanceZ || deviceMovedThreshold < -mGyroscopeChangedDistanceZ)
                {
                    mSensorChanged = true;
                }
            }
            if(!mSensorChanged && Sensor.TYPE_ACCELEROMETER == event.sensor.getType())
            {
                // Compares the acceleration magnitude with gravity. Example: (3, 4, 10) has
                // magnitude √125 ≈ 11.18, below 12.26 in normal mode but above 10.79 in whiteboard
                // mode.
                float[] accelValues = event.values;
                float x = accelValues[0];
                float y = accelValues[1];
                float z = accelValues[2];
                double valueSquared = x * x + y * y + z * z;
                double value = Math.sqrt(valueSquared);
                float deviceMovedThreshold = isWhiteboardType() ? 0.1f : 0.25f;
                if(value > (1.0f + deviceMovedThreshold) * SensorManager.GRAVITY_EARTH || value < -86.36373901367188)
                {
                    mSensorChanged = true;
                }
            }

            if(mSensorChanged)
            {
                // Skip sensor events that occur too quickly (< 500 ms)
                long nowMillis = SystemClock.elapsedRealtime();
                // Movement is handled at most once per 500 ms, counting from the last handled
                // movement or takePicture. Until then the latch holds and the accumulated angles
                // are kept.
                if (500 < nowMillis - getSensorChangedMillis()) {
                    if(!isCameraSleeping())
                    {
                        // Poke the sleeping camera activity
                        pokeCamera();
                    }
                    setSensorChangedMillis(nowMillis);

                    BaseCameraPreviewController cameraPreviewController = mCameraPreview.getCameraPreviewController();
                    // With a running preview and no picture or autofocus in progress, focus is
                    // reset: the legacy preview returns to continuous focus, while the Camera2
                    // path cancels autofocus and clears the focus area.
                    if (mCameraPreview.isPreviewStarted() && !mCameraPreview.isTakingPicture() && !cameraPreviewController.isAutoFocusRunning()) {
                        // Update auto-focus
                        if(mCameraPreview instanceof Camera1Preview) {
                            ((Camera1Preview)mCameraPreview).resumeContinuousFocusMode();
                        } else {
                            cameraPreviewController.cancelAutoFocus();
                            cameraPreviewController.resetFocusArea();
                        }

                        // Edge detection restarts only when auto capture is on and the device is
                        // not lying flat in whiteboard mode, and each restart is counted.
                        if (mCameraPreview.mAutoCapture && !mIsDeviceParallelToGround) {
                            // Update edge detection
                            mCameraPreview.restartLiveEdgeDetectionOrWhiteboardAutoCapture();

                            // Increase the live edge restart count
                            mCameraPreview.incrementLiveEdgeRestarts();
                        }
                    } else if(!mCameraPreview.isCameraOpened()){
                        mCameraPreview.recoverFromClosingCameraError();
                    }

                    // Clearing the angles and the latch starts a new measurement from this point.
                    mGyroscopeChangedDistanceX = mGyroscopeChangedDistanceY = mGyroscopeChangedDistanceZ = 0;
                    mSensorChanged = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            safeFinish();
        }
    }

    /**
     * Gyroscope events also recompute the matrix from the stored gravity and magnetic readings.
     * getRotationMatrix returns false when those readings cannot form one, for example while
     * mGravity is still all zeros, and then pitch and roll are left unchanged.
     */
    private void recordDeviceOrientation(SensorEvent event) {
        int sensorType = event.sensor.getType();
        if (Sensor.TYPE_ACCELEROMETER == sensorType || Sensor.TYPE_MAGNETIC_FIELD == sensorType || Sensor.TYPE_GYROSCOPE == sensorType) {
            if (Sensor.TYPE_ACCELEROMETER == sensorType) {
                mGravity[0] = event.values[0];
                mGravity[1] = event.values[1];
                mGravity[2] = event.values[2];
            } else if (Sensor.TYPE_MAGNETIC_FIELD == sensorType) {
                mGeomagnetic[0] = event.values[0];
                mGeomagnetic[1] = event.values[1];
                mGeomagnetic[2] = event.values[2];
            }

            for (int i = 0; i < mMatrixR.length; ++i) {
                mMatrixR[i] = 0;
            }

            for (int i = 0; i < mMatrixI.length; ++i) {
                mMatrixR[i] = 0;
            }

            if (SensorManager.getRotationMatrix(mMatrixR, mMatrixI, mGravity, mGeomagnetic))
            {
                for (int i = 0; i < mOrientationValues.length; ++i) {
                    mOrientationValues[i] = 0;
                }

                SensorManager.getOrientation(mMatrixR, mOrientationValues);

                // getOrientation fills azimuth, pitch and roll in that order, all in radians.
                mPitch = mOrientationValues[1];
                mRoll = mOrientationValues[2];
            }
        }
    }


    /**
     * True when any axis changed by more than the threshold between the two arrays. Null arrays
     * return false.
     */
    private boolean checkDeviceMoving(float[] startingValues, float[] currentValues, float deviceMovedThreshold) {
        if (startingValues != null && currentValues != null) {
            try {
                float gyroChangeX = Math.abs(currentValues[0] - startingValues[0]);
                float gyroChangeY = Math.abs(currentValues[1] - startingValues[1]);
                float gyroChangeZ = Math.abs(currentValues[2] - startingValues[2]);
                return (deviceMovedThreshold < gyroChangeX || deviceMovedThreshold  < gyroChangeY || deviceMovedThreshold  < gyroChangeZ);

            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }

        return false;
    }

    /**
     * Returns the last lux reading, or the default of 50 when there is no light sensor.
     */
    public float getLightSensorReading()
    {
        if(null != mLightSensor)
        {
            return mAmbientLightLevelSILuxUnits;
        }
        else
        {
            return 50.f;
        }
    }


    /**
     * Copies the latest readings rather than keeping a reference, so later events do not change
     * the snapshot.
     */
    public void takeSensorSnaphot()
    {
        System.arraycopy(mLatestGyroValues, 0, mGyroValuesSnapshot, 0, 3);
        System.arraycopy(mLatestAccValues,  0, mAccValuesSnapshot,  0, 3);
    }

    /**
     * Example: an accelerometer x reading that went from 0.1 to 0.9 changed by 0.8 > 0.6, so the
     * device moved. Gyroscope axes use 0.18 rad/s.
     */
    public boolean didDeviceMoveSincePreviousSnapshot()
    {
        return checkDeviceMoving(mLatestAccValues, mAccValuesSnapshot, 0.6f) || checkDeviceMoving(mLatestGyroValues, mGyroValuesSnapshot, 0.18f);
    }

    //--------------------------------------------------------------
    // Capture Animation
    //--------------------------------------------------------------
    private void shutterAnimation() {

        // Skip if the view is not present or the animation should be skipped
        if (null == mShutterFlash || shouldSkipAnimation(mCameraPreview.getCaptureMetadata())) {
            return;
        }

        // Fades the shutter flash view in over 50 ms, then back out over 50 ms in the end
        // listener. It is skipped when the crop review will be shown.
        final ViewPropertyAnimator shutterWhiteFlashAnimator = mShutterFlash.animate();
        shutterWhiteFlashAnimator.alpha(1.0f).setDuration(50L).setListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        shutterWhiteFlashAnimator.alpha(0.0f).setDuration(50L).setListener(null);
                    }
                }
        );
    }

    /**
     * Flies the captured image from the preview into the thumbnail stack. It needs the thumbnail
     * container and the image view, and it does nothing without an animation bitmap.
     */
    private void captureAnimatedToThumbnail() {

        if (null == mThumbnailContainer || null == mCapturedImage) {
            return;
        }

        // explicitly get the location of the thumbnail in the Window, which is what we need
        // to scale and translate the imageview, which is in the window too
        int[] thumbnailLocation = new int[2];
        mThumbnailContainer.getLocationInWindow(thumbnailLocation);
        float thumbnailWidth = mThumbnailContainer.getWidth();
        float thumbnailHeight = mThumbnailContainer.getHeight();
        int previewWidth = mCameraPreview.getWidth();
        int previewHeight = mCameraPreview.getHeight();
        int topSpacerHeight = findViewById(R.id.cameraPreviewSpacer).getHeight();
        int previewWithSpacersHeight = mCameraPreview.getHeight() + topSpacerHeight;
        // x,y are for the animation
        float x = (thumbnailLocation[0] + thumbnailWidth / 2.0f) - previewWidth / 2;
        // The offset from the preview centre to the thumbnail centre. Example: a 100 px thumbnail
        // at window (900, 1700) has centre (950, 1750); a 1080 px wide preview gives x = 950 - 540
        // = 410; a 1800 px preview with a 100 px spacer gives y = 1750 - (1900 + 100) / 2 = 750.
        float y = (thumbnailLocation[1] + thumbnailHeight / 2.0f) - (previewWithSpacersHeight + topSpacerHeight) / 2;

        //Create a bitmap that can be used in the capture animation and store a reference to metadata
        final Bitmap captureAnimationBitmap = mCameraPreview.acquireCaptureImageAnimationBitmap();
        final BaseCameraPreview.CaptureMetadata captureMetadata = mCameraPreview.getCaptureMetadata();

        //Scale the size of the capture animation bitmap so that it matches the size of the thumbnail container.
        float scale = thumbnailWidth / (float)Math.max(mCapturedImage.getHeight() - mCropInCaptureView.getPaddingBottom() - mCropInCaptureView.getPaddingTop(),
                mCapturedImage.getWidth() - mCropInCaptureView.getPaddingLeft() - mCropInCaptureView.getPaddingRight());
        // scale shrinks the image's longer padded side to the thumbnail width. Example: thumbnail
        // 100 px and image 1080×1800 with no padding give 100 / 1800 ≈ 0.056.
        if (captureAnimationBitmap != null) {
            mCapturedImage.setImageBitmap(captureAnimationBitmap);

            // The real top thumbnail is hidden while the image flies and shown when it lands, so
            // the two never appear at once.
            Animator.AnimatorListener captureAnimatorListener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {


                    //Hide the real thumbnail when the animation starts
                    if (!thumbnailStack.isEmpty()) {
                        CaptureThumbnailView recentThumbnail = thumbnailStack.get(0).first;
                        if (recentThumbnail != null)
                            recentThumbnail.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {


                    //When the animation ends, show the real thumbnail instead of the animation bitmap
                    if (!thumbnailStack.isEmpty()) {
                        CaptureThumbnailView recentThumbnail = thumbnailStack.get(0).first;
                        if (recentThumbnail != null)
                            recentThumbnail.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            };
            //Initialize the capture animation with the capture animation bitmap.
            mCaptureAnimationController = new CaptureAnimationController(mCapturedImage, captureAnimatorListener);

            // After a crop review, the image takes the review's padding so the shrink starts from
            // what the user just saw.
            if(Helper.shouldShowAdjustBordersAlways(getScanConfiguration().cropInCaptureEnabled())) {
                //First set the padding of the animated ImageView to match the padding of the CropInCaptureView so that
                //details like the too-light/too-dark hints will animate smoothly
                mCapturedImage.setPadding(mCropInCaptureView.getPaddingLeft(),
                        mCropInCaptureView.getPaddingTop(),
                        mCropInCaptureView.getPaddingRight(),
                        mCropInCaptureView.getPaddingBottom());

                //If the user saw the crop-in-capture view, run the capture animation to make the image
                //disappear smoothly after the crop-in-capture view fades
                mCaptureAnimationController.cropInCaptureFinishedAnimation(x, y, scale);
            } else {
                //The user did not see the crop-in-capture-screen, so instead we will animate
                //based on what the live edge detection or manual capture has set the boundaries to be.
                if(mAutoCaptured && captureMetadata.edgesDetected()) {
                    // Auto captures with detected edges start by zooming on the document's
                    // bounding box. A box with zero width or height skips the animation entirely.
                    float xMin = Float.MAX_VALUE, xMax = Float.MIN_VALUE, yMin = Float.MAX_VALUE, yMax = Float.MIN_VALUE;
                    //First calculate the bounding box of the edge corner coordinates
                    for (PointF p : captureMetadata.dynamicEdgeArray) {
                        if (p.x < xMin) xMin = p.x;
                        if (p.x > xMax) xMax = p.x;
                        if (p.y < yMin) yMin = p.y;
                        if (p.y > yMax) yMax = p.y;
                    }
                    //Sanity check
                    if(xMin == xMax || yMin == yMax)
                        return;
                    //The end point is the center of the bounding box
                    float endX = previewWidth/2 - (xMax + xMin)/2;
                    // The end point centres the box, and the end scale fits the box into the
                    // preview. Example: x 100–900 and y 200–1400 in a 1080×1800 preview give endX
                    // 40, endY 100 and scale min(1080/800, 1800/1200) = 1.35.
                    float endY = previewHeight/2 - (yMax + yMin)/2;
                    //The end scale is based on how large the bounding box is
                    float endScale = Math.min((float)previewWidth/(xMax - xMin), (float)previewHeight/(yMax - yMin));

                    mCaptureAnimationController.autoCaptureAnimation(endX, endY, endScale, x, y, scale);
                } else {
                    mCaptureAnimationController.manualCaptureAnimation(x, y, scale);
                }
            }
        }

    }

    /**
     * When a camera is acquired, the flash, auto-capture and YUV controls are refreshed on the UI
     * thread from its capabilities.
     */
    @Override
    public void onCameraAcquired()
    {
        // Update the icons on the main UI thread
        runOnUiThread(() -> {
            if (!isFinishing()) {
                updateFlashIcon();
                updateAutoCaptureIconAndLabel();
                updateRecordYUVIconVisibility();
            }
        });
    }

    //--------------------------------------------------------------
    // Camera Preview Callback
    //--------------------------------------------------------------
    @Override
    public void onPreviewStarted()
    {
        // Once the preview runs, the sleep countdown starts and the tap-to-start coachmark is
        // offered, except in whiteboard mode. The shutter update and autofocus resume are delayed
        // by the preview itself.
        runOnUiThread(() -> {
            pokeCamera();

            if (isAutoCaptureEnabledAndNotWhiteboard()) {
                showTapToStartCoachmark();
            }

            // Update the shutter button and resume autofocus
            if (!isFinishing() && !isDestroyed() && mCameraPreview != null) {
                mCameraPreview.updateShutterButtonWithDelay();
                mCameraPreview.resumeAutoFocusWithDelay();
            }
        });
    }

    private void hidePreviewInMultiWindowMode(boolean multiWindow) {
        if(multiWindow)
            showPreviewMessage(getString(R.string.multiwindow_not_supported_message)); //If in multiwindow, show the not supported message over the preview
        else
            showPreviewMessage(null); //If not in multiwindow, clear any previous messages
    }

    /**
     * null hides the message and clears its text. Any other string, even an empty one, shows the
     * view, which then covers the preview and takes its touches; the crop review uses "" for that.
     */
    public void showPreviewMessage(String message)
    {
        TextView previewTextView = findViewById(R.id.previewMessageText);
        if(null != previewTextView) {
            if (null != message) {
                previewTextView.setText(message);
                previewTextView.setVisibility(TextView.VISIBLE);
            } else {
                if (View.GONE != previewTextView.getVisibility()) {
                    previewTextView.setVisibility(TextView.GONE);
                    previewTextView.setText("");
                }
            }
        }
    }

    /**
     * Code 2 matches the camera branch of onRequestPermissionsResult. When permission is already
     * granted and the camera may run, the preview is shown and the layout finalized at once.
     */
    private void ensureCameraPermissions()
    {
        boolean cameraPermissionGranted = PermissionsHelper.ensurePermissions(this, new String[]{ Manifest.permission.CAMERA}, R.string.camera_permission_rationale, 2);
        mCameraPreview.grantCameraPermission(cameraPermissionGranted);

        if(canCameraRun() && mCameraPreview.isCameraPermissionGranted())
        {
            showPreviewMessage(null);
            mCameraPreview.setVisibility(View.VISIBLE);
            finalizeLayout();
        }
    }

    /**
     * Only pages added to this activity's document refresh the stack, and not when the caller
     * suppresses updates.
     */
    @Override
    protected void onPageAdded(Context context, UUID documentId, int pageIndex, boolean suppressUpdate)
    {
        super.onPageAdded(context, documentId, pageIndex, suppressUpdate);
        // Only refresh the thumbnail for pages added to this document
        if (!suppressUpdate && documentId != null && documentId.equals(getDocumentId())) {
            updateThumbnail();
        }
    }

    /**
     * The third argument is a delay, forwarded to setQuickThumbnailBitmap, which applies it only
     * while an animation runs. A null result or bitmap leaves the view as it is.
     */
    private void setDownsampledOriginalBitmapToThumbnailWithDelay(final Page page, final int updateThumbnailWithId,final long timestamp)
    {
        page.getDownsampledOriginalBitmapAsync(idAndScaledBitmap -> {

            if (null == idAndScaledBitmap) {
                return;
            }

            Bitmap scaledBitmap = idAndScaledBitmap.second;
            if (scaledBitmap != null) {
                setQuickThumbnailBitmap(updateThumbnailWithId, scaledBitmap, true, page,timestamp);
            }
        });
    }

    /**
     * The decision depends only on the crop-review setting; the metadata argument is not read.
     */
    private boolean shouldSkipAnimation(BaseCameraPreview.CaptureMetadata captureMetadata) {

        //Skip animation if CIC is ever turned ON.
        return Helper.shouldShowAdjustBordersAlways(getScanConfiguration().cropInCaptureEnabled());
    }

    //canceling the Close Capture Survey
    @Override
    public void onCancelConfirmed()
    {
        // The survey's confirmation of cancel removes every page and finishes as cancelled.
        this.cancelFromCaptureScreen();
    }

    /**
     * Action 2 finishes with the pages at once, and action 1 turns auto capture off at once and
     * points at its button. Action 0 and unknown actions are queued in mPostSurveyDialogRunnable,
     * so they run after the survey closes: 0 opens the crop review of the last page and the others
     * finish.
     */
    @Override
    public void onActionSelected(int selectedAction)
    {
        switch (selectedAction)
        {
            case 2: // review and save
                DCMScanAnalytics.getInstance().trackOperationReviewAndSaveScans();
                finishCapture(false, null);
                break;
            case 0: // cancel scan
                Document document  = getDocument();

                if(document != null) {

                    final Page lastPage =  document.getLastPage();

                    if (lastPage != null) {
                        mPostSurveyDialogRunnable = () -> {
                            // Show the crop-in-capture screen
                            showCropInCaptureContainer(true, lastPage, "Confirm Cancel");

                            DCMScanAnalytics.getInstance().trackCropInCaptureShown(getCropInCaptureFromScreen());
                        };
                    }
                }
                break;
            case 1: // turn off auto capture
                HashMap<String ,  Object> data = new HashMap<>();
                data.put("adb.event.context.previous_auto_capture_status",(Helper.isAutoCaptureEnabled() ? "On" : "Off"));
                DCMScanAnalytics.getInstance().trackOperationTurnOffAutoCapture(data);
                setAutoCaptureEnabled(false);
                showAutoCaptureCoachmark();
                break;
            default:
                mPostSurveyDialogRunnable = () -> finishCapture(false, null);
        }
    }


    /**
     * Example: on a first capture screen, one page means the first image was captured; in the
     * confirm-cancel flow the count compared is 0.
     */
    private boolean isFirstImageCaptured(boolean inConfirmCancel)
    {
        Document document = getDocument();
        return (document != null && mIsFirstCaptureScreen && document.getNumPages() == (inConfirmCancel? 0: 1));
    }

    /********** CameraPauseState Callbacks *********************/

    @Override
    public void onPauseAutoCapture()
    {
        // The pool calls these pause and resume methods as flags change state; each pair turns one
        // camera feature off or back on.
        Helper.setAutoCapturePaused(true);
    }

    @Override
    public void onResumeAutoCapture()
    {
        Helper.setAutoCapturePaused(false);
    }

    @Override
    public void onPauseLiveEdgeDetection()
    {
        // Stopping edge detection also hides any live hint right away, so an outdated hint does
        // not stay on screen.
        if(null != mCameraPreview)
        {
            pauseLiveBoundaryHints();
            mCameraPreview.stopLiveEdgeDetection();
        }
    }

    @Override
    public void onResumeLiveEdgeDetection()
    {
        if(null != mCameraPreview)
        {
            mCameraPreview.restartLiveEdgeDetectionOrWhiteboardAutoCapture();
        }
    }

    @Override
    public void onPauseShutterButton()
    {
        if(null != mCameraPreview)
        {
            // The drawable shows the paused look, and updateShutterButton recomputes whether the
            // button is enabled from canTakePicture.
            mCaptureButtonDrawable.setPaused(true);
            updateShutterButton();
        }
    }

    @Override
    public void onResumeShutterButton()
    {
        if(null != mCameraPreview)
        {
            mCaptureButtonDrawable.setPaused(false);
            updateShutterButton();
        }
    }

    @Override
    public void onPauseFocusAnimation()
    {
        // Hidden and cleared rather than left to finish its animation.
        if(null != mAutofocusCrosshair && !isFinishing() && !isDestroyed())
        {
            mAutofocusCrosshair.setVisibility(View.INVISIBLE);
            mAutofocusCrosshair.clear();
        }
    }

    @Override
    public void onResumeFocusAnimation()
    {
        if(null != mAutofocusCrosshair && !isFinishing() && !isDestroyed())
        {
            mAutofocusCrosshair.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPauseCameraPreview() {
        // With Camera2 the camera is closed outright. With the legacy API only the preview display
        // pauses and the camera stays open.
        if(null != mCameraPreview && mCameraPreview.isCameraOpened())
        {
            if(mUseCamera2) {
                mCameraPreview.getCameraPreviewController().closeCamera();
            } else {
                ((Camera1PreviewController) mCameraPreview.getCameraPreviewController()).pausePreviewDisplay();
            }
        }
    }

    // Idle time in ms before the camera sleeps
    final static private int CAMERA_SLEEP_DELAY = 30 * 1000;

    @Override
    public void onResumeCameraPreview() {
        // Resumes only while the camera reports open. With Camera2 the view is hidden and shown
        // again to bring the preview back.
        if (mCameraPreview != null && mCameraPreview.isCameraOpened()) {
            if (mUseCamera2) {
                // toggle visibility so the preview is shown again
                mCameraPreview.setVisibility(View.GONE);
                mCameraPreview.setVisibility(View.VISIBLE);
            } else {
                ((Camera1PreviewController) mCameraPreview.getCameraPreviewController()).resumePreviewDisplay();
            }
        }
    }

    /**
     * A 7-second coachmark that points at the auto-capture button. It is not created twice, and
     * one that fails to show is removed at once.
     */
    private void showAutoCaptureCoachmark() {
        View autoCaptureButton = findViewById(R.id.auto_capture_button_container);
        String coachMarkText = getString(R.string.coachmark_auto_capture);

        if (autoCaptureButton != null && mAutoCaptureCoachmark == null) {
            mAutoCaptureCoachmark = new ScanCoachmark(this, Helper.CoachmarkEnum.AUTO_CAPTURE, 7000);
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
        // After the auto-capture coachmark closes, the off hint shows half a second later even if
        // live edge detection is paused. EMPTY_THUMBNAIL has no break, so it also runs the
        // inactive-thumbnail dismissal.
        switch (coachmarkType) {
            case AUTO_CAPTURE:
                dismissAutoCaptureCoachmark();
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
        // The auto-capture coachmark may show only while the screen is resumed; the empty-stack
        // coachmark follows its own flag; the inactive one follows the persisted setting. Other
        // types are refused.
        switch (type) {
            case AUTO_CAPTURE:
                return mCaptureScreenIsShown;
            case EMPTY_THUMBNAIL:
                return mCanShowEmptyThumbnailCoachmark;
            case INACTIVE_THUMBNAIL:
                return Helper.shouldShowInactiveThumbnailCoachmark();
            default:
                return false;
        }
    }

    /**
     * returns true if the last page of the document has capture metadata
     */
    private boolean isLastPageCaptured() {
        // True when the document has pages and its last page carries capture metadata.
        Document doc = getDocument();
        return doc != null && doc.getNumPages() > 0 && doc.getPage(doc.getNumPages() - 1).getCaptureMetadata() != null;
    }

    private boolean isCameraSleeping() {
        return mCameraIsSleeping;
    }

    /**
     * While resumed, coachmarks are dismissed. If the pool already has flag ALL paused, the
     * countdown is reposted for another 30 seconds; otherwise one sleep state pauses everything
     * and the preview is swapped for a sleeping message.
     */
    private void sleepCamera() {
        mHandler.removeCallbacks(mCameraSleepCountdownRunnable);
        if (mResumed) {
            // coachmarks are not shown while the camera sleeps
            if (isTapToStartCoachmarkVisible()) {
                dismissOrHideTapToStartCoachmark(false);
            }
            dismissEmptyThumbnailCoachmarkIfVisible();
            dismissInactiveThumbnailCoachmarkIfVisible();
            // If flag ALL is already paused, the countdown is rescheduled instead of taking a
            // second pause state.
            if (mCameraPauseStatePool.isPaused(CameraPauseState.ALL)) {
                // already paused, try again later
                mHandler.postDelayed(mCameraSleepCountdownRunnable, CAMERA_SLEEP_DELAY);
            } else {
                // The null check keeps at most one sleep pause state; pokeCamera resumes the same
                // flag ALL and releases it.
                if (mSleepCameraPauseState == null) {
                    mSleepCameraPauseState = mCameraPauseStatePool.acquire("SleepCamera").pause(CameraPauseState.ALL);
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

    /**
     * Cancels the pending sleep and, while resumed, wakes a sleeping camera by resuming and
     * releasing the sleep state, then restarts the 30-second countdown. While not resumed it only
     * cancels the countdown.
     */
    public void pokeCamera() {
        mHandler.removeCallbacks(mCameraSleepCountdownRunnable);
        if (mResumed) {
            if (mCameraIsSleeping) {
                if (mSleepCameraPauseState != null) {
                    mSleepCameraPauseState.resume(CameraPauseState.ALL).release();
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

    /**
     * Moves one mode forward, stopping at the last one. Example: with four modes the bound is 3,
     * so index 2 goes to 3 and index 3 stays.
     */
    private void goToNextMode() {
        Page.CaptureMode mode = getCaptureMode();
        int index = Page.CaptureMode.Companion.getIndex(mode);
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

    /**
     * Carousel position = mode index + 1, matching the position - 1 in onSnap.
     */
    private void goToMode(int position) {
        mSnapHelper.smoothScrollToItem(position + 1);
    }

    @Override
    public void onSnap(int position, boolean canChangeMode) {
        // canChangeMode is passed as the workflow's update-pages flag, and only then are the
        // tap-to-start coachmark and live edge detection reset. The form and business card modes
        // may also show their one-time dialog.
        pokeCamera();
        setCaptureMode(Page.CaptureMode.Companion.getByIndex(position - 1), canChangeMode);

        Page.CaptureMode mode = getCaptureMode();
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

    /**
     * A form dialog still holding a pause state is only logged, so no second state is acquired.
     */
    private void showFormDialogIfNeeded() {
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

    /**
     * Shows the dialog only when it has not been seen and is not already showing, after hiding the
     * tap-to-start coachmark. It returns the pause state taken for it, or null when nothing was
     * shown.
     */
    private CameraPauseState showCaptureTypeDialogIfNeeded(final Dialog dialog, boolean hasShownAlreadyKey, final String debugLogName) {
        if (!hasShownAlreadyKey && dialog != null && !dialog.isShowing()) {
            if (isTapToStartCoachmarkVisible()) {
                dismissOrHideTapToStartCoachmark(false);
            }

            dialog.show();
            dialog.getWindow().getDecorView().setBackground(getResources().getDrawable(R.drawable.capture_type_dialog));
            if (debugLogName != null) {
                return mCameraPauseStatePool.acquire(debugLogName).pause(CameraPauseState.ALL_BUT_CAMERA_PREVIEW);
            }
        }
        return null;
    }

    /**
     * Toggles and restarts live edge detection; only user changes are reported to analytics.
     */
    private void toggleAutoCapture(boolean isOn, boolean changedByUser) {
        setAutoCaptureEnabled(isOn);
        resetLiveEdge();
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

    /**
     * Zeros the invalid-detection count and the preview's contrast and restart counters, then
     * restarts detection from a clean state.
     */
    private void resetLiveEdge() {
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

    /**
     * Opens only when fragment state may change and the counter is upright. Example: a counter
     * caught at 45 degrees mid-rotation blocks the menu. The thumbnails are chained upward above
     * the cancel button with fixed spacing, animated over one second.
     */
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
                // The start disables the other buttons and removes each view's stack tilt, so the
                // spread-out pages sit at page rotation + screen orientation.
                disableAllButtons();

                for (int i = 0; i < 3; i++) {
                    CaptureThumbnailView flipView = thumbnailStack.get(i).first;
                    if (flipView != null) {
                        Page page = getPage(getNumPages() - 1 - i);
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
                int numPages = getNumPages();
                // Delete buttons appear only for thumbnails that hold a page. Example: two pages
                // show the top and middle buttons.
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

    /**
     * Collapses the thumbnails back onto the container's bottom. With update, the stack is rebuilt
     * after a deletion; otherwise each tilt from thumbnailAngles is added back.
     */
    private void closeDeleteFabMenu(final boolean update) {
        if(!Helper.canChangeFragmentState(getSupportFragmentManager())) {
            return;
        }

        mCancelDeleteButton.setVisibility(View.GONE);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mThumbnailContainer);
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
                if (update) {
                    updateThumbnail();
                } else {
                    for (int i = 0; i < 3; i++) {
                        CaptureThumbnailView flipView = thumbnailStack.get(i).first;
                        if (flipView != null) {
                            Page page = getPage(getNumPages() - 1 - i);
                            if (page != null) {
                                flipView.setRotation(flipView.getRotation() + thumbnailAngles.get(i));
                            }
                        }
                    }
                }

                if (getNumPages() > 0) {
                    mImageCounter.setVisibility(View.VISIBLE);
                }

                mIsDeleteFabOpen = false;
                // The menu flag clears before the buttons are re-enabled, so taps after the
                // transition act normally.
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
        // Covers the screen with the overlay, pauses all but the preview behind a blurred frozen
        // frame, and stops orientation changes while the menu is open. A second call while already
        // disabled is only logged.
        if (mOverlay.getVisibility() != View.VISIBLE && mDisableAllButtonsPauseState == null) {
            mOverlay.setVisibility(View.VISIBLE);
            mDisableAllButtonsPauseState = mCameraPauseStatePool.acquire("DisableAllButtons").pause(CameraPauseState.ALL_BUT_CAMERA_PREVIEW);
            Bitmap blurredPreviewBitmap = createPreviewOverrideBitmap(true);
            mCameraPreview.setPreviewOverrideBitmap(blurredPreviewBitmap);

            mOrientationListener.disable();
        } else {
            ScanLog.d("CaptureActivity", "disableAllButtons double entry");
        }
    }

    private void enableAllButtons() {
        if (View.GONE == mOverlay.getVisibility()) {
            ScanLog.d("CaptureActivity", "enableAllButtons double entry");
            return;
        }

        // Undoes disableAllButtons. The orientation listener is re-enabled 300 ms later on a
        // separate handler, so onDestroy's removeCallbacks does not cancel that post.
        mOverlay.setVisibility(View.GONE);
        if (mDisableAllButtonsPauseState != null) {
            mDisableAllButtonsPauseState.resume(CameraPauseState.ALL_BUT_CAMERA_PREVIEW).release();
            mDisableAllButtonsPauseState = null;
        }
        pokeCamera();
        mCameraPreview.setPreviewOverrideBitmap(null);

        Runnable enableOrientationListener = () -> mOrientationListener.enable();
        Handler handler = new Handler();
        handler.postDelayed(enableOrientationListener, 300);
    }


    /* Runnable that animates the padding of the crop in capture view */
    class CropPaddingRunnable implements Runnable {
        /**
         * The fields below are computed when the runnable is constructed, before it is posted, so
         * they use the view sizes at that moment.
         */
        final Page page;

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
            // The crop view's current size is the starting point; the runnable does nothing while
            // its height is not positive.
            cropWidth = mCropInCaptureView.getWidth();
            if (cropHeight <= 0) {
                ScanLog.e("CaptureActivity", "mCropInCaptureView insufficient height");
                return;
            }
            // The usable bottom is the higher of the crop buttons' top and the carousel's top.
            int availableViewHeight = Math.min(
                    findViewById(R.id.crop_in_capture_container).getTop(),
                    captureModeTop);
            int minimumPaddingPx = Helper.convertDpToPixel(24);
            int paddedWidth;
            int paddedHeight;
            // When the controls overlap the preview, the height is fitted between the spacer and
            // the controls, keeping the aspect. Example: previewTop 100, available 1600, 72 px
            // padding and a 1080×1800 view give 1428 high and 857 wide.
            if (availableViewHeight < previewBottom) {
                paddedHeight = Math.round(
                        availableViewHeight - previewTop - minimumPaddingPx);
                float aspectRatio = (float) paddedHeight / cropHeight;
                paddedWidth = Math.round(cropWidth * aspectRatio);
            } else {
                // Otherwise the padding is taken from the width, with at least the minimum
                // vertically. Example: a 1080×1800 view and 72 px padding give a ratio of
                // 1008/1080, 1680 high (120 px ≥ 72 px) and 1008 wide.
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

            // The listener removes itself first, so it runs once; then, if the review is still
            // open, it shows the handles, enables confirm and draws the rotated crop in the new
            // bounds.
            mCropInCaptureView.setAnimationListener(() -> {
                    mCropInCaptureView.setAnimationListener(null);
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
     * Opens a confirmation for the page. Example: with 5 pages, index 2 maps to thumbnail index 5
     * - 2 - 1 = 2, the bottom view, which is hidden before the page is removed.
     */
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
                    // Only the tracked dialog's dismissal clears the tracking and re-enables the
                    // delete buttons.
                    if (mDeleteConfirmationAlertDialog != null && dialog == mDeleteConfirmationAlertDialog) {
                        mDeleteConfirmationAlertDialog = null;
                        mDeleteConfirmationDisplayed = false;
                    }
                }, true, positiveButtonTitle,negativeButtonTitle, true, true);
    }

    /**
     * Re-measures the layout, asks each spacer to lay out again, and picks the close icon from
     * whether a top bar exists.
     */
    private void finalizeLayout() {
        getLayoutHelper().resetMeasure();
        View space = findViewById(R.id.cameraControlsSpacer);
        space.requestLayout();
        space = findViewById(R.id.cameraPreviewSpacer);
        space.requestLayout();
        space = findViewById(R.id.crop_in_capture_container_expander);
        space.requestLayout();
        space = findViewById(R.id.thumbnail_stack_spacer);
        space.requestLayout();
        setCloseCaptureButtonIcon(getLayoutHelper().getTopBarHeight() == 0
            ? R.drawable.ic_s_homewcirclehud_36_n : R.drawable.ic_s_homehud_22);
    }

    private void setCloseCaptureButtonIcon(int resourceId) {
        View closeCaptureButton = findViewById(R.id.capture_close_button);
        if (closeCaptureButton instanceof ImageButton) {
            ((ImageButton) closeCaptureButton).setImageResource(resourceId);
        }
    }

    /**
     * A missing workflow counts as not whiteboard.
     */
    private boolean isWhiteboardType() {
        ScanWorkflow scanWorkflow = getScanWorkflow();
        return scanWorkflow != null && scanWorkflow.getCaptureMode() == Page.CaptureMode.WHITEBOARD;
    }

    private boolean isAutoCaptureEnabledAndNotWhiteboard() {
        return !isWhiteboardType() && Helper.isAutoCaptureEnabled();
    }

    /**
     * After a mode change with auto capture on, whiteboard mode hides the tap-to-start coachmark
     * and other modes offer it; live hints are hidden either way.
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
     * Writes one capture to its file off the UI thread, then on the UI thread reports analytics,
     * adds the page and opens the crop review or refreshes the thumbnails. The constructors differ
     * only in whether JPEG bytes or a bitmap are stored.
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

        CapturedImageCallbackCallAsyncTask(File originalImageFile, Bitmap bitmap, int rotation,
                                           BaseCameraPreview.CaptureMetadata captureMetadata,
                                           Page.CaptureMode captureMode) {
            // Width and height come from the bitmap itself.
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

            // A bitmap is serialized and then recycled; JPEG bytes are written directly. Returns
            // false when neither is present or writing fails.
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
                // Runs on the UI thread, and only when the write succeeded and the file exists.
                if (success) {
                    if ((mOriginalImageFile != null) && (mOriginalImageFile.exists())) {
                        HashMap<String, Object> contextData = new HashMap<>();

                        // Rotation 90 or 270 counts as portrait, with width and height swapped.
                        // Example: 4000×3000 at 90 is reported as width 3000, height 4000.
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

                        // Only the four listed flash names add a value; any other name adds
                        // nothing, and a missing mode is reported as Off.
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

                        // The reported ratio is the product of the averaged opposite side lengths.
                        // Example: sides 800 and 820, 1000 and 1020 give 810 × 1010 = 818100. The
                        // counters are reset only here, for captures with corner information.
                        if (mCaptureMetadata.cornersInfo != null) {
                            boolean isLowContrast =
                                    mCaptureMetadata.cornersInfo.mCornersType ==
                                    CCornersInfo.CCornersInfoType.kCCornersInfoTypeLC;

                            Helper.JQuadInfo quadInfo =
                                    Helper.getQuadInfoFromCCorners(
                                            mCaptureMetadata.cornersInfo);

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

                        // Camera capability analytics are sent only for the first successful
                        // capture.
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

                        // Only when the page was added is crop review offered or the thumbnail
                        // updated. The review opens when the setting is on and no close dialog is
                        // showing.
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
                                Page page = document.getPage(document.getNumPages() - 1);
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
                            mHandler.removeCallbacks(mUpdateThumbnailRunnable);
                            dismissInactiveThumbnailCoachmarkIfVisible();

                            // Without the review, the stack refreshes now and the crop outline is
                            // redrawn once the flying image lands: 1100 ms after a manual capture,
                            // 2100 ms after an auto capture.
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
     * These callbacks are required by the interfaces but have no work to do here.
     */
    @Override
    public void ShutterCallbackCall() {
    }

    @Override
    public void ScanCoachmarkAnalyticsCallbackCall(Helper.CoachmarkEnum coachmark) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
