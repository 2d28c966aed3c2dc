// Stand-in for the camera hardware: Robolectric's ShadowCamera runs the legacy camera but sends
// no preview frames, never focuses and hands takePicture an empty picture. This one sends plain grey preview
// frames while the preview runs, focuses at once, and hands the JPEG callback the picture a test set with
// setPicture, or else the JPEG file named by the system property standin.camera.picture.
package standin.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {
    private static final long FRAME_MILLIS = 100;
    private static byte[] sPicture;
    private boolean mSendingFrames;

    @RealObject
    private Camera mCamera;

    /** The JPEG the next pictures are; null falls back to the standin.camera.picture file. */
    public static void setPicture(byte[] jpeg) {
        sPicture = jpeg;
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        if (!mSendingFrames) {
            mSendingFrames = true;
            sendFrames();
        }
    }

    /** Like a running camera, a frame every FRAME_MILLIS while the preview runs. */
    private void sendFrames() {
        if (!isPreviewing() || isReleased()) {
            mSendingFrames = false;
            return;
        }
        Camera.Size size = getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        invokePreviewCallback(frame);
        new Handler(Looper.getMainLooper()).postDelayed(this::sendFrames, FRAME_MILLIS);
    }

    /** The lens is in focus at once. */
    @Implementation
    @Override
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        new Handler(Looper.getMainLooper()).post(() -> invokeAutoFocusCallback(true, mCamera));
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // All callbacks run here, inside takePicture, and the preview is not stopped. On a device,
        // they come later through the camera's event handler, and the preview stops.
        if (shutter != null) {
            shutter.onShutter();
        }
        byte[] picture = sPicture;
        String path = System.getProperty("standin.camera.picture");
        if (picture == null && path != null) {
            try {
                picture = Files.readAllBytes(Paths.get(path));
            } catch (IOException e) {
                picture = null;
            }
        }
        if (raw != null) {
            raw.onPictureTaken(null, mCamera);
        }
        if (jpeg != null) {
            // With no picture set and no readable file, the JPEG callback gets an empty array,
            // which a device never delivers.
            jpeg.onPictureTaken(picture != null ? picture : new byte[0], mCamera);
        }
    }
}
