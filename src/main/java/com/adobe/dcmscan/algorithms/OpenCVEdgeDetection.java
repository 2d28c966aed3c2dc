package com.adobe.dcmscan.algorithms;

import android.graphics.Point;

import java.nio.ByteBuffer;

/**
 * The static block loads dcmscan-native before any native call. A missing library raises
 * UnsatisfiedLinkError when the class loads.
 */
public class OpenCVEdgeDetection {

    static {
        // link C++ stuff
        System.loadLibrary("dcmscan-native");
    }

    /**
     * Native function to run OpenCV edge detection algorithm and return the coordinates of the detected
     * quadrilateral.
     *
     * @param imageData Preview frame data
     * @param cameraPreviewWidth Camera preview width
     * @param cameraPreviewHeight Camera preview height
     * @return Quadrilateral points array (Android)
     */
    public native Point[] findEdges(ByteBuffer imageData, int cameraPreviewWidth, int cameraPreviewHeight);
}
