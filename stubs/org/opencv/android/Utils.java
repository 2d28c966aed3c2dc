// Stand-in for the Android-only part of OpenCV (org.opencv.android, not in the served Java package): converts a
// Bitmap to an RGBA Mat and back, as the Android build does.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {
    /** Fills mat with the bitmap's pixels as 8-bit RGBA (CV_8UC4), one row per bitmap row. */
    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        // A null bitmap throws NullPointerException here, where OpenCV's bitmapToMat throws
        // IllegalArgumentException.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            rgba[i * 4] = (byte) (p >> 16);
            rgba[i * 4 + 1] = (byte) (p >> 8);
            rgba[i * 4 + 2] = (byte) p;
            rgba[i * 4 + 3] = (byte) (p >>> 24);
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }
}
