package com.adobe.magic_clean;

import android.graphics.Bitmap;

/**
 * Document Detection Engine: This file is responsible for abstracting out any details out of the NN (micro doc classifier).
 */
public class CameraCleanDocDetectionAndroidShim {

    // Loads the native MagicClean library.
    static {
        System.loadLibrary("MagicClean");
    }

    /**
     * Checks if the input Bitmap arbitrary dimension is of the correct dimensions, if that's not the case, then the
     * bitmap image is scaled to fit into the correct input NN dimensions following which a doc type detection
     * is returned.
     *
     * @param docDetectionInput passed in by the user.
     * @return, return a type of doc with the probabilities of all NN classes.
     */
    public DocDetectionUtils.CameraCleanDocDetectionOutput DetectDocType(DocDetectionUtils.CameraCleanDocDetectionInput docDetectionInput) {
        // This method never returns null. A null input, null bitmap, rejected input or null native
        // result gives a default CameraCleanDocDetectionOutput.
        DocDetectionUtils.CameraCleanDocDetectionOutput docDetectionUtilsOutput = null;

        if (docDetectionInput != null && docDetectionInput.mInputBitmap != null && IsInputValid(docDetectionInput)) {
            Bitmap bitmapToPassToNN;

            // Any bitmap not exactly kImageDimensionsForDocDetectionNN square is resized to that
            // square without filtering. Aspect ratio is not kept.
            if (docDetectionInput.mInputBitmap.getHeight() != DocDetectionUtils.kImageDimensionsForDocDetectionNN ||
                    docDetectionInput.mInputBitmap.getWidth() != DocDetectionUtils.kImageDimensionsForDocDetectionNN) {
                bitmapToPassToNN = Bitmap.createScaledBitmap(docDetectionInput.mInputBitmap,
                        DocDetectionUtils.kImageDimensionsForDocDetectionNN, DocDetectionUtils.kImageDimensionsForDocDetectionNN, false);
            }
            else {
                bitmapToPassToNN = docDetectionInput.mInputBitmap;
            }

            // The live-capture flag is forwarded unchanged with the resized bitmap.
            docDetectionUtilsOutput = detectDocType(bitmapToPassToNN, docDetectionInput.mIsLiveCaptureCase);
        }

        if (docDetectionUtilsOutput == null) {
            docDetectionUtilsOutput = new DocDetectionUtils.CameraCleanDocDetectionOutput();
        }

        return docDetectionUtilsOutput;
    }

    /**
     * Hook for verifying the input Bitmap before it is passed to the native code; currently accepts every input.
     */
    public boolean IsInputValid(DocDetectionUtils.CameraCleanDocDetectionInput docDetectionInput) {
        return true;
    }

    // Runs the native doc type detector on a bitmap of the NN input dimensions.
    private native DocDetectionUtils.CameraCleanDocDetectionOutput detectDocType(Bitmap docDetectionInputBitmap, boolean isLiveCaptureCase);

}
