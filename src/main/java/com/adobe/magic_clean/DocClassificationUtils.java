/*
 * Types for the document classifier: the class enum, an error code, an input wrapping one Bitmap,
 * and an output holding the top class plus one score per class. Scores are indexed by enum
 * ordinal, so the first five values line up with the kNumberOfClasses slots and End has no slot.
 * The two static settings give the square input size the shims scale to and the class count.
 */
package com.adobe.magic_clean;

import android.graphics.Bitmap;

import java.util.Arrays;

public class DocClassificationUtils {
    public enum DocClassification {
        kDocClassificationWhiteBoard,
        kDocClassificationReceipt,
        kDocClassificationForm,
        kDocClassificationBusinessCard,
        kDocClassificationOther,
        kDocClassificationEnd
    }

    public enum DocClassificationErrCode {
        kDocClassificationErrCodeSuccess,
        kDocClassificationErrCodeFailure
    }

    // Input struct for Doc Classification algorithm.
    public static class DocClassificationInput {
        public Bitmap mInputBitmap;

        public DocClassificationInput(Bitmap _inputBitmap) {
            mInputBitmap = _inputBitmap;
        }
    }

    // Output struct for Doc Classification algorithm.
    public static class DocClassificationOutput {
        public DocClassification mDocClassification; // Highest score doc class.
        public float[] mPredictionsArray; // Class scores indexed by DocClassification ordinal.
        public DocClassificationErrCode mError;   // Return code.

        /**
         * The default result is class Other with all scores zero; the shims return this when the
         * native call yields nothing.
         */
        public DocClassificationOutput() {
            mDocClassification = DocClassification.kDocClassificationOther;
            mError = DocClassificationErrCode.kDocClassificationErrCodeSuccess;
            mPredictionsArray = new float[kNumberOfClasses];
            Arrays.fill(mPredictionsArray, 0.0f);
        }

        /**
         * A null class or error falls back to Other and Success. A null array becomes
         * kNumberOfClasses zeros; otherwise the array is cloned, so later changes to the caller's
         * array do not reach this output.
         */
        public DocClassificationOutput(DocClassification docClassification, DocClassificationErrCode errorCode, float[] predictionsArray) {
            mDocClassification = docClassification != null ? docClassification : DocClassification.kDocClassificationOther;
            mError = errorCode != null ? errorCode : DocClassificationErrCode.kDocClassificationErrCodeSuccess;

            if (predictionsArray == null) {
                mPredictionsArray = new float[kNumberOfClasses];
                Arrays.fill(mPredictionsArray, 0.0f);
            }
            else {
                mPredictionsArray = new float[predictionsArray.length];
                mPredictionsArray = predictionsArray.clone();
            }
        }

        public float getClassProbability(DocClassification i_docClassification) {
            // The lookup uses the ordinal, so passing End (ordinal 5) against a five-slot array
            // throws ArrayIndexOutOfBoundsException.
            return mPredictionsArray[i_docClassification.ordinal()];
        }

        public float getPrimaryClassProbability() {
            return getClassProbability(mDocClassification);
        }
    }

    /**
     * Public and non-final, so changing it alters the size the classification shim scales to and
     * the length of new default score arrays.
     */
    public static int kImageDimensionsForDocClassificationNN = 384;
    public static int kNumberOfClasses = 5;
}
