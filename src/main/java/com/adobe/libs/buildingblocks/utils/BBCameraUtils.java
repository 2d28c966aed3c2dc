/*
 * Checks camera hardware through the legacy android.hardware.Camera API without opening any
 * camera.
 */
package com.adobe.libs.buildingblocks.utils;

import android.hardware.Camera;

public class BBCameraUtils {
    /** Whether the device has a camera that faces away from the screen. */
    public static boolean backFacingCameraAvailable() {
        // One info object is reused because getCameraInfo overwrites it for each index. The loop
        // stops at the first back-facing camera, and a device with zero cameras gives false.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return true;
            }
        }
        return false;
    }
}
