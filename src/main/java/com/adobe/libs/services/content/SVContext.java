/*
 * Acts as a process-wide registry. register stores the app context, API client ID, user agent,
 * analytics helper and optional clients in static fields, and getInstance creates the singleton
 * lazily. The constructor throws until register has run, so register must come before getInstance,
 * and register may succeed only once. The register overloads chain from eight arguments to six to
 * five, each setting its extra fields after the shorter call returns. Every getter is static
 * except getAppContext, which is reached through getInstance.
 */
package com.adobe.libs.services.content;

import android.content.Context;

import com.adobe.dcmanalytics.DCMAnalytics;
import com.adobe.libs.services.R;
import com.adobe.libs.services.SVAppExperimentsClient;
import com.adobe.libs.services.analytics.SVAnalytics;
import com.adobe.libs.services.inappbilling.SVInAppBillingSkuClient;
import com.adobe.libs.services.utils.SVSignInWebViewClient;

/**
 * {@link SVContext} serves as the registry for global data and context as
 * well as a configuration point for pluggable components
 */
public class SVContext
{

    private static SVContext sSVContext;
    private static Context sGlobalAppContext;
    private static String sServerApiUserAgent;
    private static String sServerApiClientId;
    private static DCMAnalytics sAnalyticsHelper;
    private static SVAppExperimentsClient sExperimentsClient;
    private static SVInAppBillingSkuClient sSkuClient;
    private static SVSignInWebViewClient sSignInWeViewClient;
    private static CustomIMSSignInLayoutListener sCustomIMSSignInLayoutListener;

    public static SVContext getInstance()
    {
        // The outer check skips locking once the instance exists. The inner check, made under the
        // lock, keeps two racing threads from both creating one.
        if (sSVContext == null)
        {
            synchronized (SVContext.class)
            {
                if (sSVContext == null)
                {
                    sSVContext = new SVContext();
                }
            }
        }
        return sSVContext;
    }

    private SVContext()
    {
        // If this throws, sSVContext stays null, so a later getInstance after register can still
        // succeed.
        if (sGlobalAppContext == null)
        {
            throw new RuntimeException("Library not registered.");
        }
    }

    public static void register(Context context, String serverApiClientId, String serverApiUserAgent,
            DCMAnalytics analyticsHelper, SVAppExperimentsClient sExperimentsClient, SVInAppBillingSkuClient skuClient, SVSignInWebViewClient webViewClient,
                                CustomIMSSignInLayoutListener customIMSSignInLayoutListener)
    {
        // The extras are assigned only after the base registration returns. If the library is
        // already registered, the base call throws and these fields are left unchanged.
        register(context, serverApiClientId, serverApiUserAgent, analyticsHelper, sExperimentsClient, skuClient);
        sSignInWeViewClient = webViewClient;
        sCustomIMSSignInLayoutListener = customIMSSignInLayoutListener;
    }

    public static void register(Context context, String serverApiClientId, String serverApiUserAgent,
                                DCMAnalytics analyticsHelper, SVAppExperimentsClient sExperimentsClient, SVInAppBillingSkuClient skuClient)
    {
        register(context, serverApiClientId, serverApiUserAgent, analyticsHelper, sExperimentsClient);
        sSkuClient = skuClient;
    }

    public static void register(Context appContext, String serverApiClientId, String serverApiUserAgent,
                                DCMAnalytics analyticsHelper, SVAppExperimentsClient sExperimentsClient)
    {
        // A second registration throws whatever its arguments are, leaving the earlier values in
        // place.
        if (sGlobalAppContext != null)
        {
            throw new RuntimeException("Library already registered");
        }
        sGlobalAppContext = appContext;
        sServerApiUserAgent = serverApiUserAgent;
        sServerApiClientId = serverApiClientId;
        sAnalyticsHelper = analyticsHelper;

        // Qualified with the class name because the parameter has the same name as the static
        // field and hides it.
        SVContext.sExperimentsClient = sExperimentsClient;

        SVAnalytics.getInstance();
        SVAnalytics.setSharedAnalytics(analyticsHelper);
    }

    public Context getAppContext()
    {
        return sGlobalAppContext;
    }

    public static boolean isRunningOnTablet(Context context)
    {
        // Static and takes its own context, so it works without registration.
        return context.getResources().getBoolean(R.bool.isRunningOnTablet);
    }

    public static String getServerApiClientId()
    {
        return sServerApiClientId;
    }

    public static String getServerApiUserAgent()
    {
        return sServerApiUserAgent;
    }

    public static DCMAnalytics getAnalyticsHelper()
    {
        return sAnalyticsHelper;
    }

    public static SVAppExperimentsClient getsExperimentsHelper()
    {
        return sExperimentsClient;
    }
    public static SVInAppBillingSkuClient getSkuHelper()
    {
        // Null unless the six- or eight-argument register supplied a client.
        return sSkuClient;

    }

    public static SVSignInWebViewClient getSignInWeViewClient() {
        // Installs a placeholder whose single method returns false, so callers never receive null
        // here.
        if( sSignInWeViewClient == null) {
            //Set up a dummy client
            SVContext.sSignInWeViewClient = () -> false;
        }
        return sSignInWeViewClient;
    }

    public static CustomIMSSignInLayoutListener getCustomIMSSignInLayoutListener()
    {
        // Null when the five- or six-argument register was used.
        return sCustomIMSSignInLayoutListener;
    }

    /**
     * A {@link CustomIMSSignInLayoutListener} clients can implement if they wish to use
     * a custom layout for IMS sign-in flow
     */
    public interface CustomIMSSignInLayoutListener
    {
        /**
         * Tells if a custom view must be supplied
         * @return {@code true} if a custom view must be supplied
         */
        boolean shouldShowCustomLayout();

        /**
         * Returns custom layout ID
         * @return custom layout ID
         */
        int getCustomLayout();
    }
}
