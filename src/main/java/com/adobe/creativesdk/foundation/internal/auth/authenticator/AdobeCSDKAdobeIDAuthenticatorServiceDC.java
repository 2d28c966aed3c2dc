/*
 * Bound service through which the account framework reaches the Adobe ID authenticator. Each bind
 * returns the binder of a new authenticator built on this service's context, and onCreate calls an
 * initialization hook whose body is empty.
 */
package com.adobe.creativesdk.foundation.internal.auth.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AdobeCSDKAdobeIDAuthenticatorServiceDC extends Service {
    public void onCreate() {
        super.onCreate();
        initializeAuthenticatorService();
    }

    /**
     * Each bind creates a new AdobeCSDKAdobeIDAuthenticatorCC and returns its binder.
     */
    public IBinder onBind(Intent intent) {
        return new AdobeCSDKAdobeIDAuthenticatorCC(this).getIBinder();
    }

    private void initializeAuthenticatorService() {
    }
}
