/*
 * Builds a two-item list dialog whose choice is carried out by the hosting
 * FASOpenPDFPermissionsActivity. The host must be that activity, since the click handler casts to
 * it.
 */
package com.adobe.fas.DocumentBrowser;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import android.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.adobe.dcmscan.ScanConfiguration;
import com.adobe.dcmscan.ScanWorkflow;
import com.adobe.fas.R;
import com.adobe.fas.Util.ScanUtils;

import java.io.File;

/**
 * Asks where a new form comes from: a file, picked through the activity's storage-permission
 * path (result 1002), or a paper form scanned with the camera (ScanUtils.startScan).
 */
public class FASOpenFileDialog extends DialogFragment {

    /** Told of a scan once its workflow has started; the scanned PDF opens from the activity's result. */
    public interface ScanWorkFlowCreation {
        void onNewScan(ScanWorkflow scanWorkflow, File outputFile);
    }

    public static FASOpenFileDialog newInstance() {
        return new FASOpenFileDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] choices = {getString(R.string.open_from_file), getString(R.string.open_from_camera)};
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.open_file_title)
                .setItems(choices, (dialog, which) -> {
                    FASOpenPDFPermissionsActivity activity = (FASOpenPDFPermissionsActivity) requireActivity();
                    if (which == 0) {
                        // Item 0 hands an openable-content picker intent to the activity, which
                        // then continues through its permission path.
                        Intent picker = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
                        activity.setOpenPDFActivity(activity, picker);
                        activity.continueActivity(true);
                    } else {
                        // Item 1 writes each scan to a new file in the external cache, named with
                        // the current time in milliseconds, and starts on the capture screen.
                        File output = new File(activity.getExternalCacheDir(), "Scan " + System.currentTimeMillis() + ".pdf");
                        ScanUtils.Companion.startScan(activity, output, null, ScanConfiguration.ScanComponentLandingScreen.CAPTURE);
                    }
                })
                .create();
    }
}
