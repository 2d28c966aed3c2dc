/*
 * Reports whether the active network is connected, reading the system ConnectivityManager through
 * the application context the SDK holds.
 */
package com.adobe.creativesdk.foundation.adobeinternal.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.adobe.creativesdk.foundation.internal.common.AdobeCommonApplicationContextHolder;

/** Whether the device has a connected network. */
public class AdobeNetworkReachabilityUtil {
    public static boolean isOnline() {
        Context context = AdobeCommonApplicationContextHolder.getSharedApplicationContextHolder().getApplicationContext();
        // With no application context, no connectivity service or no active network, the answer is
        // offline rather than an exception.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
