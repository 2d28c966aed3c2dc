/*
 * Checks runtime permissions, requests any that are missing, and shows the dialogs and toasts that
 * go with that flow. ensurePermissions decides between a direct system request and a rationale
 * dialog that requests on OK, and it returns false whenever a request is under way.
 * checkPermissionGranted interprets the grant results of such a request. A rationale message id of
 * 0 turns off both the pre-request dialog and the post-denial toast. The showInfo overloads and
 * showAlertMsg are general alert helpers, and the rationale dialog reuses them.
 */
package com.adobe.libs.scan.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.adobe.libs.scan.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionsHandler {

    /**
     * Returns true only when every permission is already granted. Otherwise it starts a request
     * for just the missing ones and returns false. Example: for {CAMERA, STORAGE} with CAMERA
     * granted and STORAGE due a rationale, the dialog is shown and only STORAGE is requested on
     * OK. An empty array returns true without requesting anything.
     */
    public static boolean ensurePermissions(final Activity activity, final String[] permissions, final int rationaleMsgRes, final int requestCode) {

        boolean showRationaleMessage = rationaleMsgRes != 0;
        boolean shouldAskPermissions = false;

        boolean shouldRequestPermissions = false;

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // Without a rationale message there is nothing to show, so the first missing
                // permission is enough to decide on a direct request.
                if (!showRationaleMessage) {
                    shouldRequestPermissions = true;
                    break;
                }
                // One permission needing a rationale routes the whole request through the dialog,
                // so the loop stops. Otherwise it keeps scanning in case a later permission needs
                // one.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    // explain the request in a dialog before asking again
                    shouldAskPermissions = true;
                    shouldRequestPermissions = true;
                    break;
                } else {
                    shouldRequestPermissions = true;
                }
            }
        }

        if (shouldRequestPermissions) {
            // Rebuilt from scratch because the first loop may have stopped early without seeing
            // every missing permission.
            List<String> permissionsList = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(permission);
                }
            }

            String[] requestPermissions = new String[permissionsList.size()];
            requestPermissions = permissionsList.toArray(requestPermissions);

            if (shouldAskPermissions) {
                askPermissions(activity, requestPermissions, rationaleMsgRes, requestCode);
            } else {
                ActivityCompat.requestPermissions(activity, requestPermissions, requestCode);
            }

            return false;
        }

        return true;
    }

    /**
     * The request is made only from the OK button. The dialog is left cancelable, so dismissing it
     * another way makes no request.
     */
    private static void askPermissions(final Activity activity, final String[] permissions, final int rationaleMsgRes, final int requestCode) {
        showInfo(activity, rationaleMsgRes, false, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
        });
    }

    /**
     * @return returns true if all permissions are granted
     * otherwise returns false
     */
    public static boolean checkPermissionGranted(final Activity activity, final String[] permissions, final int[] grantResults, final int rationaleMsgRes) {
        // Counts as not granted and shows no toast.
        if ((grantResults == null) || (grantResults.length == 0)) {
            return false;
        }

        boolean allPermissionsGranted = true;

        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                allPermissionsGranted = false;
                break;
            }
        }

        // The toast fires at most once, for the first permission that is still missing and for
        // which shouldShowRequestPermissionRationale now returns false.
        if ((!allPermissionsGranted) && (rationaleMsgRes != 0)) {
            for (String permission : permissions) {
                final boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                boolean hasPermission = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
                if ((!shouldShowRequestPermissionRationale) && (!hasPermission)) {
                    // denied
                    String rationaleMsg = activity.getResources().getString(rationaleMsgRes);
                    showToast(activity, rationaleMsg);
                    break;
                }
            }
        }

        return allPermissionsGranted;
    }

    public static void showInfo(final Context popupContext, final int popupMsgRess, final boolean exitScreen, DialogInterface.OnClickListener listener)
    {
        Resources res = popupContext.getResources();
        String alertMsg = res.getString(popupMsgRess);
        showAlertMsg(alertMsg, exitScreen, popupContext, listener);
    }

    /**
     * With no listener, OK finishes the screen when exitScreen is set, and the dialog can't be
     * cancelled. In that case popupContext must be an Activity because of the cast. With a
     * listener the dialog stays cancelable and exitScreen is ignored.
     */
    static void showAlertMsg(String alertMsg, final boolean exitScreen, final Context popupContext, DialogInterface.OnClickListener listener)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(popupContext);
        if (listener == null) {
            builder.setMessage(alertMsg).setPositiveButton(R.string.IDS_OK_STR, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialog, final int id)
                {
                    if (exitScreen) {
                        ((Activity) popupContext).finish();
                    }
                }
            }).setCancelable(false);
        } else {
            builder.setMessage(alertMsg).setPositiveButton(R.string.IDS_OK_STR, listener);
        }

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same as the resource-id overload, but takes the message text directly.
     */
    public static void showInfo(final Context popupContext, final String popupMsg, final boolean exitScreen, DialogInterface.OnClickListener listener) {
        showAlertMsg(popupMsg, exitScreen, popupContext, listener);
    }

    public static void showToast(final Context toastContext, String toastMessage) {
        Toast.makeText(toastContext, toastMessage, Toast.LENGTH_LONG).show();
    }
}
