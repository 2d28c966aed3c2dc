package com.adobe.magic_clean;

import android.graphics.Bitmap;

/**
 * Document Classification Engine: This file is responsible for abstracting out the NN (white-board micro doc classifier).
 */
public class CameraCleanDocClassificationAndroidShim {

    // Loads the native MagicClean library.
    static {
        System.loadLibrary("MagicClean");
    }

    /**
     * Checks if the input Bitmap arbitrary dimension is of the correct dimensions, if that's not the case, then the
     * bitmap image is scaled to fit into the correct input NN dimensions following which a doc classification
     * is returned.
     *
     * @param docDetectionInput passed in by the user.
     * @return, return a type of doc with the probabilities of all NN classes.
     */
    public DocClassificationUtils.DocClassificationOutput GetDocClassification(DocClassificationUtils.DocClassificationInput docDetectionInput) {
        // This method never returns null. A null input, null bitmap, rejected input or null native
        // result gives a default output classed Other with all-zero scores.
        DocClassificationUtils.DocClassificationOutput docClassificationOutput = null;

        if (docDetectionInput != null && docDetectionInput.mInputBitmap != null && IsInputValid(docDetectionInput)) {
            Bitmap bitmapToPassToNN;

            // Any bitmap not exactly kImageDimensionsForDocClassificationNN square (384) is
            // resized to that square without filtering. Aspect ratio is not kept.
            if (docDetectionInput.mInputBitmap.getHeight() != DocClassificationUtils.kImageDimensionsForDocClassificationNN ||
                    docDetectionInput.mInputBitmap.getWidth() != DocClassificationUtils.kImageDimensionsForDocClassificationNN) {
                bitmapToPassToNN = Bitmap.createScaledBitmap(docDetectionInput.mInputBitmap,
                        DocClassificationUtils.kImageDimensionsForDocClassificationNN, DocClassificationUtils.kImageDimensionsForDocClassificationNN, false);
            }
            else {
                // Already the right size, so the caller's bitmap is passed as is.
                bitmapToPassToNN = docDetectionInput.mInputBitmap;
            }

            docClassificationOutput = getDocClassification(bitmapToPassToNN);
        }

        if (docClassificationOutput == null) {
            docClassificationOutput = new DocClassificationUtils.DocClassificationOutput();
        }

        return docClassificationOutput;
    }

    /**
     * Hook for verifying the input Bitmap before it is passed to the native code; currently accepts every input.
     */
    public boolean IsInputValid(DocClassificationUtils.DocClassificationInput docDetectionInput) {
        return true;
    }

    // Runs the native doc classifier on a bitmap of the NN input dimensions.
    private native DocClassificationUtils.DocClassificationOutput getDocClassification(Bitmap docClassificationInputBitmap);

}
