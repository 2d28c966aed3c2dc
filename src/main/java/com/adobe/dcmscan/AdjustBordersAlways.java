/*
 * Manages one adjust-borders dialog at a time through static fields, and records in the scan
 * preferences that it has been shown. showDialog stores the caller's dismiss listener and installs
 * an internal listener in its place. That internal listener clears the static dialog reference
 * before forwarding the dismissal, so isShowing and hideDialogIfOwnerMatch see no dialog once it
 * is gone.
 */
package com.adobe.dcmscan;

import android.app.Activity;
import android.content.DialogInterface;

import com.adobe.dcmscan.util.Helper;

public class AdjustBordersAlways {
    private static final String ALREADY_SHOWN_PREF = "AdjustBordersAlwaysAlreadyShownPref";

    private static AdjustBordersDialog sDialog;

    private static DialogInterface.OnDismissListener sClientDismissListener;
    private static DialogInterface.OnDismissListener sHostDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            sDialog = null;

            if (sClientDismissListener != null) {
                sClientDismissListener.onDismiss(dialogInterface);
            }
        }
    };

    public static boolean isAlreadyShown() {
        boolean isShown = Helper.getScanPrefs().getBoolean(ALREADY_SHOWN_PREF, false);
        return isShown;
    }

    public static boolean isShowing() {
        boolean showing = sDialog != null && sDialog.isShowing();
        return showing;
    }

    /**
     * Any earlier dialog reference is overwritten without being dismissed. The preference is
     * written only after show(), through apply, which commits it asynchronously.
     */
    public static void showDialog(Activity activity, DialogInterface.OnDismissListener listener) {
        sDialog = new AdjustBordersDialog(activity);
        sDialog.setCanceledOnTouchOutside(false);

        sClientDismissListener = listener;
        sDialog.setOnDismissListener(sHostDismissListener);

        sDialog.setOwnerActivity(activity);
        sDialog.show();

        // Remember that the dialog has been shown
        Helper.getScanPrefs().edit().putBoolean(ALREADY_SHOWN_PREF, true).apply();
    }

    public static void hideDialogIfOwnerMatch(Activity activity) {
        // isShowing is checked first because it guards against a null sDialog before
        // getOwnerActivity is called.
        if (isShowing() && activity == sDialog.getOwnerActivity()) {
            sDialog.dismiss();
        }
    }
}
