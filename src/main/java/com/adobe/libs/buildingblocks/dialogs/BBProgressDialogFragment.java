/*
 * Shows an indeterminate spinner dialog with an optional message that the user cannot cancel. The
 * message survives fragment recreation through the saved-state bundle, and setProgress later adds
 * a "page / count" suffix to it. The context and cancellation signal passed to the three-argument
 * constructor are not saved, so after recreation the dialog is built on the activity and no signal
 * is called.
 */
package com.adobe.libs.buildingblocks.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class BBProgressDialogFragment extends DialogFragment {
    private static final String PROGRESS_TEXT = "progressText";
    private BBProgressDialogCancellationSignal mBBProgressDialogCancelHandler;
    private Context mContext;
    private String mProgressText;

    /**
     * Used by the system to restore the fragment; the context is then its activity and the
     * cancellation signal is not restored.
     */
    public BBProgressDialogFragment() {
    }

    public BBProgressDialogFragment(Context context, String progressText, BBProgressDialogCancellationSignal cancellationSignal) {
        mContext = context;
        mProgressText = progressText;
        mBBProgressDialogCancelHandler = cancellationSignal;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the message saved by onSaveInstanceState; a recreated fragment starts with
            // a null message because the no-argument constructor was used.
            mProgressText = savedInstanceState.getString(PROGRESS_TEXT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PROGRESS_TEXT, mProgressText);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // mContext is null after system recreation, so the hosting activity is used instead.
        ProgressDialog bbProgDlg = new ProgressDialog(mContext != null ? mContext : getActivity(), ProgressDialog.THEME_HOLO_LIGHT);

        bbProgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Together with the next line, this stops the back key and outside touches from dismissing
        // the spinner.
        setCancelable(false);
        bbProgDlg.setCanceledOnTouchOutside(false);

        bbProgDlg.setIndeterminate(true);

        if (mProgressText != null) {
            bbProgDlg.setMessage(mProgressText);
        }
        return bbProgDlg;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.mBBProgressDialogCancelHandler != null) {
            this.mBBProgressDialogCancelHandler.onCancel();
        }
        super.onCancel(dialog);
    }

    public interface BBProgressDialogCancellationSignal {
        void onCancel();
    }

    public void setProgress(String pageNumber, String pageCount, String stringSuffix) {
        Dialog bbProgDlg = getDialog();
        // Does nothing before the dialog exists or when there is no base message. For example,
        // message "Loading", page "3", count "10" and suffix "p" give "Loading 3p / 10p".
        if (!(bbProgDlg instanceof ProgressDialog) || (mProgressText == null)) {
            return;
        }

        ((ProgressDialog) bbProgDlg).setMessage(mProgressText + " " + pageNumber
                + stringSuffix + " / " + pageCount + stringSuffix);
    }

}
