/*
 * Abstract base activity that makes opening a PDF wait on storage write permission.
 * checkActivityPermissions asks PermissionsHandler under request code PDF_OPEN_PERMITTED.
 * gotPermissions turns the outcome for that code into continueActivity(true or false), which
 * subclasses implement. A parent activity and intent can also be stored through
 * setOpenPDFActivity.
 */
package com.adobe.fas.DocumentBrowser;

import android.Manifest;
import android.content.Intent;
import android.os.Build;

import com.adobe.fas.R;
import com.adobe.fas.Util.BaseActivity;
import com.adobe.libs.scan.utils.PermissionsHandler;

public abstract class FASOpenPDFPermissionsActivity extends BaseActivity {

    /**
     * Holds the same string as FILL_AND_SIGN_FIRST_LAUNCH, so both constants name one key.
     */
    public static final String OPEN_PDF_FIRST_LAUNCH = "FILL_AND_SIGN_FIRST_LAUNCH";
    public static final String FILL_AND_SIGN_FIRST_LAUNCH = "FILL_AND_SIGN_FIRST_LAUNCH";
    public static final int PDF_OPEN_PERMITTED = 1111;

    protected FASOpenPDFPermissionsActivity mParentActivity = null;
    protected Intent mParentIntent = null;

    static public final String[] PDF_OPEN_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public boolean checkActivityPermissions() {
        // Below API 23 permissions are granted at install time, so the check passes without any
        // request.
        if (Build.VERSION.SDK_INT >= 23) {
            return PermissionsHandler.ensurePermissions(this, PDF_OPEN_PERMISSIONS, 0, PDF_OPEN_PERMITTED);
        }
        return true;
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    protected void gotPermissions(final int reqCode,
                                  final String[] permissions,
                                  final int[] grantResults) {

        // Request codes other than PDF_OPEN_PERMITTED are ignored, and continueActivity is not
        // called for them.
        switch (reqCode) {
            case PDF_OPEN_PERMITTED: {

                if (FASOpenPDFPermissionsActivity.PDF_OPEN_PERMITTED == reqCode) {

                    // Only the grant outcome decides whether continueActivity receives true or
                    // false.
                    final boolean AllPermissionsGranted = PermissionsHandler.checkPermissionGranted(this,
                            permissions, grantResults,
                            R.string.IDS_STORAGE_RESET_PERMISSIONS);

                    if (AllPermissionsGranted)
                        continueActivity(true);
                    else
                        continueActivity(false);
                }

                break;
            }
        }
    }

    public void setOpenPDFActivity(FASOpenPDFPermissionsActivity parentActivity,
                              Intent parentIntent) {
        mParentActivity = parentActivity;
        mParentIntent = parentIntent;
    }

    protected abstract void continueActivity(boolean bHavePermissions);
}
