/*
 * Abstracts the account and app details billing code needs: an access token, whose fetch may fail
 * with an IO or throttling error, the user id, the master URI, the app context and the installer
 * package.
 */
package com.adobe.libs.services.inappbilling;

import android.content.Context;

import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;

import java.io.IOException;

public interface SVBillingClient {
    String getAccessToken() throws IOException, ServiceThrottledException;

    String getUserId();

    String getMasterURI();

    Context getAppContext();

    String getApplicationInstaller(Context context);
}
