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
     * Each bind creates a new AdobeCSDKAdobeIDAuthenticatorDC and returns its binder.
     */
    public IBinder onBind(Intent intent) {
        return new AdobeCSDKAdobeIDAuthenticatorDC(this).getIBinder();
    }

    private void initializeAuthenticatorService() {
    }
}
