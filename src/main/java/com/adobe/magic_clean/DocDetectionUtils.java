/*
 * Plain data types for document detection: an enum of outcomes, plus input and output holders that
 * detection code reads and writes by public field, plus the network's input size.
 */
package com.adobe.magic_clean;

import android.graphics.Bitmap;

public class DocDetectionUtils {
    public enum DetectedDocType {
        kDetectedDocTypeNone,
        kDetectedDocTypeDocument,
        kDetectedDocTypeNotDocument,
        kDetectedDocTypeFuzzy
    }

    // Input struct for the doc detection algorithm.
    public static class CameraCleanDocDetectionInput {
        public Bitmap mInputBitmap;
        public boolean mIsLiveCaptureCase;

        public CameraCleanDocDetectionInput(Bitmap _inputBitmap) {
            mInputBitmap = _inputBitmap;
            // Starts as not a live capture; callers change the public field afterwards when
            // needed.
            mIsLiveCaptureCase = false;
        }
    }

    // Output struct for the doc detection algorithm.
    public static class CameraCleanDocDetectionOutput {
        public DetectedDocType mDocType;

        public CameraCleanDocDetectionOutput() {
            mDocType = DetectedDocType.kDetectedDocTypeNone;
        }

        public CameraCleanDocDetectionOutput(DetectedDocType docType) {
            // A null type becomes kDetectedDocTypeNone, so mDocType is non-null after either
            // constructor.
            mDocType = docType != null ? docType : DetectedDocType.kDetectedDocTypeNone;
        }
    }

    // Side of the square bitmap the detection network takes.
    public static int kImageDimensionsForDocDetectionNN = 256;
}
