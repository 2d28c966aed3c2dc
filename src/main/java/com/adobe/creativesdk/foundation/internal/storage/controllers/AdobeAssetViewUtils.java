/*
 * Reads one flag from the host app's resources each time it is called.
 */
package com.adobe.creativesdk.foundation.internal.storage.controllers;

import android.content.Context;

/** Choices the SDK's asset screens make by the host app. */
public class AdobeAssetViewUtils {
    /** The host app's own resources switch its special features (bool adobe_csdk_loki_features, off when absent). */
    public static boolean shouldEnableLokiSpecificFeatures(Context context) {
        // getIdentifier returns 0 when the app defines no such bool, which yields false before
        // getBoolean is reached.
        int id = context.getResources().getIdentifier("adobe_csdk_loki_features", "bool", context.getPackageName());
        return id != 0 && context.getResources().getBoolean(id);
    }
}
