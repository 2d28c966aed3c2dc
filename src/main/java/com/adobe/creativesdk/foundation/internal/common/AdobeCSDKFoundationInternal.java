package com.adobe.creativesdk.foundation.internal.common;

import android.content.Context;

import com.adobe.creativesdk.foundation.auth.IAdobeAuthClientCredentials;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIMSEnvironment;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;

/**
 * Initialises the SDK: the application context, the client credentials (from an application that implements
 * IAdobeAuthClientCredentials) and the IMS environment. May run again to switch the environment.
 */
public class AdobeCSDKFoundationInternal {

    public static void initializeCSDKFoundation(Context context, AdobeAuthIMSEnvironment environment) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AdobeCommonApplicationContextHolder.getSharedApplicationContextHolder().setApplicationContext(app);
        AdobeAuthIdentityManagementService ims = AdobeAuthIdentityManagementService.getSharedInstance();
        if (app instanceof IAdobeAuthClientCredentials) {
            ims.setClientCredentials((IAdobeAuthClientCredentials) app);
        }
        ims.setEnvironment(environment);
    }
}
