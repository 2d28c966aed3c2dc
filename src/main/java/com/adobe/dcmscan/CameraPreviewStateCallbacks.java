package com.adobe.dcmscan;

import com.adobe.magic_clean.CameraCleanLiveEdgeDetectionAndroidShim;

/**
 * Interface with functions that are called by auto capture in order to
 * update the state and corresponding ui of capture activity.
 */
public interface CameraPreviewStateCallbacks {
    void setAutoCaptureStarting();

    void setAutoCapturePaused();

    void setAutoCaptureContinuing();

    void setAutoCaptureCanceled();

    void setLiveBoundaryDetectionOrWhiteboardAutoCaptureStarting();

    void setLiveBoundaryDetectionFailed();

    /**
     * Receives the current boundary hint from live edge detection so the UI can show it.
     */
    void setLiveBoundaryHint(CameraCleanLiveEdgeDetectionAndroidShim.LiveBoundaryHint liveBoundaryHint);
}
