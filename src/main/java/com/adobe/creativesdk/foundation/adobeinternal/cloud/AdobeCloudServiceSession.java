/*
 * Abstract base for cloud service sessions. A subclass either passes an AdobeCloudEndpoint, which
 * configureEndpoint turns into an AdobeNetworkHttpService, or passes a ready service directly.
 * getServiceEndpoint is the usual way to build that endpoint: it picks a URL for the current IMS
 * environment and optionally rewrites its host. The two post helpers deliver results to caller
 * callbacks, either through an Android Handler or inline. Subclasses must implement setUpService;
 * tearDownService and the connection timer do nothing here.
 */
package com.adobe.creativesdk.foundation.adobeinternal.cloud;

import android.os.Handler;

import com.adobe.creativesdk.foundation.IAdobeGenericCompletionCallback;
import com.adobe.creativesdk.foundation.IAdobeGenericErrorCallback;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIMSEnvironment;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpService;
import com.adobe.creativesdk.foundation.internal.notification.AdobeInternalNotificationID;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Base of the SDK's cloud service sessions: holds the service's endpoint and the HTTP service
 * that reaches it, and hands results to the caller's callbacks on the caller's Handler.
 */
public abstract class AdobeCloudServiceSession {
    private static final String TAG = AdobeCloudServiceSession.class.getSimpleName();

    private AdobeNetworkHttpService service;
    private AdobeCloudEndpoint endpoint;
    private AdobeInternalNotificationID disconnectionNotifier;

    /**
     * Builds the HTTP service at once. A null endpoint, or one with no URL under its type's name,
     * leaves getService() returning null.
     */
    protected AdobeCloudServiceSession(AdobeCloudEndpoint endpoint) {
        configureEndpoint(endpoint);
    }

    /**
     * Uses the given service as is. The endpoint stays null, so getEndpoint() returns null for
     * sessions built this way.
     */
    protected AdobeCloudServiceSession(AdobeNetworkHttpService service, String serviceName) {
        this.service = service;
    }

    public abstract void setUpService();

    public void tearDownService() {
    }

    public AdobeNetworkHttpService getService() {
        return service;
    }

    public AdobeCloudEndpoint getEndpoint() {
        return endpoint;
    }

    /** Points the session at the endpoint's URL; a missing endpoint leaves no service. */
    protected void configureEndpoint(AdobeCloudEndpoint endpoint) {
        this.endpoint = endpoint;
        // The lookup key must match the one AdobeCloudEndpoint's constructor used, which is the
        // service type's name().
        URL url = endpoint != null ? endpoint.getServiceURLs().get(endpoint.getServiceType().name()) : null;
        service = url != null ? new AdobeNetworkHttpService(url, endpoint.getServiceType().name()) : null;
    }

    protected void setDisconnectionNotifier(AdobeInternalNotificationID notificationID) {
        disconnectionNotifier = notificationID;
    }

    public AdobeInternalNotificationID getDisconnectionNotifier() {
        return disconnectionNotifier;
    }

    /**
     * Sessions here open one connection per request, so there is no ongoing connection for a
     * timer to check.
     */
    protected void setupOngoingConnectionTimer(long intervalSeconds, boolean startNow) {
    }

    /**
     * The endpoint for the signed-in environment: production, stage, or the third (labs) URL for
     * any other. The setting "standin.server", when set, replaces the chosen host (the path stays).
     */
    protected static AdobeCloudEndpoint getServiceEndpoint(String cloudGUID, String productionURL, String stageURL, String labsURL,
                                                          String productionCustomURL, String stageCustomURL, AdobeCloudServiceType serviceType) {
        // The environment is read from the shared IMS service at call time, so a later
        // setEnvironment only affects endpoints built after it.
        AdobeAuthIMSEnvironment environment = AdobeAuthIdentityManagementService.getSharedInstance().getEnvironment();
        String url;
        if (environment == AdobeAuthIMSEnvironment.AdobeAuthIMSEnvironmentProductionUS) {
            url = productionCustomURL != null ? productionCustomURL : productionURL;
        } else if (environment == AdobeAuthIMSEnvironment.AdobeAuthIMSEnvironmentStageUS) {
            url = stageCustomURL != null ? stageCustomURL : stageURL;
        } else {
            // Any other value, including a null environment, takes labsURL; the custom URLs are
            // ignored in this branch.
            url = labsURL;
        }
        String standIn = System.getProperty("standin.server");
        if (standIn != null && url != null) {
            url = standIn + url.replaceFirst("^[a-z]+://[^/]*", "");
        }
        try {
            // A null URL gives a null endpoint. A malformed URL is logged and also gives null, so
            // callers must handle a null endpoint either way.
            return url != null ? new AdobeCloudEndpoint(cloudGUID, new URL(url), serviceType) : null;
        } catch (MalformedURLException e) {
            AdobeLogger.log(Level.ERROR, TAG, "bad service URL " + url, e);
            return null;
        }
    }

    /**
     * With a handler, the callback runs later on the handler's thread; without one, it runs
     * synchronously on the calling thread. A null callback drops the result silently.
     */
    protected <T> void postResponseToSuccessBlock(final T result, final IAdobeGenericCompletionCallback<T> callback, Handler handler) {
        if (callback == null) {
            return;
        }
        if (handler != null) {
            handler.post(() -> callback.onCompletion(result));
        } else {
            callback.onCompletion(result);
        }
    }

    /**
     * Same delivery rules as the success path, applied to an error.
     */
    protected void postResponseToErrorBlock(final AdobeCSDKException error, final IAdobeGenericErrorCallback<AdobeCSDKException> callback, Handler handler) {
        if (callback == null) {
            return;
        }
        if (handler != null) {
            handler.post(() -> callback.onError(error));
        } else {
            callback.onError(error);
        }
    }
}
