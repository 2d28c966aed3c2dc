/*
 * Tracks a document quadrilateral across live camera preview frames and decides, frame by frame,
 * which corners to show and which capture and torch hints to give. Each call to getLiveCornersGray
 * runs the corner detector on the frame, raises or decays a boundary confidence count, and checks
 * the new corners against the previous ones. It publishes new corners only when a flag set by a
 * 250 ms background timer allows it. That timer is started in the constructor and stopped by
 * cleanup; it also enables capture once confidence stays above the display threshold, so the frame
 * path and the timer share counters and flags that RestoreToDefaults resets. Once the boundary is
 * stable, snapshots of torch-off and torch-on frames feed native shadow and glare checks that
 * choose the torch hint, and histories of accepted corners feed a crop confidence score.
 */
package com.adobe.magic_clean;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Frame calls and resetCropConfidenceParams hold the object lock, while the timer callback and the
 * public setters do not, so permits set by a tick can appear between steps of a frame call.
 */
public class CameraCleanLiveEdgeDetectionAndroidShim {

    private static final String LOG_TAG = CameraCleanLiveEdgeDetectionAndroidShim.class.getName();

    /**
     * Passed as the bSoftReset argument of resetLiveBoundary, so false means a hard reset, which
     * also zeroes mSoftResetCount.
     */
    private static final boolean HARD_RESET = false;
    private static final boolean SOFT_RESET = true;

    /**
     * Snapshot of the latest frame seen with the torch off: a cloned luminance buffer, its size
     * and the corners found on it, rebuilt into a bitmap later for the native shadow and glare
     * checks; null and zero mean no snapshot.
     */
    private PointF[] mCornersTorchOff;
    private byte[] mImageBufferTorchOff;
    private int mImageTorchOffWidth;
    private int mImageTorchOffHeight;

    /**
     * The same kind of snapshot for a frame seen with the torch on, taken only by AnalyzeGlare.
     */
    private PointF[] mCornersTorchOn;
    private byte[] mImageBufferTorchOn;
    private int mImageTorchOnWidth;
    private int mImageTorchOnHeight;

    /**
     * Timer tick values, not frame counts, taken when the torch was first seen on or off in the
     * current analysis; zero means not yet recorded, and differences against
     * mLiveBoundaryTimeKeeperCounter measure elapsed ticks.
     */
    private int mTorchOnFramesCount;
    private int mTorchOffFramesCount;
    /**
     * Tick at which glare analysis began waiting while the torch-on hint was showing; after 8
     * further ticks the wait gives up.
     */
    private int mGlareAnalysisTimeoutCounter;

    /**
     * Consecutive frames whose camera brightness was at or below 5; any brighter frame resets it
     * to zero.
     */
    private int mLowBrightnessFrameCount;

    private boolean mLowLightAnalyzed;
    private boolean mGlareAnalyzed;
    private boolean mHardShadowsAnalyzed;

    /**
     * Largest per-coordinate movement between frames that still counts as the same boundary; the
     * constructor clamps it to at least 0.2, but setCornerToleranceLimit does not.
     */
    private double mCornerToleranceLimit;

    /**
     * Slack used to test whether a corner coordinate lies exactly on the 0 or 1 frame border.
     */
    private static final double kEpsilon = 1.0e-10;

    /**
     * Milliseconds; the timer divides each of the other three by this tick interval, so the
     * defaults of 750, 1000 and 1500 mean every 3rd, 4th and 6th tick.
     */
    private long mLiveBoundaryTimeKeeperInterval;
    private long mLiveBoundaryUpdateInterval;
    private long mLiveBoundaryHintUpdateInterval;
    private long mLiveBoundaryCaptureEnableInterval;

    /**
     * Corners published on the last frame, used both as the tolerance reference and as the
     * fallback output.
     */
    private CCornersInfo mPrevCorners;
    /**
     * Low-contrast result of the last detection, fed back into the next one; cleared once more
     * than the capture threshold of frames pass and the current one fails.
     */
    private boolean mIsLowContrastBD;
    private int mNumInputFramesBD;
    private boolean mPrevDetectionResult;
    /**
     * +1 per detected frame and decayed on misses; compared against the display threshold (default
     * 3) and the capture threshold (default 6).
     */
    private int mBoundaryConfidence;
    private int mBoundaryConfidenceForDisplayThreshold;
    private int mBoundaryConfidenceForCaptureThreshold;
    private LiveBoundaryHint mPrevLiveBoundaryHint;
    private LiveBoundaryTorchHint mPrevLiveBoundaryTorchHint;
    /**
     * Used only to log a change of sensor offset between frames.
     */
    private int mPrevSensorOffset;

    /**
     * Document class from the last detection, and how many consecutive business-card results
     * backed it.
     */
    private DocClassificationUtils.DocClassification mDocClassification;
    private int mDocClassificationConfidence;

    /**
     * Incremented by the timer callback; every tick-based timestamp in this class is a value of
     * it.
     */
    private int mLiveBoundaryTimeKeeperCounter;
    private Timer mLiveBoundaryTimeKeeper;

    /**
     * Permits set by the timer and consumed by the frame path: the boundary update and hint update
     * are each used once and then cleared, while capture enabled and trigger capture stay set
     * until RestoreToDefaults.
     */
    private boolean mLiveBoundaryUpdateEnabled;
    private boolean mLiveBoundaryHintUpdateEnabled;
    private int mLiveBoundaryCaptureEnableCounter;
    private boolean mLiveBoundaryCaptureEnabled;
    private boolean mLiveBoundaryTriggerCapture;
    /**
     * True once low light, hard shadows and glare are all analyzed, or when the input asks for no
     * analysis.
     */
    private boolean mCaptureConditionsAnalyzed;
    /**
     * Counts soft resets that happened after a torch snapshot was taken; from 2 on,
     * RestoreToDefaults starts with low light and capture conditions already analyzed.
     */
    private int mSoftResetCount;
    private int mNumInputFrames;

    /**
     * Candidate corners for the next published update, and how many frames in a row stayed within
     * 0.1 of them.
     */
    private CCornersInfo mLastStableCornerInfo;
    private int mStableBoundaryConfidence;

    /**
     * Corners of every successful frame, and of every successful frame that also published an
     * update; both feed CalculateCropConfidence and are cleared only by resetCropConfidenceParams.
     */
    private ArrayList<CCornersInfo> mAllCornersInfo;
    private ArrayList<CCornersInfo> mDisplayedCornersInfo;
    /**
     * Number of drops from a successful frame to an unsuccessful one.
     */
    private int mNumInvalidations;
    private boolean mEnableBetaFeatures;
    /**
     * Crop confidence thresholds; if setCropConfidenceThresholds stores null, a fresh default
     * object is used in its place.
     */
    private CameraCleanUtils.CropConfidence mInCropConfidence;

    public enum LiveBoundaryHint {
        kLiveBoundaryHintNone,
        kLiveBoundaryHintLookingForDocument,
        kLiveBoundaryHintHoldForCapture,
        kLiveBoundaryHintReadyForCapture
    }

    public enum LiveBoundaryTorchHint {
        kLiveBoundaryTorchHintNone,
        kLiveBoundaryTorchHintTorchOn,
        kLiveBoundaryTorchHintTorchOff
    }

    /**
     * Sets timing and classification defaults and brings the boundary state to defaults through a
     * hard reset. It then starts a fixed-rate timer whose first tick fires immediately; that
     * timer's thread keeps running until cleanup cancels it.
     */
    public CameraCleanLiveEdgeDetectionAndroidShim(double cornerToleranceLimit) {
        // Example: 0.05 becomes 0.2, while 0.3 is kept.
        mCornerToleranceLimit = (cornerToleranceLimit >= 0.2 ? cornerToleranceLimit : 0.2);
        mLiveBoundaryTimeKeeperInterval = 250L;
        mLiveBoundaryUpdateInterval = 750L;
        mLiveBoundaryHintUpdateInterval = 1000L;
        mLiveBoundaryCaptureEnableInterval = 1500L;
        mDocClassification = DocClassificationUtils.DocClassification.kDocClassificationEnd;
        mDocClassificationConfidence = 0;
        mNumInputFrames = 0;
        mAllCornersInfo = new ArrayList<CCornersInfo>();
        mDisplayedCornersInfo = new ArrayList<CCornersInfo>();
        mNumInvalidations = 0;
        mEnableBetaFeatures = false;
        mInCropConfidence = new CameraCleanUtils.CropConfidence();

        // Runs before the timer starts, so the tick counter and permits are at their defaults when
        // the first tick lands.
        resetLiveBoundary(HARD_RESET);

        mLiveBoundaryTimeKeeper = new Timer();
        mLiveBoundaryTimeKeeper.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not under this object's lock.
                LiveBoundaryTimeKeeperFunction();
            }
        }, 0, mLiveBoundaryTimeKeeperInterval);
    }

    static {
        // Loads the native library that backs imageHasDarkShadow and imageHasGlareAfterTorch when
        // the class is initialized.
        System.loadLibrary("MagicClean");
    }

    private native boolean imageHasDarkShadow(Bitmap resizedbm, PointF[] corners);

    private native boolean imageHasGlareAfterTorch(Bitmap resizedTorchOffBm, PointF[] cornersTorchOff,
                                                   Bitmap resizedTorchOnBm, PointF[] cornersTorchOn);

    /**
     * Per-frame input: a luminance buffer with its size, the sensor offset, torch state, auto
     * capture setting, flash mode and camera brightness.
     */
    public static class CCameraCleanLiveBoundaryInput {
        private static final String FLASH_MODE_AUTO = "auto";
        private static final String FLASH_MODE_OFF = "off";
        private static final String FLASH_MODE_ON = "on";
        private static final String FLASH_MODE_TORCH = "torch";

        public byte[] mInputBufferGray;
        public int mWidth;
        public int mHeight;
        public int mSenserOffset;
        public boolean mIsTorchActive;
        public boolean mIsAutoCaptureEnabled;
        public String mActiveFlashMode;
        public double mBrightnessFromCamera;
        public CameraCleanUtils.DocSelectorType mDocSelectorType;
        private boolean mAnalyzeCaptureConditions;
        private boolean mLivePreviewContainsDoc;

        public CCameraCleanLiveBoundaryInput
                (byte[] inputBufferGray, int width, int height, int sensorOffset, boolean isTorchActive,
                 boolean isAutoCaptureEnabled, String activeFlashMode, double brightnessFromCamera,
                 CameraCleanUtils.DocSelectorType docSelectorType) {
            mInputBufferGray = inputBufferGray;
            mWidth = width;
            mHeight = height;
            mSenserOffset = sensorOffset;
            mIsTorchActive = isTorchActive;
            mIsAutoCaptureEnabled = isAutoCaptureEnabled;
            mActiveFlashMode = activeFlashMode;
            mBrightnessFromCamera = brightnessFromCamera;
            mDocSelectorType = docSelectorType;
            // Analysis is wanted only with auto capture on and a flash mode of auto or torch;
            // mActiveFlashMode must be non-null whenever auto capture is enabled, because equals
            // is reached only in that case.
            mAnalyzeCaptureConditions = (mIsAutoCaptureEnabled &&
                    (mActiveFlashMode.equals(FLASH_MODE_AUTO) || mActiveFlashMode.equals(FLASH_MODE_TORCH)));
            // Set only by LivePreviewContainsDocument.
            mLivePreviewContainsDoc = false;
        }
    }

    /**
     * Result of one frame. getLiveCornersGray overwrites the corner and hint fields on every call,
     * but writes mIsBoundaryUpdated and mOutCropConfidence only on some paths, so values set
     * before the call can survive it.
     */
    public static class CCameraCleanLiveBoundaryOutput {
        public CCornersInfo mCornersInfo;
        public boolean mIsLowContrast;
        public boolean mIsBoundaryUpdated;
        public LiveBoundaryHint mLiveBoundaryHint;
        public LiveBoundaryTorchHint mLiveBoundaryTorchHint;
        public int mOutCropConfidence;

        public CCameraCleanLiveBoundaryOutput() {
            mCornersInfo = new CCornersInfo();
            mIsLowContrast = false;
            mIsBoundaryUpdated = false;
            mLiveBoundaryHint = LiveBoundaryHint.kLiveBoundaryHintNone;
            mLiveBoundaryTorchHint = LiveBoundaryTorchHint.kLiveBoundaryTorchHintTorchOff;
            mOutCropConfidence = 1;
        }
    }

    /**
     * Processes one preview frame and returns whether confidence reached the display threshold. A
     * null input or buffer counts as a miss. A detected frame raises confidence; once confidence
     * reaches the display threshold and the corners are within tolerance, the frame runs capture
     * analysis and may refresh the hint when the timer allows. It then either publishes corners,
     * on an update tick, or only tracks their stability while re-showing the previous corners.
     */
    synchronized public boolean getLiveCornersGray(CCameraCleanLiveBoundaryInput in, CCameraCleanLiveBoundaryOutput out) {
        long timeMillis = System.currentTimeMillis();
        boolean successfulDetection = false;
        boolean detectionFailed = false;

        // Starts from the last published state so that every path still returns consistent corners
        // and hints.
        out.mCornersInfo = mPrevCorners;
        out.mLiveBoundaryHint = mPrevLiveBoundaryHint;
        out.mLiveBoundaryTorchHint = mPrevLiveBoundaryTorchHint;
        out.mIsLowContrast = mIsLowContrastBD;

        if (in != null && in.mInputBufferGray != null) {
            // True for a few ticks after the torch comes on, when a jump in the corners is
            // accepted rather than compared.
            boolean bConsiderChangesDueToTorchOn = IgnoreBoundaryChangesDueToTorchOn(in);
            boolean bBoundaryChangeResult = GetBoundariesInLivePreview(in, out, bConsiderChangesDueToTorchOn);

            if (!bBoundaryChangeResult) {
                AdjustCurrentBoundaryConfidence();
                detectionFailed = (mBoundaryConfidence == 0);
            } else {
                // Raised before the tolerance test, so a frame whose corners jump still adds
                // confidence; its corners stay in out and become the new reference.
                mBoundaryConfidence++;

                if (AreCurrentCornersWithinTolerance(out, mCornerToleranceLimit, bConsiderChangesDueToTorchOn)) {

                    if (mBoundaryConfidence >= mBoundaryConfidenceForDisplayThreshold) {

                        AnalyzeCaptureExperienceParams(in, out);

                        if (mLiveBoundaryHintUpdateEnabled) {
                            SetAppropriateHint(out);
                            // Clearing the permit limits hint changes to one per hint interval,
                            // every 4th tick by default.
                            mLiveBoundaryHintUpdateEnabled = false;
                        }

                        if (mLiveBoundaryUpdateEnabled) {
                            // Publishing rule: with no stable run the previous corners are shown
                            // again; with a run, the new corners are shown if they are within 0.1
                            // of the stable candidate, and otherwise the candidate itself is
                            // shown.
                            if (mStableBoundaryConfidence <= 0) {
                                out.mCornersInfo = mPrevCorners;
                            } else {
                                if (!WithinTolerance(mLastStableCornerInfo, out.mCornersInfo, 0.1)) {
                                    out.mCornersInfo = mLastStableCornerInfo;
                                }
                            }
                            mLiveBoundaryUpdateEnabled = false;
                            out.mIsBoundaryUpdated = true;
                            mStableBoundaryConfidence = 0;
                        } else {
                            // Between update ticks, counts frames that stay within 0.1 of the
                            // candidate. Drift drains the count, and at zero the current corners
                            // become the new candidate; for example, a count of 2 followed by two
                            // drifting frames gives 1 and then 0, replacing the candidate.
                            if (WithinTolerance(mLastStableCornerInfo, out.mCornersInfo, 0.1)) {
                                mStableBoundaryConfidence++;
                                mLastStableCornerInfo = out.mCornersInfo;
                            } else {
                                mStableBoundaryConfidence--;
                                if (mStableBoundaryConfidence <= 0) {
                                    mStableBoundaryConfidence = 0;
                                    mLastStableCornerInfo = out.mCornersInfo;
                                }
                            }

                            // Keeps showing the last published corners until the next update tick.
                            out.mCornersInfo = mPrevCorners;
                            out.mIsBoundaryUpdated = false;
                        }
                    }
                }
            }
        } else {
            AdjustCurrentBoundaryConfidence();
            detectionFailed = (mBoundaryConfidence == 0);
        }

        // captured before a soft reset can clear it
        boolean prevDetectionResult = mPrevDetectionResult;
        // Confidence has decayed to zero. On an update tick the hints are cleared and state is
        // soft reset; otherwise the previous outputs are held until a tick allows the reset.
        if (detectionFailed) {
            if (mLiveBoundaryUpdateEnabled) {
                out.mLiveBoundaryHint = LiveBoundaryHint.kLiveBoundaryHintNone;
                out.mLiveBoundaryTorchHint = LiveBoundaryTorchHint.kLiveBoundaryTorchHintTorchOff;
                resetLiveBoundary(SOFT_RESET);
            } else {
                out.mCornersInfo = mPrevCorners;
                out.mLiveBoundaryHint = mPrevLiveBoundaryHint;
                out.mLiveBoundaryTorchHint = mPrevLiveBoundaryTorchHint;
            }
        }

        // After a soft reset, confidence is 0 and the threshold is back at 3, so this is false.
        successfulDetection = (mBoundaryConfidence >= mBoundaryConfidenceForDisplayThreshold);

        // Only successful frames enter the crop histories; frames that published an update go into
        // both lists.
        if (successfulDetection) {
            if (out.mIsBoundaryUpdated) {
                mDisplayedCornersInfo.add(out.mCornersInfo);
            }
            mAllCornersInfo.add(out.mCornersInfo);
        }

        // One invalidation per drop from success to failure, compared against the crop threshold
        // in CalculateCropConfidence.
        if (prevDetectionResult && !successfulDetection) {
            mNumInvalidations++;
        }

        // Replaces the None hint set above, so a failed frame ends with the looking-for-document
        // hint and the torch off.
        if (!successfulDetection) {
            out.mLiveBoundaryHint = LiveBoundaryHint.kLiveBoundaryHintLookingForDocument;
            out.mLiveBoundaryTorchHint = LiveBoundaryTorchHint.kLiveBoundaryTorchHintTorchOff;
        }

        // This saved state is what the next frame starts from and compares against.
        mPrevCorners = out.mCornersInfo;
        if (in != null) {
            mPrevSensorOffset = in.mSenserOffset;
        }
        mPrevDetectionResult = successfulDetection;
        mPrevLiveBoundaryHint = out.mLiveBoundaryHint;
        mPrevLiveBoundaryTorchHint = out.mLiveBoundaryTorchHint;
        mNumInputFramesBD++;
        mNumInputFrames++;
        // The counter includes successful frames; with the default capture threshold of 6, once
        // more than 6 frames have been counted since the last reset and the current one fails, the
        // low-contrast flag is dropped and counting restarts.
        if (!successfulDetection && (mNumInputFramesBD > mBoundaryConfidenceForCaptureThreshold)) {
            mIsLowContrastBD = false;
            mNumInputFramesBD = 0;
        }

        // Computed only when the frame is ready for capture and at least one update was published;
        // the published history is tried first, and the full history only when that scores 0.
        if (mDisplayedCornersInfo.size() > 0 && successfulDetection
                && (out.mLiveBoundaryHint == LiveBoundaryHint.kLiveBoundaryHintReadyForCapture)) {
            CameraCleanUtils.CropConfidence cropConfidence = mInCropConfidence;
            if (cropConfidence == null) {
                cropConfidence = new CameraCleanUtils.CropConfidence();
            }
            // The same mLastStableFrames percentage is passed for both the early-exit share and
            // the overall same-corner share.
            out.mOutCropConfidence = CalculateCropConfidence(mDisplayedCornersInfo,
                    cropConfidence.mNumInvalidations, cropConfidence.mLastStableFrames,
                    cropConfidence.mLastStableFrames, cropConfidence.mCornersAreCloseThreshold);
            if (out.mOutCropConfidence == 0) {
                out.mOutCropConfidence = CalculateCropConfidence(mAllCornersInfo,
                        cropConfidence.mNumInvalidations, cropConfidence.mLastStableFrames,
                        cropConfidence.mLastStableFrames, cropConfidence.mCornersAreCloseThreshold);
            }
        }

        timeMillis = System.currentTimeMillis() - timeMillis;
        // The counter is zero here only when it was just reset above, so that frame skips the
        // timing-based threshold change.
        if (mNumInputFramesBD > 0) {
            AdjustBoundaryConfidenceThresholds(timeMillis);
        }

        return successfulDetection;
    }

    /**
     * Clears the crop histories and the invalidation count without touching boundary tracking.
     */
    synchronized public void resetCropConfidenceParams() {
        mAllCornersInfo.clear();
        mDisplayedCornersInfo.clear();
        mNumInvalidations = 0;
    }

    public void setEnableBetaFeatures(boolean enableBetaFeatures) {
        mEnableBetaFeatures = enableBetaFeatures;
    }

    public void setCropConfidenceThresholds(CameraCleanUtils.CropConfidence cropConfidenceThresholds) {
        mInCropConfidence = cropConfidenceThresholds;
    }

    /**
     * True when two adjacent corners lie on the same border of the normalized frame: points 0 and
     * 1 on y = 0, points 1 and 2 on x = 1, points 2 and 3 on y = 1, or points 3 and 0 on x = 0.
     */
    private boolean CheckIfQuadHasDummyEdge(CCornersInfo corners) {
        return (Math.abs(corners.getPointsRef()[0].y - 0.0f) <= kEpsilon &&
                Math.abs(corners.getPointsRef()[1].y - 0.0f) <= kEpsilon ||
                Math.abs(corners.getPointsRef()[1].x - 1.0f) <= kEpsilon &&
                        Math.abs(corners.getPointsRef()[2].x - 1.0f) <= kEpsilon ||
                Math.abs(corners.getPointsRef()[2].y - 1.0f) <= kEpsilon &&
                        Math.abs(corners.getPointsRef()[3].y - 1.0f) <= kEpsilon ||
                Math.abs(corners.getPointsRef()[3].x - 0.0f) <= kEpsilon &&
                        Math.abs(corners.getPointsRef()[0].x - 0.0f) <= kEpsilon);
    }

    /**
     * True only when all eight coordinates differ by at most tolerance; both arguments need at
     * least four points.
     */
    private boolean WithinTolerance(CCornersInfo corners1, CCornersInfo corners2, double tolerance) {
        boolean bWithinTolerance = (Math.abs(corners1.getPointsRef()[0].x - corners2.getPointsRef()[0].x) <= tolerance &&
                Math.abs(corners1.getPointsRef()[0].y - corners2.getPointsRef()[0].y) <= tolerance &&
                Math.abs(corners1.getPointsRef()[1].x - corners2.getPointsRef()[1].x) <= tolerance &&
                Math.abs(corners1.getPointsRef()[1].y - corners2.getPointsRef()[1].y) <= tolerance &&
                Math.abs(corners1.getPointsRef()[2].x - corners2.getPointsRef()[2].x) <= tolerance &&
                Math.abs(corners1.getPointsRef()[2].y - corners2.getPointsRef()[2].y) <= tolerance &&
                Math.abs(corners1.getPointsRef()[3].x - corners2.getPointsRef()[3].x) <= tolerance &&
                Math.abs(corners1.getPointsRef()[3].y - corners2.getPointsRef()[3].y) <= tolerance);
        return bWithinTolerance;
    }

    /**
     * Returns 1 or 0 from a corner history whose newest entry is last. It gives 0 when
     * invalidations have reached the limit or the newest quad has an edge on the frame border.
     * Otherwise it walks from newest to oldest, comparing each entry with the newest. It returns 1
     * early when an unbroken run of matches equals exactly the last-stable share of the
     * even-rounded length; failing that, it gives 1 when the overall share of matches meets the
     * same-corner percentage. The list must be non-empty unless the invalidation limit is hit.
     */
    private int CalculateCropConfidence(ArrayList<CCornersInfo> previousCorners, int numInvalidations,
                                        double lastStableFramesThresholdPercent, double sameCornerFramesThresholdPercent,
                                        double cornersAreCloseThresholdPercent) {
        int outConfidence = 0;
        boolean breakLoops = false;
        // Compares this object's own invalidation count with the limit passed in.
        if (mNumInvalidations >= numInvalidations) {
            breakLoops = true;
        }

        if (!breakLoops) {
            if (CheckIfQuadHasDummyEdge(previousCorners.get(previousCorners.size() - 1))) {
                breakLoops = true;
            }
        }

        int numEntries = previousCorners.size();
        // Odd lengths round up, so 9 entries act as 10 and a 50% target becomes the whole number
        // 5.
        if (numEntries % 2 != 0) {
            numEntries++;
        }
        int counter = numEntries;
        int sameCorners = 0;
        int differentCorners = 0;

        if (!breakLoops) {
            int lastIndex = previousCorners.size() - 1;
            // The first step compares the newest entry with itself, which starts the run of
            // matches.
            for (int i = lastIndex; i >= 0; --i, --counter) {
                // every frame checked so far matched the latest one and enough of them were seen
                if (sameCorners == numEntries - counter &&
                        sameCorners == numEntries * (lastStableFramesThresholdPercent / ((double) (100)))) {
                    // Example: with 10 entries at 50%, after five matches in a row the sixth step
                    // sees 5 = 10 - 5 and 5 = 10 × 0.5, so it returns 1. The test is exact
                    // equality, so a target such as 4.5 never triggers it.
                    return 1;
                }
                if (WithinTolerance(previousCorners.get(lastIndex), previousCorners.get(i),
                        cornersAreCloseThresholdPercent / ((double) (100)))) {
                    sameCorners++;
                } else {
                    differentCorners++;
                }
            }
        }
        if (!breakLoops) {
            // Example: 3 matches and 1 mismatch give 0.75, which meets a 70% threshold and yields
            // 1.
            if (((double) (sameCorners) / (sameCorners + differentCorners)) >=
                    (sameCornerFramesThresholdPercent / ((double) (100)))) {
                outConfidence = 1;
            } else {
                outConfidence = 0;
            }
        }
        return outConfidence;
    }

    /**
     * Public reset: a hard reset that also forgets the document class, its confidence and the
     * frame counter that paces classification resets.
     */
    public void resetLiveBoundary() {
        resetLiveBoundary(HARD_RESET);
        mDocClassification = DocClassificationUtils.DocClassification.kDocClassificationEnd;
        mDocClassificationConfidence = 0;
        mNumInputFrames = 0;
    }

    /**
     * A soft reset is counted only when a torch snapshot exists; a hard reset zeroes the count.
     * Both then restore the defaults.
     */
    private void resetLiveBoundary(boolean bSoftReset) {

        if (bSoftReset) {
            if (mImageBufferTorchOff != null || mImageBufferTorchOn != null) {
                mSoftResetCount++;
            }
        } else {
            mSoftResetCount = 0;
        }

        RestoreToDefaults();
    }

    /**
     * Returns all per-document tracking to a fresh start, including the thresholds, so values from
     * setBoundaryConfidenceThreshold or from slow-frame lowering are replaced by 3 and 6.
     */
    private void RestoreToDefaults() {
        mPrevCorners = new CCornersInfo();
        mPrevLiveBoundaryHint = LiveBoundaryHint.kLiveBoundaryHintLookingForDocument;
        mPrevLiveBoundaryTorchHint = LiveBoundaryTorchHint.kLiveBoundaryTorchHintTorchOff;
        mPrevDetectionResult = false;
        mBoundaryConfidence = 0;
        mBoundaryConfidenceForDisplayThreshold = 3;
        mBoundaryConfidenceForCaptureThreshold = 6;
        mIsLowContrastBD = false;
        mNumInputFramesBD = 0;
        mLiveBoundaryTimeKeeperCounter = 0;
        mLiveBoundaryCaptureEnableCounter = 0;
        mLiveBoundaryUpdateEnabled = true;
        mLiveBoundaryHintUpdateEnabled = true;
        mLiveBoundaryCaptureEnabled = false;
        mLiveBoundaryTriggerCapture = false;
        // After two or more counted soft resets, low light and capture conditions start out
        // analyzed, so the torch analysis is not repeated.
        mCaptureConditionsAnalyzed = (mSoftResetCount >= 2);
        mLowLightAnalyzed = (mSoftResetCount >= 2);
        // Glare and hard shadows start out analyzed, which leaves the low-light step pending
        // unless the rule above marks it done as well.
        mGlareAnalyzed = true;
        mHardShadowsAnalyzed = true;
        mImageBufferTorchOff = null;
        mImageTorchOffWidth = 0;
        mImageTorchOffHeight = 0;
        mCornersTorchOff = null;
        mImageBufferTorchOn = null;
        mImageTorchOnWidth = 0;
        mImageTorchOnHeight = 0;
        mCornersTorchOn = null;
        mTorchOnFramesCount = 0;
        mTorchOffFramesCount = 0;
        mGlareAnalysisTimeoutCounter = 0;
        mLowBrightnessFrameCount = 0;
        mStableBoundaryConfidence = 0;
        mLastStableCornerInfo = new CCornersInfo();
    }

    /**
     * Unlike the constructor, this applies no lower bound.
     */
    public void setCornerToleranceLimit(double cornerToleranceLimit) {
        mCornerToleranceLimit = cornerToleranceLimit;
    }

    /**
     * Holds only until the next reset, which restores 3; slow frames can also lower it.
     */
    public void setBoundaryConfidenceThreshold(int boundaryConfidenceThreshold) {
        mBoundaryConfidenceForDisplayThreshold = boundaryConfidenceThreshold;
    }

    /**
     * Each timer tick divides this by 250 using integer division; for example, 1000 means every
     * 4th tick.
     */
    public void setDisplayedBoundaryUpdateInterval(long displayedBoundaryUpdateInterval) {
        mLiveBoundaryUpdateInterval = displayedBoundaryUpdateInterval;
    }

    public void setLiveBoundaryHintUpdateInterval(long hintUpdateInterval) {
        mLiveBoundaryHintUpdateInterval = hintUpdateInterval;
    }

    /**
     * Also sets the trigger-capture period, which is this value plus 1000 ms.
     */
    public void setLiveBoundaryCaptureEnableInterval(long captureEnableInterval) {
        mLiveBoundaryCaptureEnableInterval = captureEnableInterval;
    }

    /**
     * Compares each coordinate of the new corners with the last published ones. If the corners
     * moved further but torch-driven changes are being ignored, the output is set back to the
     * previous corners and the frame still counts as within tolerance.
     */
    private boolean AreCurrentCornersWithinTolerance(CCameraCleanLiveBoundaryOutput liveEdgeDetectionOutput, double cornerToleranceLimit, boolean bIgnoreBoundaryChanges) {
        boolean withinTolerance = false;

        PointF currentPoints[] = liveEdgeDetectionOutput.mCornersInfo.getPointsRef();
        PointF prevPoints[] = mPrevCorners.getPointsRef();
        if ((Math.abs(currentPoints[0].x - prevPoints[0].x) <= cornerToleranceLimit) &&
                (Math.abs(currentPoints[0].y - prevPoints[0].y) <= cornerToleranceLimit) &&
                (Math.abs(currentPoints[1].x - prevPoints[1].x) <= cornerToleranceLimit) &&
                (Math.abs(currentPoints[1].y - prevPoints[1].y) <= cornerToleranceLimit) &&
                (Math.abs(currentPoints[2].x - prevPoints[2].x) <= cornerToleranceLimit) &&
                (Math.abs(currentPoints[2].y - prevPoints[2].y) <= cornerToleranceLimit) &&
                (Math.abs(currentPoints[3].x - prevPoints[3].x) <= cornerToleranceLimit) &&
                (Math.abs(currentPoints[3].y - prevPoints[3].y) <= cornerToleranceLimit)) {
            withinTolerance = true;
        } else if (bIgnoreBoundaryChanges) {
            liveEdgeDetectionOutput.mCornersInfo = mPrevCorners;
            withinTolerance = true;
        }

        return withinTolerance;
    }

    /**
     * Runs the live heuristic corner detector on one frame and returns whether corners are
     * available. It feeds the low-contrast flag and document class from the previous run into the
     * detector and stores the new ones. A null corner vector means failure, unless torch changes
     * are ignored, in which case the previous corners are reused. An empty vector yields default
     * corners and counts as success.
     */
    private boolean GetBoundariesInLivePreview
            (CCameraCleanLiveBoundaryInput liveEdgeDetectionInput, CCameraCleanLiveBoundaryOutput liveEdgeDetectionOutput, boolean bIgnoreBoundaryChanges) {

        long startTime = System.currentTimeMillis();
        if (mPrevSensorOffset != liveEdgeDetectionInput.mSenserOffset) {
            String msg = "sensor offset changed from " + mPrevSensorOffset + " to " + liveEdgeDetectionInput.mSenserOffset;
            MagicCleanLog.d(LOG_TAG, msg);
        }
        CameraCleanUtils.BDWorkflow bdWorkflow = new CameraCleanUtils.BDWorkflow();
        bdWorkflow.mCaptureType = CameraCleanUtils.BDWorkflow.CaptureType.kCaptureTypeLive;
        bdWorkflow.mWorkflow = CameraCleanUtils.BDWorkflow.Workflow.kWorkflowHeuristics;

        Bitmap docBitmap = CameraCleanUtils.getRGBABitmapFromYUVBuffer(liveEdgeDetectionInput.mInputBufferGray,
                                                liveEdgeDetectionInput.mWidth, liveEdgeDetectionInput.mHeight);

        CameraCleanUtils.EdgeDetectionInput edgeDetectionInput = new CameraCleanUtils.EdgeDetectionInput(docBitmap);
        edgeDetectionInput.mBDWorkflow = bdWorkflow;
        edgeDetectionInput.mIsLowContrast = mIsLowContrastBD;

        if (mDocClassification == DocClassificationUtils.DocClassification.kDocClassificationBusinessCard) {
            // On every 6th frame for business cards, and every 3rd frame otherwise, the detector
            // gets kDocClassificationEnd instead of the last class; frame 0 always gets it.
            edgeDetectionInput.mDocClassification = (mNumInputFrames % 6 == 0) ?
                    DocClassificationUtils.DocClassification.kDocClassificationEnd : mDocClassification;
        } else {
            edgeDetectionInput.mDocClassification = (mNumInputFrames % 3 == 0) ?
                    DocClassificationUtils.DocClassification.kDocClassificationEnd : mDocClassification;
        }

        edgeDetectionInput.mDocSelectorType = liveEdgeDetectionInput.mDocSelectorType;

        CameraCleanUtils.EdgeDetectionOutput edgeDetectionOutput = new CameraCleanUtils.EdgeDetectionOutput();

        CameraCleanAndroidShim shim = new CameraCleanAndroidShim();
        shim.GetCorners(edgeDetectionInput, edgeDetectionOutput);

        CCornersInfo cCornersInfo = null;
        if (edgeDetectionOutput.mCCornersInfoVec != null) {
            if (edgeDetectionOutput.mCCornersInfoVec.length > 0) {
                // Only the first candidate is kept, copied into a new object.
                cCornersInfo = new CCornersInfo(edgeDetectionOutput.mCCornersInfoVec[0].mCornersType,
                        edgeDetectionOutput.mCCornersInfoVec[0].getPointsRef(),
                        edgeDetectionOutput.mCCornersInfoVec[0].mIsGoodForDisplay);
            } else {
                cCornersInfo = new CCornersInfo();
            }
        }

        liveEdgeDetectionOutput.mIsLowContrast = mIsLowContrastBD = edgeDetectionOutput.mIsLowContrast;
        // Consecutive business-card results raise the confidence; any other result decays it.
        if (mDocClassification == edgeDetectionOutput.mDocClassification &&
                edgeDetectionOutput.mDocClassification == DocClassificationUtils.DocClassification.kDocClassificationBusinessCard) {
            if (edgeDetectionOutput.mDocClassification == DocClassificationUtils.DocClassification.kDocClassificationBusinessCard) {
                mDocClassificationConfidence++;
            }
        } else if (mDocClassificationConfidence > 0) {
            AdjustDocClassificationConfidence();
        }

        // Stored in every case, so the next frame passes this class to the detector unless it is a
        // reset frame.
        mDocClassification = edgeDetectionOutput.mDocClassification;

        startTime = System.currentTimeMillis() - startTime;
        String msg = "getLiveCornersGray_GetBoundariesInLivePreview: " + startTime;
        MagicCleanLog.d(LOG_TAG, msg);

        if (cCornersInfo != null) {
            liveEdgeDetectionOutput.mCornersInfo = cCornersInfo;
        } else if (bIgnoreBoundaryChanges) {
            liveEdgeDetectionOutput.mCornersInfo = mPrevCorners;
            return true;
        } else {
            return false;
        }

        return true;
    }

    /**
     * Halves the value above 7 and otherwise steps down by one; for example, 10 becomes 5 and then
     * 4.
     */
    void AdjustDocClassificationConfidence() {
        if (mDocClassificationConfidence > 7) {
            mDocClassificationConfidence >>= 1;
        } else if (mDocClassificationConfidence > 0) {
            --mDocClassificationConfidence;
        }
    }

    /**
     * True while the torch is on and either its first torch-on tick is not yet recorded or at most
     * 3 ticks (about 750 ms) have passed since then; that tick is recorded only by AnalyzeGlare.
     */
    private boolean IgnoreBoundaryChangesDueToTorchOn(CCameraCleanLiveBoundaryInput liveEdgeDetectionInput) {
        if (liveEdgeDetectionInput.mIsTorchActive) {
            if (mTorchOnFramesCount == 0 || mLiveBoundaryTimeKeeperCounter - mTorchOnFramesCount <= 3) {
                return true;
            }
        }

        return false;
    }

    /**
     * Hold requires capture-threshold confidence and the capture permit. Ready also requires the
     * capture conditions to be analyzed and the trigger permit. In every other case the hint
     * becomes None.
     */
    private void SetAppropriateHint(CCameraCleanLiveBoundaryOutput liveEdgeDetectionOutput) {
        boolean boundariesSet = false;

        boundariesSet = CanSetHoldForCaptureHint(liveEdgeDetectionOutput);
        if (boundariesSet) {
            liveEdgeDetectionOutput.mLiveBoundaryHint = LiveBoundaryHint.kLiveBoundaryHintHoldForCapture;
        }
        if (boundariesSet && CanSetReadyForCaptureHint(liveEdgeDetectionOutput)) {
            liveEdgeDetectionOutput.mLiveBoundaryHint = LiveBoundaryHint.kLiveBoundaryHintReadyForCapture;
            boundariesSet = true;
        }

        if (!boundariesSet) {
            liveEdgeDetectionOutput.mLiveBoundaryHint = LiveBoundaryHint.kLiveBoundaryHintNone;
        }
    }

    private boolean CanSetHoldForCaptureHint(CCameraCleanLiveBoundaryOutput liveEdgeDetectionOutput) {
        if (mBoundaryConfidence >= mBoundaryConfidenceForCaptureThreshold) {
            return mLiveBoundaryCaptureEnabled;
        }
        return false;
    }

    private boolean CanSetReadyForCaptureHint(CCameraCleanLiveBoundaryOutput liveEdgeDetectionOutput) {
        return (mBoundaryConfidence >= mBoundaryConfidenceForCaptureThreshold
                && mLiveBoundaryCaptureEnabled
                && mCaptureConditionsAnalyzed
                && mLiveBoundaryTriggerCapture);
    }

    /**
     * Stops the timer thread; after this, ticks no longer refresh the update, hint and capture
     * permits.
     */
    public void cleanup() {
        mLiveBoundaryTimeKeeper.cancel();
    }

    /**
     * Each 250 ms tick advances the counter and grants permits by modulo: with the defaults,
     * boundary updates come every 3rd tick and hint updates every 4th. The capture counter
     * advances only on ticks where confidence is strictly above the display threshold; capture is
     * enabled on the 6th such tick and triggered on the 10th, since (1500 + 1000) / 250 = 10.
     */
    private void LiveBoundaryTimeKeeperFunction() {
        mLiveBoundaryTimeKeeperCounter++;
        if (mLiveBoundaryTimeKeeperCounter % (mLiveBoundaryUpdateInterval / mLiveBoundaryTimeKeeperInterval) == 0) {
            mLiveBoundaryUpdateEnabled = true;
        }
        if (mLiveBoundaryTimeKeeperCounter % (mLiveBoundaryHintUpdateInterval / mLiveBoundaryTimeKeeperInterval) == 0) {
            mLiveBoundaryHintUpdateEnabled = true;
        }
        if (mBoundaryConfidence > mBoundaryConfidenceForDisplayThreshold) {
            mLiveBoundaryCaptureEnableCounter++;
            if (mLiveBoundaryCaptureEnableCounter % (mLiveBoundaryCaptureEnableInterval / mLiveBoundaryTimeKeeperInterval) == 0) {
                mLiveBoundaryCaptureEnabled = true;
            }
            if (mLiveBoundaryCaptureEnableCounter % ((mLiveBoundaryCaptureEnableInterval + 1000L)
                    / mLiveBoundaryTimeKeeperInterval) == 0) {
                mLiveBoundaryTriggerCapture = true;
            }
        }
    }

    /**
     * Runs the document-type detector on the frame and sets mLivePreviewContainsDoc to true only
     * when it reports a document; a null result leaves it false.
     */
    private void LivePreviewContainsDocument(CCameraCleanLiveBoundaryInput liveEdgeDetectionInput) {
        long startTime = System.currentTimeMillis();
        liveEdgeDetectionInput.mLivePreviewContainsDoc = false;
        CameraCleanDocDetectionAndroidShim docDetectionShim = new CameraCleanDocDetectionAndroidShim();

        Bitmap docBitmap = CameraCleanUtils.getRGBABitmapFromYUVBuffer(liveEdgeDetectionInput.mInputBufferGray,
                                                liveEdgeDetectionInput.mWidth, liveEdgeDetectionInput.mHeight);

        DocDetectionUtils.CameraCleanDocDetectionInput camDocDetectionInput =
                new DocDetectionUtils.CameraCleanDocDetectionInput(docBitmap);

        camDocDetectionInput.mIsLiveCaptureCase = true;
        DocDetectionUtils.CameraCleanDocDetectionOutput outputDoc = null;
        outputDoc = docDetectionShim.DetectDocType(camDocDetectionInput);
        if (outputDoc != null) {
            if (outputDoc.mDocType == DocDetectionUtils.DetectedDocType.kDetectedDocTypeDocument) {
                liveEdgeDetectionInput.mLivePreviewContainsDoc = true;
            } else {
                liveEdgeDetectionInput.mLivePreviewContainsDoc = false;
            }
        }
        startTime = System.currentTimeMillis() - startTime;
        String msg = "getLiveCornersGray_LivePreviewContainsDocument: " + startTime;
        MagicCleanLog.d(LOG_TAG, msg);
    }

    /**
     * Halves the value above 5 and otherwise steps down to zero; for example, 9 goes to 4, 3, 2, 1
     * and 0, so five misses in a row clear it.
     */
    private void AdjustCurrentBoundaryConfidence() {
        if (mBoundaryConfidence > 5) {
            mBoundaryConfidence >>= 1;
        } else if (mBoundaryConfidence > 0) {
            --mBoundaryConfidence;
        }
    }

    /**
     * Lowers the thresholds after a slow frame: over 700 ms gives display 1 and capture 3, and
     * over 300 ms gives 2 and 4. It returns early when both are already at or below the target, so
     * at 1 and 3 a 400 ms frame changes nothing. Only RestoreToDefaults brings back 3 and 6.
     */
    private void AdjustBoundaryConfidenceThresholds(double totalTime) {
        if (totalTime > 700.0) {
            String msg = "getLiveCornersGray_AdjustBoundaryConfidenceThresholds: " + totalTime;
            MagicCleanLog.d(LOG_TAG, msg);
            if (mBoundaryConfidenceForDisplayThreshold <= 1 &&
                    mBoundaryConfidenceForCaptureThreshold <= 3) {
                return;
            }

            mBoundaryConfidenceForDisplayThreshold = 1;
            mBoundaryConfidenceForCaptureThreshold = 3;
        } else if (totalTime > 300.0) {
            String msg = "getLiveCornersGray_AdjustBoundaryConfidenceThresholds: " + totalTime;
            MagicCleanLog.d(LOG_TAG, msg);
            if (mBoundaryConfidenceForDisplayThreshold <= 2 &&
                    mBoundaryConfidenceForCaptureThreshold <= 4) {
                return;
            }

            mBoundaryConfidenceForDisplayThreshold = 2;
            mBoundaryConfidenceForCaptureThreshold = 4;
        }
    }

    /**
     * Drives torch analysis across frames while the boundary is stable. Torch-off frames are
     * snapshotted and run the low-light check and then the hard-shadow check. Torch-on frames run
     * the glare check against the torch-off snapshot. Once all three are analyzed, capture is
     * triggered; when analysis is not wanted, that happens at once.
     */
    private void AnalyzeCaptureExperienceParams(CCameraCleanLiveBoundaryInput liveEdgeDetectionInput,
                                                CCameraCleanLiveBoundaryOutput liveEdgeDetectionOutput) {
        if (!mCaptureConditionsAnalyzed) {
            if (!liveEdgeDetectionInput.mAnalyzeCaptureConditions) {
                mCaptureConditionsAnalyzed = true;
                return;
            }

            if (!liveEdgeDetectionInput.mIsTorchActive) {
                // Cloned so that later changes to the caller's buffer do not alter the snapshot.
                mImageBufferTorchOff = liveEdgeDetectionInput.mInputBufferGray.clone();
                mImageTorchOffWidth = liveEdgeDetectionInput.mWidth;
                mImageTorchOffHeight = liveEdgeDetectionInput.mHeight;
                mCornersTorchOff = liveEdgeDetectionOutput.mCornersInfo.getClonedPoints();
                // Only the first torch-off tick is kept, so the 3-tick waits below run from when
                // the torch was first seen off.
                if (mTorchOffFramesCount == 0) {
                    mTorchOffFramesCount = mLiveBoundaryTimeKeeperCounter;
                }
                if (!mLowLightAnalyzed) {
                    AnalyzeLowLight(liveEdgeDetectionInput, liveEdgeDetectionOutput);
                }
                if (!mHardShadowsAnalyzed && !IsLowLight()) {
                    if (mLiveBoundaryTimeKeeperCounter - mTorchOffFramesCount > 3) {
                        AnalyzeHardShadows(liveEdgeDetectionInput, liveEdgeDetectionOutput);
                    }
                }
                if (mLowLightAnalyzed && mHardShadowsAnalyzed) {
                    // If the torch-on hint is not showing, no glare check is needed; if it is, the
                    // code waits up to 8 ticks (about 2 s) for a torch-on frame before giving up.
                    if (liveEdgeDetectionOutput.mLiveBoundaryTorchHint != LiveBoundaryTorchHint.kLiveBoundaryTorchHintTorchOn) {
                        mGlareAnalyzed = true;
                    } else {
                        if (mGlareAnalysisTimeoutCounter == 0) {
                            mGlareAnalysisTimeoutCounter = mLiveBoundaryTimeKeeperCounter;
                        } else {
                            if (mLiveBoundaryTimeKeeperCounter - mGlareAnalysisTimeoutCounter >= 8) {
                                mGlareAnalyzed = true;
                            }
                        }
                    }
                }
            } else {
                if (!mGlareAnalyzed) {
                    AnalyzeGlare(liveEdgeDetectionInput, liveEdgeDetectionOutput);
                }
            }
            mCaptureConditionsAnalyzed = (mLowLightAnalyzed && mHardShadowsAnalyzed && mGlareAnalyzed);
        }

        if (mCaptureConditionsAnalyzed) {
            // Stays set until RestoreToDefaults and is one of the conditions for the Ready hint.
            mLiveBoundaryTriggerCapture = true;
        }
    }

    private boolean IsAmbientLightDarkerThan(CCameraCleanLiveBoundaryInput liveEdgeDetectionInput,
                                             double threshold) {
        return (liveEdgeDetectionInput.mBrightnessFromCamera <= threshold);
    }

    /**
     * The downscale factor is the whole part of the square root of the area divided by 240 × 320.
     * For example, 1920 × 1080 gives sqrt(27) ≈ 5.2, so factor 5 and an output of 384 × 216, while
     * 640 × 480 gives factor 2. Areas under 76800 keep factor 1.
     */
    private Bitmap getScaledBitmap(Bitmap sourceBitmap, int width, int height) {
        double scaleFactor = Math.floor(Math.sqrt(width * height / (240.0 * 320.0)));

        if (scaleFactor < 1) {
            scaleFactor = 1.0;
        } else if (scaleFactor > 255) {
            scaleFactor = 255.0;
        }

        return Bitmap.createScaledBitmap(sourceBitmap, (int) (width / scaleFactor),
                (int) (height / scaleFactor), false);
    }

    /**
     * Counts dark frames (brightness at most 5) and decides once more than 3 ticks have passed
     * since the torch was first seen off. Five dark frames in a row, or 2 once capture is enabled,
     * show the torch-on hint and mark low light and shadows done. Without enough dark frames, the
     * step finishes only once capture is enabled and repeats on later frames until then.
     */
    private void AnalyzeLowLight(CCameraCleanLiveBoundaryInput liveEdgeDetectionInput, CCameraCleanLiveBoundaryOutput liveEdgeDetectionOutput) {
        if (IsAmbientLightDarkerThan(liveEdgeDetectionInput, 5.0)) {
            mLowBrightnessFrameCount++;
        } else {
            mLowBrightnessFrameCount = 0;
        }

        if (mLiveBoundaryTimeKeeperCounter - mTorchOffFramesCount > 3) {
            int threshold = 5;
            if (mLiveBoundaryCaptureEnabled) {
                threshold = 2;
            }
            if (mLowBrightnessFrameCount >= threshold) {
                liveEdgeDetectionOutput.mLiveBoundaryTorchHint = LiveBoundaryTorchHint.kLiveBoundaryTorchHintTorchOn;
                mLowLightAnalyzed = true;
                mHardShadowsAnalyzed = true;
            } else {
                if (mLiveBoundaryCaptureEnabled) {
                    mLowLightAnalyzed = true;
                    mHardShadowsAnalyzed = true;
                }
            }
        }
    }

    /**
     * Runs the shadow check only before capture is enabled and only with a torch-off snapshot: the
     * snapshot is rebuilt, downscaled and passed with its corners to the native check, and a
     * shadow turns the torch hint on and marks low light done. If capture is already enabled, both
     * steps are marked done without a check. Without a snapshot nothing is marked, so the check is
     * tried again on a later frame.
     */
    private void AnalyzeHardShadows(CCameraCleanLiveBoundaryInput liveEdgeDetectionInput, CCameraCleanLiveBoundaryOutput liveEdgeDetectionOutput) {
        if (!mLiveBoundaryCaptureEnabled) {
            if (mImageBufferTorchOff != null && mCornersTorchOff != null && mImageTorchOffWidth != 0 && mImageTorchOffHeight != 0) {

                Bitmap docBitmap = CameraCleanUtils.getRGBABitmapFromYUVBuffer(mImageBufferTorchOff,
                                                mImageTorchOffWidth, mImageTorchOffHeight);

                Bitmap scaledBitmap = getScaledBitmap(docBitmap, docBitmap.getWidth(), docBitmap.getHeight());

                if (imageHasDarkShadow(scaledBitmap, mCornersTorchOff)) {
                    liveEdgeDetectionOutput.mLiveBoundaryTorchHint = LiveBoundaryTorchHint.kLiveBoundaryTorchHintTorchOn;
                    mLowLightAnalyzed = true;
                }

                mHardShadowsAnalyzed = true;
            }
        } else {
            mHardShadowsAnalyzed = true;
            mLowLightAnalyzed = true;
        }
    }

    /**
     * Snapshots the torch-on frame. Once both snapshots exist and more than 3 ticks have passed
     * since the torch was first seen on, it compares the downscaled pair natively, and glare sets
     * the torch-off hint. After that comparison, all three analyses are marked done whatever the
     * result.
     */
    private void AnalyzeGlare(CCameraCleanLiveBoundaryInput liveEdgeDetectionInput, CCameraCleanLiveBoundaryOutput liveEdgeDetectionOutput) {
        mImageBufferTorchOn = liveEdgeDetectionInput.mInputBufferGray.clone();
        mImageTorchOnWidth = liveEdgeDetectionInput.mWidth;
        mImageTorchOnHeight = liveEdgeDetectionInput.mHeight;
        mCornersTorchOn = liveEdgeDetectionOutput.mCornersInfo.getClonedPoints();
        if (mTorchOnFramesCount == 0) {
            mTorchOnFramesCount = mLiveBoundaryTimeKeeperCounter;
        }
        if (mImageBufferTorchOff == null || mCornersTorchOff == null || mImageTorchOffWidth == 0 ||
                mImageTorchOffHeight == 0 || mImageBufferTorchOn == null || mCornersTorchOn == null ||
                mImageTorchOnWidth == 0 || mImageTorchOnHeight == 0) {
            return;
        }

        if (mLiveBoundaryTimeKeeperCounter - mTorchOnFramesCount > 3) {
            Bitmap docBitmapTorchOff = CameraCleanUtils.getRGBABitmapFromYUVBuffer(mImageBufferTorchOff,
                    mImageTorchOffWidth, mImageTorchOffHeight);

            Bitmap scaledBitmapTorchOff = getScaledBitmap(docBitmapTorchOff, docBitmapTorchOff.getWidth(), docBitmapTorchOff.getHeight());

            Bitmap docBitmapTorchOn = CameraCleanUtils.getRGBABitmapFromYUVBuffer(mImageBufferTorchOn,
                    mImageTorchOnWidth, mImageTorchOnHeight);

            Bitmap scaledBitmapTorchOn = getScaledBitmap(docBitmapTorchOn,
                                                                    docBitmapTorchOn.getWidth(),
                                                                    docBitmapTorchOn.getHeight());

            if (imageHasGlareAfterTorch(scaledBitmapTorchOff, mCornersTorchOff,
                    scaledBitmapTorchOn, mCornersTorchOn)) {
                liveEdgeDetectionOutput.mLiveBoundaryTorchHint = LiveBoundaryTorchHint.kLiveBoundaryTorchHintTorchOff;
            }

            mGlareAnalyzed = true;
            mLowLightAnalyzed = true;
            mHardShadowsAnalyzed = true;
        }
    }

    /**
     * True while the current run of frames at or below brightness 5 is non-empty.
     */
    private boolean IsLowLight() {
        return mLowBrightnessFrameCount != 0;
    }
}
