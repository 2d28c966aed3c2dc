// Stand-in for the Android-only part of OpenCV (org.opencv.android, not in the served Java package): loads the
// native library of the served org.openpnp:opencv package for this machine (Linux x86-64 or arm64).
package org.opencv.android;

public class OpenCVLoader {
    private static boolean sLoaded = false;

    /** Loads the OpenCV natives once; false when they can't be loaded on this machine. */
    public static synchronized boolean initDebug() {
        if (!sLoaded) {
            try {
                nu.pattern.OpenCV.loadLocally();
                sLoaded = true;
            } catch (Throwable e) {
                return false;
            }
        }
        return true;
    }
}
