package com.adobe.dcmscan.algorithms;

import android.graphics.PointF;

import com.adobe.dcmscan.util.ScanLog;

import java.nio.ByteBuffer;

/**
 * Wraps a native tracker identified by a long handle. The handle is created in the constructor,
 * passed to every native call, and released during finalization.
 */
public class OpenCVTracking {

    static {
        // link C++ stuff
        System.loadLibrary("dcmscan-native");
    }
    
    private long mTrackerID;

    public OpenCVTracking() {
        mTrackerID = initTracker();
    }

    protected void finalize() throws Throwable {

        super.finalize();
        releaseTracker(mTrackerID);
    }

    public boolean isTracking() {

        return isTracking(mTrackerID);
    }

    /**
     * Start tracking the given crop points on the image frame.
     *
     * @param cropPoints    Crop points to track
     * @param imageData     Preview frame data, must be a direct buffer
     * @param cameraPreviewWidth   Camera preview width
     * @param cameraPreviewHeight  Camera preview height
     * @return  True if tracking was started; else false.
     */
    public boolean startTracking(PointF[] cropPoints, ByteBuffer imageData, int cameraPreviewWidth, int cameraPreviewHeight) {

        boolean frameCanBeTracked = false;

        // Frames in non-direct buffers and quads failing the start check are refused without
        // touching the native tracker.
        if (imageData.isDirect() && initialPointsValid(cropPoints)) {

            frameCanBeTracked = startTracking(mTrackerID, cropPoints, imageData, cameraPreviewWidth, cameraPreviewHeight);
        }

        return frameCanBeTracked;
    }

    public void stopTracking() {

        stopTracking(mTrackerID);
    }

    /**
     * Run OpenCV feature tracking on frame and return tracked points found.
     *
     * @param imageData    Preview frame data, must be a direct buffer
     * @param cameraPreviewWidth  Camera preview width
     * @param cameraPreviewHeight Camera preview height
     * @return Quadrilateral points array (Android) or null
     */
    public PointF[] trackFrame(ByteBuffer imageData, int cameraPreviewWidth, int cameraPreviewHeight) {

        PointF[] trackedPoints = null;

        if (imageData.isDirect()) {

            trackedPoints = trackFrame(mTrackerID, imageData, cameraPreviewWidth, cameraPreviewHeight);

            // An invalid tracked quad also stops the native tracker, so startTracking must be
            // called again before later frames can track.
            if (trackedPoints != null && !trackedPointsValid(trackedPoints)) {

                // found trackedPoints that are not valid, so fail to track this frame and stop tracking
                stopTracking();
                trackedPoints = null;
            }
        }

        return trackedPoints;
    }

    /**
     * Coordinates are normalized to 0..1. With a 0.03 margin every corner must lie within 0.03 to
     * 0.97 on both axes. Any length other than 4 is rejected.
     */
    public boolean initialPointsValid(PointF[] points) {

        // is the input quad valid?
        return (points.length == 4 && !isOutOfBounds(points, 0.03f));
    }

    private boolean trackedPointsValid(PointF[] points) {

        // is the input quad valid?
        // allow points to lie somewhat outside the viewable area
        if (points.length != 4 || isOutOfBounds(points, -0.2f)) {

            return false;
        }

        // check angles to verify we didn't find sides that swapped
        double angleBefore = 0.0;

        // For a convex quad all corner turns share one sign. A sign change means sides swapped or
        // the quad folded. The starting value 0.0 lets the first corner pass, and an angle of
        // exactly zero never triggers the check.
        for (int i = 0; i < points.length; i++) {

            PointF pt1 = points[i];
            PointF pt2 = points[(i+1)%4];
            PointF pt3 = points[(i+2)%4];
            double angle = angleBetweenPoints(pt1, pt2, pt3);

            if ((angleBefore < 0.0 && angle > 0.0) || (angleBefore > 0.0 && angle < 0.0)) {

                ScanLog.d("OpenCV Angles", "Angles swapped, discarding match");
                return false;
            }

            angleBefore = angle;
        }

        return true;
    }

    /**
     * atan2(cross, dot) gives the signed angle between the vectors in -pi..pi. Its sign gives the
     * turn direction at cornerPt.
     */
    private static double angleBetweenPoints(PointF pt1, PointF cornerPt, PointF pt2) {

        PointF v1 = new PointF(pt1.x - cornerPt.x, pt1.y - cornerPt.y);
        PointF v2 = new PointF(pt2.x - cornerPt.x, pt2.y - cornerPt.y);

        return( Math.atan2(v1.x * v2.y - v1.y * v2.x, v1.x * v2.x + v1.y * v2.y));
    }

    // check if point is near one side of the screen
    private boolean isPointNearEdge(PointF pt, float testBounds) {

        return (pt.x < testBounds || pt.x > 1.0f-testBounds || pt.y < testBounds || pt.y > 1.0f-testBounds);
    }

    // check if crop points fall outside viewable area by testBounds
    private boolean isOutOfBounds(PointF[] pts, float testBounds) {

        // Null arrays or arrays without exactly four points count as out of bounds.
        boolean outOfBounds = true;
        if (pts != null && pts.length == 4) {
            outOfBounds = false;
            for (PointF pt : pts) {
                if (isPointNearEdge(pt, testBounds)) {
                    outOfBounds = true;
                    break;
                }
            }
        }

        return outOfBounds;
    }

    private native long initTracker();
    private native boolean isTracking(long trackerID);
    private native boolean startTracking(long trackerID, PointF[] pts, ByteBuffer imageData, int cameraPreviewWidth, int cameraPreviewHeight);
    private native void stopTracking(long trackerID);
    private native PointF[] trackFrame(long trackerID, ByteBuffer imageData, int cameraPreviewWidth, int cameraPreviewHeight);
    private native void releaseTracker(long trackerID);
}
