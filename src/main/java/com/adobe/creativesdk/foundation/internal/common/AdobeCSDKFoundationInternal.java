package com.adobe.creativesdk.foundation.internal.common;

import android.content.Context;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIMSEnvironment;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.adobe.creativesdk.foundation.paywall.PayWallController;

/**
 * Initialises the SDK: the application context, the IMS environment and the licensing settings.
 * (Smallest version for the network core; the sign-in part writes the full one.)
 */
public class AdobeCSDKFoundationInternal {
    private static String sNGLAppId;
    private static PayWallController.AppStoreName sAppStoreName;

    public static void initializeCSDKFoundation(Context context, AdobeAuthIMSEnvironment environment) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AdobeCommonApplicationContextHolder.getSharedApplicationContextHolder().setApplicationContext(app);
        AdobeAuthIdentityManagementService.getSharedInstance().setEnvironment(environment);
    }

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
