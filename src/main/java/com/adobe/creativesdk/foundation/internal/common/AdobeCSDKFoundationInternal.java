/*
 * Sets up process-wide SDK state that other code reads later: the stored application context, the
 * shared identity service's credentials and environment, and two licensing values kept in static
 * fields. The five-argument overload records those values first and then does the same set-up as
 * the two-argument one. The static values survive later calls of the two-argument overload and
 * stay null until the five-argument one has run.
 */
package com.adobe.creativesdk.foundation.internal.common;

import android.content.Context;

import com.adobe.creativesdk.foundation.auth.IAdobeAuthClientCredentials;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIMSEnvironment;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.adobe.creativesdk.foundation.paywall.PayWallController;

/**
 * Initialises the SDK: the application context, the client credentials (from an application that implements
 * IAdobeAuthClientCredentials) and the IMS environment. May run again to switch the environment.
 */
public class AdobeCSDKFoundationInternal {
    private static String sNGLAppId;
    private static PayWallController.AppStoreName sAppStoreName;

    public static void initializeCSDKFoundation(Context context, AdobeAuthIMSEnvironment environment) {
        // Falls back to the given context when it has no application context, so a non-null
        // argument never stores null. Preferring the application context keeps this static holder
        // from pinning an Activity.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AdobeCommonApplicationContextHolder.getSharedApplicationContextHolder().setApplicationContext(app);
        AdobeAuthIdentityManagementService ims = AdobeAuthIdentityManagementService.getSharedInstance();
        // Credentials are set only when the application class itself implements the interface;
        // otherwise the service keeps whatever it already held.
        if (app instanceof IAdobeAuthClientCredentials) {
            ims.setClientCredentials((IAdobeAuthClientCredentials) app);
        }
        ims.setEnvironment(environment);
    }

    /** The same, with the licensing (NGL) app id and the store the app is sold through. */
    public static void initializeCSDKFoundation(Context context, String nglAppId, PayWallController.AppStoreName appStoreName,
                                                Object unused, AdobeAuthIMSEnvironment environment) {
        sNGLAppId = nglAppId;
        sAppStoreName = appStoreName;
        initializeCSDKFoundation(context, environment);
    }

    public static String getNGLAppId() {
        return sNGLAppId;
    }

    public static PayWallController.AppStoreName getAppStoreName() {
        return sAppStoreName;
    }
}
