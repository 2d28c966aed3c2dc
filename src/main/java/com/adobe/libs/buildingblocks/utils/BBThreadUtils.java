/*
 * Tells whether the current thread is the main looper thread or the WebView JavaScript bridge
 * thread. The bridge check matches a thread name that depends on the API level.
 */
package com.adobe.libs.buildingblocks.utils;

import android.os.Build;
import android.os.Looper;

public final class BBThreadUtils {
    private BBThreadUtils() {

    }

    /**
     * Returns true only for the exact name "JavaBridge" on API 19 and up, or "WebViewCoreThread"
     * below that.
     */
    public static boolean isJSThread() {
        boolean isJsThread = false;
        String threadName = Thread.currentThread().getName();
        if (threadName != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  // the thread name for JS differs from KitKat onwards
                isJsThread = threadName.equals("JavaBridge");
            } else {
                isJsThread = threadName.equals("WebViewCoreThread");
            }
        }
        return isJsThread;
    }

    public static boolean isUIThread() {
        // Compares Thread objects, so the result is true only on the main looper's thread.
        return Looper.getMainLooper().getThread().equals(Thread.currentThread());
    }
}
