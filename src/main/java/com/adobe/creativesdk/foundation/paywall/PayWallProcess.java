/*
 * Runs the shared steps of an in-app purchase paywall: it connects to the billing store through
 * AppStoreGateway, reads the purchase tokens already on the device, and merges store product
 * details with the AIS product catalog. It then sends purchases, plan changes and restores through
 * NGL workflows, claims receipts at AIS, and reports entitlement back to NGL. The constructor
 * receives the callbacks that pass each step's result on, while fields such as mobileProfile,
 * purchaseTokens, purchaseToBeClaimed, purchaseToken, currentWorkFlow, purchaseTokenIndex and
 * restoreTrialCount hold progress between those asynchronous replies. When no NGL app id is
 * configured, every NGL call is skipped and a built-in APP_STORE_WORKFLOW result is used instead.
 */
package com.adobe.creativesdk.foundation.paywall;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adobe.creativesdk.foundation.AdobeCSDKFoundation;
import com.adobe.creativesdk.foundation.IAdobeGenericCompletionCallback;
import com.adobe.creativesdk.foundation.IAdobeGenericErrorCallback;
import com.adobe.creativesdk.foundation.adobeinternal.ngl.AdobeNGLProfileResult;
import com.adobe.creativesdk.foundation.adobeinternal.ngl.AdobeNextGenerationLicensingManager;
import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthKeychain;
import com.adobe.creativesdk.foundation.internal.ngl.AdobeNextGenerationLicensingException;
import com.adobe.creativesdk.foundation.internal.ngl.DAO.Workflow;
import com.adobe.creativesdk.foundation.internal.ngl.NGLWorkflowType;
import com.adobe.creativesdk.foundation.internal.ngl.Util.NGLWorkflowHelper;
import com.adobe.creativesdk.foundation.internal.notification.AdobeInternalNotificationID;
import com.adobe.creativesdk.foundation.internal.notification.AdobeLocalNotificationCenter;
import com.adobe.creativesdk.foundation.internal.notification.AdobeNotification;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;
import com.adobe.creativesdk.foundation.paywall.ais.AdobeAppStoreIntegrationSession;
import com.adobe.creativesdk.foundation.paywall.ais.dao.AISProductCatalogResponse;
import com.adobe.creativesdk.foundation.paywall.ais.dao.Product;
import com.adobe.creativesdk.foundation.paywall.ais.error.AISErrorCode;
import com.adobe.creativesdk.foundation.paywall.ais.error.AISException;
import com.adobe.creativesdk.foundation.paywall.appstore.AppStoreGateway;
import com.adobe.creativesdk.foundation.paywall.appstore.AppStoreProductDetails;
import com.adobe.creativesdk.foundation.paywall.appstore.AppStoreSetUpResult;
import com.adobe.creativesdk.foundation.paywall.appstore.PurchaseInfo;
import com.adobe.creativesdk.foundation.paywall.errors.PayWallError;
import com.adobe.creativesdk.foundation.paywall.errors.PayWallException;
import com.adobe.creativesdk.foundation.paywall.renderer.PayWallRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the abstract steps: fetchNGLWorkFlow, onProductIDsFetchedFromAIS,
 * onNullWorkFlowReceived and handleStartPurchase. Everything else here is shared, and it mutates
 * instance state from callbacks, so calls for one paywall session are expected to go through a
 * single instance.
 */
abstract class PayWallProcess {

    private static final String TAG = PayWallProcess.class.getSimpleName();
    /**
     * Caps the restore retries that onWorkFLowCancelled starts. Example: after restorePurchases
     * sets the count to 0, the first and second cancelled restore replies raise it to 1 and 2 and
     * each retries. The third reply raises it to 3 and reports UnableToRestorePurchase. A fourth
     * cancellation sends nothing to NGL.
     */
    private static final int MAXIMUM_RESTORE_TRIALS = 3;

    final IAdobeGenericCompletionCallback<AdobeNGLProfileResult> workFlowReceivedCallback;
    String productIdToBePurchased;
    /**
     * Set through setPurchaseInfo and read by claimPurchase, entitleUser and
     * onNewPurchaseDoneFromAppStore. Each of these reports an error instead of going on while it
     * is null.
     */
    private PurchaseInfo purchaseToBeClaimed;
    /**
     * Single token sent to NGL in the success response built by entitleUser. entitleUser refuses
     * to proceed while this is null.
     */
    private String purchaseToken;
    /**
     * Counts completed claims during a restore, and later completed entitlements. claimPurchase
     * sets it back to 0 once every token is claimed, so the entitlement count in entitleUser
     * starts again from zero. onRestoreWorkFlowReceived also sets it to 0.
     */
    private int purchaseTokenIndex;
    /**
     * Tokens chosen for restore, held as a private copy. When it is null, claimPurchase and
     * entitleUser treat every completion as final instead of waiting for a full count.
     */
    private List<String> purchaseTokensToBeRestored;
    AdobeNGLProfileResult mobileProfile;
    Activity payWallActivity;
    /**
     * Receipt tokens read from the store's transaction history. setPurchaseTokensFromAppStore
     * replaces the list, and every NGL profile request sends it.
     */
    List<String> purchaseTokens = new ArrayList<>();
    /**
     * AIS catalog keyed by product id. A later entry with the same id replaces the earlier one.
     */
    Map<String, Product> productsByAIS = new HashMap<>();
    /**
     * Product ids last sent to the store. The product-details callback reads this list only when
     * the reply arrives, so a newer query that starts before then changes which ids get matched.
     */
    List<String> queriedProductIds = new ArrayList<>();
    IAdobeGenericCompletionCallback<AISProductCatalogResponse> productIdsFetchedFromAISCallback;
    private IAdobeGenericCompletionCallback<PurchaseInfo> newPurchaseDoneFromAppStoreCallback;
    private final IAdobeGenericCompletionCallback<PurchaseInfo> claimReceiptFromAISCallback;
    private final IAdobeGenericCompletionCallback<String> fetchNGLEntitlementCallback;
    private final IAdobeGenericCompletionCallback<AppStoreSetUpResult> appStoreSetUpCallback;
    private final IAdobeGenericCompletionCallback<AdobeNGLProfileResult> payWallProcessDoneCallback;
    protected final IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback;
    IAdobeGenericCompletionCallback<List<String>> fetchNGLWorkFlowCallback;
    AppStoreGateway appStoreGateway;
    IAdobeGenericCompletionCallback<List<AppStoreProductDetails>> appStoreProductDetailsFetchedCallback;
    /**
     * Workflow captured for the purchase in progress. entitleUser and onWorkFLowCancelled prefer
     * it over the profile's workflow, and they clear it right after sending their request to NGL.
     */
    private Workflow currentWorkFlow;
    /**
     * Counts restore replies that came back after a cancellation. Only restorePurchases and
     * onDestroy set it back to 0.
     */
    private int restoreTrialCount;

    PayWallProcess(IAdobeGenericCompletionCallback<AppStoreSetUpResult> appStoreSetUpCallback,
                   IAdobeGenericCompletionCallback<List<String>> fetchNGLWorkFlowCallback,
                   IAdobeGenericCompletionCallback<AdobeNGLProfileResult> workFlowReceivedCallback,
                   IAdobeGenericCompletionCallback<AISProductCatalogResponse> productIdsFetchedFromAISCallback,
                   IAdobeGenericCompletionCallback<PurchaseInfo> newPurchaseDoneFromAppStoreCallback,
                   IAdobeGenericCompletionCallback<PurchaseInfo> claimReceiptFromAISCallback,
                   IAdobeGenericCompletionCallback<String> fetchNGLEntitlementCallback,
                   IAdobeGenericCompletionCallback<AdobeNGLProfileResult> payWallProcessDoneCallback,
                   IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback) {
        this.appStoreSetUpCallback = appStoreSetUpCallback;
        this.fetchNGLWorkFlowCallback = fetchNGLWorkFlowCallback;
        this.workFlowReceivedCallback = workFlowReceivedCallback;
        this.productIdsFetchedFromAISCallback = productIdsFetchedFromAISCallback;
        this.newPurchaseDoneFromAppStoreCallback = newPurchaseDoneFromAppStoreCallback;
        this.claimReceiptFromAISCallback = claimReceiptFromAISCallback;
        this.fetchNGLEntitlementCallback = fetchNGLEntitlementCallback;
        this.payWallProcessDoneCallback = payWallProcessDoneCallback;
        this.errorCallback = errorCallback;
        // Gets the gateway for the single configured store. Purchase results go to
        // newPurchaseDoneFromAppStoreCallback and errors to errorCallback.
        appStoreGateway = AppStoreGateway.getInstance(EnumSet.of(AdobeCSDKFoundation.getAppStoreName()), newPurchaseDoneFromAppStoreCallback, errorCallback);
        // Built here so that the callback reads this instance's productsByAIS and
        // queriedProductIds when it fires.
        appStoreProductDetailsFetchedCallback = getAppStoreProductDetailsFetchedCallback();
    }

    abstract void fetchNGLWorkFlow();

    /**
     * If billing is already connected, success is reported at once and synchronously, and no
     * reconnect happens. Otherwise the gateway is fetched again and connects, and the result
     * arrives later on appStoreSetUpCallback or errorListener.
     */
    void setUpAppStore(final IAdobeGenericErrorCallback<AdobeCSDKException> errorListener) {
        if (isAppStoreReady()) {
            appStoreSetUpCallback.onCompletion(new AppStoreSetUpResult(true, AdobeCSDKFoundation.getAppStoreName()));

        } else {
            // A new empty catalog map goes in before reconnecting, so products from an earlier
            // setup cannot be matched against fresh store details.
            productsByAIS = new HashMap<>();

            EnumSet<PayWallController.AppStoreName> appStoreNames = EnumSet.of(AdobeCSDKFoundation.getAppStoreName());
            appStoreGateway = AppStoreGateway.getInstance(appStoreNames, newPurchaseDoneFromAppStoreCallback, errorCallback);
            appStoreGateway.setUpBillingClientConnection(appStoreNames, appStoreSetUpCallback, errorListener);
        }
    }

    void onAppStoreSetUpDone(AppStoreSetUpResult appStoreSetUpResult) {
        // Passing null skips the active-products callback. Only the token list and the stored
        // product id in the keychain are refreshed.
        setPurchaseTokensFromAppStore(appStoreSetUpResult, null);
    }

    abstract void onProductIDsFetchedFromAIS();

    void onPurchaseWorkFlowReceived() {
        // Keeps the workflow that started this purchase, so entitleUser still answers it even if
        // mobileProfile is replaced by a later NGL reply.
        currentWorkFlow = getWorkFlow();
    }

    abstract void onNullWorkFlowReceived();

    /**
     * Returns true only when productId is already in the AIS-validated map with non-null details,
     * and records the store's id for the purchase. If the map holds other ids, InvalidProductId
     * goes to errorCallback. If the map is empty, product data is requested on demand and false is
     * returned at once. The retry happens later inside that request's callback, and its errors go
     * to the helper's payment error callback instead of errorCallback.
     */
    boolean makePaymentFor(Activity payWallActivity, final String productId, final boolean checkUserEntitlement) {
        this.payWallActivity = payWallActivity;
        final PayWallController payWallController = PayWallController.getInstance();
        if (payWallController.getAppStoreProductDetailsMapAfterAISValidation().containsKey(productId)) {
            final AppStoreProductDetails productDetails = payWallController.getAppStoreProductDetailsMapAfterAISValidation().get(productId);
            if (productDetails != null) {
                productIdToBePurchased = productDetails.getProductId();
                return true;
            }
        } else if (!payWallController.getAppStoreProductDetailsMapAfterAISValidation().isEmpty()) {
            final PayWallException exception = new PayWallException(PayWallError.InvalidProductId, "makePaymentFor : product id sent by app for payment does not match any product id from AIS", null);
            errorCallback.onError(exception);
        } else {
            AdobePayWallHelper.getInstance().requestProductData(null, new IAdobeGenericCompletionCallback<ProductDetailsOnDemand>() {
                @Override
                public void onCompletion(ProductDetailsOnDemand result) {
                    // Only a result listing two sources, AIS and APP_STORE, goes on. A
                    // single-source result ends the request without calling any callback.
                    if (result.getProductDetailsSources().size() == 2) {
                        if (payWallController.getAppStoreProductDetailsMapAfterAISValidation().containsKey(productId)) {
                            // Validation has filled the map by now, so this call takes the first
                            // branch and records the product id.
                            makePaymentFor(payWallActivity, productId, checkUserEntitlement);
                        } else {
                            final PayWallException exception = new PayWallException(PayWallError.InvalidProductId, "makePaymentFor : product id sent by app for payment does not match any product id from AIS", null);
                            AdobePayWallHelper.getInstance().getPaymentErrorCallback().onError(exception);
                        }
                    }
                }
            }, new IAdobeGenericErrorCallback<AdobeCSDKException>() {
                @Override
                public void onError(AdobeCSDKException error) {
                    AdobePayWallHelper.getInstance().getPaymentErrorCallback().onError(error);
                }
            });
        }
        return false;
    }

    protected abstract void handleStartPurchase(boolean checkUserEntitlement);

    void setQueriedProductIds(List<String> queriedProductIds) {
        this.queriedProductIds = queriedProductIds;
    }

    /**
     * Registers errorListener on the gateway for product and scope errors before querying. A null
     * id list is stored as an empty list, so later code that reads queriedProductIds never sees
     * null.
     */
    void getAppStoreProductPriceDetails(final List<String> productIds, final IAdobeGenericCompletionCallback<List<AppStoreProductDetails>> appStoreProductDetailsFetchedCallback, final IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback) {
        appStoreGateway.addAppStoreProductErrorListener(errorCallback);
        appStoreGateway.addAppStoreScopeErrorListener(errorCallback);
        if (productIds == null) {
            setQueriedProductIds(new ArrayList<String>());
        } else{
            setQueriedProductIds(productIds);
        }

        fetchProductDetailsFromAppStore(appStoreProductDetailsFetchedCallback);
    }

    /**
     * Checks whether a restore can go ahead. No device tokens gives PurchaseInfoIsNull. Restore
     * tokens that are null or not all present on the device give a token mismatch. Example: device
     * tokens [a, b] with restore list [b] proceed, while a restore list of [c] fails. On success,
     * each PurchaseInfo the gateway reports for the tokens is passed to the claim callback.
     */
    void onRestoreWorkFlowReceived() {
        // Resets the counter before any claim starts, so the completion checks in claimPurchase
        // count from zero for this restore.
        purchaseTokenIndex = 0;
        if (purchaseTokens.isEmpty()) {
            errorCallback.onError(new AISException(AISErrorCode.PurchaseInfoIsNull,
                    "onRestoreWorkFlowReceived : Manual restore with no purchase?", null));
        } else if (purchaseTokensToBeRestored == null || !purchaseTokens.containsAll(purchaseTokensToBeRestored)) {
            errorCallback.onError(new PayWallException(PayWallError.PurchaseTokenMismatchFromNGLAndAppStore,
                    "onRestoreWorkFlowReceived : purchase token from NGL doesn't match with that from AppStore", null));
        } else {
            appStoreGateway.queryProductDetailsFromPurchaseTokens(purchaseTokensToBeRestored, new IAdobeGenericCompletionCallback<PurchaseInfo>() {
                @Override
                public void onCompletion(PurchaseInfo purchaseInfo) {
                    claimReceiptFromAISCallback.onCompletion(purchaseInfo);
                }
            }, errorCallback);
        }
    }

    /**
     * Posts the profile only on a forced request. The cancellation path passes false, so it posts
     * nothing there.
     */
    void onChangeIdWorkFlowReceived(boolean isForceFetch) {
        if (mobileProfile != null && isForceFetch) {
            postPayWallData(mobileProfile);
        }
    }

    /**
     * Both the old and the new id must be in the validated map. The new plan is started only when
     * NGL's banner workflow is an APP_STORE_WORKFLOW. A null workflow goes to
     * onNullWorkFlowReceived, and other workflow types are ignored. If only one of the ids is
     * known and the map is not empty, InvalidProductId is reported.
     */
    void changePlan(Activity payWallActivity, final String oldProductId, final String productId, final int prorationMode) {
        this.payWallActivity = payWallActivity;
        final PayWallController payWallController = PayWallController.getInstance();
        if (payWallController.getAppStoreProductDetailsMapAfterAISValidation().containsKey(productId) && payWallController.getAppStoreProductDetailsMapAfterAISValidation().containsKey(oldProductId)) {
            final AppStoreProductDetails productDetails = payWallController.getAppStoreProductDetailsMapAfterAISValidation().get(productId);
            final AppStoreProductDetails oldProductDetails = payWallController.getAppStoreProductDetailsMapAfterAISValidation().get(oldProductId);
            if (productDetails != null && oldProductDetails != null) {
                // This local callback hides the final field of the same name. It is passed only to
                // this banner fetch.
                final IAdobeGenericCompletionCallback<AdobeNGLProfileResult> workFlowReceivedCallback = new IAdobeGenericCompletionCallback<AdobeNGLProfileResult>() {
                    @Override
                    public void onCompletion(AdobeNGLProfileResult result) {
                        Workflow workflow = result.getWorkflow();
                        setMobileProfile(result);
                        if (workflow != null && workflow.getWorkflowType() == NGLWorkflowType.APP_STORE_WORKFLOW) {
                            PayWallRenderer.getInstance().demoNGLWorkFlowResult(getWorkFlowName(), getContext());
                            // checkUserEntitlement is false and isChangePlan is true here. With
                            // both details present, a START_PURCHASE workflow is routed to
                            // handleChangePlan instead of handleStartPurchase.
                            handleWorkFlow(workflow, false, true, oldProductId, productDetails, prorationMode);
                        } else if (workflow == null) {
                            onNullWorkFlowReceived();
                        }
                    }
                };

                fetchBannerWorkFlow(workFlowReceivedCallback);
            }
        } else if (!payWallController.getAppStoreProductDetailsMapAfterAISValidation().isEmpty()) {
            final PayWallException exception = new PayWallException(PayWallError.InvalidProductId, "changePlan : product id sent by app for payment does not match any product id from AIS", null);
            errorCallback.onError(exception);
        } else {
            AdobePayWallHelper.getInstance().requestProductData(null, new IAdobeGenericCompletionCallback<ProductDetailsOnDemand>() {
                @Override
                public void onCompletion(ProductDetailsOnDemand result) {
                    if (result.getProductDetailsSources().size() == 2) {
                        if (payWallController.getAppStoreProductDetailsMapAfterAISValidation().containsKey(productId) && payWallController.getAppStoreProductDetailsMapAfterAISValidation().containsKey(oldProductId)) {
                            // Runs again after on-demand validation. The map now holds both ids,
                            // so this call reaches the banner-workflow fetch.
                            changePlan(payWallActivity, oldProductId, productId, prorationMode);
                        } else {
                            final PayWallException exception = new PayWallException(PayWallError.InvalidProductId, "changePlan : product id sent by app for payment does not match any product id from AIS", null);
                            AdobePayWallHelper.getInstance().getPaymentErrorCallback().onError(exception);
                        }
                    }
                }
            }, new IAdobeGenericErrorCallback<AdobeCSDKException>() {
                @Override
                public void onError(AdobeCSDKException error) {
                    AdobePayWallHelper.getInstance().getPaymentErrorCallback().onError(error);
                }
            });
        }
    }

    void setPurchaseTokens(List<String> purchaseTokens) {
        // Keeps the list it is given, not a copy.
        this.purchaseTokens = purchaseTokens;
    }

    void setMobileProfile(AdobeNGLProfileResult mobileProfile) {
        this.mobileProfile = mobileProfile;
    }

    /**
     * Clears and refills the existing map instead of replacing it, so code that already holds this
     * map sees the new catalog.
     */
    void setProductsByAIS(AISProductCatalogResponse productsByAISResponse) {
        productsByAIS.clear();
        for(Product product : productsByAISResponse.getProductList()) {
            productsByAIS.put(product.getProductID(), product);
        }
    }

    void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    void setPurchaseInfo(PurchaseInfo purchaseInfo) {
        purchaseToBeClaimed = purchaseInfo;
    }

    PurchaseInfo getPurchaseToBeClaimed() {
        return purchaseToBeClaimed;
    }

    /**
     * Uses the gateway's context, so the gateway must already exist. The constructor ensures that.
     */
    String getPackageName() {
        Context context = appStoreGateway.getContext();
        return context.getApplicationInfo().packageName;
    }

    String getWorkFlowName() {
        // The fallback label is what the renderer's demo calls and userCancelledAdobeChangeID see
        // when no profile or workflow is present.
        return (getWorkFlow() != null) ?  getWorkFlow().getId().name() : "APP STORE CALLED";
    }

    List<String> getProductIds() {
        // Copies the catalog keys. HashMap order means the ids come back in no set order.
        return new ArrayList<>(productsByAIS.keySet());
    }

    Workflow getWorkFlow() {
        return mobileProfile != null ? mobileProfile.getWorkflow() : null;
    }

    /**
     * Builds the controller's validated map only when both inputs are non-empty and the store
     * returned at least as many details as ids were queried. Example: 3 ids queried and 2 details
     * returned gives false, and nothing is built. 0 ids queried (a null list) and 1 detail
     * returned gives true.
     */
    boolean prepareAppStoreProductDetailsMapAfterAISValidation(Map<String, Product> productsByAISMap, List<AppStoreProductDetails> appStoreProductDetailsList) {
        if (!productsByAISMap.isEmpty() && !appStoreProductDetailsList.isEmpty() && queriedProductIds.size() <= appStoreProductDetailsList.size()) {
            PayWallController.getInstance().prepareAppStoreProductDetailsMapAfterAISValidation(productsByAISMap, appStoreProductDetailsList);
            return true;
        }
        return false;
    }

    void postPayWallError(AdobeAuthException exception) {
        postData("Error", exception);
    }

    void postPayWallData(AdobeNGLProfileResult profileResult) {
        // Pairs the given profile with the stored mobileProfile. The two can differ when a fresh
        // NGL result has not yet been stored.
        postData("PayWallData", new PayWallData(profileResult, mobileProfile));
    }

    /**
     * Wraps a single key and value in a notification. The notification is posted through the main
     * looper, so observers run on the UI thread whatever thread calls this.
     */
    private void postData(String payWallDataKey, Object data) {
        Map<String, Object> info = new HashMap<>();
        info.put(payWallDataKey, data);
        AdobeNotification payWallNotification = new AdobeNotification(AdobeInternalNotificationID.AdobePayWallDataNotification, info);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                AdobeLocalNotificationCenter.getDefaultNotificationCenter().postNotification(payWallNotification);
            }
        });
    }

    void claimPurchase() {
        // Restore mode is decided from the profile's workflow at call time, not when the claim
        // finishes.
        final boolean isRestore = (getWorkFlow() != null && getWorkFlow().getId().equals(Workflow.NGLId.RESTORE_PURCHASE));
        if (purchaseToBeClaimed != null) {
            AdobeAppStoreIntegrationSession.getSharedSession().claimReceipt(purchaseToBeClaimed, getPackageName(),
                    appStoreGateway.getAppStoreNameForAIS(), isRestore, new IAdobeGenericCompletionCallback<String>() {
                        @Override
                        public void onCompletion(final String claimedPurchaseToken) {
                            // Example for a restore of two tokens: the first claim raises the
                            // index to 1 and nothing more happens. The second raises it to 2,
                            // which resets the index and calls onClaimComplete and the entitlement
                            // callback once for each token. With a null restore list, each claim
                            // finishes on its own using the token AIS returned.
                            if (isRestore) {
                                purchaseTokenIndex++;
                                // For restore, claiming completes only after every token to be restored has been claimed.
                                if (purchaseTokensToBeRestored != null && purchaseTokenIndex >= purchaseTokensToBeRestored.size()) {
                                    purchaseTokenIndex = 0;
                                    for (String purchaseToken : purchaseTokensToBeRestored) {
                                        onClaimComplete();
                                        fetchNGLEntitlementCallback.onCompletion(purchaseToken);
                                    }
                                } else if (purchaseTokensToBeRestored == null) {
                                    onClaimComplete();
                                    fetchNGLEntitlementCallback.onCompletion(claimedPurchaseToken);
                                }
                            } else {
                                // A new purchase only finishes the claim here.
                                // onNewPurchaseDoneFromAppStore starts the entitlement fetch
                                // itself.
                                onClaimComplete();
                            }
                        }
                    },
                    errorCallback, new Handler(Looper.getMainLooper()));
        } else {
            // A missing purchase is reported as a posted paywall error notification, not through
            // errorCallback.
            final AdobeAuthException error = new AdobeAuthException(
                    new PayWallException(PayWallError.PurchaseInfoIsNull,
                            "onPurchaseAvailableForAISClaim : Purchase Info was null", null));
            postPayWallError(error);
        }
    }

    /**
     * Reports a completed purchase or restore to NGL. It needs a workflow, either captured or from
     * the profile, plus both the PurchaseInfo and the token. START_PURCHASE sends a success
     * response and passes NGL's reply straight to payWallProcessDoneCallback. RESTORE_PURCHASE
     * counts replies the same way claimPurchase does: with two tokens to restore, only the second
     * reply reaches the done callback. Other workflow ids send nothing.
     */
    void entitleUser() {
        if (clientAppDoesNotWantToCallNGL()) {
            return;
        }
        try {
            if (getWorkFlow() != null || currentWorkFlow != null) {
                if (purchaseToBeClaimed == null || purchaseToken == null) {
                    errorCallback.onError(new PayWallException(PayWallError.PurchaseInfoIsNull,
                            "entitleUser : AdobePayWallHelper's onBackPressed() called before process completion?", null));
                } else {
                    Workflow.NGLId workflowId;
                    if (currentWorkFlow != null) {
                        workflowId = currentWorkFlow.getId();
                    } else {
                        // The profile's workflow is kept as currentWorkFlow so the START_PURCHASE
                        // branch can set its response on it.
                        workflowId = getWorkFlow().getId();
                        currentWorkFlow = getWorkFlow();
                    }
                    switch (workflowId) {
                        case START_PURCHASE:
                            // Proceed to NGL with a success response
                            currentWorkFlow.setResponse(NGLWorkflowHelper.getPurchaseSuccessResponse(purchaseToken, purchaseToBeClaimed.getProductId(), appStoreGateway.getNGLSource()));
                            AdobeNextGenerationLicensingManager.getSharedNextGenerationLicensingManager().getNGLProfileWithWorkflow(
                                    AdobeCSDKFoundation.getNGLAppId(), purchaseTokens, currentWorkFlow, payWallProcessDoneCallback, errorCallback,
                                    appStoreGateway.getAppStoreNameForAIS(), getPackageName(), new Handler(Looper.getMainLooper()));
                            break;
                        case RESTORE_PURCHASE:
                            // Unlike the purchase branch, this sets the response on the profile's
                            // workflow even when currentWorkFlow was captured earlier.
                            getWorkFlow().setResponse(NGLWorkflowHelper.getRestoreSuccessResponse(purchaseToken, purchaseToBeClaimed.getProductId(), appStoreGateway.getNGLSource()));
                            AdobeNextGenerationLicensingManager.getSharedNextGenerationLicensingManager().getNGLProfileWithWorkflow(
                                    AdobeCSDKFoundation.getNGLAppId(), purchaseTokens,
                                    getWorkFlow(), new IAdobeGenericCompletionCallback<AdobeNGLProfileResult>() {
                                        @Override
                                        public void onCompletion(AdobeNGLProfileResult result) {
                                            purchaseTokenIndex++;
                                            // For restore, the process completes only after every token to be restored has been entitled.
                                            if (purchaseTokensToBeRestored != null && purchaseTokenIndex >= purchaseTokensToBeRestored.size()) {
                                                purchaseTokenIndex = 0;
                                                payWallProcessDoneCallback.onCompletion(result);
                                            } else if (purchaseTokensToBeRestored == null) {
                                                payWallProcessDoneCallback.onCompletion(result);
                                            }
                                        }
                                    }, errorCallback, appStoreGateway.getAppStoreNameForAIS(), getPackageName(), new Handler(Looper.getMainLooper()));
                            break;
                    }
                    // Cleared as soon as the request is sent, before NGL answers. The next call
                    // therefore falls back to the profile's workflow.
                    currentWorkFlow = null;
                }
            }
        } catch (AdobeNextGenerationLicensingException nglException) {
            nglException.printStackTrace();
            errorCallback.onError(new PayWallException(
                    PayWallError.ErrorFromNGL, nglException.getErrorCode(),
                    "entitleUser : error while setting response field in workflow description : " + nglException.getDescription(), null, nglException));
        }
    }

    /**
     * Runs after the store reports a new purchase. It fires the claim callback and then the
     * entitlement callback with the purchase token, synchronously and in that order.
     */
    void onNewPurchaseDoneFromAppStore() {
        if (purchaseToBeClaimed == null) {
            errorCallback.onError(new PayWallException(PayWallError.PurchaseInfoIsNull,
                    "onNewPurchaseDoneFromAppStore : AdobePayWallHelper's onBackPressed() called before process completion?", null));
        } else {
            PayWallRenderer.getInstance().demoAppStorePaymentResult(getWorkFlowName(), purchaseToBeClaimed.getPurchaseOriginalJson(), appStoreGateway.getContext());
            claimReceiptFromAISCallback.onCompletion(purchaseToBeClaimed);
            fetchNGLEntitlementCallback.onCompletion(purchaseToBeClaimed.getPurchaseToken());
        }
    }

    void userCancelledAdobeChangeID() {
        // Matches only when the profile's workflow is CHANGE_ID. The fallback label never matches.
        if (getWorkFlowName().equals(Workflow.NGLId.CHANGE_ID.name())) {
           onWorkFLowCancelled();
        }
    }

    /**
     * Tells NGL that the current workflow was cancelled, then handles NGL's next workflow in the
     * local callback. A repeated START_PURCHASE means the purchase is mandatory and is reported.
     * RESTORE_PURCHASE retries until the limit is reached. CHANGE_ID does nothing more, and other
     * ids are reported as unknown. Only APP_STORE_WORKFLOW replies are handled, and nothing runs
     * when no NGL app id is set.
     */
    void onWorkFLowCancelled() {
        if (clientAppDoesNotWantToCallNGL()) {
            return;
        }

        try {
            if (getWorkFlow() != null || currentWorkFlow != null) {
                Workflow.NGLId workflowId;
                if (currentWorkFlow != null) {
                    workflowId = currentWorkFlow.getId();
                } else {
                    workflowId = getWorkFlow().getId();
                    currentWorkFlow = getWorkFlow();
                }

                IAdobeGenericCompletionCallback<AdobeNGLProfileResult> workFlowReceivedCallback = new IAdobeGenericCompletionCallback<AdobeNGLProfileResult>() {
                    @Override
                    public void onCompletion(AdobeNGLProfileResult result) {
                        Workflow workflow = result.getWorkflow();
                        setMobileProfile(result);
                        if (workflow != null && workflow.getWorkflowType() == NGLWorkflowType.APP_STORE_WORKFLOW) {
                            PayWallRenderer.getInstance().demoNGLWorkFlowResult(getWorkFlowName(), getContext());
                            switch (workflow.getId()) {
                                case START_PURCHASE:
                                    // The mandatory-purchase error goes out only if a payment
                                    // error callback is registered. The helper's callbacks are
                                    // cleared either way.
                                    if (AdobePayWallHelper.getInstance().getPaymentErrorCallback() != null) {
                                        final PayWallException error =
                                                new PayWallException(PayWallError.MandatoryPurchaseCancelled,
                                                        "onWorkFLowCancelled : This purchase cannot be skipped", null);
                                        AdobePayWallHelper.getInstance().getPaymentErrorCallback().onError(error);
                                    }
                                    AdobePayWallHelper.getInstance().clearCallbacks();
                                    break;
                                case RESTORE_PURCHASE:
                                    // Counted before the check, so the third reply after
                                    // restorePurchases stops the retries.
                                    restoreTrialCount++;
                                    if (restoreTrialCount < MAXIMUM_RESTORE_TRIALS) {
                                        // Uses the tokens NGL lists in the workflow parameters for
                                        // this retry.
                                        setPurchaseTokensToBeRestored(workflow.getPurchaseTokenListFromParams());
                                        onRestoreWorkFlowReceived();
                                    } else {
                                        errorCallback.onError(new PayWallException(
                                                PayWallError.UnableToRestorePurchase, AISErrorCode.ErrorFromAISServer,
                                                "onWorkFLowCancelled : Reached MAXIMUM_RESTORE_TRIALS", null));
                                    }
                                    break;
                                case CHANGE_ID:
                                    // Passing false means a cancelled change-id posts no paywall
                                    // data.
                                    onChangeIdWorkFlowReceived(false);
                                    break;
                                default:
                                    errorCallback.onError(new PayWallException(PayWallError.ErrorFromNGL,
                                            "onWorkFlowReceived : Unknown workflow ID from NGL : " + workflow.getId(), null));
                                    break;
                            }
                        }
                    }
                };

                switch (workflowId) {
                    case START_PURCHASE:
                        currentWorkFlow.setResponse(NGLWorkflowHelper.getPurchaseCancelledResponse(appStoreGateway.getNGLSource()));
                        AdobeNextGenerationLicensingManager.getSharedNextGenerationLicensingManager().getNGLProfileWithWorkflow(
                                AdobeCSDKFoundation.getNGLAppId(), purchaseTokens, currentWorkFlow, workFlowReceivedCallback, errorCallback,
                                appStoreGateway.getAppStoreNameForAIS(), getPackageName(), new Handler(Looper.getMainLooper()));
                        break;
                    case RESTORE_PURCHASE:
                        // Once the limit is reached, no cancellation is sent to NGL, so the reply
                        // callback above does not run.
                        if (restoreTrialCount < MAXIMUM_RESTORE_TRIALS) {
                            getWorkFlow().setResponse(NGLWorkflowHelper.getRestoreCancelledResponse(appStoreGateway.getNGLSource()));
                            AdobeNextGenerationLicensingManager.getSharedNextGenerationLicensingManager().getNGLProfileWithWorkflow(
                                    AdobeCSDKFoundation.getNGLAppId(), purchaseTokens,
                                    getWorkFlow(), workFlowReceivedCallback, errorCallback, appStoreGateway.getAppStoreNameForAIS(),
                                    getPackageName(), new Handler(Looper.getMainLooper()));
                        }
                        break;
                    case CHANGE_ID:
                        getWorkFlow().setResponse(NGLWorkflowHelper.getChangeIDCancelledResponse(appStoreGateway.getNGLSource()));
                        AdobeNextGenerationLicensingManager.getSharedNextGenerationLicensingManager().getNGLProfileWithWorkflow(
                                AdobeCSDKFoundation.getNGLAppId(), purchaseTokens,
                                getWorkFlow(), workFlowReceivedCallback, errorCallback, appStoreGateway.getAppStoreNameForAIS(), getPackageName(), new Handler(Looper.getMainLooper()));
                        break;
                }
                // Cleared right after the request is sent, as entitleUser does, so NGL's reply is
                // matched against the profile's workflow instead.
                currentWorkFlow = null;
            }
        } catch (AdobeNextGenerationLicensingException nglException) {
            nglException.printStackTrace();
            errorCallback.onError(new PayWallException(
                    PayWallError.ErrorFromNGL, nglException.getErrorCode(),
                    "onWorkFLowCancelled : error while setting response field in workflow description : " + nglException.getDescription(), null, nglException));
        }
    }

    /**
     * Finishes a claim. Without NGL, a built-in APP_STORE_WORKFLOW result marked available goes to
     * the done callback. For a new purchase, the controller passes mobileProfile to the client app
     * and clears its callbacks. During a restore nothing more happens here, because entitleUser
     * reports completion.
     */
    private void onClaimComplete() {
        PayWallRenderer.getInstance().demoAISClaimReceiptResult(getWorkFlowName(), true, appStoreGateway.getContext());
        AdobeLogger.log(Level.DEBUG, TAG, "Claimed new purchase");
        final boolean isRestoreWorkFlow =
                (getWorkFlow() != null && getWorkFlow().getId().equals(Workflow.NGLId.RESTORE_PURCHASE));
        if (clientAppDoesNotWantToCallNGL()) {
            // This result has no workflow id and an empty string argument, and its status is set
            // to available just below.
            AdobePayWallWorkFlowResult profileResult = new AdobePayWallWorkFlowResult(new Workflow(NGLWorkflowType.APP_STORE_WORKFLOW, null, null, null, null, ""));
            profileResult.setProfileStatus(AdobeNextGenerationLicensingManager.ProfileStatus.AdobeNextGenerationProfileStatusAvailable);
            payWallProcessDoneCallback.onCompletion(profileResult);
        } else if (!isRestoreWorkFlow) {
            PayWallController.getInstance().passRestoreResultToClientAppAndClearCallbacks(mobileProfile);
        }
    }

    /**
     * Resets purchase info, catalog, gateway, profile and retry count. purchaseTokens,
     * purchaseToken, currentWorkFlow and purchaseTokensToBeRestored are left as they are.
     */
    void onDestroy() {
        purchaseToBeClaimed = null;
        productsByAIS.clear();
        appStoreGateway.onDestroy();
        mobileProfile = null;
        restoreTrialCount = 0;
    }

    /**
     * Copies a non-null list, so later changes to the caller's list do not affect the restore.
     * Null is kept as null, which selects the single-claim path.
     */
    void setPurchaseTokensToBeRestored(List<String> purchaseTokensToBeRestored) {
        if (purchaseTokensToBeRestored != null) {
            this.purchaseTokensToBeRestored = new ArrayList<>();
            this.purchaseTokensToBeRestored.addAll(purchaseTokensToBeRestored);
        } else {
            this.purchaseTokensToBeRestored = null;
        }
    }

    Context getContext() {
        return appStoreGateway.getContext();
    }

    /**
     * Starts a user restore with a fresh retry count. The store reconnects, and on success the
     * tokens are restored through NGL or directly at AIS.
     */
    void restorePurchases() {
        restoreTrialCount = 0;
        restoreAppStore(EnumSet.of(AdobeCSDKFoundation.getAppStoreName()), getAppStoreRestoredCallback(true, null), errorCallback);
    }

    /**
     * Reconnects the store only to report active purchases to activeProductDataCallback. No
     * restore is started.
     */
    void requestActiveProductsDetail(final EnumSet<PayWallController.AppStoreName> appStoreNames, IAdobeGenericCompletionCallback<List<PurchaseInfo>> activeProductDataCallback, final IAdobeGenericErrorCallback<AdobeCSDKException> errorListener) {
        restoreAppStore(appStoreNames, getAppStoreRestoredCallback(false, activeProductDataCallback), errorListener);
    }

    /**
     * Asks NGL for the profile with the force flag set, and the reply comes on the main thread.
     * Without an NGL app id it returns at once, and neither callback is ever called.
     */
    void forceRefreshNGLWorkFlow(final IAdobeGenericCompletionCallback<AdobeNGLProfileResult> workFlowReceivedCallback, final IAdobeGenericErrorCallback<AdobeCSDKException> errorListener) {
        if (clientAppDoesNotWantToCallNGL()) {
            return;
        }
        AdobeNextGenerationLicensingManager.getSharedNextGenerationLicensingManager().getNGLProfileWithWorkflow(
                AdobeCSDKFoundation.getNGLAppId(), purchaseTokens, workFlowReceivedCallback, errorListener,
                appStoreGateway.getAppStoreNameForAIS(), getPackageName(), true, new Handler(Looper.getMainLooper()));
    }

    boolean isAppStoreReady() {
        // Ready means the gateway reports a connected billing service. setUpAppStore uses this to
        // skip reconnecting.
        return appStoreGateway.isBillingServiceConnected();
    }

    void getAppStoreActiveInactivePurchaseHistory(IAdobeGenericCompletionCallback<List<PurchaseInfo>> purchaseHistoryCallback){
        // Reads the gateway's cached list synchronously and passes it to the callback on the
        // caller's thread.
        List<PurchaseInfo> purchaseHistory =  appStoreGateway.getActiveInactivePurchaseInfoList();
        purchaseHistoryCallback.onCompletion(purchaseHistory);
    }

    /**
     * Fetches the gateway again for the given stores before connecting. New-purchase results and
     * gateway errors still go to this instance's callbacks, while setup errors go to
     * errorListener.
     */
    private void restoreAppStore(final EnumSet<PayWallController.AppStoreName> appStoreNames,
                                 final IAdobeGenericCompletionCallback<AppStoreSetUpResult> restoreAppStoreCallback,
                                 final IAdobeGenericErrorCallback<AdobeCSDKException> errorListener) {
        appStoreGateway = AppStoreGateway.getInstance(appStoreNames, newPurchaseDoneFromAppStoreCallback, errorCallback);
        appStoreGateway.setUpBillingClientConnection(appStoreNames, restoreAppStoreCallback, errorListener);
    }

    private IAdobeGenericCompletionCallback<AppStoreSetUpResult> getAppStoreRestoredCallback(final boolean restorePurchase,
                    final IAdobeGenericCompletionCallback<List<PurchaseInfo>> activeProductDataCallback) {
        return new IAdobeGenericCompletionCallback<AppStoreSetUpResult>() {
            @Override
            public void onCompletion(AppStoreSetUpResult appStoreSetUpResult) {
                // A setup result that is not a success is dropped here without any report. When it
                // is a success, tokens are refreshed before the restore so the restore sees the
                // current receipts.
                if (appStoreSetUpResult.isSuccess()) {
                    setPurchaseTokensFromAppStore(appStoreSetUpResult, activeProductDataCallback);
                    if (restorePurchase) {
                        restorePurchaseTokensAtNGLOrAIS();
                    }
                }
            }
        };
    }

    /**
     * Without NGL, every device token is restored at AIS. With NGL, a forced profile decides the
     * route. START_PURCHASE or a null workflow restores all device tokens at AIS. RESTORE_PURCHASE
     * restores only the tokens NGL lists. CHANGE_ID posts the profile. Workflow types other than
     * APP_STORE_WORKFLOW are ignored.
     */
    private void restorePurchaseTokensAtNGLOrAIS() {
        if (clientAppDoesNotWantToCallNGL()) {
            restoreAtAISAndByPassNGL(purchaseTokens);
        } else {
            forceRefreshNGLWorkFlow(new IAdobeGenericCompletionCallback<AdobeNGLProfileResult>() {
                @Override
                public void onCompletion(AdobeNGLProfileResult result) {
                    Workflow workflow = result.getWorkflow();
                    setMobileProfile(result);
                    if (workflow != null && workflow.getWorkflowType() == NGLWorkflowType.APP_STORE_WORKFLOW) {
                        PayWallRenderer.getInstance().demoNGLWorkFlowResult(getWorkFlowName(), getContext());
                        // Tells a client that asked for a restore that one does not apply here.
                        // The switch below still runs for the same workflow.
                        if (PayWallController.getInstance().getClientAppRestoreErrorCallback() != null &&
                                !workflow.getId().equals(Workflow.NGLId.RESTORE_PURCHASE)) {
                            PayWallController.getInstance().passRestoreErrorToClientAppAndClearCallbacks
                                (new PayWallException(PayWallError.RestoreNotApplicableToBeCalledByClientApp, "onWorkFlowReceived : "
                                        + workflow.getId() + "Restore is not applicable", null));
                        }
                        switch (workflow.getId()) {
                            case START_PURCHASE:
                                restoreAtAISAndByPassNGL(purchaseTokens);
                                break;
                            case RESTORE_PURCHASE:
                                setPurchaseTokensToBeRestored(workflow.getPurchaseTokenListFromParams());
                                onRestoreWorkFlowReceived();
                                break;
                            case CHANGE_ID:
                                onChangeIdWorkFlowReceived(true);
                                break;
                            default:
                                errorCallback.onError(new PayWallException(PayWallError.ErrorFromNGL,
                                        "onWorkFlowReceived : Unknown workflow ID from NGL : " + workflow.getId(), null));
                                break;
                        }
                    } else if (workflow == null) {
                        restoreAtAISAndByPassNGL(purchaseTokens);
                    }
                }
            }, errorCallback);
        }
    }

    private void setPurchaseTokensFromAppStore(AppStoreSetUpResult appStoreSetUpResult, IAdobeGenericCompletionCallback<List<PurchaseInfo>> activeProductDataCallback) {
        // The receipts become the new purchaseTokens below.
        List<String> receiptsFromAppStore = appStoreGateway.fetchTransactionIdsHistory(appStoreSetUpResult.getAppStoreNames(), appStoreSetUpResult).getReceipts();
        // With no receipts, the stored product id is cleared. Otherwise it is set to the product
        // of the first PurchaseInfo the gateway lists.
        if(receiptsFromAppStore.isEmpty()) {
            AdobeAuthKeychain.getSharedKeychain().updateOrAddKey("CurrentPurchasedProductId",null);
        } else {
            List<PurchaseInfo> purchasesFromAppStore =  appStoreGateway.getPurchaseInfoList(appStoreSetUpResult.getAppStoreNames());
            String productIdForPurchaseToken = purchasesFromAppStore.get(0).getProductId();
            AdobeAuthKeychain.getSharedKeychain().updateOrAddKey("CurrentPurchasedProductId" , productIdForPurchaseToken);
        }
        // The active-products callback gets the full list before purchaseTokens is replaced.
        if (activeProductDataCallback != null) {
            List<PurchaseInfo> purchaseInfoList = appStoreGateway.getPurchaseInfoList(appStoreSetUpResult.getAppStoreNames());
            activeProductDataCallback.onCompletion(purchaseInfoList);
        }
        setPurchaseTokens(receiptsFromAppStore);
        PayWallRenderer.getInstance().demoFetchPurchaseHistoryFromAppStore(getWorkFlowName(), purchaseTokens, appStoreGateway.getContext());
    }

    /**
     * Without NGL, a built-in START_PURCHASE APP_STORE_WORKFLOW is delivered synchronously, so
     * callers always take the purchase path. Otherwise NGL's profile status for the banner
     * workflow arrives on the main thread. If building that workflow throws, the exception goes to
     * errorCallback.
     */
    void fetchBannerWorkFlow(IAdobeGenericCompletionCallback<AdobeNGLProfileResult> workFlowReceivedCallback) {
        if (clientAppDoesNotWantToCallNGL()) {
            final AdobeNGLProfileResult workflowCompletionCallback =
                    new AdobePayWallWorkFlowResult(new Workflow(NGLWorkflowType.APP_STORE_WORKFLOW, null, Workflow.NGLId.START_PURCHASE, null, null, ""));
            workFlowReceivedCallback.onCompletion(workflowCompletionCallback);
            return;
        }
        try {
            AdobeNextGenerationLicensingManager.getSharedNextGenerationLicensingManager().getNGLProfileStatus(
                    AdobeCSDKFoundation.getNGLAppId(), NGLWorkflowHelper.getBannerWorkflow(), true,
                    workFlowReceivedCallback, errorCallback, new Handler(Looper.getMainLooper()));
        } catch (AdobeNextGenerationLicensingException exception) {
            errorCallback.onError(exception);
        }
    }

    boolean clientAppDoesNotWantToCallNGL() {
        // A null NGL app id is what turns off every NGL call in this class.
        return AdobeCSDKFoundation.getNGLAppId() == null;
    }

    Workflow getCurrentWorkFlow() {
        return currentWorkFlow;
    }

    /**
     * Marks every device token for restore, so the subset check in onRestoreWorkFlowReceived
     * passes whenever tokens exist. An empty list still ends in PurchaseInfoIsNull. The parameter
     * hides the field of the same name, and each caller passes that field.
     */
    private void restoreAtAISAndByPassNGL(List<String> purchaseTokens) {
        purchaseTokensToBeRestored = new ArrayList<>();
        purchaseTokensToBeRestored.addAll(purchaseTokens);
        onRestoreWorkFlowReceived();
    }

    void fetchProductDetailsFromAppStore(final IAdobeGenericCompletionCallback<List<AppStoreProductDetails>> appStoreProductDetailsFetchedCallback) {
        AdobeLogger.log(Level.DEBUG, TAG, "PayWall AppStore Product Details START Time : " + System.currentTimeMillis());
        // Queries whatever ids queriedProductIds holds at this moment. The reply goes to the given
        // callback and errors go to errorCallback.
        appStoreGateway.queryProductDetailsFromProductIds(queriedProductIds, appStoreProductDetailsFetchedCallback, errorCallback);
    }

    /**
     * Merges store details with the AIS catalog and passes them to the helper's product-details
     * callback, if one is registered. Example: ids [a, b, c] queried and store details returned
     * for [a, b]. Validation fails because 3 is more than 2, so a and b get price details with no
     * AIS product, the only source is APP_STORE, and the callback stays registered for a later
     * call.
     */
    private IAdobeGenericCompletionCallback<List<AppStoreProductDetails>> getAppStoreProductDetailsFetchedCallback() {
        return new IAdobeGenericCompletionCallback<List<AppStoreProductDetails>>() {
            @Override
            public void onCompletion(List<AppStoreProductDetails> result) {
                // Gives the controller a copy, so its validated map does not change when
                // productsByAIS is refilled later.
                Map<String, Product> productsHashMap = new HashMap<>(productsByAIS);
                final boolean prepareAppStoreProductDetailsMapAfterAISValidation = prepareAppStoreProductDetailsMapAfterAISValidation(productsHashMap, result);
                if (result != null && !result.isEmpty()) {
                    HashMap<String, AppStoreProductDetails> appStoreProductDetailsHashMap = new HashMap<>();

                    for (AppStoreProductDetails productDetails : result) {
                        appStoreProductDetailsHashMap.put(productDetails.getProductId(), productDetails);
                    }

                    final IAdobeGenericCompletionCallback<ProductDetailsOnDemand> productDetailsOnDemandGenericCompletionCallback = AdobePayWallHelper.getInstance().getProductDetailsCallback();
                    if (productDetailsOnDemandGenericCompletionCallback != null) {
                        HashMap<String, ProductPriceDetails> productPriceDetailsMap = new HashMap<>();
                        for (String productId : queriedProductIds) {
                            if (appStoreProductDetailsHashMap.get(productId) != null) {
                                final AppStoreProductDetails appStoreProductDetails = appStoreProductDetailsHashMap.get(productId);
                                final Product product = prepareAppStoreProductDetailsMapAfterAISValidation ? productsByAIS.get(productId) : null;
                                final ProductPriceDetails productPriceDetails = new ProductPriceDetails(appStoreProductDetails, product);
                                productPriceDetailsMap.put(productId, productPriceDetails);
                            }
                        }
                        // If none of the queried ids came back, for example when the list was
                        // empty, every returned product is reported instead.
                        if (productPriceDetailsMap.isEmpty()) {
                            for (AppStoreProductDetails productDetails : result) {
                                final String productId = productDetails.getProductId();
                                final AppStoreProductDetails appStoreProductDetails = appStoreProductDetailsHashMap.get(productId);
                                final Product product = prepareAppStoreProductDetailsMapAfterAISValidation ? productsByAIS.get(productId) : null;
                                final ProductPriceDetails productPriceDetails = new ProductPriceDetails(appStoreProductDetails, product);
                                productPriceDetailsMap.put(productId, productPriceDetails);
                            }
                        }

                        EnumSet<AdobePayWallHelper.ProductDetailsSource> productDetailsSources;
                        if (prepareAppStoreProductDetailsMapAfterAISValidation) {
                            productDetailsSources = EnumSet.of(AdobePayWallHelper.ProductDetailsSource.AIS, AdobePayWallHelper.ProductDetailsSource.APP_STORE);
                        } else {
                            productDetailsSources = EnumSet.of(AdobePayWallHelper.ProductDetailsSource.APP_STORE);
                        }

                        productDetailsOnDemandGenericCompletionCallback.onCompletion(new ProductDetailsOnDemand(productDetailsSources, productPriceDetailsMap, Collections.<String>emptyList()));
                        // The helper's product and setup-error callbacks are cleared only after a
                        // two-source delivery. A store-only result leaves them registered for a
                        // later reply.
                        if (prepareAppStoreProductDetailsMapAfterAISValidation) {
                            AdobePayWallHelper.getInstance().setProductDetailsCallback(null);
                            AdobePayWallHelper.getInstance().setPayWallSetUpErrorCallback(null);
                        }
                    }
                }
            }
        };
    }

    /**
     * Combines the validated store details and the AIS product for one id. When neither is known,
     * placeholder details with only the id and a price of -1.0 are used, so a ProductPriceDetails
     * is always returned.
     */
    ProductPriceDetails getProductPriceDetailsIfPresent(String productId) {
        AppStoreProductDetails appStoreProductDetails = PayWallController.getInstance().
                getAppStoreProductDetailsMapAfterAISValidation().get(productId);
        Product product = productsByAIS.get(productId);
        if (appStoreProductDetails == null && product == null) {
            appStoreProductDetails = AppStoreProductDetails.AppStoreProductDetailsBuilder
                    .getInstance(null, productId, null, null,
                            null, -1.0,
                            null, null, null,
                            null, null).build();
        }
        return new ProductPriceDetails(appStoreProductDetails, product);
    }

    /**
     * START_PURCHASE goes to a plan change only when isChangePlan is true and both the old id and
     * the new details are given. Otherwise it starts a normal purchase. RESTORE_PURCHASE restores
     * the tokens NGL lists, CHANGE_ID posts the profile, and any other id is reported as unknown.
     */
    protected void handleWorkFlow(Workflow workflow, boolean checkUserEntitlement, boolean isChangePlan,
                                  String oldProductId, AppStoreProductDetails productDetails, int prorationMode) {
        switch (workflow.getId()) {
            case START_PURCHASE:
                if (!isChangePlan || oldProductId == null || productDetails == null) {
                    handleStartPurchase(checkUserEntitlement);
                } else {
                    handleChangePlan(oldProductId, productDetails, prorationMode);
                }
                break;

            case RESTORE_PURCHASE:
                setPurchaseTokensToBeRestored(workflow.getPurchaseTokenListFromParams());
                onRestoreWorkFlowReceived();
                break;

            case CHANGE_ID:
                onChangeIdWorkFlowReceived(true);
                break;

            default:
                errorCallback.onError(new PayWallException(PayWallError.ErrorFromNGL,
                        "onWorkFlowReceived : Unknown workflow ID from NGL : " + workflow.getId(), null));
                break;
        }
    }

    private void handleChangePlan(String oldProductId, AppStoreProductDetails productDetails, int prorationMode) {
        // Uses the activity that changePlan stored, so changePlan must have run on this instance
        // first.
        appStoreGateway.changePlan(payWallActivity, oldProductId, productDetails.getProductId(), prorationMode);
    }
}
