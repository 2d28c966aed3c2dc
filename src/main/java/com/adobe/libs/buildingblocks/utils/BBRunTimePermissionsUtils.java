/*
 * Checks and requests Android runtime permissions and reads the grant results returned to the
 * activity. checkAndRequestPermissions uses checkPermissions to decide whether to prompt. The
 * activity's permission callback later delivers an int array, which verifyPermissions reduces to a
 * single yes or no.
 */
package com.adobe.libs.buildingblocks.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.M)
public final class BBRunTimePermissionsUtils {

    private BBRunTimePermissionsUtils() {}

    /**
     * Returns true when a request was sent. The outcome then arrives asynchronously in the
     * activity's permission callback under the same requestCode.
     */
    @SuppressLint("NewApi")
    public static boolean checkAndRequestPermissions(final Activity context, final String[] permissions, final int requestCode) {
        boolean isPermissionRequired = checkPermissions(context, permissions);
        if (isPermissionRequired) {
            context.requestPermissions(permissions, requestCode);
        }
        return isPermissionRequired;
    }

    /**
     * True as soon as any permission is not granted. An empty array, or a device below Android M,
     * gives false.
     */
    public static boolean checkPermissions(final Context context, final String[] permissions) {
        boolean isPermissionRequired = false;
        if (permissions.length < 0) {
            return isPermissionRequired;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (final String permission : permissions) {
                int result = context.checkSelfPermission(permission);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isPermissionRequired = true;
                    break;
                }
            }
        }
        return isPermissionRequired;
    }

    /**
     * True only for a non-empty array in which every entry is granted. The loop stops at the first
     * denial, and an empty array gives false.
     */
    public static boolean verifyPermissions(final int[] permissionGrantResults) {
        boolean permissionGranted = false;
        if (permissionGrantResults.length < 1) {
            return permissionGranted;
        }

        for (int permissionGrantResult : permissionGrantResults) {
            if (permissionGrantResult != PackageManager.PERMISSION_GRANTED) {
                permissionGranted = false;
                break;
            } else {
                permissionGranted = true;
            }
        }
        return permissionGranted;
    }


}
