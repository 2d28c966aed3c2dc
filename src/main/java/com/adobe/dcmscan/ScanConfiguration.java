/*
 * Holds the options for one scan session: a fluent Builder collects values over its defaults, and
 * build() passes them in a single positional call to the private constructor. The constructor
 * copies each value as given, with one exception: OpenCV tracking is turned off below Android M.
 * Read-only accessors expose the result. The landing screen is the only field that can change
 * after construction. The object travels between Android components as a Parcelable, and the
 * Parcel constructor must read fields in exactly the order writeToParcel writes them, with
 * booleans stored as bytes and enums stored by name.
 */
package com.adobe.dcmscan;

import android.graphics.ImageFormat;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.adobe.dcmscan.util.ScanLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ScanConfiguration implements Parcelable {
    /**
     * Default for the Builder's JPEG quality. setJpegCompressionQuality replaces it with any int,
     * and no range check is made anywhere in this class.
     */
    public static final int DEFAULT_JPEG_COMPRESSION_QUALITY = 80;
    /**
     * Default for the Builder's image size. maximumImageSize stores any int without clamping, so
     * values above this constant are kept.
     */
    public static final int MAX_IMAGE_SIZE = 24000000;

    public static final String EXTRA_CONFIGURATION = "scanConfiguration";

    /**
     * SOURCE retention drops this annotation after compilation, so crop-in-capture modes are plain
     * ints at runtime and in the parcel. The int overload of setCropInCaptureExperiment does not
     * check its argument against these constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CropInCaptureType {
        int DISABLED = 0;
        int ENABLED = 1;
        // Enabled for single page crop in capture only.
        int SINGLE_PAGE_OPTIMIZED = 2;
    }

    /**
     * Each enum here is parcelled by name() and restored with valueOf. Renaming a constant changes
     * the string that gets written, and valueOf throws IllegalArgumentException for a name it does
     * not recognise. The Builder defaults this enum to CAPTURE.
     */
    public enum ScanComponentLandingScreen {
        PHOTO_LIBRARY,

        CAPTURE,

        REVIEW,
    }

    /**
     * The Builder defaults this to SAVE_PDF.
     */
    public enum ReviewScreenActionButtonType {
        SAVE_PDF,

        ATTACH,

        SAVE,
    }

    /**
     * The Builder defaults this to CAMERA_API_LEGACY, not CAMERA_API_AUTO.
     */
    public enum CameraAPIType {
        CAMERA_API_AUTO,

        CAMERA_API_LEGACY,

        CAMERA_API_2,
    }

    /**
     * The Builder defaults this to CAMERA_FACING_REAR.
     */
    public enum CameraFacingType {
        CAMERA_FACING_REAR,
        CAMERA_FACING_FRONT,
        CAMERA_FACING_EXTERNAL,
    }

    // Booleans are written to the parcel as bytes.
    private static final byte TRUE_BYTE = 1;
    /**
     * The reader treats any nonzero byte as true, not only TRUE_BYTE.
     */
    private static final byte FALSE_BYTE = 0;

    /**
     * Mutable collector of options, with every setter returning this so calls can be chained.
     * build() takes a snapshot of the current values, so one Builder can produce several
     * configurations, and later setter calls do not affect configurations already built.
     */
    public static class Builder {
        /**
         * Null strings are allowed here: Parcel.writeString accepts null and readString returns it
         * as null.
         */
        private String mProductName = null;
        private String mProductVersion = null;
        private boolean mOutputDebugImages = false;
        private boolean mOutputOriginalImages = false;
        private int mImageSize = MAX_IMAGE_SIZE;
        private int mJpegCompressionQuality = DEFAULT_JPEG_COMPRESSION_QUALITY;
        private boolean mSimulateCropFailure = false;
        private boolean mSimulateCleanFailure = false;
        private boolean mRecordYUVEnabled = false;
        private boolean mUseOpenCVEdges = false;
        private boolean mUseOpenCVTracking = false;
        private ScanComponentLandingScreen mScanComponentLandingScreen =
                ScanComponentLandingScreen.CAPTURE;
        private boolean mCaptureScreenAutoLaunched = false;
        private boolean mEnableMagicCleanBetaFeatures = false;
        private String mCropExperimentName = null;
        /**
         * With this default, crop in capture is on unless setCropInCaptureExperiment changes it.
         */
        private int mCropInCaptureType = CropInCaptureType.ENABLED;
        private boolean mEnableCropAnimation = false;
        /**
         * This is the only Builder boolean whose default is true.
         */
        private boolean mCoachmarkEnabled = true;
        private ReviewScreenActionButtonType mReviewScreenActionButtonType =
                ReviewScreenActionButtonType.SAVE_PDF;
        private CameraAPIType mCameraAPIType = CameraAPIType.CAMERA_API_LEGACY;
        private boolean mRunLegacyCameraInBackgroundThread = false;
        private int mPictureFormat = ImageFormat.JPEG;
        private boolean mDebugInfoOn = false;
        private boolean mAllowCameraInMultiWindowMode = false;
        private boolean mAllowBackgroundMagicCleanTasks = false;
        private CameraFacingType mCameraFacingType = CameraFacingType.CAMERA_FACING_REAR;
        /**
         * This evaluates in float arithmetic to 0.75.
         */
        private float mPreferredAspectRatio = 3f/4f;
        /**
         * A count of zero together with empty strings is the disabled state that
         * setSavePDFPageWarning enforces.
         */
        private int mNumberOfPagesBeforeWarning = 0;
        private String mWarningTitle = "";
        private String mWarningMessage = "";
        private String mWarningContinueButtonText = "";

        /**
         * Being private, this constructor can only be reached through standardConfig,
         * defaultConfig or debugConfig.
         */
        private Builder() {
        }

        public Builder setProductName(String productName) {
            mProductName = productName;
            return this;
        }

        public Builder setProductVersion(String productVersion) {
            mProductVersion = productVersion;
            return this;
        }

        public Builder outputDebugImages(boolean debugImages) {
            mOutputDebugImages = debugImages;
            return this;
        }

        public Builder outputOriginalImages(boolean originalImages) {
            mOutputOriginalImages = originalImages;
            return this;
        }

        public Builder simulateCropFailure(boolean simulateCropFailure) {
            mSimulateCropFailure = simulateCropFailure;
            return this;
        }

        public Builder simulateCleanFailure(boolean simulateCleanFailure) {
            mSimulateCleanFailure = simulateCleanFailure;
            return this;
        }

        public Builder enableRecordYUV(boolean enable) {
            mRecordYUVEnabled = enable;
            return this;
        }

        public Builder useOpenCVEdges(boolean useOpenCVEdges) {
            mUseOpenCVEdges = useOpenCVEdges;
            return this;
        }

        public Builder useOpenCVTracking(boolean track) {
            // Tracking not supported on API 21/22.
            mUseOpenCVTracking = track;
            return this;
        }

        public Builder maximumImageSize(int imageSize) {
            mImageSize = imageSize;
            return this;
        }

        public Builder setJpegCompressionQuality(int quality) {
            mJpegCompressionQuality = quality;
            return this;
        }

        public Builder scanComponentLandingScreen(ScanComponentLandingScreen value) {
            mScanComponentLandingScreen = value;
            return this;
        }

        public Builder captureScreenAutoLaunched(boolean value) {
            mCaptureScreenAutoLaunched = value;
            return this;
        }

        public Builder enableMagicCleanBetaFeatures(boolean value) {
            mEnableMagicCleanBetaFeatures = value;
            return this;
        }

        /**
         * This overload stores the int unchecked. It is the only way to select
         * SINGLE_PAGE_OPTIMIZED.
         */
        public Builder setCropInCaptureExperiment(String experimentName, int value) {
            mCropExperimentName = experimentName;
            mCropInCaptureType = value;
            return this;
        }

        /**
         * true maps to ENABLED (1) and false to DISABLED (0), so this overload can never produce
         * SINGLE_PAGE_OPTIMIZED.
         */
        public Builder setCropInCaptureExperiment(String experimentName, boolean value) {
            mCropExperimentName = experimentName;
            mCropInCaptureType = value ? CropInCaptureType.ENABLED : CropInCaptureType.DISABLED;
            return this;
        }

        public Builder enableCropAnimation(boolean value) {
            mEnableCropAnimation = value;
            return this;
        }

        public Builder setCoachmarkEnabled(boolean value) {
            mCoachmarkEnabled = value;
            return this;
        }

        public Builder reviewScreenActionButtonType(ReviewScreenActionButtonType value) {
            mReviewScreenActionButtonType = value;
            return this;
        }

        public Builder cameraAPIType(CameraAPIType value) {
            mCameraAPIType = value;
            return this;
        }

        public Builder runLegacyCameraInBackgroundThread(boolean value) {
            mRunLegacyCameraInBackgroundThread = value;
            return this;
        }

        /**
         * The default is Android's ImageFormat.JPEG constant. Whatever int is given is carried
         * through unchanged.
         */
        public Builder pictureFormat(int value) {
            mPictureFormat = value;
            return this;
        }

        public Builder setDebugInfoOn(boolean value) {
            mDebugInfoOn = value;
            return this;
        }

        public Builder allowCameraInMultiWindowMode(boolean value) {
            mAllowCameraInMultiWindowMode = value;
            return this;
        }

        public Builder allowBackgroundMagicCleanTasks(boolean value) {
            mAllowBackgroundMagicCleanTasks = value;
            return this;
        }

        public Builder cameraFacingType(CameraFacingType value) {
            mCameraFacingType = value;
            return this;
        }

        public Builder setPreferredAspectRatio(float value) {
            mPreferredAspectRatio = value;
            return this;
        }

        /**
         * All-or-nothing: the warning is set only if the count is nonzero and all three strings
         * are non-empty. For example, (5, "T", "M", "") fails because the button text is empty, so
         * the count goes back to 0 and every string to "". A negative count passes the != 0 test,
         * but shouldShowPageWarning requires a count above zero, so it never warns.
         */
        public Builder setSavePDFPageWarning(int numberOfPagesBeforeWarning, String warningTitle,
                String warningMessage, String warningContinueButtonText) {
            if (numberOfPagesBeforeWarning != 0 && !TextUtils.isEmpty(warningTitle)
                    && !TextUtils.isEmpty(warningMessage) &&
                    !TextUtils.isEmpty(warningContinueButtonText)) {
                mNumberOfPagesBeforeWarning = numberOfPagesBeforeWarning;
                mWarningTitle = warningTitle;
                mWarningMessage = warningMessage;
                mWarningContinueButtonText = warningContinueButtonText;
            } else {
                // Force all values to have the disabled value.
                mNumberOfPagesBeforeWarning = 0;
                mWarningTitle = "";
                mWarningMessage = "";
                mWarningContinueButtonText = "";
            }
            return this;
        }

        /**
         * The arguments are positional and do not follow field order; for example,
         * mOutputOriginalImages is passed after mPictureFormat. Swapping two neighbouring booleans
         * or strings would still compile, so check each argument against the constructor's
         * parameter list.
         */
        public ScanConfiguration build() {
            return new ScanConfiguration(mProductName, mProductVersion, mOutputDebugImages,
                    mSimulateCropFailure, mSimulateCleanFailure, mRecordYUVEnabled,
                    mUseOpenCVEdges, mUseOpenCVTracking, mImageSize, mJpegCompressionQuality,
                    mScanComponentLandingScreen, mCaptureScreenAutoLaunched,
                    mEnableMagicCleanBetaFeatures, mCropExperimentName, mCropInCaptureType,
                    mEnableCropAnimation, mCoachmarkEnabled, mReviewScreenActionButtonType,
                    mCameraAPIType, mRunLegacyCameraInBackgroundThread, mPictureFormat,
                    mOutputOriginalImages, mNumberOfPagesBeforeWarning, mWarningTitle,
                    mWarningMessage, mWarningContinueButtonText, mDebugInfoOn,
                    mAllowCameraInMultiWindowMode, mAllowBackgroundMagicCleanTasks,
                    mCameraFacingType, mPreferredAspectRatio);
        }
    }

    /**
     * Returns the same thing as standardConfig: a fresh Builder with every default.
     */
    public static Builder defaultConfig() {
        return standardConfig();
    }

    public static Builder standardConfig() {
        return new Builder();
    }

    /**
     * The only difference from standardConfig is that debug images are switched on.
     */
    public static Builder debugConfig() {
        return standardConfig().outputDebugImages(true);
    }

    private final String mProductName;
    private final String mProductVersion;
    private final boolean mOutputDebugImages;
    private final boolean mOutputOriginalImages;
    private final boolean mSimulateCropFailure;
    private final boolean mSimulateCleanFailure;
    private final boolean mRecordYUVEnabled;
    private final boolean mUseOpenCVEdges;
    private final boolean mUseOpenCVTracking;
    private final int mImageSize;
    private final int mJpegCompressionQuality;
    /**
     * This is the only non-final field. setScanComponentLandingScreen can replace it after build
     * or after unparcelling.
     */
    private ScanComponentLandingScreen mScanComponentLandingScreen;
    private final boolean mCaptureScreenAutoLaunched;
    private final boolean mEnableMagicCleanBetaFeatures;
    private final String mCropExperimentName;
    private final int mCropInCaptureType;
    private final boolean mEnableCropAnimation;
    private final boolean mCoachmarkEnabled;
    private final int mNumberOfPagesBeforeWarning;
    private final String mWarningTitle;
    private final String mWarningMessage;
    private final String mWarningContinueButtonText;
    private final ReviewScreenActionButtonType mReviewScreenActionButtonType;
    private final CameraAPIType mCameraAPIType;
    private final boolean mRunLegacyCameraInBackgroundThread;
    private final int mPictureFormat;
    /**
     * Filled from the Builder's mDebugInfoOn and read through showDebugInfo().
     */
    private final boolean mShowDebugInfo;
    private final boolean mAllowCameraInMultiWindowMode;
    private final boolean mAllowBackgroundMagicCleanTasks;
    private final CameraFacingType mCameraFacingType;
    private final float mPreferredAspectRatio;

    /**
     * Every argument is stored unchanged except useOpenCVTracking, which depends on the running
     * SDK level.
     */
    private ScanConfiguration(final String productName, final String productVersion,
            final boolean outputDebugImages, final boolean simulateCropFailure,
            final boolean simulateCleanFailure, final boolean recordYUV,
            final boolean useOpenCVEdges, final boolean useOpenCVTracking,
            final int imageSize, final int jpegCompressionQuality,
            final ScanComponentLandingScreen scanComponentLandingScreen,
            final boolean isCaptureScreenAutoLaunched,
            final boolean enableMagicCleanBetaFeatures, final String cropExperimentName,
            final int cropInCaptureType, final boolean enableCropAnimation,
            final boolean coachmarkEnabled,
            final ReviewScreenActionButtonType reviewScreenActionButtonType,
            final CameraAPIType cameraAPIType, final boolean runLegacyCameraInBackgroundThread,
            final int pictureFormat, final boolean outputOriginalImages,
            final int numberOfPagesBeforeWarning, final String warningTitle,
            final String warningMessage, final String warningContinueButtonText,
            final boolean showDebugInfo, final boolean allowCameraInMultiWindowMode,
            final boolean allowBackgroundMagicCleanTasks, final CameraFacingType cameraFacingType,
            final float preferredAspectRatio) {
        mProductName = productName;
        mProductVersion = productVersion;
        mOutputDebugImages = outputDebugImages;
        mOutputOriginalImages = outputOriginalImages;
        mSimulateCropFailure = simulateCropFailure;
        mSimulateCleanFailure = simulateCleanFailure;
        mRecordYUVEnabled = recordYUV;
        mUseOpenCVEdges = useOpenCVEdges;
        // Tracking is kept only on Android M (SDK 23) and above. For example, a request for true
        // on SDK 22 yields false.
        mUseOpenCVTracking = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && useOpenCVTracking;
        // The error is logged only when a request for true was forced to false. A request for
        // false never logs.
        if (mUseOpenCVTracking != useOpenCVTracking) {
            ScanLog.e("ScanConfiguration", "Tracking not supported API 21/22");
        }
        mImageSize = imageSize;
        mJpegCompressionQuality = jpegCompressionQuality;
        mScanComponentLandingScreen = scanComponentLandingScreen;
        mCaptureScreenAutoLaunched = isCaptureScreenAutoLaunched;
        mEnableMagicCleanBetaFeatures = enableMagicCleanBetaFeatures;
        mCropExperimentName = cropExperimentName;
        mCropInCaptureType = cropInCaptureType;
        mEnableCropAnimation = enableCropAnimation;
        mCoachmarkEnabled = coachmarkEnabled;
        mReviewScreenActionButtonType = reviewScreenActionButtonType;
        mCameraAPIType = cameraAPIType;
        mRunLegacyCameraInBackgroundThread = runLegacyCameraInBackgroundThread;
        mPictureFormat = pictureFormat;
        mNumberOfPagesBeforeWarning = numberOfPagesBeforeWarning;
        mWarningTitle = warningTitle;
        mWarningMessage = warningMessage;
        mWarningContinueButtonText = warningContinueButtonText;
        mShowDebugInfo = showDebugInfo;
        mAllowCameraInMultiWindowMode = allowCameraInMultiWindowMode;
        mAllowBackgroundMagicCleanTasks = allowBackgroundMagicCleanTasks;
        mCameraFacingType = cameraFacingType;
        mPreferredAspectRatio = preferredAspectRatio;
    }

    public String productName() {
        return mProductName;
    }

    public String productVersion() {
        return mProductVersion;
    }

    public boolean shouldOutputDebugImages() {
        return mOutputDebugImages;
    }

    public boolean shouldOutputOriginalImages() {
        return mOutputOriginalImages;
    }

    public boolean simulateCropFailure() {
        return mSimulateCropFailure;
    }

    public boolean simulateCleanFailure() {
        return mSimulateCleanFailure;
    }

    public boolean isRecordYUVEnabled() {
        return mRecordYUVEnabled;
    }

    public boolean useOpenCVEdges() {
        return mUseOpenCVEdges;
    }

    public boolean useOpenCVTracking() {
        return mUseOpenCVTracking;
    }

    public int imageSize() {
        return mImageSize;
    }

    public int jpegCompressionQuality() {
        return mJpegCompressionQuality;
    }

    public ScanComponentLandingScreen scanComponentLandingScreen() {
        return mScanComponentLandingScreen;
    }

    public boolean isCaptureScreenAutoLaunched() {
        return mCaptureScreenAutoLaunched;
    }

    public boolean magicCleanBetaFeaturesEnabled() {
        return mEnableMagicCleanBetaFeatures;
    }

    public String cropExperimentName() {
        return mCropExperimentName;
    }

    /**
     * Any nonzero mode counts as enabled, so SINGLE_PAGE_OPTIMIZED (2) returns true. Callers that
     * need to tell the modes apart should read cropInCaptureType().
     */
    public boolean cropInCaptureEnabled() {
        return mCropInCaptureType != CropInCaptureType.DISABLED;
    }

    public int cropInCaptureType() {
        return mCropInCaptureType;
    }

    public boolean cropAnimationEnabled() {
        return mEnableCropAnimation;
    }

    public boolean isCoachmarkEnabled() {
        return mCoachmarkEnabled;
    }

    public ReviewScreenActionButtonType reviewScreenActionButtonType() {
        return mReviewScreenActionButtonType;
    }

    public CameraAPIType cameraAPIType() {
        return mCameraAPIType;
    }

    public boolean isLegacyCameraRunningInBackgroundThread() {
        return mRunLegacyCameraInBackgroundThread;
    }

    public int pictureFormat() {
        return mPictureFormat;
    }

    public boolean showDebugInfo() {
        return mShowDebugInfo;
    }

    public boolean isCameraAllowedInMultiWindowMode() {
        return mAllowCameraInMultiWindowMode;
    }

    public boolean isBackgroundMagicCleanTasksAllowed() {
        return mAllowBackgroundMagicCleanTasks;
    }

    /**
     * Zero or a negative threshold disables the warning. With a threshold of 10, 10 pages returns
     * false and 11 returns true.
     */
    public boolean shouldShowPageWarning(int numOfPages) {
        return (mNumberOfPagesBeforeWarning > 0 && numOfPages > mNumberOfPagesBeforeWarning);
    }

    public CameraFacingType cameraFacingType() {
        return mCameraFacingType;
    }

    public float getPreferredAspectRatio() {
        return mPreferredAspectRatio;
    }

    /**
     * This returns "" whenever the page warning is disabled.
     */
    public String getPageWarningTitle() {
        return mWarningTitle;
    }

    public String getPageWarningMessage() {
        return mWarningMessage;
    }

    public String getPageWarningContinueButtonText() {
        return mWarningContinueButtonText;
    }

    /**
     * Implement the Parcelable interface
     */
    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Used by CREATOR. Values are restored exactly as written: the Builder's warning rule and the
     * SDK check on tracking are not applied again here. Any new field must be read at the same
     * position at which writeToParcel writes it.
     */
    protected ScanConfiguration(Parcel in) {
        mProductName = in.readString();
        mProductVersion = in.readString();
        // Comparing with != 0 mirrors the TRUE_BYTE/FALSE_BYTE encoding used when writing.
        mOutputDebugImages = in.readByte() != 0;
        mOutputOriginalImages = in.readByte() != 0;
        mSimulateCropFailure = in.readByte() != 0;
        mSimulateCleanFailure = in.readByte() != 0;
        mRecordYUVEnabled = in.readByte() != 0;
        mUseOpenCVEdges = in.readByte() != 0;
        mUseOpenCVTracking = in.readByte() != 0;
        mImageSize = in.readInt();
        mJpegCompressionQuality = in.readInt();
        // The name is turned back into a constant with valueOf, so the string must match an
        // existing constant exactly.
        mScanComponentLandingScreen = ScanComponentLandingScreen.valueOf(in.readString());
        mCaptureScreenAutoLaunched = in.readByte() != 0;
        mEnableMagicCleanBetaFeatures = in.readByte() != 0;
        mCropExperimentName = in.readString();
        mCropInCaptureType = in.readInt();
        mEnableCropAnimation = in.readByte() != 0;
        mCoachmarkEnabled = in.readByte() != 0;
        mNumberOfPagesBeforeWarning = in.readInt();
        mWarningTitle = in.readString();
        mWarningMessage = in.readString();
        mWarningContinueButtonText = in.readString();
        mReviewScreenActionButtonType = ReviewScreenActionButtonType.valueOf(in.readString());
        mCameraAPIType = CameraAPIType.valueOf(in.readString());
        mRunLegacyCameraInBackgroundThread = in.readByte() != 0;
        mPictureFormat = in.readInt();
        mShowDebugInfo = in.readByte() != 0;
        mAllowCameraInMultiWindowMode = in.readByte() != 0;
        mAllowBackgroundMagicCleanTasks = in.readByte() != 0;
        mCameraFacingType = CameraFacingType.valueOf(in.readString());
        mPreferredAspectRatio = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the parcel layout that the Parcel constructor reads back in
        // sequence. Each enum field must be non-null at this point, because name() is called on
        // it.
        dest.writeString(mProductName);
        dest.writeString(mProductVersion);
        dest.writeByte(mOutputDebugImages ? TRUE_BYTE : FALSE_BYTE);
        dest.writeByte(mOutputOriginalImages ? TRUE_BYTE : FALSE_BYTE);
        dest.writeByte(mSimulateCropFailure ? TRUE_BYTE : FALSE_BYTE);
        dest.writeByte(mSimulateCleanFailure ? TRUE_BYTE : FALSE_BYTE);
        dest.writeByte(mRecordYUVEnabled ? TRUE_BYTE : FALSE_BYTE);
        dest.writeByte(mUseOpenCVEdges ? TRUE_BYTE : FALSE_BYTE);
        dest.writeByte(mUseOpenCVTracking ? TRUE_BYTE : FALSE_BYTE);
        dest.writeInt(mImageSize);
        dest.writeInt(mJpegCompressionQuality);
        // This writes the landing screen's current value, including any change made through
        // setScanComponentLandingScreen.
        dest.writeString(mScanComponentLandingScreen.name());
        dest.writeByte(mCaptureScreenAutoLaunched ? TRUE_BYTE : FALSE_BYTE);
        dest.writeByte(mEnableMagicCleanBetaFeatures ? TRUE_BYTE : FALSE_BYTE);
        dest.writeString(mCropExperimentName);
        dest.writeInt(mCropInCaptureType);
        dest.writeByte(mEnableCropAnimation ? TRUE_BYTE : FALSE_BYTE);
        dest.writeByte(mCoachmarkEnabled ? TRUE_BYTE : FALSE_BYTE);
        dest.writeInt(mNumberOfPagesBeforeWarning);
        dest.writeString(mWarningTitle);
        dest.writeString(mWarningMessage);
        dest.writeString(mWarningContinueButtonText);
        dest.writeString(mReviewScreenActionButtonType.name());
        dest.writeString(mCameraAPIType.name());
        dest.writeByte(mRunLegacyCameraInBackgroundThread ? TRUE_BYTE : FALSE_BYTE);
        dest.writeInt(mPictureFormat);
        dest.writeByte(mShowDebugInfo ? TRUE_BYTE : FALSE_BYTE);
        dest.writeByte(mAllowCameraInMultiWindowMode ? TRUE_BYTE : FALSE_BYTE);
        dest.writeByte(mAllowBackgroundMagicCleanTasks ? TRUE_BYTE : FALSE_BYTE);
        dest.writeString(mCameraFacingType.name());
        // The float is written last, so the Parcel constructor must also read it last.
        dest.writeFloat(mPreferredAspectRatio);
    }

    /**
     * Android finds this field by its exact name, CREATOR, through reflection, which is why it is
     * marked as unused.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ScanConfiguration> CREATOR =
            new Parcelable.Creator<ScanConfiguration>() {
                @Override
                public ScanConfiguration createFromParcel(Parcel in) {
                    return new ScanConfiguration(in);
                }

                @Override
                public ScanConfiguration[] newArray(int size) {
                    // Returns an array of the requested size with every slot null. The framework
                    // fills it.
                    return new ScanConfiguration[size];
                }
    };

    /**
     * This changes the shared instance for everyone who holds it, with no synchronization. Copies
     * that were already parcelled keep the value they had when they were written.
     */
    public void setScanComponentLandingScreen(ScanComponentLandingScreen value) {
        mScanComponentLandingScreen = value;
    }
}
