// Stand-in for the native MagicClean library (libMagicClean.so, not available off-device):
// Robolectric shadows of the detector shims and of CameraCleanUtils' YUV converters. Every picture
// counts as a document of no particular class, with no shadow or glare; YUV frames are converted
// to RGB in Java.
package standin.natives;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.adobe.magic_clean.CameraCleanDocClassificationAndroidShim;
import com.adobe.magic_clean.CameraCleanDocDetectionAndroidShim;
import com.adobe.magic_clean.CameraCleanLiveEdgeDetectionAndroidShim;
import com.adobe.magic_clean.CameraCleanUtils;
import com.adobe.magic_clean.DocClassificationUtils;
import com.adobe.magic_clean.DocDetectionUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class ShadowMagicCleanDetectors {

    @Implements(CameraCleanDocDetectionAndroidShim.class)
    public static class ShadowDocDetection {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected DocDetectionUtils.CameraCleanDocDetectionOutput detectDocType(Bitmap bitmap, boolean isLiveCaptureCase) {
            return new DocDetectionUtils.CameraCleanDocDetectionOutput(DocDetectionUtils.DetectedDocType.kDetectedDocTypeDocument);
        }
    }

    @Implements(CameraCleanDocClassificationAndroidShim.class)
    public static class ShadowDocClassification {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected DocClassificationUtils.DocClassificationOutput getDocClassification(Bitmap bitmap) {
            return new DocClassificationUtils.DocClassificationOutput();
        }
    }

    @Implements(CameraCleanLiveEdgeDetectionAndroidShim.class)
    public static class ShadowLiveEdgeDetection {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected boolean imageHasDarkShadow(Bitmap bitmap, PointF[] corners) {
            return false;
        }

        @Implementation
        protected boolean imageHasGlareAfterTorch(Bitmap torchOff, PointF[] cornersTorchOff, Bitmap torchOn, PointF[] cornersTorchOn) {
            return false;
        }
    }

    @Implements(CameraCleanUtils.class)
    public static class ShadowCameraCleanUtils {
        /** NV21: a full-resolution Y plane, then interleaved V/U at half resolution. */
        @Implementation
        protected static Bitmap getRGBABitmapFromYUVNative(byte[] yuv, int width, int height) {
            int[] argb = new int[width * height];
            int uvStart = width * height;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int uvIndex = uvStart + (y / 2) * width + (x & ~1);
                    boolean hasChroma = uvIndex + 1 < yuv.length;
                    argb[y * width + x] = toArgb(yuv[y * width + x], hasChroma ? yuv[uvIndex + 1] : (byte) 128,
                            hasChroma ? yuv[uvIndex] : (byte) 128);
                }
            }
            return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        }

        @Implementation
        protected static Bitmap getRGBABitmapFromYUV_420_888(byte[] yPlane, int yRowStride, byte[] uPlane, int uRowStride,
                                                             byte[] vPlane, int vRowStride, int width, int height, int pixelStride) {
            int[] argb = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int uvIndex = (y / 2) * uRowStride + (x / 2) * pixelStride;
                    int vIndex = (y / 2) * vRowStride + (x / 2) * pixelStride;
                    argb[y * width + x] = toArgb(yPlane[y * yRowStride + x], uPlane[uvIndex], vPlane[vIndex]);
                }
            }
            return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        }

        private static int toArgb(byte yByte, byte uByte, byte vByte) {
            float y = yByte & 0xff;
            float u = (uByte & 0xff) - 128f;
            float v = (vByte & 0xff) - 128f;
            int r = clamp(Math.round(y + 1.402f * v));
            int g = clamp(Math.round(y - 0.344f * u - 0.714f * v));
            int b = clamp(Math.round(y + 1.772f * u));
            return 0xff000000 | (r << 16) | (g << 8) | b;
        }

        private static int clamp(int c) {
            return Math.max(0, Math.min(255, c));
        }
    }
}
