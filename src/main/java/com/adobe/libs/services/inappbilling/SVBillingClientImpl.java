/*
 * Implements SVBillingClient by reading from the access token task, the services account singleton
 * and SVContext. It also asks the PackageManager which package installed the app.
 */
package com.adobe.libs.services.inappbilling;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.adobe.libs.services.SVGetAccessTokenTask;
import com.adobe.libs.services.auth.SVServicesAccount;
import com.adobe.libs.services.content.SVContext;
import com.adobe.libs.services.utils.SVUtils;

import java.io.IOException;

public class SVBillingClientImpl implements SVBillingClient {
    @Override
    public String getAccessToken() throws IOException, ServiceThrottledException {
        return SVGetAccessTokenTask.INSTANCE.getAccessToken();
    }

    @Override
    public String getUserId() {
        return SVServicesAccount.getInstance().getUserID();
    }

    @Override
    public String getMasterURI() {
        return SVServicesAccount.getInstance().getMasterURI();
    }

    @Override
    public Context getAppContext() {
        return SVContext.getInstance().getAppContext();
    }

    @Override
    public String getApplicationInstaller(Context context) {

        // Stays null if the package lookup fails, so callers get null rather than an exception.
        String installerPackageName = null;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
            // getInstallerPackageName itself returns null when no installer is recorded, for
            // example when the app was installed with adb, so callers must handle null even
            // without an exception.
            installerPackageName = pm.getInstallerPackageName(ai.packageName);
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            // This will be logged but we don't need to do anything about it.
            SVUtils.logit("Error in determining installer name" + ex);
        }

        return installerPackageName;
    }
}
