/*
 * Static accessors that the SDK reads its settings and versions from. Most forward to
 * AdobeCSDKFoundationInternal and fill a default where it holds nothing, while
 * getApplicationVersion asks the package manager through the shared application context.
 */
package com.adobe.creativesdk.foundation;

import android.content.Context;
import android.content.pm.PackageManager;

import com.adobe.creativesdk.foundation.auth.BuildConfig;
import com.adobe.creativesdk.foundation.internal.common.AdobeCSDKFoundationInternal;
import com.adobe.creativesdk.foundation.internal.common.AdobeCommonApplicationContextHolder;
import com.adobe.creativesdk.foundation.paywall.PayWallController;

/**
 * The settings the SDK was initialised with (AdobeCSDKFoundationInternal): the app's licensing
 * (NGL) id and its app store. A null NGL id switches licensing off.
 */
public class AdobeCSDKFoundation {

    public static String getNGLAppId() {
        return AdobeCSDKFoundationInternal.getNGLAppId();
    }

    /** The store the app was initialised for; UNKNOWN when it was initialised without one. */
    public static PayWallController.AppStoreName getAppStoreName() {
        PayWallController.AppStoreName name = AdobeCSDKFoundationInternal.getAppStoreName();
        return name != null ? name : PayWallController.AppStoreName.UNKNOWN;
    }

    /** The app initialises the SDK without an offer group, so the whole catalogue is asked for. */
    public static String getPayWallOfferGroupId() {
        return null;
    }

    /** The SDK's own version. */
    public static String getVersion() {
        return BuildConfig.VERSION_NAME;
    }

    /** The host application's version name, or null when it can't be read. */
    public static String getApplicationVersion() {
        Context context = AdobeCommonApplicationContextHolder.getSharedApplicationContextHolder().getApplicationContext();
        // No application context has been registered with the holder yet, so the version can't be
        // read and null is returned instead of failing.
        if (context == null) {
            return null;
        }
        try {
            // Flags 0 ask only for the basic package info; versionName itself can still be null
            // when the manifest sets none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
