package com.adobe.dcmscan;

import android.content.Context;

/**
 * A utility to give other classes access to a context.
 */
public class ScanContext {
    private static Context sContext;

    /**
     * Keeps the application context rather than an Activity; get() returns null before this runs.
     */
    public static void initialize(final Context appContext) {
        sContext = appContext.getApplicationContext();
    }

    public static Context get() {
        return sContext;
    }

}
