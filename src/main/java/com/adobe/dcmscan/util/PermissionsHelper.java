package com.adobe.dcmscan.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.adobe.dcmscan.R;

import org.jetbrains.annotations.NotNull;

import java.util.Locale;

public class PermissionsHelper {

    /**
     * True when the permission isn't granted yet or the system would show a rationale for it.
     */
    public static boolean willShowDialogsForPermission(Activity activity, String permission) {
        return (ContextCompat.checkSelfPermission(activity, permission) !=
                PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.shouldShowRequestPermissionRationale(activity, permission));
    }

    /**
     * Ensure permission is requested (and request it if not yet requested). Return true if the provided permissions
     * have already been granted. Return false if the permission is not yet granted, but the requestCode was started
     * to request the permission.
     *
     * @param activity the activity to request permissions with
     * @param permissions the list of permissions to be requested
     * @param showRationaleDialog Optional user provided string resource id that is shown explaining why the permission
     *                            is needed before requesting the permission. If zero, permission is requested without
     *                            explanation dialog
     * @param requestCode the request code to pass to onRequestPermissionResult
     *
     * @return true if the permission is already granted. false if the permission request was initiated.
     **/
    public static boolean ensurePermissions(final Activity activity, final String[] permissions, @StringRes int showRationaleDialog, final int requestCode) {
        boolean permissionGranted = true;
        boolean dialogFound = false;
        // A zero resource id means permissions are requested with no explanation dialog.
        boolean showRationale = showRationaleDialog != 0;

        // Without a rationale, the loop stops at the first missing permission. With one, it keeps
        // looking for a missing permission that wants a rationale. Either way, the whole array is
        // requested together.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionGranted = false;
                if (showRationale) {
                    dialogFound = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                    if (dialogFound) break;
                } else {
                    break;
                }
            }
        }

        if (!permissionGranted) {
            // The dialog appears only if a rationale id was given and some missing permission
            // wants a rationale. Otherwise the system prompt opens directly.
            if (showRationale && dialogFound) {
                Helper.showOkCustomDialog(activity,
                        null,
                        activity.getString(showRationaleDialog),
                        /* positiveButtonListener */ new View.OnClickListener() { // request permissions
                            @Override
                            public void onClick(View view) {
                                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                                // Records each permission as requested in the scan preferences
                                // once the system prompt is launched.
                                permissionsRequested(permissions);
                            }
                        },
                        /* negativeButtonListener */ new View.OnClickListener() { // skip permissions
                            @Override
                            public void onClick(View view) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // Skipping reports an empty result array, which
                                    // checkPermissionGranted() treats as not granted without a
                                    // toast.
                                    activity.onRequestPermissionsResult(requestCode, permissions, new int[0]);
                                } else if (activity instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
                                    ((ActivityCompat.OnRequestPermissionsResultCallback) activity).onRequestPermissionsResult(requestCode, permissions, new int[0]);
                                }
                            }
                        },
                        /* neutralButtonListener */ null,
                        /* hasNegativeButton */ false,
                        /* positiveButtonLabel */ activity.getString(R.string.OK),
                        /* negativeButtonLabel */ null,
                        /* inSettings */ true,
                        /* backDismisses */ true);
            } else {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                permissionsRequested(permissions);
            }
        }
        return permissionGranted;
    }

    /**
     * Check that provided permissions have been granted. If the permissions were not granted,
     * a toast message is displayed if the user had permanently denied permission.
     *
     * @param activity the activity to request permissions with
     * @param permissions the list of permissions to be requested
     * @param grantResults the grantResults provided by the onRequestPermissionResults call
     * @param onDeniedErrorMsg the message to show if permission was denied. a toast will only
     *                         be displayed if the user chose "Never ask again"
     *
     * @return true if all permissions are granted, false if at least one was denied
     */
    public static boolean checkPermissionGranted(Activity activity, String[] permissions, int[] grantResults, @StringRes int onDeniedErrorMsg) {
        boolean granted = false;

        // Null or empty results, such as from the skip path or a cancelled request, return false.
        if (grantResults != null && grantResults.length != 0) {
            granted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (!granted && onDeniedErrorMsg != 0) {
                for (String permission : permissions) {
                    // check if permission denied and user has also checked "never ask again"
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        Helper.safelyShowToast(activity, onDeniedErrorMsg);
                        break;
                    }
                }
            }
            if (granted) {
                // Granted permissions are also marked as requested, covering grants not started
                // through ensurePermissions().
                permissionsRequested(permissions);
            }
        }
        return granted;
    }

    public static boolean isPermissionRequested(@NotNull String permission) {
        String permissionKey = permissionRequestCodeKey(permission);
        return Helper.getScanPrefs().getBoolean(permissionKey, false);
    }

    private static void permissionsRequested(@NotNull String[] permissions) {
        for (String permission : permissions) {
            permissionRequested(permission);
        }
    }

    private static void permissionRequested(@NotNull String permission) {
        String permissionKey = permissionRequestCodeKey(permission);
        Helper.getScanPrefs().edit().putBoolean(permissionKey, true).apply();
    }

    private static String permissionRequestCodeKey(@NotNull String permission) {
        // Preference key per permission, such as "permissionRequested_android.permission.CAMERA".
        // Locale.US keeps it stable across device locales.
        return String.format(Locale.US, "permissionRequested_%s", permission);
    }
}
