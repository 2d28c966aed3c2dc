/*
 * Offers two ways to classify a bitmap as a document: an instance method that goes through a
 * MagicCleanEdgeDetection object made once per instance, and a static method that builds a fresh
 * classification shim per call and turns any exception into a logged null.
 */
package com.adobe.dcmscan.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.adobe.dcmscan.algorithms.MagicCleanEdgeDetection;
import com.adobe.magic_clean.CameraCleanDocClassificationAndroidShim;
import com.adobe.magic_clean.DocClassificationUtils;

public class DocumentClassification {
    private final static String LOG_TAG = DocumentClassification.class.getName();

    private Context mContext;
    private MagicCleanEdgeDetection mMagicCleanEdgeDetection;

    public DocumentClassification(Context context) {
        // Holds the application context so instances keep no activity alive.
        mContext = context.getApplicationContext();
        mMagicCleanEdgeDetection = new MagicCleanEdgeDetection();
    }

    public DocClassificationUtils.DocClassificationOutput classifyDoc(Bitmap bitmap) {
        DocClassificationUtils.DocClassificationOutput output = null;

        // A null bitmap yields null; exceptions from classifyCameraScan are not caught here.
        if (bitmap != null) {
            output = mMagicCleanEdgeDetection.classifyCameraScan(bitmap);
        }

        return output;
    }

    public static DocClassificationUtils.DocClassificationOutput getDocClassificationOutputFromBitmap(Bitmap bitmap) {
        DocClassificationUtils.DocClassificationOutput output = null;
        try {
            DocClassificationUtils.DocClassificationInput input;

            CameraCleanDocClassificationAndroidShim docClassificationShim = new CameraCleanDocClassificationAndroidShim();

            if (bitmap != null) {
                input = new DocClassificationUtils.DocClassificationInput(bitmap);
                output = docClassificationShim.GetDocClassification(input);
            }
        } catch (Exception e) {
            ScanLog.e(LOG_TAG, "getDocClassificationOutputFromBitmap failed", e);
        }
        return output;
    }
}
