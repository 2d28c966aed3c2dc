package com.adobe.dcmscan;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;
import com.adobe.dcmscan.analytics.DCMScanAnalytics;
import com.adobe.dcmscan.document.Document;
import com.adobe.dcmscan.document.Page;
import com.adobe.dcmscan.util.Helper;
import com.adobe.dcmscan.util.PermissionsHelper;
import com.adobe.dcmscan.util.ScanCoachmarkCallback;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class CaptureActivity extends BaseSingleDocumentActivity implements CameraPreviewCallback, SensorEventListener, CameraPreviewStateCallbacks, CameraCaptureDrawable.CaptureAnimationListener, CloseCaptureSurveyDialog.OnSurveySubmittedListener, CameraPauseState.CameraPauseStateListener, ScanCoachmarkCallback, ScanLinearSnapHelper.SnapListener
{

    private BaseCameraPreview mCameraPreview;

    private CaptureAnimationController mCaptureAnimationController;

    private boolean mUseCamera2;

    private ConstraintLayout mThumbnailContainer;
    private List<Pair<CaptureThumbnailView, Boolean>> thumbnailStack = new ArrayList<>();


    private CameraCaptureDrawable mCaptureButtonDrawable;


    private View mShutterFlash;
    private ImageView mCapturedImage;
    private ImageCropView mCropInCaptureView;

    AutofocusCrosshair mAutofocusCrosshair;

    private boolean mIsDeviceParallelToGround;


    private float mPitch;
    private float mRoll;


    private boolean mAutoCaptured;

    private boolean mIsFirstCaptureScreen;
    private Runnable mPostSurveyDialogRunnable;



    //-----------------------------------------
    // Sensors
    //-----------------------------------------

    private Sensor mLightSensor = null;
    private float mAmbientLightLevelSILuxUnits;


    private float[] mLatestGyroValues;
    private float[] mGyroValuesSnapshot;
    private float[] mLatestAccValues;
    private float[] mAccValuesSnapshot;

    private float mGyroscopeChangedDistanceX;
    private float mGyroscopeChangedDistanceY;
    private float mGyroscopeChangedDistanceZ;
    private long mLastGyroscopeChangedNanos;

    private boolean mSensorChanged;

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            // Device orientation
            recordDeviceOrientation(event);
            // In whiteboard auto capture, holding the device flat stops auto capture on every
            // event and sets the flag that blocks restarts below.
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
                // Outside whiteboard auto capture the flag is cleared, so it cannot keep blocking
                // edge detection restarts.
                if(mIsDeviceParallelToGround){
                    mIsDeviceParallelToGround = false;
                }
            }

            // Light level
            if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                mAmbientLightLevelSILuxUnits = event.values[0];
            }


            // Latest Gyro Values
            if(Sensor.TYPE_GYROSCOPE == event.sensor.getType())
            {
                // Only the first three components are copied, so the target arrays must hold at
                // least three values.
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
                float[] gyroValues = event.values;
                // The first gyroscope event only stores its timestamp, because there is no earlier
                // time to integrate from.
                if(0 != mLastGyroscopeChangedNanos)
                {
                    // Sensor timestamps are in nanoseconds, so dt is in seconds, and rate times dt
                    // adds radians of rotation. For example, 20 ms between events at 0.5 rad/s
                    // adds 0.01 rad on that axis.
                    float dt = (event.timestamp - mLastGyroscopeChangedNanos) / 1000000000.f;
                    mGyroscopeChangedDistanceX += gyroValues[0] * dt;
                    mGyroscopeChangedDistanceY += gyroValues[1] * dt;
                    mGyroscopeChangedDistanceZ += gyroValues[2] * dt;
                }
                mLastGyroscopeChangedNanos = event.timestamp;

                // If device moved then resume the camera
                float deviceMovedThreshold = isWhiteboardType() ? 0.3f : 0.785f;
                // Each axis is tested in both directions, which is the same as comparing its
                // absolute value. The sums are signed, so turning back and forth cancels out.
                if(deviceMovedThreshold < mGyroscopeChangedDistanceX || deviceMovedThreshold < -mGyroscopeChangedDistanceX ||
                        deviceMovedThreshold < mGyroscopeChangedDistanceY || deviceMovedThreshold < -mGyroscopeChangedDistanceY ||
                        deviceMovedThreshold < mGyroscopeChangedDistanceZ || deviceMovedThreshold < -mGyroscopeChangedDistanceZ)
                {
                    mSensorChanged = true;
                }
            }
            if(!mSensorChanged && Sensor.TYPE_ACCELEROMETER == event.sensor.getType())
            {
                float[] accelValues = event.values;
                float x = accelValues[0];
                float y = accelValues[1];
                float z = accelValues[2];
                // This is the length of the acceleration vector with gravity included, so a device
                // at rest reads about 9.8 m/s².
                double valueSquared = x * x + y * y + z * z;
                double value = Math.sqrt(valueSquared);
                // A spike above gravity counts as movement. That is 1.25 × 9.80665 ≈ 12.26 m/s²
                // for documents and 1.1 × 9.80665 ≈ 10.79 m/s² for whiteboards.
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
                // Reactions are throttled to one per 500 ms. mSensorChanged stays set in the
                // meantime, so the first event after the window does the work.
                if (500 < nowMillis - getSensorChangedMillis()) {
                    if(!isCameraSleeping())
                    {
                        // Poke the sleeping camera activity
                        pokeCamera();
                    }
                    setSensorChangedMillis(nowMillis);

                    BaseCameraPreviewController cameraPreviewController = mCameraPreview.getCameraPreviewController();
                    // Focus and edge detection are reset only while the preview runs, no picture
                    // is being taken and no autofocus is in progress, so neither is interrupted.
                    if (mCameraPreview.isPreviewStarted() && !mCameraPreview.isTakingPicture() && !cameraPreviewController.isAutoFocusRunning()) {
                        // Update auto-focus
                        if(mCameraPreview instanceof Camera1Preview) {
                            ((Camera1Preview)mCameraPreview).resumeContinuousFocusMode();
                        } else {
                            cameraPreviewController.cancelAutoFocus();
                            cameraPreviewController.resetFocusArea();
                        }

                        // Auto capture is not restarted while a whiteboard capture is held flat,
                        // because the check above keeps stopping it in that pose.
                        if (mCameraPreview.mAutoCapture && !mIsDeviceParallelToGround) {
                            // Update edge detection
                            mCameraPreview.restartLiveEdgeDetectionOrWhiteboardAutoCapture();

                            // Increase the live edge restart count
                            mCameraPreview.incrementLiveEdgeRestarts();
                        }
                    } else if(!mCameraPreview.isCameraOpened()){
                        mCameraPreview.recoverFromClosingCameraError();
                    }

                    // Both the sums and the flag are cleared only after a handled movement, so the
                    // next movement is measured from this point.
                    mGyroscopeChangedDistanceX = mGyroscopeChangedDistanceY = mGyroscopeChangedDistanceZ = 0;
                    mSensorChanged = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            safeFinish();
        }
    }

    private final float[] mGravity;
    private final float[] mGeomagnetic;
    private final float[] mMatrixR;
    private final float[] mMatrixI;
    private final float[] mOrientationValues;

    /**
     * Orientation uses the latest stored accelerometer and magnetometer values. Gyroscope events
     * also recompute it from those stored values.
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

            // getRotationMatrix returns false when it cannot compute a matrix, for example in free
            // fall. mPitch and mRoll then keep their previous values.
            if (SensorManager.getRotationMatrix(mMatrixR, mMatrixI, mGravity, mGeomagnetic))
            {
                for (int i = 0; i < mOrientationValues.length; ++i) {
                    mOrientationValues[i] = 0;
                }

                // getOrientation writes azimuth, pitch and roll in radians to indexes 0, 1 and 2.
                SensorManager.getOrientation(mMatrixR, mOrientationValues);

                mPitch = mOrientationValues[1];
                mRoll = mOrientationValues[2];
            }
        }
    }


    /**
     * Returns true if any axis differs by more than the threshold in absolute terms. It returns
     * false if either array is null. A failure here ends the activity.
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

    public float getLightSensorReading()
    {
        if(null != mLightSensor)
        {
            return mAmbientLightLevelSILuxUnits;
        }
        else
        {
            // Without a light sensor, a fixed 50 lux is reported instead of a reading.
            return 50.f;
        }
    }


    public void takeSensorSnaphot()
    {
        System.arraycopy(mLatestGyroValues, 0, mGyroValuesSnapshot, 0, 3);
        System.arraycopy(mLatestAccValues,  0, mAccValuesSnapshot,  0, 3);
    }

    public boolean didDeviceMoveSincePreviousSnapshot()
    {
        // These compare instantaneous readings with the snapshot, per axis: 0.6 m/s² for the
        // accelerometer and 0.18 rad/s for the gyroscope.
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

        final ViewPropertyAnimator shutterWhiteFlashAnimator = mShutterFlash.animate();
        // The flash fades in over 50 ms, and the end listener starts a 50 ms fade out. The
        // listener is cleared at that point so the fade out does not start again.
        shutterWhiteFlashAnimator.alpha(1.0f).setDuration(50L).setListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        shutterWhiteFlashAnimator.alpha(0.0f).setDuration(50L).setListener(null);
                    }
                }
        );
    }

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
        float y = (thumbnailLocation[1] + thumbnailHeight / 2.0f) - (previewWithSpacersHeight + topSpacerHeight) / 2;

        //Create a bitmap that can be used in the capture animation and store a reference to metadata
        final Bitmap captureAnimationBitmap = mCameraPreview.acquireCaptureImageAnimationBitmap();
        final BaseCameraPreview.CaptureMetadata captureMetadata = mCameraPreview.getCaptureMetadata();

        //Scale the size of the capture animation bitmap so that it matches the size of the thumbnail container.
        float scale = (float)thumbnailWidth / (float)Math.max(mCapturedImage.getHeight() - mCropInCaptureView.getPaddingBottom() - mCropInCaptureView.getPaddingTop(),
                mCapturedImage.getWidth() - mCropInCaptureView.getPaddingLeft() - mCropInCaptureView.getPaddingRight());
        if (captureAnimationBitmap != null) {
            mCapturedImage.setImageBitmap(captureAnimationBitmap);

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

    @Override
    public void onCameraAcquired()
    {
        // Update the icons on the main UI thread
        runOnUiThread(() -> {
            // The runnable can run after the activity has started finishing, so the icons are
            // updated only if it has not.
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

    public void showPreviewMessage(String message)
    {
        TextView previewTextView = findViewById(R.id.previewMessageText);
        if(null != previewTextView) {
            if (null != message) {
                previewTextView.setText(message);
                previewTextView.setVisibility(TextView.VISIBLE);
            } else {
                // The text is cleared only when the message is not already gone.
                if (View.GONE != previewTextView.getVisibility()) {
                    previewTextView.setVisibility(TextView.GONE);
                    previewTextView.setText("");
                }
            }
        }
    }

    private void ensureCameraPermissions()
    {
        // The permission result decides whether the preview is shown. If permission is not
        // granted, the preview stays as it is.
        boolean cameraPermissionGranted = PermissionsHelper.ensurePermissions(this, new String[]{ Manifest.permission.CAMERA}, R.string.camera_permission_rationale, 2);
        mCameraPreview.grantCameraPermission(cameraPermissionGranted);

        if(canCameraRun() && mCameraPreview.isCameraPermissionGranted())
        {
            showPreviewMessage(null);
            mCameraPreview.setVisibility(View.VISIBLE);
            finalizeLayout();
        }
    }

    @Override
    protected void onPageAdded(Context context, UUID documentId, int pageIndex, boolean suppressUpdate)
    {
        super.onPageAdded(context, documentId, pageIndex, suppressUpdate);
        // Only refresh the thumbnail for pages added to this document
        if (!suppressUpdate && documentId != null && documentId.equals(getDocumentId())) {
            updateThumbnail();
        }
    }

    private void setDownsampledOriginalBitmapToThumbnailWithDelay(final Page page, final int updateThumbnailWithId,final long timestamp)
    {
        page.getDownsampledOriginalBitmapAsync(idAndScaledBitmap -> {

            // A null pair or a null bitmap from the callback is ignored.
            if (null == idAndScaledBitmap) {
                return;
            }

            Bitmap scaledBitmap = (Bitmap) idAndScaledBitmap.second;
            if (scaledBitmap != null) {
                setQuickThumbnailBitmap(updateThumbnailWithId, scaledBitmap, true, page,timestamp);
            }
        });
    }

    private boolean shouldSkipAnimation(BaseCameraPreview.CaptureMetadata captureMetadata) {

        //Skip animation if CIC is ever turned ON.
        return Helper.shouldShowAdjustBordersAlways(getScanConfiguration().cropInCaptureEnabled());
    }

    //canceling the Close Capture Survey
    @Override
    public void onCancelConfirmed()
    {
        this.cancelFromCaptureScreen();
    }

    @Override
    public void onActionSelected(int selectedAction)
    {
        // Cancel and the default case only store work to run after the survey dialog instead of
        // acting now. If cancel finds no document or no last page, any earlier runnable is kept.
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
                // The status is recorded before auto capture is turned off, so it reflects the
                // previous setting.
                data.put("adb.event.context.previous_auto_capture_status",(Helper.isAutoCaptureEnabled() ? "On" : "Off"));
                DCMScanAnalytics.getInstance().trackOperationTurnOffAutoCapture(data);
                setAutoCaptureEnabled(false);
                showAutoCaptureCoachmark();
                break;
            default:
                mPostSurveyDialogRunnable = () -> finishCapture(false, null);
        }
    }


    private boolean isFirstImageCaptured(boolean inConfirmCancel)
    {
        Document document = getDocument();
        // True only on the first capture screen with no pages when confirming a cancel, or exactly
        // one page otherwise.
        return (document != null && mIsFirstCaptureScreen && document.getNumPages() == (inConfirmCancel? 0: 1));
    }

    /********** CameraPauseState Callbacks *********************/

    @Override
    public void onPauseAutoCapture()
    {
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
        if(null != mCameraPreview && mCameraPreview.isCameraOpened())
        {
            // Camera2 closes the camera. Otherwise the controller is cast to
            // Camera1PreviewController and only the preview display is paused.
            if(mUseCamera2) {
                mCameraPreview.getCameraPreviewController().closeCamera();
            } else {
                ((Camera1PreviewController) mCameraPreview.getCameraPreviewController()).pausePreviewDisplay();
            }
        }
    }
}
