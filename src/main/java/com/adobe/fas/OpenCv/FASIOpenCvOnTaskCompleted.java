package com.adobe.fas.OpenCv;

/**
 * This is a interface, which to work as a callback when OpenCV asynctask is
 * completed.
 */
public interface FASIOpenCvOnTaskCompleted {
    /**
     * Each detection pass reports its rectangle and flags. Comb-field passes 2 and 3 get their own
     * callbacks, so listeners can tell the passes apart.
     */
    void onOpenCVTaskCompleted(FASRect elementRect,
    						   boolean bEnableAddField,
    						   boolean bDetectionFinished,
    						   boolean bHasVisibleBorder);    
    void onOpenCVTaskCompletedCombFieldDetectionPass2(FASRect elementRect, 
    												  boolean bHasVisitedBorder,
    												  boolean bEnableAddField);
    void onOpenCVTaskCompletedCombFieldDetectionPass3(FASRect elementRect,
    												  boolean bHasVisitedBorder,
    												  boolean bEnableAddField);
}
