/*
 * Holds one application Context for the whole process and hands it out either statically or
 * through a lazily created singleton. getInstance throws if called before a context is registered,
 * so register must run first.
 */
package com.adobe.libs.scan.context;

import android.content.Context;

import com.adobe.libs.scan.R;

public class ASContext
{
    private static ASContext sSVContext = null;
    private static Context sGlobalAppContext = null;

    private ASContext()
    {
        if( sGlobalAppContext == null )
        {
            throw new RuntimeException("Library not registered.");
        }
    }

    public Context getAppContext()
    {
        return sGlobalAppContext;
    }

    public static Context getContext()
    {
        return sGlobalAppContext;
    }

    public static synchronized ASContext getInstance()
    {
        if(sSVContext  == null)
        {
        	sSVContext = new ASContext();
        }
        return sSVContext;
    }

    /**
     * true if the app is running on tablet
     */
    public static boolean isRunningOnTablet() {
        return getInstance().getAppContext().getResources().getBoolean(R.bool.isRunningOnTablet);
    }

    public static void register(Context context)
    {
        // Once a context is stored, later calls are ignored; passing null leaves it unset so a
        // later call can still register.
        if(sGlobalAppContext == null)
        {
            sGlobalAppContext = context;
        }
    }
}
