/*
 * Wraps the magic_clean camera-clean shims behind IEdgeDetection, building a fresh shim and fresh
 * SDK input and output objects on every call, so no state is kept between calls. Edge detection
 * copies the capture's document type and, when present, its live edges into the SDK input.
 * Whenever the SDK fails or reports nothing, it falls back to a single default CCornersInfo, which
 * lets findEdges always take element zero. Cropping maps the app's CleanLevel onto the SDK's
 * numeric cleaning scale and turns any exception or out-of-memory error into a null bitmap.
 * Document type detection, classification and output size are passed straight to their shims.
 */
package com.adobe.dcmscan.algorithms;

import android.graphics.Bitmap;
import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.adobe.dcmscan.BaseCameraPreview;
import com.adobe.dcmscan.ScanConfiguration;
import com.adobe.dcmscan.document.CleanLevel;
import com.adobe.dcmscan.util.Helper;
import com.adobe.dcmscan.util.ScanLog;
import com.adobe.magic_clean.CCornersInfo;
import com.adobe.magic_clean.CameraCleanAndroidShim;
import com.adobe.magic_clean.CameraCleanDocClassificationAndroidShim;
import com.adobe.magic_clean.CameraCleanDocDetectionAndroidShim;
import com.adobe.magic_clean.CameraCleanUtils;
import com.adobe.magic_clean.DocClassificationUtils;
import com.adobe.magic_clean.DocDetectionUtils;

import java.util.Vector;

public class MagicCleanEdgeDetection implements IEdgeDetection {

    /**
     * Cleaning strengths on the SDK's numeric scale run from 0 up to 6, and getCleaningLevelValue
     * picks one of these four for each CleanLevel.
     */
    private static final int kMaxCleaningLevel = 6;
    private static final int kDefaultCleaningLevel = 2;
    private static final int kDefaultAggressiveCleaningLevel = 4;
    private static final int kMinCleaningLevel = 0;

    public MagicCleanEdgeDetection() {}

    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * The shim is built and dropped at once, so only the effects of constructing it remain.
     */
    @Override
    public void preInitialize() { new CameraCleanAndroidShim(); }

    @Override
    public CCornersInfo findEdges(@NonNull Bitmap imageData, BaseCameraPreview.CaptureMetadata metadata, ScanConfiguration scanConfig) {
        // Index zero always exists because findAllEdges returns a one-element default array on
        // failure or empty output, and a non-empty SDK array otherwise.
        CCornersInfo[] cornerPointsArray = findAllEdges(imageData, metadata, scanConfig);
        return cornerPointsArray[0];
    }

    @Override
    public CCornersInfo[] findAllEdges(@NonNull Bitmap imageData, BaseCameraPreview.CaptureMetadata metadata, ScanConfiguration scanConfig) {
        final CameraCleanAndroidShim cameraCleanAndroidShim = new CameraCleanAndroidShim();
        // A null scanConfig leaves beta features off.
        boolean enableBeta = scanConfig != null ? scanConfig.magicCleanBetaFeaturesEnabled() : false;
        CameraCleanUtils.EdgeDetectionInput inputSDKEdgeDetection = new CameraCleanUtils.EdgeDetectionInput(imageData);
        CameraCleanUtils.EdgeDetectionOutput outputSDKEdgeDetection = new CameraCleanUtils.EdgeDetectionOutput();
        if (metadata != null) {
            inputSDKEdgeDetection.mDocSelectorType = metadata.docType;
            // Live edges equal to the unity crop (the whole frame) are not passed, so the SDK then
            // gets no live hint; otherwise they go in as a one-element corners vector of the live
            // type.
            if (metadata.liveEdges != null && !metadata.liveEdges.isUnity()) {
                PointF[] liveEdgePoints = Helper.clonePointFArray(metadata.liveEdges.points);
                CCornersInfo liveEdgeCorners = new CCornersInfo(CCornersInfo.CCornersInfoType.kCCornersInfoTypeLive,
                        liveEdgePoints);

                inputSDKEdgeDetection.mCCornersInfoVec = new CCornersInfo[1];
                inputSDKEdgeDetection.mCCornersInfoVec[0] = liveEdgeCorners;
            }
        }
        inputSDKEdgeDetection.mEnableBetaFeatures = enableBeta;
        CameraCleanUtils.CameraResult findCornersResult = cameraCleanAndroidShim.GetCorners(inputSDKEdgeDetection,
                outputSDKEdgeDetection);
        // A failed call and a successful call with null or empty corners both yield one default
        // CCornersInfo, so callers never get an empty array.
        if (findCornersResult != CameraCleanUtils.CameraResult.kCameraResultSuccess) {
            CCornersInfo defaultReturnCorners = new CCornersInfo();
            return (new CCornersInfo[] {defaultReturnCorners});
        } else if (outputSDKEdgeDetection.mCCornersInfoVec == null || outputSDKEdgeDetection.mCCornersInfoVec.length == 0){
            CCornersInfo defaultReturnCorners = new CCornersInfo();
            return (new CCornersInfo[] {defaultReturnCorners});
        } else {
            return outputSDKEdgeDetection.mCCornersInfoVec;
        }
    }

    @Override
    public Pair<Bitmap, Boolean> cropAndCleanCustom(@NonNull final Bitmap imageData,
                                    @NonNull final PointF[] liveCropPoints, @CleanLevel int cleanLevel, ScanConfiguration scanConfig,
                                    boolean removeTint) {
        // Both start as the failure result, so if anything below throws, the method returns a null
        // bitmap and false.
        Bitmap cleanAndCropImage = null;
        boolean cleaned = false;
        try {
            final CameraCleanAndroidShim cameraCleanAndroidShim = new CameraCleanAndroidShim();
            boolean enableBeta = scanConfig != null ? scanConfig.magicCleanBetaFeaturesEnabled() : false;
            CameraCleanUtils.ImageCleaningInput imageCleaningInput = new CameraCleanUtils.ImageCleaningInput(
                    imageData, liveCropPoints, getCleaningLevelValue(cleanLevel));
            final CameraCleanUtils.ImageCleaningOutput imageCleaningOutput = new CameraCleanUtils.ImageCleaningOutput();
            // Asking for tint removal selects the SDK's default crop-and-clean mode; without it
            // the override mode is used.
            if (removeTint) {
                imageCleaningInput.mCropAndCleanMode = CameraCleanUtils.CropAndCleanMode.kCropAndCleanModeDefault;
            } else {
                imageCleaningInput.mCropAndCleanMode = CameraCleanUtils.CropAndCleanMode.kCropAndCleanModeOverride;
            }
            imageCleaningInput.mEnableBetaFeatures = enableBeta;
            cameraCleanAndroidShim.CropAndClean(imageCleaningInput, imageCleaningOutput);
            cleanAndCropImage = imageCleaningOutput.mBitmap;
            // The second pair value is true only when tint removal was requested and the SDK
            // reports that it actually removed the tint.
            if (removeTint && imageCleaningOutput.mIsTintRemoved) {
                cleaned = true;
            }
        } catch (Exception | OutOfMemoryError e) {
            // Out-of-memory errors are caught along with exceptions, so a failure inside
            // CropAndClean makes this call return a null bitmap instead of propagating.
            ScanLog.e("MagicCleanEdgeDetection", "Exception or Out of memory", e);
        }
        return new Pair<>(cleanAndCropImage, cleaned);
    }

    @Override
    public DocDetectionUtils.DetectedDocType detectCameraScan(Bitmap imageData) {
        CameraCleanDocDetectionAndroidShim cameraCleanDocDetectionAndroidShim =
                new CameraCleanDocDetectionAndroidShim();
        DocDetectionUtils.CameraCleanDocDetectionInput docDetectionInput =
                new DocDetectionUtils.CameraCleanDocDetectionInput(imageData);
        DocDetectionUtils.CameraCleanDocDetectionOutput docDetectionOutput =
                cameraCleanDocDetectionAndroidShim.DetectDocType(docDetectionInput);
        // A null detection result is reported as no document type rather than passed on.
        if (docDetectionOutput != null) {
            return docDetectionOutput.mDocType;
        }
        return DocDetectionUtils.DetectedDocType.kDetectedDocTypeNone;
    }

    @Override
    public Vector<Integer> GetFinalWidthAndHeight(@NonNull PointF[] liveCropPoints, int imageWidth, int imageHeight) {
        CameraCleanAndroidShim cameraCleanAndroidShim = new CameraCleanAndroidShim();
        return cameraCleanAndroidShim.GetFinalWidthAndHeight(liveCropPoints, imageWidth, imageHeight);
    }

    @Override
    public DocClassificationUtils.DocClassificationOutput classifyCameraScan(Bitmap imageData) {
        CameraCleanDocClassificationAndroidShim cameraCleanDocClassificationAndroidShim =
                new CameraCleanDocClassificationAndroidShim();
        DocClassificationUtils.DocClassificationInput docClassifyInput =
                new DocClassificationUtils.DocClassificationInput(imageData);
        // The SDK's classification output is returned as is, with no fallback.
        return cameraCleanDocClassificationAndroidShim.GetDocClassification(docClassifyInput);
    }

    /**
     * Maps CleanLevel to SDK strength: ORIGINAL gives 0, AUTO 2, GRAYSCALE 4 and WHITEBOARD 6.
     * INVALID (-1) and any other value fall to default and get the minimum of 0, the same as
     * ORIGINAL.
     */
    private int getCleaningLevelValue(int cleaningLevel) {
        switch (cleaningLevel) {
            case CleanLevel.ORIGINAL:
            default:
                return kMinCleaningLevel;
            case CleanLevel.AUTO:
                return kDefaultCleaningLevel;
            case CleanLevel.GRAYSCALE:
                return kDefaultAggressiveCleaningLevel;
            case CleanLevel.WHITEBOARD:
                return kMaxCleaningLevel;

        }
    }
}
