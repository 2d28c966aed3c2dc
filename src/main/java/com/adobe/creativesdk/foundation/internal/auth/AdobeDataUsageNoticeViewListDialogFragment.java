/*
 * Shows the notice as an AlertDialog built from a title, a string-array resource of items and an
 * OK button, and tells one observer when the dialog goes away. The observer has to be set before
 * dismissal; onDismiss calls it once and then drops it, so the fragment does not hold it after the
 * dialog and never calls it twice.
 */
package com.adobe.creativesdk.foundation.internal.auth;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.adobe.creativesdk.foundation.auth.R;

/**
 * The data-usage notice: how the app uses the user's data, listed point by point, with one button to dismiss it.
 */
public class AdobeDataUsageNoticeViewListDialogFragment extends DialogFragment {

    public interface AdobeDataUsageNoticeDialogObserver {
        void dataUsageNoticeDismissed();
    }

    /**
     * At most one observer; setting another replaces the first, and it is cleared after it has
     * been told.
     */
    private AdobeDataUsageNoticeDialogObserver mObserver;

    public void setObserver(AdobeDataUsageNoticeDialogObserver observer) {
        mObserver = observer;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.adobe_csdk_data_usage_notice_title)
                .setItems(getResources().getStringArray(R.array.adobe_csdk_data_usage_notice_items), null)
                .setPositiveButton(R.string.adobe_csdk_data_usage_notice_ok, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The fragment's own dismissal handling runs first, before the observer is told.
        super.onDismiss(dialog);
        if (mObserver != null) {
            mObserver.dataUsageNoticeDismissed();
            // Clearing it means a second dismissal does not call the observer again.
            mObserver = null;
        }
    }
}
