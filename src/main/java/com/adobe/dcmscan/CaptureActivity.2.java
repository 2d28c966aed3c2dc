package com.adobe.dcmscan;
import android.Manifest;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.adobe.dcmscan.analytics.DCMScanAnalytics;
import com.adobe.dcmscan.document.Crop;
import com.adobe.dcmscan.document.Document;
import com.adobe.dcmscan.document.Page;
import com.adobe.dcmscan.util.Helper;
import com.adobe.dcmscan.util.OriginalImageFileManager;
import com.adobe.dcmscan.util.PermissionsHelper;
import com.adobe.dcmscan.util.PhotoLibraryHelper;
import com.adobe.dcmscan.util.ScanCoachmarkCallback;
import com.adobe.dcmscan.util.ScanLog;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera capture screen for a single document. onCreate builds the whole view tree unless the
 * instance is premature, already finishing, or has no document. In those cases it returns before
 * any view field is set, so later code cannot assume these fields are non-null.
 */
public class CaptureActivity extends BaseSingleDocumentActivity implements CameraPreviewCallback,
        SensorEventListener, CameraPreviewStateCallbacks,
        CameraCaptureDrawable.CaptureAnimationListener, CloseCaptureSurveyDialog.OnSurveySubmittedListener,
        CameraPauseState.CameraPauseStateListener, ScanCoachmarkCallback, ScanLinearSnapHelper.SnapListener {

    /// Counts created instances to detect premature ones
    private static int sInstanceCount = 0;

    private ConstraintLayout mThumbnailContainer;
    private ImageButton mCaptureButton;

    private ImageCropView mCropInCaptureView;
    private View mCropInCaptureLooksGoodButton;
    private TextView mCropInCaptureReviewButton;
    private View mRetakePhotoButton;
    private ImageButton mDeleteThumbnailBottom;
    private ImageButton mDeleteThumbnailMiddle;
    private ImageButton mDeleteThumbnailTop;
    private ImageView mCapturedImage;

    private BaseCameraPreview mCameraPreview;

    private TextView mImageCounter;
    private TextView mLiveBoundaryHintView;
    private TextView mTapToStartHintTextView;

    private View mShutterFlash;

    private LinearLayoutManager mLinearLayoutManager;
    private ImageButton mCancelDeleteButton;
    private ImageButton mFlashButton;
    private ImageButton mAutoCaptureButton;
    private CaptureModeAdapter mCaptureModeAdapter;
    private View mGalleryButton;
    private View mCloseCaptureButton;

    private CameraCaptureDrawable mCaptureButtonDrawable;
    private RelativeLayout mFlashButtonContainer;
    private RelativeLayout mAutoCaptureButtonContainer;
    private RelativeLayout mRecordYUVButtonContainer;

    /// View State Flags
    private boolean mUseCamera2;
    private boolean mIsPremature = false;
    private int mCameraPreviewId;
    private List<Pair<CaptureThumbnailView, Boolean>> thumbnailStack = new ArrayList<>();
    private List<Integer> thumbnailAngles = new ArrayList<>();
    private boolean mIsDeleteFabOpen = false;
    private boolean mDeleteConfirmationDisplayed = false;

    private View mOverlay;
    private OrientationEventListener mOrientationListener;
    private RecyclerView mCaptureModeRecyclerView;
    private boolean mRecordYUVEnabled;

    private int mOrientation;
    private int mOrientationDegrees = -1;
    private int mCropNotChanged;

    AutofocusCrosshair mAutofocusCrosshair;
    private ScanLinearSnapHelper mSnapHelper;

    final Handler mHandler = new Handler(Looper.getMainLooper());

    private SensorManager mSensorManager = null;

    private Sensor mAccelerometer = null;
    private Sensor mMagnetometer = null;
    private Sensor mGyroscope = null;
    private Sensor mLightSensor = null;

    private Runnable mIconRotationDelayAnimationRunnable;
    private boolean mIsFirstCaptureScreen;

    /// State objects
    private final CameraPauseStatePool mCameraPauseStatePool;

    private CameraPauseState mPermissionDialogPauseState;

    View.OnLongClickListener mThumbnailLongClickListener;
    OnSwipeTouchListener mCameraPreviewSwipeTouchListener;
    View.OnClickListener mFinishClickListener;
    View.OnClickListener mFlashButtonContainerClickListener;
    View.OnClickListener mAutoCaptureButtonContainerClickListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The count is incremented before the isFinishing check, so every created instance is
        // counted, even one that returns at once. Any instance after the first is treated as
        // premature.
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

        Document document = getDocument();
        if (document == null) {
            safeFinish();
            return;
        }

        thumbnailAngles.add(0);
        thumbnailAngles.add(355);
        thumbnailAngles.add(350);

        ScanConfiguration.CameraAPIType cameraAPIType = getScanConfiguration().cameraAPIType();
        // AUTO leaves the choice to the device check. An explicit CAMERA_API_2 forces Camera2, and
        // any other type falls back to the legacy API.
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

        ViewStub cropInCaptureStub = findViewById(R.id.crop_in_capture_button_container_stub);
        // The stub's layout has to be swapped before inflate(), because an inflated ViewStub
        // removes itself from the tree. Type 2 selects the single-page variant, and every other
        // type keeps the stub's own layout.
        if (getScanConfiguration().cropInCaptureType() == 2) {
            cropInCaptureStub.setLayoutResource(R.layout.crop_in_capture_buttons_single_page_optimized);
        }
        cropInCaptureStub.inflate();

        mCameraPreview = findViewById(mCameraPreviewId);
        mCameraPreview.setOnTouchListener(mCameraPreviewSwipeTouchListener);

        /// Setup views
        mFlashButton = findViewById(R.id.flash_button);
        mFlashButtonContainer = findViewById(R.id.flash_button_container);
        mFlashButtonContainer.setOnClickListener(mFlashButtonContainerClickListener);
        mFlashButtonContainer.setVisibility(View.GONE);

        mCaptureButton = findViewById(R.id.capture_button);
        mCaptureButton.setOnClickListener(v -> {
            // Any exception while shooting finishes the activity. Without camera permission, the
            // request is made only when canCameraRun() holds; otherwise the press does nothing.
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

        mCaptureButtonDrawable = new CameraCaptureDrawable(Helper.isAutoCaptureEnabled());

        mCaptureButtonDrawable.setListener(this);
        mCaptureButton.setImageDrawable(mCaptureButtonDrawable);

        mAutoCaptureButton = findViewById(R.id.auto_capture_button);
        mAutoCaptureButtonContainer = findViewById(R.id.auto_capture_button_container);
        mAutoCaptureButtonContainer.setOnClickListener(mAutoCaptureButtonContainerClickListener);
        mAutoCaptureButtonContainer.setVisibility(View.GONE);

        mRecordYUVButtonContainer = findViewById(R.id.record_yuv_button_container);
        mRecordYUVButtonContainer.setOnClickListener(view -> {
            // Each press toggles recording. A new session folder is created only when recording
            // turns on, so turning it off leaves the previous folder in place.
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
        galleryButtonImage.setClickable(false);

        final CaptureActivity activity = this;
        mGalleryButton.setOnClickListener(v -> {
            try {
                // The camera is paused, and the state kept in mPermissionDialogPauseState, only
                // when a permission dialog will appear. Otherwise the library intent is dispatched
                // with the camera left running.
                if (PermissionsHelper.willShowDialogsForPermission(activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    mPermissionDialogPauseState = mCameraPauseStatePool.acquire("WillShowDialogsForPermission").pause(15);
                }
                PhotoLibraryHelper.dispatchDocDetectIntent(activity, 1);
            } catch (Exception e) {
                e.printStackTrace();
                safeFinish();
            }
        });

        /// Thumbnail Stack viewlist Setup
        thumbnailStack.add(new Pair<>(this.<CaptureThumbnailView>findViewById(R.id.image_thumbnail_top), false));
        thumbnailStack.add(new Pair<>(this.<CaptureThumbnailView>findViewById(R.id.image_thumbnail_middle), false));
        thumbnailStack.add(new Pair<>(this.<CaptureThumbnailView>findViewById(R.id.image_thumbnail_bottom), false));
        mThumbnailContainer = findViewById(R.id.thumbnail_container);
        mThumbnailContainer.setOnClickListener(mFinishClickListener);
        mImageCounter = findViewById(R.id.image_counter);
        mImageCounter.setOnClickListener(mFinishClickListener);

        View emptyThumbnail = findViewById(R.id.empty_container);
        emptyThumbnail.bringToFront();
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

        // Page indices count from the oldest page, so the top thumbnail is the newest page
        // (numPages - 1) and the bottom one is the third newest. With 5 pages, bottom, middle and
        // top delete indices 2, 3 and 4. No delete is issued while a confirmation is on screen.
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

        updateThumbnail();

        mOrientationListener = new OrientationEventListener(this,
                SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int orientation) {
                // Readings are ignored while the device lies roughly flat, so the last orientation
                // stays in effect.
                if (orientation != ORIENTATION_UNKNOWN && CaptureActivity.this.canCameraRun()) {
                    if (aboutParallelToGround()) {
                        // About parallel to ground - Do not adjust orientation
                        return;
                    }
                    // convert to 0, 90, 180, 270 degrees
                    int newOrientation;
                    // A raw sensor reading maps to the opposite display rotation. For example, 100
                    // yields 270, 200 yields 180, and readings from 315 through 44 yield 0.
                    if (orientation >= 45 && orientation < 135) {
                        newOrientation = 270;
                    } else if (orientation >= 135 && orientation < 225) {
                        newOrientation = 180;
                    } else if (orientation >= 225 && orientation < 315) {
                        newOrientation = 90;
                    } else {
                        newOrientation = 0;
                    }

                    // On devices whose natural orientation is landscape, the result is shifted by
                    // a quarter turn, so 270 becomes 0.
                    if (getDeviceDefaultOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                        newOrientation = (newOrientation + 90) % 360;
                    }

                    // This adds hysteresis. After the first accepted reading, the raw angle must
                    // move at least 10 degrees from the last accepted one, measured the short way
                    // round the circle. From 350 to 5 the change is min(345, 15) = 15, which
                    // qualifies. If 44 was the last accepted reading, 46 gives 2, so jitter across
                    // the 45 boundary does not flip the orientation.
                    boolean sufficientlyChanged = mOrientationDegrees == -1;

                    if (!sufficientlyChanged) {
                        int angleChange = Math.abs(orientation - mOrientationDegrees);
                        angleChange = Math.min(angleChange, 360 - angleChange);
                        sufficientlyChanged = angleChange >= 10;
                    }
                    if (newOrientation != mOrientation && sufficientlyChanged) {
                        mOrientationDegrees = orientation;

                        ScanLog.v("CaptureActivity", "Orientation changed to " + newOrientation);
                        mCameraPreview.setRotationOffset(newOrientation);
                        mOrientation = newOrientation;

                        final int targetOrientation = mOrientation;

                        dismissEmptyThumbnailCoachmarkIfVisible();
                        dismissInactiveThumbnailCoachmarkIfVisible();
                        dismissAutoCaptureCoachmark();

                        // Animate the gui elements to the target orientation
                        mHandler.removeCallbacks(mIconRotationDelayAnimationRunnable);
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
                                // This is the rotation still needed, folded into the range -180 to
                                // 180 so the icon turns the short way. At rotation 270 with target
                                // 0, the raw -270 becomes +90. Java's % keeps the sign, so a
                                // rotation of -90 with target 270 gives 360, which reduces to 0,
                                // and no animation starts.
                                float rot = targetOrientation - (i.getRotation() % 360);
                                if (rot > 180) {
                                    rot -= 360;
                                } else if (rot < -180) {
                                    rot += 360;
                                }
                                if (rot != 0.0f) {
                                    i.animate().rotationBy(rot).setDuration(500);
                                }
                                // After the loop, rotBy holds the step of the last icon in the
                                // array. The thumbnails and the counter below rotate by that same
                                // step.
                                rotBy = rot;
                            }

                            // While the overlay is shown, only the image counter is rotated and
                            // the thumbnails keep their angle.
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

        // The listener is enabled only when the device can report orientation.
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }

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
            // Old bounds are restored only when all four are nonzero. This excludes the first
            // layout, where they are all 0, and any layout with an edge at 0.
            if (oldBottom != 0 && oldTop != 0 && oldLeft != 0 && oldRight != 0) {
                mAutofocusCrosshair.setRight(oldRight);
                mAutofocusCrosshair.setLeft(oldLeft);
                mAutofocusCrosshair.setTop(oldTop);
                mAutofocusCrosshair.setBottom(oldBottom);
            }
        });

        // Touches outside the close button poke the camera, or ask for permission if it is
        // missing. Returning false leaves the event unconsumed, so other handlers still receive
        // it. Any exception finishes the activity.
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

        mRetakePhotoButton = findViewById(R.id.retake_photo);
        mRetakePhotoButton.setOnClickListener(v -> {
            // Retake removes the newest page, and the thumbnail is refreshed only if the removal
            // succeeds. It then resets the unchanged-crop count, so the adjust-borders streak
            // starts over.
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
        mCropInCaptureLooksGoodButton.setOnClickListener(v -> {
            if (saveAdjustedCrop()) {
                showCropInCaptureContainer(false, null, null);
                DCMScanAnalytics.getInstance().trackCropInCaptureDismissed("Continue", mCropInCaptureView.isCropChanged(),
                        getCropInCaptureFromScreen());

                // This counts consecutive accepted crops that were left unchanged. The dialog
                // appears from the second one in a row, and only while AdjustBordersAlways reports
                // it not yet shown. Any changed crop resets the streak.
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
                // When an animation bitmap is available, the animation to the thumbnail uses the
                // crop taken from the handles. Without one, the thumbnail is simply refreshed.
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

        // The inflated layout variant may not contain the review button, hence the null check.
        if (null != mCropInCaptureReviewButton) {
            mCropInCaptureReviewButton.setOnClickListener(v -> {
                if (saveAdjustedCrop()) {
                    DCMScanAnalytics.getInstance().trackCropInCaptureDismissed("Review Scan", mCropInCaptureView.isCropChanged(),
                            getCropInCaptureFromScreen());

                    finishCapture(null);
                }

            });
        }

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // getDefaultSensor returns null when the device lacks that sensor, so any of these four
        // fields may be null.
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

        if (canCameraRun()) {
            showPreviewMessage(null);
        } else {
            hidePreviewInMultiWindowMode(Helper.isInMultiWindowMode(this));
        }

        // This is the first capture screen unless the activity was launched with the
        // "takeAnotherPhoto" extra. Only the presence of the extra is checked, not its value.
        mIsFirstCaptureScreen = !getIntent().hasExtra("takeAnotherPhoto");
    }

}
