/*
 * Defines the data exchanged with the native MagicClean calls: result codes, document and workflow
 * selectors, input and output holders for edge detection and crop-and-clean, and crop-confidence
 * tuning values. Input constructors take the image and set defaults for every option. Output
 * constructors start at success before the objects are handed to the native calls. Two static
 * helpers pass camera YUV buffers to native converters that return RGBA bitmaps.
 */
package com.adobe.magic_clean;

import android.graphics.Bitmap;
import android.graphics.PointF;

public class CameraCleanUtils {

    // The result code of all the API calls.
    public enum CameraResult {
        kCameraResultSuccess,
        kCameraResultPartialSuccess,
        kCameraResultOutOfMemory,
        kCameraResultUnknownFailure,
        kCameraResultInvalidParameter
    }

    // This enum is defined to let the caller know what type of document did the selection block consider
    // as input for a given task.
    public enum DocSelectorType {
        kDocSelectorTypeBusinessCard,
        kDocSelectorTypeForm,
        kDocSelectorTypeDocument,
        kDocSelectorTypeWhiteboard,
        kDocSelectorTypeReceipt,
        kDocSelectorTypeEnd
    }

    // Enum to define the operating mode of the Crop And Clean call
    public enum CropAndCleanMode {
        kCropAndCleanModeDefault,
        kCropAndCleanModeOverride
    }

    // Result for EdgeDetection algorithm.
    public static class EdgeDetectionOutput {
        /**
         * The constructor leaves this null, so readers must check it before use.
         */
        public CCornersInfo[] mCCornersInfoVec;
        public CameraResult mErrorCode;
        public DocClassificationUtils.DocClassification mDocClassification;
        public boolean mIsLowContrast;

        /**
         * Starting at success means an output that nothing overwrites reports no error; the shim
         * replaces mErrorCode only when validation fails.
         */
        public EdgeDetectionOutput() {
            mErrorCode = CameraResult.kCameraResultSuccess;
            mDocClassification = DocClassificationUtils.DocClassification.kDocClassificationEnd;
            mIsLowContrast = false;
        }
    }

    /**
     * Selects the detection workflow and capture type for native corner detection. The
     * package-private constructor defaults to Combined and Post, and EdgeDetectionInput builds
     * one.
     */
    public static class BDWorkflow {
        // Detection workflow to use.
        public enum Workflow {
            kWorkflowNN,
            kWorkflowHeuristics,
            kWorkflowCombined
        };
        public Workflow mWorkflow;

        // Capture type.
        public enum CaptureType {
            kCaptureTypeLive,
            kCaptureTypePost
        };
        public CaptureType mCaptureType;

        // Constructor of the class.
        BDWorkflow() {
            mWorkflow = Workflow.kWorkflowCombined;
            mCaptureType = CaptureType.kCaptureTypePost;
        }
    };

    // Input struct for EdgeDetection algorithm.
    public static class EdgeDetectionInput {
        public CCornersInfo[] mCCornersInfoVec;
        public Bitmap mInputImage;
        /**
         * Not set by the constructor; CameraCleanAndroidShim.GetCorners fills it with the
         * downscaled copy before the native call, so callers need only supply mInputImage.
         */
        public Bitmap mInputImageBD;
        public BDWorkflow mBDWorkflow;
        public boolean mIsLowContrast;
        public DocClassificationUtils.DocClassification mDocClassification;
        public DocSelectorType mDocSelectorType;
        public boolean mEnableBetaFeatures;

        // Constructor of the class.
        public EdgeDetectionInput(Bitmap i_image) {
            mInputImage = i_image;
            mBDWorkflow = new BDWorkflow();
            mIsLowContrast = false;
            mDocClassification = DocClassificationUtils.DocClassification.kDocClassificationEnd;
            mDocSelectorType = DocSelectorType.kDocSelectorTypeEnd;
            mEnableBetaFeatures = false;
        }
    };

    // Output struct for cleaning algorithm.
    public static class ImageCleaningOutput {
        public CameraResult mErrorCode;
        public Bitmap mBitmap;
        public boolean mIsTintRemoved;
        public int mCleaningLevel;

        // Constructor of the class.
        public ImageCleaningOutput() {
            mErrorCode = CameraResult.kCameraResultSuccess;
            mBitmap = null;
            mIsTintRemoved = false;
            mCleaningLevel = 0;
        }
    };

    // Input struct for cleaning algorithm.
    public static class ImageCleaningInput {
        public Bitmap mInputImage;
        /**
         * Stored as passed, with no Java-side check before cropAndClean.
         */
        public PointF[] mCorners;
        public int mCleaningLevel;
        public CropAndCleanMode mCropAndCleanMode;
        public boolean mEnableBetaFeatures;

        // Constructor of the class.
        public ImageCleaningInput(Bitmap i_image, PointF[] i_corners, int i_cleaningLevel) {
            mInputImage = i_image;
            mCorners = i_corners;
            mCleaningLevel = i_cleaningLevel;

            // The mode defaults to Override, not Default, the enum's first value.
            mCropAndCleanMode = CropAndCleanMode.kCropAndCleanModeOverride;
            mEnableBetaFeatures = false;
        }
    };

    /**
     * Holds four tuning values: 2 invalidations, 50 and 75 stable frames, and a closeness
     * threshold of 10. Nothing in this class reads them.
     */
    public static class CropConfidence {
        public int mNumInvalidations;
        public double mLastStableFrames;
        public double mTotalStableFrames;
        public double mCornersAreCloseThreshold;

        public CropConfidence() {
            mNumInvalidations = 2;
            mLastStableFrames = 50;
            mTotalStableFrames = 75;
            mCornersAreCloseThreshold = 10;
        }
    };

    /**
     * Passes one packed YUV buffer with its width and height to the native converter and returns
     * the RGBA Bitmap it produces.
     */
    public static Bitmap getRGBABitmapFromYUVBuffer(byte[] yuvData, int width, int height)
    {
        return getRGBABitmapFromYUVNative(yuvData, width, height);
    }

    /**
     * Takes the three YUV_420_888 planes separately, each with its own row stride, plus one pixel
     * stride. This lets rows padded past the image width be described.
     */
    public static Bitmap getRGBABitmapFromYUV_420_888_Buffer( byte[] yPlane, int yStride,
                                                              byte[] uPlane, int uStride,
                                                              byte[] vPlane, int vStride,
                                                              int width, int height, int pixelStride)
    {
        return getRGBABitmapFromYUV_420_888(yPlane, yStride,
                                            uPlane, uStride,
                                            vPlane, vStride,
                                            width, height, pixelStride);
    }

    private static native Bitmap getRGBABitmapFromYUVNative(byte[] i_yuvData, int width, int height);

    private static native Bitmap getRGBABitmapFromYUV_420_888( byte[] y,
                                                               int yRowStride,
                                                               byte[] u,
                                                               int uRowStride,
                                                               byte[] v,
                                                               int vRowStride,
                                                               int width,
                                                               int height,
                                                               int pixelStride);
}
