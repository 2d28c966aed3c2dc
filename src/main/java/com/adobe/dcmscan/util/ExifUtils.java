/*
 * Reads EXIF metadata from an image file and turns its orientation tag into a rotation of 0, 90,
 * 180 or 270 degrees. A null path, an unreadable file, a missing tag or any other value, such as a
 * mirrored orientation, gives 0. getExif gives null in those failure cases.
 */
package com.adobe.dcmscan.util;

import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

public class ExifUtils {
    private static final String LOG_TAG = ExifUtils.class.getName();

    public static ExifInterface getExif(String imagePath) {
        if (imagePath != null) {
            try {
                // An IOException is logged and the method falls through to return null.
                return new ExifInterface(imagePath);
            } catch (IOException ioEx) {
                ScanLog.e(LOG_TAG, Log.getStackTraceString(ioEx));
            }
        }

        return null;
    }

    public static int getExifOrientation(String imagePath) {
        int appliedRotation = 0;

        if (imagePath != null) {
            ExifInterface exifInterface = null;
            try {
                exifInterface = new ExifInterface(imagePath);
            } catch (IOException e) {
                ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
                return appliedRotation;
            }

            // Orientation parsing is delegated to the overload below, so both paths map tag values
            // the same way.
            appliedRotation = getExifOrientation(exifInterface);
        }
        return appliedRotation;
    }

    public static int getExifOrientation(ExifInterface exifInterface) {
        int appliedRotation = 0;

        if (exifInterface != null) {
            // -1 is the default when the tag is absent, and it leaves the rotation at 0.
            int orientation =
                    exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

            // relate EXIF notation to degrees
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        appliedRotation = 90;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        appliedRotation = 180;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        appliedRotation = 270;
                        break;
                }
            }
        }
        return appliedRotation;
    }
}
