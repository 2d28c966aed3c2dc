/*
 * Holds one Context for the whole process. AdobeCSDKFoundationInternal stores the application
 * context here, and helpers such as Util.getDeviceType read it back; they get null until that
 * set-up has run.
 */
package com.adobe.creativesdk.foundation.internal.common;

import android.content.Context;

/**
 * Holds the application context the SDK was initialised with.
 */
public class AdobeCommonApplicationContextHolder {
    private static final AdobeCommonApplicationContextHolder sHolder = new AdobeCommonApplicationContextHolder();
    private Context mContext;

    public static AdobeCommonApplicationContextHolder getSharedApplicationContextHolder() {
        return sHolder;
    }

    public Context getApplicationContext() {
        return mContext;
    }

    public void setApplicationContext(Context context) {
        mContext = context;
    }
}
