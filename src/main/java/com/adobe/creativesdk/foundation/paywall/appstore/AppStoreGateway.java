/*
 * Routes paywall billing work to one billing manager per app store and delivers results to
 * registered listeners. A single instance, built by getInstance, creates managers for each
 * requested store and gives them all one shared update listener. Setup connects every requested
 * store, then queries each store's purchases, and once all have answered it merges their outcomes
 * into one AppStoreSetUpResult for the pending setup listeners. Purchases, plan changes, product
 * queries and store metadata go through the manager of the default store reported by
 * AdobeCSDKFoundation, and a missing default manager is reported as a billing-unavailable error.
 * Pending listeners are kept in collections that are cleared after a result or error is delivered,
 * so they must be registered again for each request.
 */
package com.adobe.creativesdk.foundation.paywall.appstore;

import android.app.Activity;
import android.content.Context;

import com.adobe.creativesdk.foundation.AdobeCSDKFoundation;
import com.adobe.creativesdk.foundation.IAdobeGenericCompletionCallback;
import com.adobe.creativesdk.foundation.IAdobeGenericErrorCallback;
import com.adobe.creativesdk.foundation.internal.common.AdobeCommonApplicationContextHolder;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;
import com.adobe.creativesdk.foundation.paywall.PayWallController;
import com.adobe.creativesdk.foundation.paywall.appstore.android.AndroidAppStoreObjectConverter;
import com.adobe.creativesdk.foundation.paywall.appstore.android.AndroidBillingManager;
import com.adobe.creativesdk.foundation.paywall.appstore.errors.AppStoreBillingResult;
import com.adobe.creativesdk.foundation.paywall.appstore.errors.AppStoreError;
import com.adobe.creativesdk.foundation.paywall.appstore.errors.AppStoreException;
import com.adobe.creativesdk.foundation.paywall.appstore.samsung.SamsungAppStoreObjectConverter;
import com.adobe.creativesdk.foundation.paywall.appstore.samsung.SamsungBillingManager;
import com.samsung.android.sdk.iap.lib.helper.HelperDefine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AppStoreGateway {
    private static final String TAG = AppStoreGateway.class.getSimpleName();
    /**
     * Message of the IllegalAccessException thrown by getDefaultBillingManager; each catch block
     * compares against it to decide whether to post billing unavailable.
     */
    private static final String ERROR_MESSAGE_FOR_WRONG_BILLING_MANAGER_INSTANCE = "billingManagerMap not holding AppStore with which CSDK was initialized";
    /**
     * Created by the first getInstance call and never reset, so the callbacks passed to later
     * calls are not used.
     */
    private static AppStoreGateway instance;
    /**
     * Holds at most one manager per store, filled by checkAndAddMissingAppStore and never emptied;
     * onDestroy destroys the managers but leaves them in the map.
     */
    private final EnumMap<PayWallController.AppStoreName, BillingManager> billingManagerMap = new EnumMap<>(PayWallController.AppStoreName.class);
    /**
     * Subscription products from the last successful, non-empty product details query;
     * makePaymentFor and changePlan only find products listed here.
     */
    private List<AppStoreProductDetails> subscriptionProductsResultList = Collections.emptyList();
    /**
     * Setup listeners waiting for the merged setup result; setUpBillingClientConnection adds them
     * and safelyPostOnAllListeners removes them once notified.
     */
    private final ArrayList<IAdobeGenericCompletionCallback<AppStoreSetUpResult>> appStoreSetUpListeners = new ArrayList<>();
    /**
     * Scope error listeners; a concurrent queue because postErrorToListeners removes entries from
     * it while product listeners are notified, and a finished setup round clears it.
     */
    private final ConcurrentLinkedQueue<IAdobeGenericErrorCallback<AdobeCSDKException>> appStoreErrorListeners = new ConcurrentLinkedQueue<>();
    /**
     * Product error listeners, notified before scope listeners by postErrorToListeners and cleared
     * after any posted error or successful product query.
     */
    private final ArrayList<IAdobeGenericErrorCallback<AdobeCSDKException>> appStoreProductErrorListeners = new ArrayList<>();
    /**
     * Product details success listeners, all of which receive the next successful product list and
     * are then removed.
     */
    private final ArrayList<IAdobeGenericCompletionCallback<List<AppStoreProductDetails>>> appStoreProductDetailsListeners = new ArrayList<>();
    /**
     * One listener shared by every manager, so events from any store reach the purchase and error
     * callbacks captured by the constructor.
     */
    private final BillingManager.BillingUpdatesListener billingUpdateListener;

    /**
     * Builds the shared update listener before any manager exists, because every manager created
     * by checkAndAddMissingAppStore is handed that listener.
     */
    private AppStoreGateway(final Set<PayWallController.AppStoreName> appStoreNames, final IAdobeGenericCompletionCallback<PurchaseInfo> purchaseDoneCallback, final IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback) {
        // Create a generic billing update listener
        billingUpdateListener = new BillingManager.BillingUpdatesListener() {
            // billing client set up finished callback
            @Override
            public void onBillingClientSetupFinished(Set<PayWallController.AppStoreName> appStoreNames, List<IAdobeGenericCompletionCallback<AppStoreSetUpResult>> appStoreSetUpCallbacks) {
                // Fetch existing purchases
                EnumMap<PayWallController.AppStoreName, AppStoreSetUpResult> appStoresSetUpMap = new EnumMap<>(PayWallController.AppStoreName.class);
                // Each requested store queries its purchases on its own; all queries share
                // appStoresSetUpMap, which the history listener uses to tell when the last store
                // has answered.
                for (PayWallController.AppStoreName appStoreName : appStoreNames) {
                    BillingManager billingManager = billingManagerMap.get(appStoreName);
                    // Only stores with a non-null manager in billingManagerMap start a purchase
                    // query.
                    if (null != billingManager) {
                        AdobeLogger.log(Level.DEBUG, TAG, "PayWall AppStore Purchase History START Time : " + System.currentTimeMillis());

                        billingManager.queryPurchases(getPurchaseHistoryResponseListener(billingManager, appStoreSetUpCallbacks, appStoreNames, appStoresSetUpMap));
                    }
                }
            }

            // billing client connection error callback
            @Override
            public void onBillingClientError(int responseCode) {
                // Connection errors use the same code mapping as purchase errors, reaching pending
                // product and scope error listeners as well as the constructor's error callback.
                parseErrorCode(responseCode, errorCallback);
            }

            // billing client purchase success callback
            @Override
            public void onPurchasesUpdated(PurchaseInfo purchase) {
                // Only a purchase not yet acknowledged reaches purchaseDoneCallback; an
                // acknowledged one is posted as AppStoreProductAlreadyAcknowledged instead.
                if (!purchase.getPurchase().isAcknowledged()) {
                    purchaseDoneCallback.onCompletion(purchase);
                } else {
                    postErrorToListeners(errorCallback , new AppStoreException(AppStoreError.AppStoreProductAlreadyAcknowledged , " onPurchasesUpdated : purchase already acknowledged"));
                }
            }

            // billing client purchase cancelled callback
            @Override
            public void onPurchaseCancelled() {
                // Cancellation skips parseErrorCode and goes straight to all pending error
                // listeners as AppStoreUserCanceled.
                postErrorToListeners(errorCallback, new AppStoreException(AppStoreError.AppStoreUserCanceled, "  onPurchaseCancelled : purchase cancelled by user"));
            }

            // billing client purchase failed callback
            @Override
            public void onPurchaseError(int responseCode, String debugMessage) {
                AdobeLogger.log(Level.ERROR, TAG, "onPurchaseError : purchase failed for : " + debugMessage);
                // The debug message is only logged; listeners receive the fixed message chosen by
                // parseErrorCode from responseCode.
                parseErrorCode(responseCode, errorCallback);
            }
        };

        // check and add missing app-stores in the billingManagerMap
        checkAndAddMissingAppStore(appStoreNames);
    }

    /**
     * Returns a new manager for each of the three handled store names and null for any other name.
     */
    private BillingManager getAppStoreSpecificBillingManager(PayWallController.AppStoreName appStoreName) {
        if (appStoreName == PayWallController.AppStoreName.ANDROID) {
            return new AndroidBillingManager(billingUpdateListener, PayWallController.AppStoreName.ANDROID, new AndroidAppStoreObjectConverter());
        } else if (appStoreName == PayWallController.AppStoreName.SAMSUNG) {
            // SAMSUNG passes null as the operation mode while SAMSUNG_FORCED_DEBUG passes
            // OPERATION_MODE_TEST; both otherwise get the same listener and converter type.
            return new SamsungBillingManager(billingUpdateListener, PayWallController.AppStoreName.SAMSUNG, new SamsungAppStoreObjectConverter(), null);
        } else if (appStoreName == PayWallController.AppStoreName.SAMSUNG_FORCED_DEBUG) {
            return new SamsungBillingManager(billingUpdateListener, PayWallController.AppStoreName.SAMSUNG_FORCED_DEBUG, new SamsungAppStoreObjectConverter(), HelperDefine.OperationMode.OPERATION_MODE_TEST);
        }

        return null;
    }

    /**
     * Turns a store response code into an AppStoreError and posts it; the code 3 that the gateway
     * passes itself when the default manager is missing becomes AppStoreBillingUnavailable.
     */
    private void parseErrorCode(int responseCode, IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback) {
        switch (responseCode) {
            case -3: // service timeout
                postErrorToListeners(errorCallback, new AppStoreException(AppStoreError.AppStoreServiceTimeout, "  parseErrorCode : service timed out "));
                break;
            case -2: // feature not supported
                postErrorToListeners(errorCallback, new AppStoreException(AppStoreError.AppStoreFeatureNotSupported, "  parseErrorCode : feature not supported "));
                break;
            case -1: // service disconnected
                postErrorToListeners(errorCallback, new AppStoreException(AppStoreError.AppStoreServiceDisconnected, "  parseErrorCode : service disconnected "));
                break;
            case 2: // service unavailable
                postErrorToListeners(errorCallback, new AppStoreException(AppStoreError.AppStoreServiceUnavailable, "  parseErrorCode : service unavailable "));
                break;
            case 3: // billing unavailable
                postErrorToListeners(errorCallback, new AppStoreException(AppStoreError.AppStoreBillingUnavailable, "  parseErrorCode : billing unavailable "));
                break;
            case 4: // item unavailable
                postErrorToListeners(errorCallback, new AppStoreException(AppStoreError.AppStoreItemUnavailable, "  parseErrorCode : item unavailable "));
                break;
            case 5: // developer error
                postErrorToListeners(errorCallback, new AppStoreException(AppStoreError.AppStoreDeveloperError, "  parseErrorCode : developer error "));
                break;
            case 7: // item already owned
                postErrorToListeners(errorCallback, new AppStoreException(AppStoreError.AppStoreItemAlreadyOwned, "  parseErrorCode : item already owned "));
                break;
            case 8: // item not owned
                postErrorToListeners(errorCallback, new AppStoreException(AppStoreError.AppStoreItemNotOwned, "  parseErrorCode : item not owned "));
                break;
            case 9: // no app store account
                postErrorToListeners(errorCallback, new AppStoreException(AppStoreError.AppStoreAccountNotAvailable, "  parseErrorCode : no app store account, check if get_accounts permission is missing"));
                break;
            // Any code without a case lands here; for example 6 or 0 both become the generic
            // AppStoreError.
            default:
                postErrorToListeners(errorCallback, new AppStoreException(AppStoreError.AppStoreError, "  parseErrorCode : error "));
                break;
        }
    }

    /**
     * Delivers one error in a fixed order: product error listeners, then scope error listeners,
     * then the given callback, emptying both listener collections so each pending listener hears
     * this error once.
     */
    private void postErrorToListeners(IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback, AppStoreException e) {

        for (IAdobeGenericErrorCallback<AdobeCSDKException> listener : appStoreProductErrorListeners) {
            listener.onError(e);

            // already notified, so it is not notified again as a scope error listener
            appStoreErrorListeners.remove(listener);
        }
        // Cleared after the loop rather than inside it, since this ArrayList is being iterated.
        appStoreProductErrorListeners.clear();
        // The queue's iterator tolerates the removals made above, so a listener registered as both
        // product and scope error listener is not reached a second time here.
        for (IAdobeGenericErrorCallback<AdobeCSDKException> listener : appStoreErrorListeners) {
            if (appStoreErrorListeners.contains(listener)) {
                listener.onError(e);
            }
        }
        appStoreErrorListeners.clear();
        // Called last and without a null check, so every caller must pass a non-null callback.
        errorCallback.onError(e);
    }

    /**
     * Builds the history listener for one store; the shared appStoreNames and appStoresSetUpMap
     * let whichever store answers last merge every store's result.
     */
    private AppStorePurchaseHistoryResponseListener getPurchaseHistoryResponseListener(final BillingManager billingManager, final List<IAdobeGenericCompletionCallback<AppStoreSetUpResult>> appStoreSetUpCallbacks, final Set<PayWallController.AppStoreName> appStoreNames, final EnumMap<PayWallController.AppStoreName, AppStoreSetUpResult> appStoresSetUpMap) {
        return new AppStorePurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(AppStoreBillingResult billingResult, final List<AppStorePurchase> activeInactivePurchases) {
                AdobeLogger.log(Level.DEBUG, TAG, "PayWall AppStore Purchase History END Time (for all " + appStoreSetUpCallbacks.size() + " listeners) : " + System.currentTimeMillis());

                // The manager decides success from the billing result before calling back, so
                // purchases are stored before their tokens are read.
                billingManager.onQueryPurchasesFinished(billingResult, new IAdobeGenericCompletionCallback<Boolean>() {
                    @Override
                    public void onCompletion(Boolean success) {
                        billingManager.updateActiveInactivePurchases(activeInactivePurchases);
                        AppStoreSetUpResult setUpResult = new AppStoreSetUpResult(success, billingManager.getAppStoreName());
                        appStoresSetUpMap.put(billingManager.getAppStoreName(), setUpResult);
                        // Fills this store's own result with the purchase tokens of its subs
                        // purchases.
                        parsePurchasesToFetchTransactionIdsList(billingManager.getPurchases(), setUpResult);
                        // With appStoreNames {ANDROID, SAMSUNG}, the first store to finish leaves
                        // the map at size 1 of 2 and nothing is posted; the second brings it to 2
                        // and triggers the merge.
                        if (appStoresSetUpMap.size() == appStoreNames.size()) {
                            // The merged result starts successful and is ANDed with each store's
                            // flag, so one failed store makes the whole setup fail, while the
                            // names of every store are collected.
                            AppStoreSetUpResult appStoreSetUpResult = new AppStoreSetUpResult(true, billingManager.getAppStoreName());
                            for (AppStoreSetUpResult appStoreTempSetUpResult : appStoresSetUpMap.values()) {
                                appStoreSetUpResult.setSuccess(appStoreTempSetUpResult.isSuccess() && appStoreSetUpResult.isSuccess());
                                appStoreSetUpResult.addAppStoreNames(appStoreTempSetUpResult.getAppStoreNames());
                                // A store's result matches only when its name set is exactly the
                                // default store.
                                if (appStoreTempSetUpResult.getAppStoreNames().equals(EnumSet.of(AdobeCSDKFoundation.getAppStoreName()))) {
                                    // receipts are taken only from the default appStore
                                    appStoreSetUpResult.addReceipts(appStoreTempSetUpResult.getReceipts());
                                }
                            }
                            // Receives the shared setup listener list, so listeners added while
                            // this round was running are notified and removed too.
                            AppStoreGateway.this.safelyPostOnAllListeners(appStoreSetUpCallbacks, appStoreSetUpResult);

                            // clean map for reuse
                            appStoresSetUpMap.clear();
                            // Scope error listeners are dropped on success as well, so they live
                            // only for one setup round.
                            appStoreErrorListeners.clear();
                        }
                    }
                });
            }
        };
    }

    /*
     Gateway is a singleton class
     */
    public static AppStoreGateway getInstance(final Set<PayWallController.AppStoreName> appStoreNames, final IAdobeGenericCompletionCallback<PurchaseInfo> purchaseDoneCallback, final IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback) {
        // Only the first call's purchaseDoneCallback and errorCallback take effect; later calls
        // only add stores.
        if (null == instance) {
            instance = new AppStoreGateway(appStoreNames, purchaseDoneCallback, errorCallback);
        }

        // check and add missing app-stores in the billingManagerMap
        instance.checkAndAddMissingAppStore(appStoreNames);
        return instance;
    }

    /*
    Add callback for the products details errors
     */
    public void addAppStoreProductErrorListener(final IAdobeGenericErrorCallback<AdobeCSDKException> appStoreProductErrorListener) {
        // Null and duplicate registrations are ignored; the listener stays until the next posted
        // error or a successful product details query.
        if (null != appStoreProductErrorListener && !appStoreProductErrorListeners.contains(appStoreProductErrorListener)) {
            appStoreProductErrorListeners.add(appStoreProductErrorListener);
        }
    }

    /*
     * Add a listener for app-store scope errors
     */
    public void addAppStoreScopeErrorListener(final IAdobeGenericErrorCallback<AdobeCSDKException> appStoreScopeErrorListener) {
        // Kept until the next posted error or the end of a successful setup round.
        if (null != appStoreScopeErrorListener && !appStoreErrorListeners.contains(appStoreScopeErrorListener)) {
            appStoreErrorListeners.add(appStoreScopeErrorListener);
        }
    }

    /*
     * setup client connection to app-store
     */
    public synchronized void setUpBillingClientConnection(final Set<PayWallController.AppStoreName> appStoreNames, final IAdobeGenericCompletionCallback<AppStoreSetUpResult> appStoreSetUpListener, final IAdobeGenericErrorCallback<AdobeCSDKException> appStoreScopeErrorListener) {
        AdobeLogger.log(Level.DEBUG, TAG, "PayWall AppStore Checking Billing Client Connection START Time : " + System.currentTimeMillis());

        // Setup listeners accumulate until the merged result is posted, so overlapping setup calls
        // share one notification.
        if (null != appStoreSetUpListener && !this.appStoreSetUpListeners.contains(appStoreSetUpListener)) {
            this.appStoreSetUpListeners.add(appStoreSetUpListener);
        }

        if (null != appStoreScopeErrorListener && !this.appStoreErrorListeners.contains(appStoreScopeErrorListener)) {
            this.appStoreErrorListeners.add(appStoreScopeErrorListener);
        }

        // onBillingClientSetupFinished (which fetches history) is called only once all the app-stores in the set are set up.
        final HashSet<PayWallController.AppStoreName> noOfAppStores = new HashSet<>(appStoreNames);
        // Each store's connection callback removes that store from the local set, and the callback
        // that empties it starts purchase queries for all requested stores.
        for (PayWallController.AppStoreName appStoreName : appStoreNames) {
            final BillingManager billingManager = billingManagerMap.get(appStoreName);
            // A store without a manager never connects and is never removed from noOfAppStores, so
            // setup finishes only when every requested store has a manager.
            if (null != billingManager) {
                billingManager.setUpBillingClientConnection(new Runnable() {
                    @Override
                    public void run() {
                        noOfAppStores.remove(billingManager.getAppStoreName());
                        if (noOfAppStores.isEmpty()) {
                            // Passes the shared listener list itself rather than a copy, so
                            // listeners registered after this call but before the merge are also
                            // notified.
                            billingUpdateListener.onBillingClientSetupFinished(appStoreNames, appStoreSetUpListeners);
                        }
                    }
                });
            }
        }
    }

    /*
     * Cleanup all the data and release object
     */
    public void onDestroy() {
        // Managers are destroyed but remain in billingManagerMap, and the singleton instance is
        // kept.
        for (BillingManager billingManager : billingManagerMap.values()) {
            billingManager.destroy();
        }
        appStoreSetUpListeners.clear();
        appStoreErrorListeners.clear();
        appStoreProductDetailsListeners.clear();
        appStoreProductErrorListeners.clear();
    }

    /*
     * Collects the purchase tokens of the default appStore into the given setup result
     */
    public AppStoreSetUpResult fetchTransactionIdsHistory(Set<PayWallController.AppStoreName> appStoreNames, AppStoreSetUpResult appStoreSetUpResult) {
        // Gathers purchases only from the default store's manager, even when other stores are
        // named; names without a manager are skipped.
        List<PurchaseInfo> purchases = new ArrayList<>();
        for (PayWallController.AppStoreName appStoreName : appStoreNames) {
            BillingManager billingManager = billingManagerMap.get(appStoreName);
            if (null != billingManager) {
                // using items only from default appStore
                if (billingManager.getAppStoreName() == AdobeCSDKFoundation.getAppStoreName()) {
                    purchases.addAll(billingManager.getPurchases());
                }
            }
        }
        return parsePurchasesToFetchTransactionIdsList(purchases, appStoreSetUpResult);
    }

    public boolean isBillingServiceConnected() {
        try {
            // Reports only the default store's connection; when its manager is missing, billing
            // unavailable is posted and false is returned.
            return getDefaultBillingManager().isServiceConnected();
        } catch (IllegalAccessException e) {
            // Compared against the gateway's own message so that only the missing-manager case
            // posts an error.
            if (e.getMessage().equals(ERROR_MESSAGE_FOR_WRONG_BILLING_MANAGER_INSTANCE)) {
                billingUpdateListener.onBillingClientError(3);
            }
        }

        return false;
    }

    private AppStoreSetUpResult parsePurchasesToFetchTransactionIdsList(List<PurchaseInfo> purchases, AppStoreSetUpResult appStoreSetUpResult) {
        List<String> purchaseTokens = new ArrayList<>();
        for (PurchaseInfo purchase : purchases) {
            // Only subs purchases give tokens; for example two subs purchases and one of another
            // type yield two receipts.
            if ("subs".equals(purchase.getProductType())) {
                purchaseTokens.add(purchase.getPurchaseToken());
            }
        }
        // Replaces any receipts already in the result instead of appending to them.
        appStoreSetUpResult.setReceipts(purchaseTokens);
        return appStoreSetUpResult;
    }

    /*
     * Initiate in app purchase
     */
    public void makePaymentFor(final Activity activity, final String productId) {

        // The product must already be in the cached list; an id not found there starts no purchase
        // and posts no error.
        for (final AppStoreProductDetails productDetails : subscriptionProductsResultList) {
            if (productDetails.getProductId().equals(productId)) {
                try {
                    getDefaultBillingManager().initiatePurchaseFlow(activity, productDetails);
                } catch (IllegalAccessException e) {
                    if (e.getMessage().equals(ERROR_MESSAGE_FOR_WRONG_BILLING_MANAGER_INSTANCE)) {
                        billingUpdateListener.onBillingClientError(3);
                    }
                }
                // Stops at the first match, so only one purchase flow starts even if ids repeat.
                break;
            }
        }
    }

    /*
     * Initiate in app plan change
     */
    public void changePlan(final Activity activity, final String oldSku, final String newSku, final int replaceSkusProrationMode) {

        for (final AppStoreProductDetails productDetails : subscriptionProductsResultList) {
            // Only newSku is looked up; oldSku and the proration mode go to the manager as given.
            if (productDetails.getProductId().equals(newSku)) {
                try {
                    getDefaultBillingManager().initiateChangePlanFlow(activity, oldSku, productDetails, replaceSkusProrationMode);
                } catch (IllegalAccessException e) {
                    if (e.getMessage().equals(ERROR_MESSAGE_FOR_WRONG_BILLING_MANAGER_INSTANCE)) {
                        billingUpdateListener.onBillingClientError(3);
                    }
                }
                break;

            }
        }
    }

    /*
     * Returns context
     */
    public Context getContext() {
        try {
            return getDefaultBillingManager().getContext();
        } catch (IllegalAccessException e) {
            if (e.getMessage().equals(ERROR_MESSAGE_FOR_WRONG_BILLING_MANAGER_INSTANCE)) {
                billingUpdateListener.onBillingClientError(3);
            }
            // With no default manager, the shared application context is returned after billing
            // unavailable has been posted.
            return AdobeCommonApplicationContextHolder.getSharedApplicationContextHolder().getApplicationContext();
        }
    }

    public String getAppStoreNameForAIS() {
        // Value returned when the default manager is missing.
        String appStoreNameForAIS = "ANDROID";
        try {
            appStoreNameForAIS = getDefaultBillingManager().getAppStoreNameForAIS();
        } catch (IllegalAccessException e) {
            if (e.getMessage().equals(ERROR_MESSAGE_FOR_WRONG_BILLING_MANAGER_INSTANCE)) {
                billingUpdateListener.onBillingClientError(3);
            }
        }
        return appStoreNameForAIS;
    }

    /*
     * Returns a copy of the subscription product details list
     */
    public List<AppStoreProductDetails> getAppStoreProductDetailsList() {
        // A copy, so callers cannot change the cached list that purchases are looked up in.
        return new ArrayList<>(subscriptionProductsResultList);
    }

    /*
     * Query product details using purchase tokens
     */
    public void queryProductDetailsFromPurchaseTokens(final List<String> purchaseTokens, final IAdobeGenericCompletionCallback<PurchaseInfo> purchaseInfoSuccessCallback, final IAdobeGenericErrorCallback<AdobeCSDKException> purchaseInfoErrorCallback) {

        // Keyed by product id so the store's product answers can be matched back to purchases;
        // null means the default manager is missing, and the caller then also gets
        // AppStorePurchaseInfoNull.
        final Map<String, PurchaseInfo> purchaseInfoList = getPurchaseInfoListFor(purchaseTokens);

        if (null == purchaseInfoList) {
            String errorMessage = "queryProductsDetailsFromPurchaseToken : purchase info null";
            purchaseInfoErrorCallback.onError(new AppStoreException(AppStoreError.AppStorePurchaseInfoNull, errorMessage));
            return;
        }

        try {
            // Asks the store only about products that have one of the given purchases.
            getDefaultBillingManager().queryProductDetailsAsync(new ArrayList<>(purchaseInfoList.keySet()), new AppStoreProductDetailsResponseListener() {
                @Override
                public void onAppStoreProductDetailsResponse(AppStoreBillingResult billingResult, List<AppStoreProductDetails> appStoreProductDetailsList) {
                    // Response code 0 counts as success; any other code is converted by
                    // AppStoreError.getError and goes only to this call's error callback, not to
                    // the listener collections.
                    if (billingResult.getResponseCode() == 0) {
                        handleProductDetailsForEachPurchaseToken(appStoreProductDetailsList, purchaseInfoList, purchaseInfoSuccessCallback, purchaseInfoErrorCallback);
                    } else {
                        purchaseInfoErrorCallback.onError(new AppStoreException(AppStoreError.getError(billingResult.getResponseCode()), "queryProductsDetailsFromPurchaseToken : debugMessage from app store" + billingResult.getDebugMessage()));
                    }
                }
            });
        } catch (IllegalAccessException e) {
            if (e.getMessage().equals(ERROR_MESSAGE_FOR_WRONG_BILLING_MANAGER_INSTANCE)) {
                billingUpdateListener.onBillingClientError(3);
            }
        }
    }

    /*
     * Query product details using product Ids
     */
    public void queryProductDetailsFromProductIds(List<String> products, final IAdobeGenericCompletionCallback<List<AppStoreProductDetails>> appStoreProductDetailsSuccessCallback, final IAdobeGenericErrorCallback<AdobeCSDKException> appStoreProductDetailsErrorCallback) {

        // The success callback joins the shared list, so concurrent callers all receive the first
        // successful result.
        if (null != appStoreProductDetailsSuccessCallback && !appStoreProductDetailsListeners.contains(appStoreProductDetailsSuccessCallback)) {
            appStoreProductDetailsListeners.add(appStoreProductDetailsSuccessCallback);
        }

        // initiate query for product details
        try {
            getDefaultBillingManager().queryProductDetailsAsync(products, new AppStoreProductDetailsResponseListener() {
                @Override
                public void onAppStoreProductDetailsResponse(AppStoreBillingResult billingResult, List<AppStoreProductDetails> appStoreProductDetailsList) {
                    if (billingResult.getResponseCode() == 0) {
                        // An empty success keeps the earlier cached list, which is then what the
                        // listeners receive.
                        if (!appStoreProductDetailsList.isEmpty()) {
                            subscriptionProductsResultList = appStoreProductDetailsList;
                        }
                        AdobeLogger.log(Level.DEBUG, TAG, "PayWall AppStore Product Details END Time : " + System.currentTimeMillis());
                        // post list to all listeners
                        safelyPostOnAllListeners(appStoreProductDetailsListeners, subscriptionProductsResultList);

                        // clean list for reuse
                        appStoreProductErrorListeners.clear();
                    } else {
                        // Failures reach pending product and scope error listeners plus this
                        // call's error callback, while success listeners stay registered for the
                        // next result.
                        postErrorToListeners(appStoreProductDetailsErrorCallback, new AppStoreException(AppStoreError.getError(billingResult.getResponseCode()), "queryProductDetailsFromProductIds : debugMessage from app store" + billingResult.getDebugMessage()));
                    }
                }
            });
        } catch (IllegalAccessException e) {
            if (e.getMessage().equals(ERROR_MESSAGE_FOR_WRONG_BILLING_MANAGER_INSTANCE)) {
                billingUpdateListener.onBillingClientError(3);
            }
        }
    }

    /**
     * Notifies a snapshot of the list and then removes exactly those entries, so callbacks added
     * after the copy stay pending; null entries are skipped but also removed.
     */
    private synchronized <C> void safelyPostOnAllListeners(List<IAdobeGenericCompletionCallback<C>> callbacks, C item) {
        ArrayList<IAdobeGenericCompletionCallback<C>> callbacksCopy = new ArrayList<>(callbacks);

        for (IAdobeGenericCompletionCallback<C> callback : callbacksCopy) {
            if(null != callback) {
                callback.onCompletion(item);
            }
        }

        callbacks.removeAll(callbacksCopy);
    }

    private void checkAndAddMissingAppStore(final Set<PayWallController.AppStoreName> appStoreNames) {
        for (PayWallController.AppStoreName appStoreName : appStoreNames) {
            // UNKNOWN never gets an entry, and a store already in the map keeps its manager, so
            // each store's manager is created once.
            if (appStoreName != PayWallController.AppStoreName.UNKNOWN && !billingManagerMap.containsKey(appStoreName)) {
                // get the billing manager specific to the app store and put it in the map
                billingManagerMap.put(appStoreName, getAppStoreSpecificBillingManager(appStoreName));
            }
        }
    }

    /**
     * Returns null only in the missing-manager case, after posting billing unavailable.
     */
    private Map<String, PurchaseInfo> getPurchaseInfoListFor(List<String> purchaseTokens) {
        List<PurchaseInfo> purchaseList = new ArrayList<>();
        try {
            purchaseList = new ArrayList<>(getDefaultBillingManager().getPurchaseInfoFor(purchaseTokens));
        } catch (IllegalAccessException e) {
            if (e.getMessage().equals(ERROR_MESSAGE_FOR_WRONG_BILLING_MANAGER_INSTANCE)) {
                billingUpdateListener.onBillingClientError(3);
                return null;
            }
        }
        Map<String, PurchaseInfo> purchaseInfoList = new HashMap<>();
        for (PurchaseInfo purchaseInfo : purchaseList) {
            // Two purchases for the same product id leave only the later one in the map.
            purchaseInfoList.put(purchaseInfo.getProductId(), purchaseInfo);
        }
        return purchaseInfoList;
    }

    /**
     * Unlike fetchTransactionIdsHistory, collects purchases from every named store that has a
     * manager.
     */
    public List<PurchaseInfo> getPurchaseInfoList(Set<PayWallController.AppStoreName> appStoreNames) {
        List<PurchaseInfo> purchases = new ArrayList<>();

        for (PayWallController.AppStoreName appStoreName : appStoreNames) {
            BillingManager billingManager = billingManagerMap.get(appStoreName);
            if (null != billingManager) {
                purchases.addAll(billingManager.getPurchases());
            }
        }

        return purchases;
    }

    public List<PurchaseInfo> getActiveInactivePurchaseInfoList() {
        // Unlike the other default-store lookups, a missing manager gives an empty list and posts
        // no error.
        BillingManager billingManager = billingManagerMap.get(AdobeCSDKFoundation.getAppStoreName());

        if (null != billingManager) {
            return billingManager.getActiveInactivePurchases();
        } else {
            return new ArrayList<>();
        }
    }

    public String getNGLSource() {
        // Value returned when the default manager is missing.
        String source = "ANDROID_APP_STORE";
        try {
            source = getDefaultBillingManager().getNGLSource();
        } catch (IllegalAccessException e) {
            if (e.getMessage().equals(ERROR_MESSAGE_FOR_WRONG_BILLING_MANAGER_INSTANCE)) {
                billingUpdateListener.onBillingClientError(3);
            }
        }
        return source;
    }

    // returns the billing manager for default appStore in the given flavour
    private BillingManager getDefaultBillingManager() throws IllegalAccessException {
        // Looks up the store reported by AdobeCSDKFoundation.getAppStoreName; the checked
        // exception makes every caller handle a missing manager.
        BillingManager billingManager = billingManagerMap.get(AdobeCSDKFoundation.getAppStoreName());
        if(null == billingManager) {
            throw new IllegalAccessException(ERROR_MESSAGE_FOR_WRONG_BILLING_MANAGER_INSTANCE);
        } else {
            return billingManager;
        }
    }

    private void handleProductDetailsForEachPurchaseToken(List<AppStoreProductDetails> appStoreProductDetailsList, Map<String, PurchaseInfo> purchaseInfoList, IAdobeGenericCompletionCallback<PurchaseInfo> purchaseInfoSuccessCallback, IAdobeGenericErrorCallback<AdobeCSDKException> purchaseInfoErrorCallback) {
        // The success callback fires once for each returned product that has a matching purchase
        // and skips the others, so with no matches no callback fires; only an empty response
        // reaches the error callback.
        if (!appStoreProductDetailsList.isEmpty()) {
            for (AppStoreProductDetails productDetails : appStoreProductDetailsList) {
                PurchaseInfo purchaseInfo = purchaseInfoList.get(productDetails.getProductId());
                if (null != purchaseInfo) {
                    purchaseInfo.setAppStoreProductDetails(productDetails);
                    purchaseInfoSuccessCallback.onCompletion(purchaseInfo);
                }
            }
        } else {
            String errorMessage = "queryProductsDetailsFromPurchaseToken : appStoreProductDetailsList List empty";
            purchaseInfoErrorCallback.onError(new AppStoreException(AppStoreError.AppStoreProductDetailsListEmpty, errorMessage));
        }
    }
}
