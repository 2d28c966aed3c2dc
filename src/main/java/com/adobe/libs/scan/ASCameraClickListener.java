/*
 * Click handler that takes a still picture with the camera from getCamera, passing shutter, raw
 * and JPEG callbacks. Only the JPEG callback acts: it hands the compressed bytes to
 * onCameraPictureTaken and then logs.
 */
package com.adobe.libs.scan;

import android.hardware.Camera;
import android.view.View;

import com.adobe.libs.buildingblocks.utils.BBLogUtils;

public abstract class ASCameraClickListener implements View.OnClickListener{

    @Override
    public void onClick(View v) {
        // getCamera must return a non-null, usable camera at click time.
        getCamera().takePicture(mShutterCallback, mRawImageCallback, mJpegImageCallback);
    }

    public abstract Camera getCamera();
    public abstract void onCameraPictureTaken(byte[] data);

    private Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
        }
    };

    private Camera.PictureCallback mRawImageCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            // No-op
        }
    };

    private Camera.PictureCallback mJpegImageCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The subclass handles the JPEG-encoded bytes before the log line runs.
            onCameraPictureTaken(data);
            BBLogUtils.logFlow("Camera: Image Taken");
        }
    };
}
