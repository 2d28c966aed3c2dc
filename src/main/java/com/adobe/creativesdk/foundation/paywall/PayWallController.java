/*
 * Lazily created singleton that drives a paywall flow. It makes one of two process objects, user
 * triggered or NGL triggered, the current payWallProcess, starts its App Store set-up, and gets
 * each later step back through the completion callbacks it passed into that process. The steps
 * follow each other as callbacks: set-up done, NGL workflow fetched, workflow dispatched by id,
 * AIS catalog, new purchase, claim, entitlement, and process done, where the NGL profile goes to
 * the client callbacks and the process is destroyed. A separate process built per request answers
 * App Store only queries without replacing the current one. All failures go through one shared
 * error callback that wraps module exceptions as PayWallException and passes them on to restore,
 * helper and notification listeners.
 */
package com.adobe.creativesdk.foundation.paywall;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.adobe.creativesdk.foundation.AdobeCSDKFoundation;
import com.adobe.creativesdk.foundation.IAdobeGenericCompletionCallback;
import com.adobe.creativesdk.foundation.IAdobeGenericErrorCallback;
import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeUXAuthManagerRestricted;
import com.adobe.creativesdk.foundation.adobeinternal.net.AdobeNetworkReachabilityUtil;
import com.adobe.creativesdk.foundation.adobeinternal.ngl.AdobeNGLProfileResult;
import com.adobe.creativesdk.foundation.adobeinternal.ngl.AdobeNextGenerationLicensingManager;
import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthKeychain;
import com.adobe.creativesdk.foundation.internal.ngl.AdobeNextGenerationLicensingErrorCode;
import com.adobe.creativesdk.foundation.internal.ngl.AdobeNextGenerationLicensingException;
import com.adobe.creativesdk.foundation.internal.ngl.DAO.Workflow;
import com.adobe.creativesdk.foundation.internal.ngl.NGLWorkflowType;
import com.adobe.creativesdk.foundation.internal.notification.AdobeInternalNotificationID;
import com.adobe.creativesdk.foundation.internal.notification.AdobeLocalNotificationCenter;
import com.adobe.creativesdk.foundation.internal.notification.AdobeNotification;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;
import com.adobe.creativesdk.foundation.paywall.ais.dao.AISProductCatalogResponse;
import com.adobe.creativesdk.foundation.paywall.ais.dao.Product;
import com.adobe.creativesdk.foundation.paywall.ais.error.AISErrorCode;
import com.adobe.creativesdk.foundation.paywall.ais.error.AISException;
import com.adobe.creativesdk.foundation.paywall.appstore.AppStoreProductDetails;
import com.adobe.creativesdk.foundation.paywall.appstore.AppStoreSetUpResult;
import com.adobe.creativesdk.foundation.paywall.appstore.PurchaseInfo;
import com.adobe.creativesdk.foundation.paywall.appstore.errors.AppStoreException;
import com.adobe.creativesdk.foundation.paywall.errors.PayWallError;
import com.adobe.creativesdk.foundation.paywall.errors.PayWallException;
import com.adobe.creativesdk.foundation.paywall.renderer.PayWallRenderer;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * class which handles communication needed to handle a pay-wall user flow. This includes
 * connecting to the App Store to complete user purchase flows and getting updated license
 * information from NGL.
 *
 */
public class PayWallController
{
    // Static instance
    private static PayWallController instance;

    /** Log tag used in the class */
    private static final String TAG = PayWallController.class.getSimpleName();

    // The process currently in use.
    private PayWallProcess payWallProcess;

    /**
     * Built by buildAppStoreOnlyPayWallProcess for App Store only queries such as prices, purchase
     * history and forced profile refresh. It is never made the current payWallProcess. Each time a
     * query finds the App Store not ready, a new instance replaces it, wired to that request's
     * set-up callback.
     */
    private NGLTriggeredPayWallProcess appStoreOnlyPayWallProcess;
    /**
     * Cached so that switching back to user triggered mode reuses one instance instead of
     * rebuilding it; markUserTriggeredPayWall creates it the first time it is needed.
     */
    private UserTriggeredPayWallProcess userTriggeredPayWallProcess;
    /**
     * Cached NGL triggered process. onWorkFlowReceived sets it to null after handing it a null
     * workflow, so the next switch to NGL mode builds a new one.
     */
    private NGLTriggeredPayWallProcess nglTriggeredPayWallProcess;

    // Whether the NGL triggered process still has to fetch its workflow.
    private boolean nglNotYetCalledToFetchWorkFlow = true;

    // PayWallController callbacks.
    // The callbacks for normal pay wall process.
    /**
     * The callback to be called on successfully building NGL profile
     */
    private IAdobeGenericCompletionCallback<PayWallData> clientAppCallback;

    // The callbacks for a restore requested by the client app.
    /**
     *The callback to be called on successfully building restored NGL profile
     *  the client app.
     */
    private IAdobeGenericCompletionCallback<PayWallData> clientAppRestoreSuccessCallback;

    /**
     * The callback to be called on restore errors back to the client app.
     */
    private IAdobeGenericErrorCallback<AdobeCSDKException> clientAppRestoreErrorCallback;

    /**
     * @return PayWallController instance.
     */
    public static PayWallController getInstance() {
        // Created on the first call; every later call returns that same instance for as long as
        // the class stays loaded.
        if (instance == null) {
            instance = new PayWallController();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to get the controller. Every callback field is set
     * by its initializer before this body runs, so the processes built later receive non-null
     * callbacks.
     */
    private PayWallController()
    {
    }

    /**
     * Checks if there is a profile in NGL.
     * @param callback callback to be triggered after NGL profile is built
     * @param userTriggered indicates who called this API to navigate between processes
     */
    public void checkAndProcessWorkFlow(final IAdobeGenericCompletionCallback<PayWallData> callback,
                                        boolean userTriggered)
    {
        // Stored before any early return. Even when NGL is skipped below, the callback is kept and
        // can later receive data from onPayWallProcessDone.
        this.clientAppCallback = callback;

        // An automatic check, one that is not user triggered, stops here without any callback when
        // no NGL app id is configured. User triggered checks continue either way.
        if (!userTriggered && clientAppDoesNotWantToCallNGL()) {
            return;
        }

        // Makes payWallProcess the matching kind, building it on first use. Switching to the NGL
        // triggered kind is skipped while a START_PURCHASE workflow is in progress, so the
        // purchase keeps its process.
        markUserTriggeredPayWall(userTriggered);
        // Only a non-NGL process gets the product ids recorded by setQueriedProductIds. The test
        // runs on the process after the switch above, so if the switch to NGL mode was refused
        // during a purchase, the user process still receives the ids.
        if (payWallProcess != null && !(payWallProcess instanceof NGLTriggeredPayWallProcess)) {
            payWallProcess.setQueriedProductIds((queriedProductIds));
        }

        // When offline, the error goes through the shared errorCallback, which also reaches the
        // helper callbacks and listeners, and set-up is never started.
        if (!AdobeNetworkReachabilityUtil.isOnline()) {
            errorCallback.onError(new PayWallException(PayWallError.NetworkOffline, "Network Offline",null));
            return;
        }

        // Passing null as the error callback makes startPayWallSetUpProcess report its own
        // failures through the shared errorCallback.
        startPayWallSetUpProcess(payWallProcess, null);
    }

    /**
     * Called when the App Store set up is done.
     * @param appStoreSetUpResult
     */
    private void onAppStoreSetUpDone (final AppStoreSetUpResult appStoreSetUpResult)
    {
        // A failed set-up result is ignored here: no error is raised and the flow does not move
        // on.
        if (appStoreSetUpResult.isSuccess()) {
            if (null != payWallProcess) {
                // The current process handles the set-up first. Only after that can a cached NGL
                // triggered process that is still waiting be asked for its workflow.
                payWallProcess.onAppStoreSetUpDone(appStoreSetUpResult);
                // If the NGL triggered process is still waiting, fetch its workflow now that the App Store is set up.
                if (null != nglTriggeredPayWallProcess &&
                        anNglProcessIsWaiting(nglNotYetCalledToFetchWorkFlow)) {
                    // Cleared before the fetch, so later set-up completions do not fetch again.
                    // For a user triggered current process, onWorkFlowReceived sets the flag
                    // again.
                    nglNotYetCalledToFetchWorkFlow = false;
                    nglTriggeredPayWallProcess.fetchNGLWorkFlow();
                }
            } else {
                // Each step in this class that needs a current process reports ErrorFromClientApp
                // through the shared errorCallback when there is none, naming the method in the
                // description.
                errorCallback.onError(new PayWallException(PayWallError.ErrorFromClientApp,
                        "onAppStoreSetUpDone : No payWallProcess", null));
            }
        }
    }

    /**
     * True when the current process is not the NGL triggered one, an NGL triggered process exists,
     * and the passed flag says its workflow is still unfetched. Example: a current user process, a
     * cached NGL process and flag true give true. If the NGL process is current it gives false,
     * since that process fetches through the normal path.
     */
    private boolean anNglProcessIsWaiting(boolean nglNotYetCalledToFetchWorkFlow) {
        return (!(payWallProcess instanceof NGLTriggeredPayWallProcess) &&
                null != nglTriggeredPayWallProcess &&
                nglNotYetCalledToFetchWorkFlow);
    }

    /**
     * Fetches an NGL work flow from NGL.
     */
    private void fetchNGLWorkFlow(List<String> purchaseTokens)
    {
        // Reached through fetchNGLWorkFlowCallback. Tokens are set on the process before the fetch
        // so the request can use them. The flag is cleared afterwards, so anNglProcessIsWaiting
        // then reports false.
        if (null != payWallProcess) {
            payWallProcess.setPurchaseTokens(purchaseTokens);
            payWallProcess.fetchNGLWorkFlow();
            nglNotYetCalledToFetchWorkFlow = false;
        } else {
            errorCallback.onError(new PayWallException(PayWallError.ErrorFromClientApp,
                    "fetchNGLWorkFlow : No payWallProcess", null));
        }
    }

    /**
     * Handles the workflow received from NGL and dispatches it to the current process.
     */
    private void onWorkFlowReceived(final AdobeNGLProfileResult profileResult)
    {
        // A user triggered process sets the flag again after each workflow it receives, so the
        // next App Store set-up can again fetch for a waiting NGL triggered process.
        if (payWallProcess instanceof UserTriggeredPayWallProcess) {
            // Allow the NGL workflow to be fetched again
            nglNotYetCalledToFetchWorkFlow = true;
        }

        // The profile may carry no workflow; the null branch below handles that case.
        Workflow workflow = profileResult.getWorkflow();

        if (null != payWallProcess) {
            // The profile is stored on the process before dispatching, so the handlers below and
            // the later process done step can read it.
            payWallProcess.setMobileProfile(profileResult);

            // Success
            if (null != workflow && workflow.getWorkflowType() == NGLWorkflowType.APP_STORE_WORKFLOW) {
                PayWallRenderer.getInstance().demoNGLWorkFlowResult(
                        payWallProcess.getWorkFlowName(), payWallProcess.getContext());

                // During a client restore, marked by a restore error callback being set, any
                // workflow other than RESTORE_PURCHASE ends the restore with an error and clears
                // both restore callbacks. The switch below still runs for that workflow.
                if (clientAppRestoreErrorCallback != null &&
                        !workflow.getId().equals(Workflow.NGLId.RESTORE_PURCHASE))
                { // If restoring purchases and getting not RESTORE workflow from NGL
                    PayWallException error = new PayWallException(
                            PayWallError.RestoreNotApplicableToBeCalledByClientApp,
                            "onWorkFlowReceived : " + workflow.getId() + "Restore is not applicable",
                            null);
                    passRestoreErrorToClientAppAndClearCallbacks(error);
                }

                // Dispatch by NGL workflow id. Each branch hands control back to the process,
                // which later calls back into this controller through its callbacks.
                switch (workflow.getId()) {
                    case START_PURCHASE:
                        payWallProcess.onPurchaseWorkFlowReceived();
                        break;
                    case RESTORE_PURCHASE:
                        // The tokens to restore come from the workflow params and are set before
                        // the restore handler runs, so that handler can read them.
                        payWallProcess.setPurchaseTokensToBeRestored(workflow.getPurchaseTokenListFromParams());
                        payWallProcess.onRestoreWorkFlowReceived();
                        break;
                    case CHANGE_ID:
                        // The boolean passed here is always true.
                        payWallProcess.onChangeIdWorkFlowReceived(true);
                        break;
                    default:
                        // An id outside the three handled ones goes to the shared error callback,
                        // which may also cancel the workflow with NGL.
                        PayWallException error = new PayWallException(PayWallError.ErrorFromNGL,
                                "onWorkFlowReceived : Unknown workflow ID from NGL : " + workflow.getId(),
                                null);
                        errorCallback.onError(error);
                        break;
                }
            } else if (null == workflow) {
                // With no workflow the current process is told first. The same profile is then
                // handed to a waiting NGL triggered process so it can finish too, and that cached
                // instance is dropped.
                payWallProcess.onNullWorkFlowReceived();
                if (null != nglTriggeredPayWallProcess &&
                        anNglProcessIsWaiting(nglNotYetCalledToFetchWorkFlow)) {
                    nglTriggeredPayWallProcess.setMobileProfile(profileResult);
                    nglTriggeredPayWallProcess.onNullWorkFlowReceived();
                    // Clean up the process.
                    nglTriggeredPayWallProcess = null;
                }
            }
        } else {
            errorCallback.onError(new PayWallException(PayWallError.ErrorFromClientApp,
                            "onWorkFlowReceived : No payWallProcess", null));
        }
    }

    /**
     * Passes the product catalog fetched from AIS to the current process.
     */
    private void onProductIDsFetchedFromAIS(AISProductCatalogResponse aisProductCatalogResponse)
    {
        if (null != payWallProcess) {
            // The catalog is stored on the process before it is notified, so the handler can read
            // it.
            payWallProcess.setProductsByAIS(aisProductCatalogResponse);
            payWallProcess.onProductIDsFetchedFromAIS();
        } else {
            errorCallback.onError(new PayWallException(PayWallError.ErrorFromClientApp,
                    "onProductIDsFetchedFromAIS : No payWallProcess", null));
        }
    }

    /**
     * Passes a new App Store purchase to the current process.
     * @param purchaseInfo The purchaseInfo of the product just purchased.
     */
    private void onNewPurchaseDoneFromAppStore(PurchaseInfo purchaseInfo)
    {
        if (null != payWallProcess) {
            // The purchase info is set before the process is told about the purchase;
            // claimPurchase keeps the same order.
            payWallProcess.setPurchaseInfo(purchaseInfo);
            payWallProcess.onNewPurchaseDoneFromAppStore();
        } else {
            errorCallback.onError(new PayWallException(PayWallError.ErrorFromClientApp,
                    "onNewPurchaseDoneFromAppStore : No payWallProcess", null));
        }
    }

    /**
     * Asks the current process to claim the purchase.
     */
    private void claimPurchase(PurchaseInfo purchaseInfo)
    {
        if (null != payWallProcess) {
            payWallProcess.setPurchaseInfo(purchaseInfo);
            payWallProcess.claimPurchase();
        } else {
            errorCallback.onError(new PayWallException(PayWallError.ErrorFromClientApp,
                    "claimPurchase : No payWallProcess", null));
        }
    }

    /**
     * Entitles the current user with the given purchase token.
     * @param purchaseToken
     */
    private void entitleUser(String purchaseToken)
    {
        // With no NGL app id configured, entitlement is skipped without any callback, so the flow
        // stops at this step.
        if (clientAppDoesNotWantToCallNGL()) {
            return;
        }
        if (null != payWallProcess) {
            payWallProcess.setPurchaseToken(purchaseToken);
            payWallProcess.entitleUser();
        } else {
            errorCallback.onError(new PayWallException(PayWallError.ErrorFromClientApp,
                    "entitleUser : No payWallProcess", null));
        }
    }

    /**
     * Called when a pay wall process is done.
     */
    private void onPayWallProcessDone(AdobeNGLProfileResult profileResult)
    {
        // Three outcomes, then cleanup. A claimed purchase whose profile is available goes through
        // passNGLLicenseToClientApp. A profile with no claimed purchase is delivered directly.
        // Otherwise nothing is delivered: this covers a null profile, as from onBackPressed, and a
        // claimed purchase whose profile is not available. The process is destroyed in all three
        // cases.
        if (null != payWallProcess) {
            // Normal claim product workflow
            if (null != profileResult && null != payWallProcess.getPurchaseToBeClaimed() &&
                    profileResult.getProfileStatus()
                            .equals(AdobeNextGenerationLicensingManager.ProfileStatus.AdobeNextGenerationProfileStatusAvailable)) {
                passNGLLicenseToClientApp(profileResult);
            } else if (null != profileResult && null == payWallProcess.getPurchaseToBeClaimed()) {
                // The first PayWallData argument is null at every construction in this class, so
                // only the profile is carried.
                PayWallData payWallData = new PayWallData(null, profileResult);
                // If client app call AdobePayWallHelper to do purchase, we need to pass PayWall data back
                if (null != AdobePayWallHelper.getInstance().getPayWallDataCallback()) {
                    // The helper's callbacks are used once and then cleared, so a later flow
                    // cannot deliver to them again.
                    AdobePayWallHelper.getInstance().getPayWallDataCallback().onCompletion(payWallData);
                    AdobePayWallHelper.getInstance().setPayWallDataCallback(null);
                    AdobePayWallHelper.getInstance().setPaymentErrorCallback(null);
                }
                // Delivery order is the helper callback, then the restore success callback, then
                // the callback stored by checkAndProcessWorkFlow.
                passRestoreResultToClientAppAndClearCallbacks(profileResult);
                if (null != clientAppCallback) {
                    clientAppCallback.onCompletion(payWallData);
                }
            }
            // Runs after every outcome above, including when nothing was delivered.
            onDestroy();
        } else {
            errorCallback.onError(new PayWallException(PayWallError.ErrorFromClientApp,
                    "onPayWallProcessDone : No payWallProcess", null));
        }
    }

    /**
     * Passes the NGL license result to the client app callbacks.
     */
    private void passNGLLicenseToClientApp(AdobeNGLProfileResult profileResult)
    {
        if (null != payWallProcess) {
            // Tells the renderer the workflow name and whether the profile is available. When
            // called from onPayWallProcessDone this flag is always true, because that caller
            // checks the same status first.
            PayWallRenderer.getInstance().demoNGLWorkFlowReportedResult(payWallProcess.getWorkFlowName(),
                    profileResult.getProfileStatus().equals(AdobeNextGenerationLicensingManager.ProfileStatus.AdobeNextGenerationProfileStatusAvailable),
                    payWallProcess.getContext());

            // The claimed product id is saved in the shared keychain under
            // CurrentPurchasedProductId, and getCurrentPurchasedProductId reads it back.
            if (null != payWallProcess.getPurchaseToBeClaimed()) {
                AdobeAuthKeychain.getSharedKeychain().updateOrAddKey("CurrentPurchasedProductId",
                        payWallProcess.getPurchaseToBeClaimed().getProductId());
            }
            // Restore tokens are cleared so none carry over into a later workflow on this cached
            // process.
            payWallProcess.setPurchaseTokensToBeRestored(null);
            PayWallData payWallData = new PayWallData(null, profileResult);
            // If client app call AdobePayWallHelper to do purchase, we need to pass PayWall data back
            if (null != AdobePayWallHelper.getInstance().getPayWallDataCallback()) {
                AdobePayWallHelper.getInstance().getPayWallDataCallback().onCompletion(payWallData);
                AdobePayWallHelper.getInstance().setPayWallDataCallback(null);
                AdobePayWallHelper.getInstance().setPaymentErrorCallback(null);
            }
            passRestoreResultToClientAppAndClearCallbacks(profileResult);
            if (null != clientAppCallback){
                clientAppCallback.onCompletion(payWallData);
            }
        } else {
            errorCallback.onError(new PayWallException(PayWallError.ErrorFromClientApp,
                    "passNGLLicenseToClientApp : No payWallProcess", null));
        }
    }

    private void onDestroy()
    {
        if (null != payWallProcess) {
            // Clear the validated AppstoreProductDetails
            appStoreProductDetailsMapAfterAISValidation.clear();
            payWallProcess.onDestroy();
        } else {
            errorCallback.onError(new PayWallException(PayWallError.ErrorFromClientApp,
                    "onDestroy : No payWallProcess", null));
        }
    }

    /**
     * Gets the error callback specific to the PayWallController processes. If there is an
     * error in the pay wall process, then that error where it gets handled here so that
     * the error callback in the client app does not have to deal with it.
     */
    private IAdobeGenericErrorCallback<AdobeCSDKException> getErrorCallback()
    {
        // The one error handler shared by every process and entry point. It reads payWallProcess
        // each time it runs, so it acts on whichever process is current at that moment.
        return new IAdobeGenericErrorCallback<AdobeCSDKException>() {
            @Override
            public void onError(AdobeCSDKException error) {
                // Cancels the NGL workflow first, only when shouldReportErrorToNGL allows it:
                // online, signed in, a workflow present, and not an AIS error during
                // START_PURCHASE.
                if (null != payWallProcess && shouldReportErrorToNGL(error)) {
                    payWallProcess.onWorkFLowCancelled();
                }
                PayWallException e = null;
                // Each known module exception is wrapped as a PayWallException that keeps its
                // error code and puts the code name and description in its text. A
                // PayWallException passes through unchanged. Any other type leaves e null, so
                // after the cancel step nothing else happens.
                if (error instanceof AppStoreException) {
                    AppStoreException iapException = (AppStoreException) error;
                    e = new PayWallException(PayWallError.ErrorFromAppStore, iapException.getErrorCode(),
                            "errorCode : " + iapException.getErrorCode().name() +
                                    " description : " + iapException.getDescription(),
                            null);
                } else if (error instanceof AISException) {
                    AISException aisException = (AISException) error;
                    e = new PayWallException(PayWallError.ErrorFromAIS, aisException.getErrorCode(),
                            "errorCode : " + aisException.getErrorCode().name() +
                                    " description : " + aisException.getDescription(),
                            null);
                } else if (error instanceof AdobeNextGenerationLicensingException) {
                    AdobeNextGenerationLicensingException nglException =
                            (AdobeNextGenerationLicensingException) error;
                    e = new PayWallException(PayWallError.ErrorFromNGL, nglException.getErrorCode(),
                            "errorCode : " + nglException.getErrorCode().name() +
                                    " description : " + nglException.getDescription(),
                            null);
                } else if (error instanceof PayWallException) {
                    e = (PayWallException) error;
                }

                if (null != e) {
                    AdobeLogger.log(Level.ERROR, TAG, "PayWall ERROR OCCURRED!! " +
                            e.getDescription());
                    // A pending client restore gets the error first;
                    // passRestoreErrorToClientAppAndClearCallbacks then clears or keeps its
                    // callbacks.
                    passRestoreErrorToClientAppAndClearCallbacks(e);
                    // Post the error through the current process
                    if (null != payWallProcess) {
                        // With a process, that process posts the error itself, wrapped as an auth
                        // exception.
                        payWallProcess.postPayWallError(new AdobeAuthException(e));
                    }
                    // Without a process, post the error as a notification on the main thread
                    else {
                        // Without a process, the same wrapped error is sent as an
                        // AdobePayWallDataNotification under the key Error. It is posted through a
                        // Handler on the main looper, so listeners get it on the main thread
                        // whatever thread raised the error.
                        Map<String, Object> errorObject = new HashMap<String, Object>();
                        errorObject.put("Error", new AdobeAuthException(e));
                        final AdobeNotification payWallNotification = new AdobeNotification(
                                AdobeInternalNotificationID.AdobePayWallDataNotification, errorObject);
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                AdobeLocalNotificationCenter.getDefaultNotificationCenter().postNotification
                                        (payWallNotification);
                            }
                        });
                    }

                    // The helper callbacks are called but kept, except after an offline error,
                    // where each one is cleared after use. Example: an AIS NetworkOffline error
                    // clears both, while an App Store error with the network up keeps them.
                    if (null != AdobePayWallHelper.getInstance().getPayWallSetUpErrorCallback()) {
                        AdobePayWallHelper.getInstance().getPayWallSetUpErrorCallback().onError(e);
                        if ( isNetworkOffline(error)) {
                            AdobePayWallHelper.getInstance().setPayWallSetUpErrorCallback(null);
                        }
                    }
                    if (null != AdobePayWallHelper.getInstance().getPaymentErrorCallback()) {
                        AdobePayWallHelper.getInstance().getPaymentErrorCallback().onError(e);
                        if ( isNetworkOffline(error)) {
                            AdobePayWallHelper.getInstance().setPaymentErrorCallback(null);
                        }
                    }
                    // After an error that counts as reported to NGL, all helper callbacks are
                    // cleared. The condition is evaluated again here, not reused from the first
                    // check.
                    if ( shouldReportErrorToNGL(error)) {
                        AdobePayWallHelper.getInstance().clearCallbacks();
                    }
                }
            }
        };
    }

    /**
     * Delivers only when a restore is pending, then clears both restore callbacks, so one restore
     * gets a single result.
     */
    void passRestoreResultToClientAppAndClearCallbacks(AdobeNGLProfileResult nglProfileResult) {
        if (null != clientAppRestoreSuccessCallback) {
            clientAppRestoreSuccessCallback.onCompletion(new PayWallData(null, nglProfileResult));
            setClientAppRestoreCallbacks(null, null);
        }
    }

    /**
     * Final list refilled in place by setQueriedProductIds and never reassigned.
     */
    private final List<String> queriedProductIds = new ArrayList<>();
    /**
     * Maps product id to App Store details, keeping only products AIS marks active.
     * prepareAppStoreProductDetailsMapAfterAISValidation fills it, the getter returns it by
     * reference, and onDestroy clears it.
     */
    private final ConcurrentHashMap<String, AppStoreProductDetails>
            appStoreProductDetailsMapAfterAISValidation = new ConcurrentHashMap<>();

    /**
     * Rebuilds the map in two passes: first the App Store details are indexed by product id, then
     * each active AIS product with a matching App Store entry is kept. Example: AIS lists A
     * active, B inactive and C active, and the App Store returned A and B; only A remains. If the
     * App Store returns the same id twice, the later entry wins.
     */
    void prepareAppStoreProductDetailsMapAfterAISValidation(Map<String, Product> validatedProductMap,
                                               List<AppStoreProductDetails> appStoreProductDetailsResponse) {
        // Cleared first, so products from an earlier validation do not remain.
        appStoreProductDetailsMapAfterAISValidation.clear();
        ConcurrentHashMap<String, AppStoreProductDetails> appStoreProductDetailsMap = new ConcurrentHashMap<>();
        for (AppStoreProductDetails productDetails : appStoreProductDetailsResponse) {
            appStoreProductDetailsMap.put(productDetails.getProductId(), productDetails);
        }
        for (Product product : validatedProductMap.values()) {
            if (product.isProductActive()) {
                AppStoreProductDetails appStoreProductDetails = appStoreProductDetailsMap.get(product.getProductID());
                if (null != appStoreProductDetails) {
                    appStoreProductDetailsMapAfterAISValidation.put(product.getProductID(),
                            appStoreProductDetails);
                }
            }
        }
    }

    ConcurrentHashMap<String, AppStoreProductDetails> getAppStoreProductDetailsMapAfterAISValidation() {
        return appStoreProductDetailsMapAfterAISValidation;
    }

    /**
     * Names of the supported app stores.
     */
    public enum AppStoreName
    {
        ANDROID,                        // Regular Android release.
        SAMSUNG,                        // Samsung release
        SAMSUNG_FORCED_DEBUG,           // Samsung release forced to debug mode
        UNKNOWN                         // Unknown or invalid store name
    }

    /**
     * Starts App Store set-up on the given process unless the configured store name is UNKNOWN.
     * Failures go to the passed error callback if there is one, otherwise to the shared
     * errorCallback. The passed callback, possibly null, is also forwarded to setUpAppStore.
     */
    private void startPayWallSetUpProcess(final PayWallProcess process,
                                          final IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback) {
        if (null != process) {
            final AppStoreName appStoreName = AdobeCSDKFoundation.getAppStoreName();

            if (appStoreName != AppStoreName.UNKNOWN) {
                process.setUpAppStore(errorCallback);
            } else {
                PayWallException e = new PayWallException(PayWallError.ErrorFromClientApp,
                        "startPayWallSetUpProcess : PayWall calling client app passed Invalid App Store name",
                        null);
                if ( null != errorCallback) {
                    errorCallback.onError(e);
                } else {
                    this.errorCallback.onError(e);
                }
            }
        } else {
            PayWallException e = new PayWallException(PayWallError.ErrorFromClientApp,
                    "startPayWallSetUpProcess : No payWallProcess", null);
            if ( null != errorCallback) {
                errorCallback.onError(e);
            } else {
                this.errorCallback.onError(e);
            }
        }
    }

    /**
     * Checks if the error means the network is off. Some modules (AdobeNextGenerationLicensingException,
     * AISException, etc) report their own network errors, so those are mapped here; for other errors
     * the current network state is checked.
     */

    private boolean isNetworkOffline(AdobeCSDKException error) {
        // Module exceptions are judged by their own offline code. Any other exception, such as an
        // App Store error, falls back to the live reachability state, so the same error can count
        // as offline or not depending on when it is checked.
        if (error instanceof AdobeNextGenerationLicensingException) {
            AdobeNextGenerationLicensingException nglException =
                    (AdobeNextGenerationLicensingException) error;
            return nglException.getErrorCode().equals(AdobeNextGenerationLicensingErrorCode.NetworkOffline);
        }
        else if (error instanceof AISException) {
            AISException aisException = (AISException) error;
            return aisException.getErrorCode().equals(AISErrorCode.NetworkOffline);
        }
        else if (error instanceof PayWallException) {
            PayWallException payWallException = (PayWallException) error;
            return payWallException.getError().equals(PayWallError.NetworkOffline);
        }
        return !AdobeNetworkReachabilityUtil.isOnline();
    }

    /**
     * Checks if we should report the error to NGL through PayWallProcess
     *
     * @param error Error from APS module
     * @return true if the error should be reported to NGL
     */
    private boolean shouldReportErrorToNGL( AdobeCSDKException error) {

        // A process with no workflow counts as automatic and never reports. A null process skips
        // this test and is judged by the conditions below.
        boolean currentProcessIsAutoTriggered = false;
        currentProcessIsAutoTriggered = payWallProcess != null
                    && payWallProcess.getWorkFlow() == null;
        // A process without a workflow has nothing to report
        if (currentProcessIsAutoTriggered) {
            return false;
        }

        boolean currentProcessIsStartPurchase = false;
        // With no process this is false, so an AIS error on its own does not block reporting.
        currentProcessIsStartPurchase = payWallProcess != null
                    && payWallProcess.getWorkFlowName()
                    .equals(Workflow.NGLId.START_PURCHASE.name());

        boolean isClaimPurchaseAISException = false;
        isClaimPurchaseAISException = (error instanceof AISException) &&
                    currentProcessIsStartPurchase;

        boolean isAuthenticated = AdobeUXAuthManagerRestricted.getSharedAuthManagerRestricted().isAuthenticated();

        // We should only report to NGL for the following:
        // 1. There is a network present
        // 2. The use is currently authenticated
        // 3. The error is not an AIS error during a purchase
        return !isNetworkOffline(error) &&
                isAuthenticated &&
                !isClaimPurchaseAISException;
    }

    /** Callback to be called from PayWallProcesses back to the main controller on the App Store set up */
    private final IAdobeGenericCompletionCallback<AppStoreSetUpResult> appStoreSetUpCallback =
            new IAdobeGenericCompletionCallback<AppStoreSetUpResult> () {

                @Override
                public void onCompletion(AppStoreSetUpResult appStoreSetUpResult) {
                    // A null set-up result is treated as a failure with an UNKNOWN store, which
                    // onAppStoreSetUpDone then ignores.
                    if (null != appStoreSetUpResult) {
                        onAppStoreSetUpDone(appStoreSetUpResult);
                    } else {
                        onAppStoreSetUpDone(new AppStoreSetUpResult(false, AppStoreName.UNKNOWN));
                    }
                }
            };
    /** Callback to be called from PayWallProcesses back to the main controller to fetch the NGL workflow */
    private final IAdobeGenericCompletionCallback<List<String>> fetchNGLWorkFlowCallback =
            new IAdobeGenericCompletionCallback<List<String>> () {
                @Override
                public void onCompletion(List<String> purchaseTokens) {
                    // Bridges the process's request for a workflow to the controller, which stores
                    // the tokens and starts the fetch.
                    fetchNGLWorkFlow(purchaseTokens);
                }
            };
    /** Callback to be called from PayWallProcesses back to the main controller after NGL profile received */
    private final IAdobeGenericCompletionCallback<AdobeNGLProfileResult> workFlowReceivedCallback =
            new IAdobeGenericCompletionCallback<AdobeNGLProfileResult> () {
                @Override
                public void onCompletion(AdobeNGLProfileResult profileResult) {
                    // Each workflow-received callback from any process goes to onWorkFlowReceived,
                    // which dispatches it through the current payWallProcess.
                    onWorkFlowReceived(profileResult);
                }
            };

    /**
     * Callback to call when the list of the product IDs are fetched from the AIS.
     */
    private final IAdobeGenericCompletionCallback<AISProductCatalogResponse> productIdsFetchedFromAISCallback =
            new IAdobeGenericCompletionCallback<AISProductCatalogResponse> () {
                @Override
                public void onCompletion(AISProductCatalogResponse aisProductCatalogResponse) {
                    // Routes the AIS catalog into the current process.
                    onProductIDsFetchedFromAIS(aisProductCatalogResponse);
                }
            };

    /**
     * Callback to be called when a new purchase is done on the app store.
     */
    private final IAdobeGenericCompletionCallback<PurchaseInfo> newPurchaseDoneFromAppStoreCallback =
            new IAdobeGenericCompletionCallback<PurchaseInfo> () {
                @Override
                public void onCompletion(PurchaseInfo purchaseInfo) {
                    // Also passed to the App Store only process, so purchases seen there are
                    // routed through the current payWallProcess as well.
                    onNewPurchaseDoneFromAppStore(purchaseInfo);
                }
            };

    /**
     * Callback to be called when the purchase claim needs to be initiated for a certain purchase.
     */
    private final IAdobeGenericCompletionCallback<PurchaseInfo> claimPurchaseCallback =
            new IAdobeGenericCompletionCallback<PurchaseInfo> () {
                @Override
                public void onCompletion(PurchaseInfo purchaseInfo) {
                    // Routes the claim request into the current process.
                    claimPurchase(purchaseInfo);
                }
            };

    /**
     * Callback to be called when the entitlement is done for a certain purchase token
     */
    private final IAdobeGenericCompletionCallback<String> entitleUserCallback =
            new IAdobeGenericCompletionCallback<String> () {
                @Override
                public void onCompletion(String purchaseToken) {
                    // Routes entitlement through entitleUser, which skips it when no NGL app id is
                    // configured.
                    entitleUser(purchaseToken);
                }
            };

    /**
     * Callback to be called when a PayWall process has been completed.
     */
    private final IAdobeGenericCompletionCallback<AdobeNGLProfileResult> payWallProcessDoneCallback =
            new IAdobeGenericCompletionCallback<AdobeNGLProfileResult> () {
                @Override
                public void onCompletion(AdobeNGLProfileResult profileResult) {
                    // Ends the flow; onBackPressed also calls this directly with a null profile.
                    onPayWallProcessDone(profileResult);
                }
            };

    /** Error callback shared by the PayWall processes */
    private final IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback = getErrorCallback();

    /**
     * Replaces appStoreOnlyPayWallProcess with a new NGL triggered process whose set-up callback
     * runs the requested query once the App Store is ready. Null arguments turn their step off, so
     * each entry point passes only its own callback. Set-up is not started here; the caller must
     * call startPayWallSetUpProcess afterwards. A failed set-up result runs nothing and reports
     * nothing.
     */
    private void buildAppStoreOnlyPayWallProcess(List<String> productIds,
                                                 IAdobeGenericCompletionCallback<List<AppStoreProductDetails>> appStoreProductDataSuccessCallback,
                                                 IAdobeGenericCompletionCallback<List<PurchaseInfo>> appStoreActiveInactivePurchaseHistorySuccessCallback,
                                                 IAdobeGenericCompletionCallback<AdobeNGLProfileResult> mobileProfileSuccessCallback,
                                                 IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback)
    {
        IAdobeGenericCompletionCallback<AppStoreSetUpResult> setUpCallback =
                new IAdobeGenericCompletionCallback<AppStoreSetUpResult>() {
                    @Override
                    public void onCompletion(AppStoreSetUpResult appStoreSetUpResult) {
                        if (appStoreSetUpResult.isSuccess()) {
                            if (null != appStoreOnlyPayWallProcess) {
                                if (null != productIds && null != appStoreProductDataSuccessCallback) {
                                    appStoreOnlyPayWallProcess.getAppStoreProductPriceDetails(
                                            productIds, appStoreProductDataSuccessCallback, errorCallback);
                                }
                                if (null != appStoreActiveInactivePurchaseHistorySuccessCallback) {
                                    appStoreOnlyPayWallProcess.getAppStoreActiveInactivePurchaseHistory(
                                            appStoreActiveInactivePurchaseHistorySuccessCallback);
                                }
                                if (null != mobileProfileSuccessCallback) {
                                    // Pass over the refreshed valid purchase tokens
                                    appStoreOnlyPayWallProcess.setPurchaseTokens(appStoreSetUpResult.getReceipts());
                                    if (null != payWallProcess) {
                                        payWallProcess.setPurchaseTokens(appStoreSetUpResult.getReceipts());
                                    }
                                    if (null != nglTriggeredPayWallProcess) {
                                        nglTriggeredPayWallProcess.setPurchaseTokens(appStoreSetUpResult.getReceipts());
                                    }
                                    appStoreOnlyPayWallProcess.forceRefreshNGLWorkFlow(
                                            mobileProfileSuccessCallback, errorCallback);
                                }
                            } else {
                                PayWallException e = new PayWallException(PayWallError.UnknownError,
                                        "getAppStoreProductDetails : PayWallProcess is null somehow", null);
                                errorCallback.onError(e);
                            }
                        }
                    }
                };

        // The new process gets the shared errorCallback and the shared new-purchase callback,
        // while the query steps above report to the caller's callback.
        this.appStoreOnlyPayWallProcess = new NGLTriggeredPayWallProcess(setUpCallback,
                newPurchaseDoneFromAppStoreCallback, this.errorCallback);
    }

    /**
     * Replaces the contents in place; null empties the list.
     */
    void setQueriedProductIds(List<String> queriedProductIds) {
        this.queriedProductIds.clear();
        if (null != queriedProductIds) {
            this.queriedProductIds.addAll(queriedProductIds);
        }
    }

    /**
     * The restore callbacks are stored before the checks. An offline or sign-in failure reported
     * through the shared errorCallback therefore reaches the client's restore error callback and
     * clears it.
     */
    void restorePurchases(final IAdobeGenericCompletionCallback<PayWallData> callback, final IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback)
    {
        setClientAppRestoreCallbacks(callback, errorCallback);

        if (!AdobeNetworkReachabilityUtil.isOnline()) {
            this.errorCallback.onError(new PayWallException(PayWallError.NetworkOffline, "Network Offline",null));
            return;
        }

        if (userNotAuthenticated(this.errorCallback)) {
            return;
        }

        // A restore with no current process starts in user triggered mode, which always yields a
        // process. An existing process of either kind is used as it is.
        if (null == payWallProcess) {
            markUserTriggeredPayWall(true);
        }
        payWallProcess.restorePurchases();
    }

    void requestActiveProductsDetail(EnumSet<AppStoreName> filterEnum,
                                     final IAdobeGenericCompletionCallback<List<PurchaseInfo>> callback,
                                     final IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback) {
        // This check uses the caller's error callback, and sign-in is not checked before the
        // request.
        if (!AdobeNetworkReachabilityUtil.isOnline()) {
            errorCallback.onError(new PayWallException(PayWallError.NetworkOffline, "Network Offline",null));
            return;
        }
        if (null == payWallProcess) {
            markUserTriggeredPayWall(true);
        }
        payWallProcess.requestActiveProductsDetail(filterEnum, callback, errorCallback);
    }

    /**
     * The id is the one passNGLLicenseToClientApp saved after a claimed purchase. Null is returned
     * when offline or signed out, after the error is reported.
     */
    String getCurrentPurchasedProductId() {
        if (!AdobeNetworkReachabilityUtil.isOnline()) {
            this.errorCallback.onError(new PayWallException(PayWallError.NetworkOffline, "Network Offline",null));
            return null;
       }
        if (userNotAuthenticated(this.errorCallback)) {
            return null;
        }
        return AdobeAuthKeychain.getSharedKeychain().findKey("CurrentPurchasedProductId");
    }

    /**
     * Tells the current process that the user cancelled the Adobe ID change.
     */
    void userCancelledAdobeChangeID() {
        if (!AdobeNetworkReachabilityUtil.isOnline()) {
            this.errorCallback.onError(new PayWallException(PayWallError.NetworkOffline, "Network Offline",null));
            return;
        }
        if (userNotAuthenticated(this.errorCallback)) {
            return;
        }
        // There must already be a current process; this method never creates one.
        if (null != payWallProcess) {
            payWallProcess.userCancelledAdobeChangeID();
        } else {
            this.errorCallback.onError(new PayWallException(PayWallError.ErrorFromClientApp,
                    "userCancelledAdobeChangeID : there is no payWallProcess", null));
        }
    }

    void makePaymentFor(Activity activity, String productId, boolean isConsume)
    {
        if (!AdobeNetworkReachabilityUtil.isOnline()) {
            this.errorCallback.onError(new PayWallException(PayWallError.NetworkOffline, "Network Offline",null));
            return;
        }
        if (userNotAuthenticated(this.errorCallback)) {
            return;
        }
        // Needs a current process set earlier by markUserTriggeredPayWall. A null product id is
        // reported as ErrorFromClientApp and not passed on.
        if (null != payWallProcess) {
            if (null == productId) {
                PayWallException e = new PayWallException(PayWallError.ErrorFromClientApp,
                        " makePaymentFor : productId is null", null);
                this.errorCallback.onError(e);
            } else {
                payWallProcess.makePaymentFor(activity, productId, isConsume);
            }
        } else {
            PayWallException e = new PayWallException(PayWallError.ErrorFromClientApp,
                    "makePaymentFor : No payWallProcess", null);
            this.errorCallback.onError(e);
        }
    }

    void changePlan(Activity activity, String oldProductId, String newProductId,
                    int prorationMode)
    {
        if (!AdobeNetworkReachabilityUtil.isOnline()) {
            this.errorCallback.onError(new PayWallException(PayWallError.NetworkOffline, "Network Offline",null));
            return;
        }
        if (userNotAuthenticated(this.errorCallback)) {
            return;
        }
        // Both ids must be non-null; prorationMode is passed on unchanged.
        if (null != payWallProcess) {
            if (null != oldProductId && null != newProductId) {
                payWallProcess.changePlan(activity, oldProductId, newProductId, prorationMode);
            } else {
                PayWallException e = new PayWallException(PayWallError.ErrorFromClientApp,
                        " changePlan : oldProductId, newProductId is null", null);
                this.errorCallback.onError(e);
            }
        } else {
            PayWallException e = new PayWallException(PayWallError.ErrorFromClientApp,
                    "changePlan : No payWallProcess", null);
            this.errorCallback.onError(e);
        }
    }

    /**
     * Called when the back button is pressed.
     */
    void onBackPressed()
    {
        if (!AdobeNetworkReachabilityUtil.isOnline()) {
            this.errorCallback.onError(new PayWallException(PayWallError.NetworkOffline, "Network Offline",null));
            return;
        }
        // Ends the flow as done with no profile, so onPayWallProcessDone delivers nothing and only
        // destroys the process. With no process it reports an error instead.
        payWallProcessDoneCallback.onCompletion(null);
    }

    /**
     * Switches the current process to the user triggered or the NGL triggered process,
     * creating it if needed.
     */
    void markUserTriggeredPayWall(boolean isUserTriggered)
    {
        // Both kinds are wired to the same controller callbacks; only the class differs. A switch
        // to user triggered always happens. A switch to NGL triggered is refused while the current
        // process has a START_PURCHASE workflow. A process already of the wanted kind is left as
        // is.
        if (isUserTriggered) {
            if (! (payWallProcess instanceof UserTriggeredPayWallProcess)) {
                if (null != userTriggeredPayWallProcess) {
                    payWallProcess = userTriggeredPayWallProcess;
                } else {
                    userTriggeredPayWallProcess = new UserTriggeredPayWallProcess(appStoreSetUpCallback,
                            fetchNGLWorkFlowCallback,
                            workFlowReceivedCallback,
                            productIdsFetchedFromAISCallback,
                            newPurchaseDoneFromAppStoreCallback,
                            claimPurchaseCallback,
                            entitleUserCallback,
                            payWallProcessDoneCallback,
                            errorCallback);
                    payWallProcess = userTriggeredPayWallProcess;
                }
            }
        } else {
            if (! (payWallProcess instanceof NGLTriggeredPayWallProcess)) {
                if (isPurchaseInProgress()) {
                    return; // do not switch to NGLTriggeredPayWallProcess if there is a purchase in progress
                }
                if (null != nglTriggeredPayWallProcess) {
                    payWallProcess = nglTriggeredPayWallProcess;
                } else {
                        nglTriggeredPayWallProcess = new NGLTriggeredPayWallProcess(appStoreSetUpCallback,
                                fetchNGLWorkFlowCallback,
                                workFlowReceivedCallback,
                                productIdsFetchedFromAISCallback,
                                newPurchaseDoneFromAppStoreCallback,
                                claimPurchaseCallback,
                                entitleUserCallback,
                                payWallProcessDoneCallback,
                                errorCallback);
                        payWallProcess = nglTriggeredPayWallProcess;
                }
            }
        }
    }

    /**
     * Errors here go to the caller's callback. With a ready App Store only process the query runs
     * at once. Otherwise a new one is built, given the ids and set up, and the query runs from its
     * set-up callback.
     */
    void getAppStoreProductDetails(List<String> productIdList,
                                   IAdobeGenericCompletionCallback<List<AppStoreProductDetails>> successCallback,
                                   IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback)
    {
        if (!AdobeNetworkReachabilityUtil.isOnline()) {
            errorCallback.onError(new PayWallException(PayWallError.NetworkOffline, "Network Offline",null));
            return;
        }

        // A null or empty list is rejected before any process is built.
        if (null == productIdList || productIdList.isEmpty()) {
            PayWallException e = new PayWallException(PayWallError.ProductListEmpty,
                    "getAppStoreProductDetails : product list cannot be empty", null);
            errorCallback.onError(e);
            return;
        }

        if (null != appStoreOnlyPayWallProcess && appStoreOnlyPayWallProcess.isAppStoreReady()) {
            appStoreOnlyPayWallProcess.getAppStoreProductPriceDetails(productIdList, successCallback, errorCallback);
        } else {
            // App store is not ready yet, set it up first
            buildAppStoreOnlyPayWallProcess(productIdList, successCallback, null, null, errorCallback);
            // The ids are also recorded on the controller, so a later user triggered
            // checkAndProcessWorkFlow passes them to its process.
            setQueriedProductIds(productIdList);
            appStoreOnlyPayWallProcess.setQueriedProductIds(queriedProductIds);
            startPayWallSetUpProcess(appStoreOnlyPayWallProcess, errorCallback);
        }
    }

    void getActiveInactivePurchaseHistory(IAdobeGenericCompletionCallback<List<PurchaseInfo>> successCallback,
                                          IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback) {
        if (!AdobeNetworkReachabilityUtil.isOnline()) {
            errorCallback.onError(new PayWallException(PayWallError.NetworkOffline, "Network Offline",null));
            return;
        }

        // Same pattern as getAppStoreProductDetails: run now if ready, otherwise build, set up,
        // and run from the set-up callback.
        if (null != appStoreOnlyPayWallProcess && appStoreOnlyPayWallProcess.isAppStoreReady()) {
            appStoreOnlyPayWallProcess.getAppStoreActiveInactivePurchaseHistory(successCallback);
        } else {
            // App store is not ready yet, set it up first
            buildAppStoreOnlyPayWallProcess(null, null, successCallback, null, errorCallback);
            startPayWallSetUpProcess(appStoreOnlyPayWallProcess, errorCallback);
        }
    }

    void forceRefreshUserProfile(IAdobeGenericCompletionCallback<AdobeNGLProfileResult> successCallback,
                                 IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback) {
        if (!AdobeNetworkReachabilityUtil.isOnline()) {
            errorCallback.onError(new PayWallException(PayWallError.NetworkOffline, "Network Offline",null));
            return;
        }

        // Unlike the two queries above, a refresh needs a signed-in user; the failure goes to the
        // caller's callback.
        if (userNotAuthenticated(errorCallback)) {
            return;
        }

        // The ready path refreshes without updating purchase tokens; only the set-up path
        // refreshes tokens from the App Store receipts first.
        if (null != appStoreOnlyPayWallProcess && appStoreOnlyPayWallProcess.isAppStoreReady()) {
            appStoreOnlyPayWallProcess.forceRefreshNGLWorkFlow(successCallback, errorCallback);
        } else {
            buildAppStoreOnlyPayWallProcess(null, null, null, successCallback, errorCallback);
            startPayWallSetUpProcess(appStoreOnlyPayWallProcess, errorCallback);
        }
    }

    /**
     * Passing two nulls ends the pending restore; the error callback being set is what
     * onWorkFlowReceived treats as a restore in progress.
     */
    private void setClientAppRestoreCallbacks(IAdobeGenericCompletionCallback<PayWallData> successCallback,
                                      IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback) {
        this.clientAppRestoreSuccessCallback = successCallback;
        this.clientAppRestoreErrorCallback = errorCallback;
    }


    /**
     * True only when there is a current process and its current workflow id is START_PURCHASE.
     */
    private boolean isPurchaseInProgress() {
        boolean purchaseIsInProgress = false;
        if (payWallProcess != null) {
            Workflow workflow = payWallProcess.getCurrentWorkFlow();
            if (null != workflow && workflow.getId() == Workflow.NGLId.START_PURCHASE) {
                purchaseIsInProgress = true;
            }
        }
        return purchaseIsInProgress;
    }

    IAdobeGenericErrorCallback<AdobeCSDKException> getClientAppRestoreErrorCallback() {
        return clientAppRestoreErrorCallback;
    }

    /**
     * The error callback is kept only for ErrorFromAIS errors whose description lacks the text
     * Manual restore with no purchase?, so a later AIS error in the same restore still reaches the
     * client. The success callback is always cleared. Example: an AIS failure keeps it, a
     * NetworkOffline error clears it.
     */
    void passRestoreErrorToClientAppAndClearCallbacks(PayWallException error) {
        if (null != clientAppRestoreErrorCallback) {
            clientAppRestoreErrorCallback.onError(error);
            boolean passToRestoreAgentFlag = false;
            if (error.getError().equals(PayWallError.ErrorFromAIS) &&
                    !error.getDescription().contains("Manual restore with no purchase?")) {
                // Keep the error callback for AIS errors other than a manual restore with no purchase
                passToRestoreAgentFlag = true;
            }
            setClientAppRestoreCallbacks(null,
                    (passToRestoreAgentFlag ? clientAppRestoreErrorCallback : null));
        }
    }

    ProductPriceDetails getProductPriceDetailsIfPresent(String productId) {
        // Passing null means a signed-out user just gets null, with no error reported.
        if (userNotAuthenticated(null)) {
            return null;
        }
        if (null != payWallProcess) {
            return payWallProcess.getProductPriceDetailsIfPresent(productId);
        }
        return null;
    }

    /**
     * A null NGL app id makes automatic checks and entitlement stop early without any callback.
     */
    private boolean clientAppDoesNotWantToCallNGL() {
        return (AdobeCSDKFoundation.getNGLAppId() == null);
    }

    private boolean userNotAuthenticated(final IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback) {
        // The inner callback turns the auth error into a UserNotAuthenticated PayWallException for
        // the given callback, and does nothing when that callback is null.
        return AdobeUXAuthManagerRestricted.getSharedAuthManagerRestricted().checkAndCallErrorIfNotAuthenticated(
                new IAdobeGenericErrorCallback<AdobeAuthException>() {
                    @Override
                    public void onError(AdobeAuthException authError) {
                        if (null != errorCallback) {
                            PayWallException e = new PayWallException(PayWallError.UserNotAuthenticated,
                                    "userNotAuthenticated : User is not authenticated", null);
                            errorCallback.onError(e);
                        }
                    }
                }, "User not authenticated.");
    }
}
