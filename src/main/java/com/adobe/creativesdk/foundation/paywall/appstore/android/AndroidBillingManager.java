/*
 * Runs purchases, purchase queries and product lookups against the Android billing library on
 * behalf of the shared BillingManager base class. Most requests are wrapped in Runnables and
 * handed to the inherited executeServiceRequest. Library callbacks are usually reposted to the
 * main looper before listeners or shared flags are touched. The field skuDetailsToBePurchased
 * links a launched billing flow to the later onPurchasesUpdated callback, which converts results
 * through the injected converter and passes them to handlePurchase. When automation testing is on,
 * several entry points answer from the test case and never touch billingClient.
 */
package com.adobe.creativesdk.foundation.paywall.appstore.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.adobe.creativesdk.foundation.IAdobeGenericCompletionCallback;
import com.adobe.creativesdk.foundation.auth.R;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;
import com.adobe.creativesdk.foundation.paywall.AdobePayWallHelper;
import com.adobe.creativesdk.foundation.paywall.PayWallController;
import com.adobe.creativesdk.foundation.paywall.appstore.AdobePayWallAutomationTestCase;
import com.adobe.creativesdk.foundation.paywall.appstore.AppStoreObjectConverter;
import com.adobe.creativesdk.foundation.paywall.appstore.AppStoreProductDetails;
import com.adobe.creativesdk.foundation.paywall.appstore.AppStoreProductDetailsResponseListener;
import com.adobe.creativesdk.foundation.paywall.appstore.AppStorePurchase;
import com.adobe.creativesdk.foundation.paywall.appstore.AppStorePurchaseHistoryResponseListener;
import com.adobe.creativesdk.foundation.paywall.appstore.BillingManager;
import com.adobe.creativesdk.foundation.paywall.appstore.PurchaseInfo;
import com.adobe.creativesdk.foundation.paywall.appstore.errors.AppStoreBillingResult;
import com.adobe.creativesdk.foundation.paywall.appstore.errors.AppStoreError;
import com.adobe.creativesdk.foundation.paywall.listeners.AdobePayWallStateListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The client is built with this object as its PurchasesUpdatedListener, so launchBillingFlow
 * results come back to onPurchasesUpdated.
 */
public class AndroidBillingManager extends BillingManager implements PurchasesUpdatedListener {

    /**
     * Null until buildBillingClient runs, and set back to null by destroy. Under automation it
     * stays null, and isBillingClientNull reports false anyway.
     */
    private BillingClient billingClient;
    /**
     * Holds the product of the most recently launched flow. onPurchasesUpdated reads it to attach
     * product details and to name the product in cancel and error events.
     */
    private SkuDetails skuDetailsToBePurchased;
    /**
     * Injected converter shared by every callback in this class, so all neutral objects come from
     * one mapping.
     */
    private final AppStoreObjectConverter<SkuDetails, Purchase> appStoreObjectConverter;

    public AndroidBillingManager(BillingUpdatesListener billingUpdateListener, PayWallController.AppStoreName appStoreName, AppStoreObjectConverter<SkuDetails, Purchase> appStoreObjectConverter) {
        super(billingUpdateListener);
        this.appStoreName = appStoreName;
        this.appStoreObjectConverter = appStoreObjectConverter;
        // Fixed store labels are stored in inherited fields, where the base class reads them.
        this.appStoreNameForAis = "ANDROID";
        this.nglSource = "ANDROID_APP_STORE";
    }

    /**
     * Callback method to be called when a purchase has been made for Android. When no list of
     * purchases is returned, queryPurchases is called to look up the purchase.
     *
     * @param responseCode
     * @param purchases
     */
    @Override
    public void onPurchasesUpdated(BillingResult responseCode, List<Purchase> purchases) {

        // Pairs with the START timestamp logged before launchBillingFlow, so the time spent in the
        // billing UI can be read from the logs.
        AdobeLogger.log(Level.DEBUG, TAG, "PayWall Google's launchBillingFlow END Time: " + System.currentTimeMillis());

        // OK covers both a purchase list and a null list. handlePurchaseSuccess chooses how to
        // proceed in each case.
        if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            handlePurchaseSuccess(purchases);
        } else {
            if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // When skuDetailsToBePurchased was never set, the state listener gets "unknown".
                // The error path below gives the purchase listener "UNKNOWN" in upper case
                // instead.
                notifyPayWallStateListener(this.payWallState, AdobePayWallStateListener.PayWallStateProgress.onCancelled, null, skuDetailsToBePurchased != null ? skuDetailsToBePurchased.getSku() : "unknown", null, responseCode.getResponseCode());
                billingUpdateListener.onPurchaseCancelled();
            } else {
                notifyPayWallStateListener(payWallState, AdobePayWallStateListener.PayWallStateProgress.onError, null, skuDetailsToBePurchased != null ? skuDetailsToBePurchased.getSku() : "unknown", null, responseCode.getResponseCode());
                billingUpdateListener.onPurchaseError(responseCode.getResponseCode(), skuDetailsToBePurchased != null ? skuDetailsToBePurchased.getSku() : "UNKNOWN");
            }
        }
    }

    /**
     * Method returns true if billingClient is null; always false during automation testing
     *
     * @return boolean
     */
    @Override
    protected boolean isBillingClientNull() {
        // Returning false under automation lets checks of this method go ahead even though no
        // client was ever built.
        return AdobePayWallHelper.getInstance().isAutomationTestingInProgress() ? false : this.billingClient == null;
    }

    /**
     * Queries the current purchases and updates the purchase list
     */
    @Override
    protected void updatePurchaseHistory(IAdobeGenericCompletionCallback<Boolean> onQueryPurchaseCompleteCallback) {
        // In test mode, the test case's purchases are treated as subscriptions, and the callback
        // completes with true synchronously.
        if (AdobePayWallHelper.getInstance().isAutomationTestingInProgress()) {
            AdobePayWallAutomationTestCase payWallAutomationTestCase = AdobePayWallHelper.getInstance().getPayWallAutomationTestCase();
            updatePurchaseList(appStoreObjectConverter.toAppStorePurchaseList(payWallAutomationTestCase.getPurchasesListForAndroid(), BillingClient.SkuType.SUBS));
            onQueryPurchaseCompleteCallback.onCompletion(true);
            return;
        }

        // Subscriptions are queried first. Consumables are queried only after the subscription
        // query succeeds, and they are appended to the same list.
        PurchasesResponseListener subsPurchasesResponseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult purchasesResult, List<Purchase> purchasesList) {
                if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The converted list is copied into a new ArrayList, because the INAPP
                    // callback below appends to it.
                    final List<AppStorePurchase> appStorePurchases = new ArrayList<>(appStoreObjectConverter.toAppStorePurchaseList(purchasesList, BillingClient.SkuType.SUBS));
                    // The resource flag decides whether consumable purchases join the list.
                    if (context.getResources().getBoolean(R.bool.include_consumable_products_purchase_history)) {
                        Runnable task = new Runnable() {
                            @Override
                            public void run() {
                                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                                    @Override
                                    public void onQueryPurchasesResponse(BillingResult purchasesResult, List<Purchase> purchaseList) {
                                        // A failed INAPP query is ignored. The list keeps only the
                                        // subscriptions, and completion is still reported as true.
                                        if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            appStorePurchases.addAll(appStoreObjectConverter.toAppStorePurchaseList(purchaseList, BillingClient.SkuType.INAPP));
                                        }
                                        // The list update and the completion callback run on the
                                        // main looper rather than the library's callback thread.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                updatePurchaseList(appStorePurchases);
                                                onQueryPurchaseCompleteCallback.onCompletion(true);
                                            }
                                        });
                                    }
                                });
                            }
                        };
                        // The INAPP query goes through executeServiceRequest, while the SUBS query
                        // below is made on billingClient directly.
                        executeServiceRequest(task);
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                updatePurchaseList(appStorePurchases);
                                onQueryPurchaseCompleteCallback.onCompletion(true);
                            }
                        });
                    }
                } else {
                    // When the SUBS query fails, the purchase list is left untouched, the error
                    // code goes to the listener, and completion is false.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            billingUpdateListener.onBillingClientError(purchasesResult.getResponseCode());
                            onQueryPurchaseCompleteCallback.onCompletion(false);
                        }
                    });

                }
            }
        };

        // This is called directly on billingClient, so the client must already exist and be
        // connected when updatePurchaseHistory runs.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, subsPurchasesResponseListener);
    }

    /**
     * Method will create billingClient object for AppStore request
     */
    @Override
    protected void buildBillingClient() {
        // No client is built under automation, so billingClient stays null.
        if (AdobePayWallHelper.getInstance().isAutomationTestingInProgress()) {
            return;
        }
        // When the service is not connected, a new client is built even if one exists, and it
        // replaces the old reference.
        if (!isServiceConnected || isBillingClientNull()) {
            this.billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        }
    }

    /**
     * Method will initiate the connection with AppStore
     *
     * @param executeOnSuccess
     * @return boolean
     */
    @Override
    protected boolean startConnection(final Runnable executeOnSuccess) {
        // When the base implementation returns true, this method returns true at once and starts
        // no connection.
        if (super.startConnection(executeOnSuccess)) {
            return true;
        }

        // While a connection is in progress, another call starts nothing and returns false, and
        // its executeOnSuccess is never run by this method.
        if (!connectionInProgress) {
            connectionInProgress = true;
            billingClient.startConnection(new BillingClientStateListener() {

                @Override
                public void onBillingSetupFinished(final BillingResult billingResult) {
                    // The setup result is handled on the main looper, so the connection flags and
                    // listener calls are changed from one thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                isServiceConnected = true;
                                if (executeOnSuccess != null) {
                                    executeOnSuccess.run();
                                }
                            } else {
                                //Cannot update Purchase list as AppStore billing client isn't ready
                                billingUpdateListener.onBillingClientError(billingResult.getResponseCode());
                            }
                            // This is cleared after both success and failure, so a later call can
                            // try to connect again.
                            connectionInProgress = false;
                        }
                    });
                }

                /**
                 * Listener to the BillingDisconnection.
                 */
                @Override
                public void onBillingServiceDisconnected() {
                    // Runs on the library's thread, unlike setup. Marking the service as
                    // disconnected makes the next buildBillingClient create a fresh client.
                    isServiceConnected = false;
                    connectionInProgress = false;
                }
            });
        }
        // Returning false tells the caller that the connection was not yet usable. The work only
        // runs through executeOnSuccess once setup reports OK.
        return false;
    }

    /**
     * Method will query AppStore for purchases related to the user
     *
     * @param purchaseHistoryResponseListener
     */
    @Override
    protected void queryPurchases(final AppStorePurchaseHistoryResponseListener purchaseHistoryResponseListener) {

        // Test mode answers synchronously from the test case instead of querying history.
        if (AdobePayWallHelper.getInstance().isAutomationTestingInProgress()) {
            mockAutomationCallbacks(purchaseHistoryResponseListener);
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                PurchaseHistoryResponseListener listener = new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {  // Process the result
                        // Every record becomes a purchase marked not acknowledged, with no product
                        // type set. A null record list becomes an empty list.
                        final List<AppStorePurchase> appStorePurchases = convertPurchaseHistoryRecordsToAppStorePurchases(purchaseHistoryRecordList);
                        // Consumable products are added to the subscription purchases if configured
                        if (context.getResources().getBoolean(R.bool.include_consumable_products_purchase_history)) {
                            // In this path the SUBS billing result is not passed on. The listener
                            // receives the INAPP query's result along with the combined list, even
                            // if the SUBS query failed.
                            handleConsumableProductsPurchaseHistory(appStorePurchases, purchaseHistoryResponseListener);
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Without consumables, the SUBS result code and debug message
                                    // go to the listener together with the converted list.
                                    purchaseHistoryResponseListener.onPurchaseHistoryResponse(new AppStoreBillingResult(billingResult.getResponseCode(), billingResult.getDebugMessage()), appStorePurchases);
                                }
                            });
                        }
                    }
                };

                // Purchase history, not current purchases, is asked for, and only for
                // subscriptions.
                billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, listener);
            }
        };

        executeServiceRequest(task);
    }

    /**
     * Queries AppStore for the details of the given subscription products
     *
     * @param productSkuList
     * @param listener
     */
    @Override
    protected void queryProductDetailsAsync(List<String> productSkuList, final AppStoreProductDetailsResponseListener listener) {

        if (AdobePayWallHelper.getInstance().isAutomationTestingInProgress()) {
            // Test mode replies on the calling thread with ready-made neutral details, so the
            // converter is not used.
            listener.onAppStoreProductDetailsResponse(new AppStoreBillingResult(BillingClient.BillingResponseCode.OK, "ok"), AdobePayWallHelper.getInstance().getPayWallAutomationTestCase().getAppStoreProductDetailsList());
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
                // The query type is fixed to SUBS for every ID in productSkuList.
                skuDetailsParamsBuilder.setSkusList(productSkuList).setType(BillingClient.SkuType.SUBS);

                billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A null library list becomes an empty list. The response
                                        // code is passed on unchanged, so the listener has to
                                        // check it before using the details.
                                        listener.onAppStoreProductDetailsResponse(new AppStoreBillingResult(billingResult.getResponseCode(), billingResult.getDebugMessage()), skuDetailsList != null ? appStoreObjectConverter.toAppStoreProductDetailsList(skuDetailsList) : Collections.emptyList());
                                    }
                                });
                            }
                        });
            }
        };

        executeServiceRequest(task);
    }

    /**
     * Method invokes AppStore method to initiate the purchase flow
     *
     * @param payWallActivity
     * @param appStoreProductDetails
     */
    @Override
    public <T> void initiatePurchaseFlow(final Activity payWallActivity, final AppStoreProductDetails<T> appStoreProductDetails) {
        // This type check runs before the automation branch, so details from another store fail
        // with AppStoreItemUnavailable in both modes.
        if (!(appStoreProductDetails.getAppStoreSpecificObject() instanceof SkuDetails)) {
            billingUpdateListener.onPurchaseError(AppStoreError.AppStoreItemUnavailable.getCode(), appStoreProductDetails.getProductId());
            return;
        }

        if (AdobePayWallHelper.getInstance().isAutomationTestingInProgress()) {
            AdobePayWallAutomationTestCase testCase = AdobePayWallHelper.getInstance().getPayWallAutomationTestCase();
            // In test mode the flow is simulated. The connection is torn down, the history flag is
            // set so later mocked queries return a purchase, and onPurchasesUpdated is called
            // directly with OK and the test purchases.
            destroy();
            testCase.setPurchaseHistoryToBeNonEmpty(true);
            this.skuDetailsToBePurchased = (SkuDetails) appStoreProductDetails.getAppStoreSpecificObject();
            onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).setDebugMessage("ok").build(), testCase.getPurchasesListForAndroid());
            return;
        }

        // The base hook runs before the launch task is queued.
        super.initiatePurchaseFlow();

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Implement the flow to purchase subscription with no upgrade/ downgrade scenario
                if (appStoreProductDetails.getAppStoreSpecificObject() != null) {
                    // The product is stored before the launch, so onPurchasesUpdated can pair the
                    // result with its details.
                    skuDetailsToBePurchased = (SkuDetails) appStoreProductDetails.getAppStoreSpecificObject();
                    final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetailsToBePurchased)
                            .build();

                    AdobeLogger.log(Level.DEBUG, TAG,  "PayWall Google's launchBillingFlow START Time: " + System.currentTimeMillis());
                    // onStart is sent from the task's thread before the billing UI is posted.
                    notifyPayWallStateListener(payWallState, AdobePayWallStateListener.PayWallStateProgress.onStart, null, skuDetailsToBePurchased.getSku(), null, BillingClient.BillingResponseCode.OK);

                    // launchBillingFlow is posted to the main looper because it opens UI over
                    // payWallActivity.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            billingClient.launchBillingFlow(payWallActivity, billingFlowParams);
                        }
                    });
                }
            }
        };

        executeServiceRequest(task);
    }

    /**
     * Method invokes AppStore method to initiate the change plan flow
     *
     * @param payWallActivity
     * @param oldProductId
     * @param newAppStoreProductDetails
     */
    @Override
    public <T> void initiateChangePlanFlow(final Activity payWallActivity, final String oldProductId, final AppStoreProductDetails<T> newAppStoreProductDetails, final int replaceProductProrationMode) {
        // Unlike initiatePurchaseFlow, the base hook runs before the type check here, and there is
        // no automation branch.
        super.initiateChangePlanFlow();
        if (!(newAppStoreProductDetails.getAppStoreSpecificObject() instanceof SkuDetails)) {
            billingUpdateListener.onPurchaseError(AppStoreError.AppStoreItemUnavailable.getCode(), newAppStoreProductDetails.getProductId());
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The token of the plan being replaced comes from the inherited purchase lookup.
                // If no token is found, the change is not attempted.
                String oldProductPurchaseToken = getPurchaseTokenForProduct(oldProductId);
                // Implement the flow to change subscription from one plan to other
                if (oldProductPurchaseToken != null) {
                    if (newAppStoreProductDetails.getAppStoreSpecificObject() != null) {
                        final SkuDetails skuDetails = (SkuDetails) newAppStoreProductDetails.getAppStoreSpecificObject();
                        // For example, moving from plan A to plan B sends B's SkuDetails, A's
                        // purchase token and the caller's proration mode, which is passed through
                        // as given.
                        final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                        .setOldSkuPurchaseToken(oldProductPurchaseToken)
                                        .setReplaceSkusProrationMode(replaceProductProrationMode)
                                        .build()).build();

                        AdobeLogger.log(Level.DEBUG, TAG,  "PayWall Google's launchBillingFlow START Time: " + System.currentTimeMillis());
                        notifyPayWallStateListener(payWallState, AdobePayWallStateListener.PayWallStateProgress.onStart, oldProductId, skuDetails.getSku(), null, BillingClient.BillingResponseCode.OK);

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                billingClient.launchBillingFlow(payWallActivity, billingFlowParams);
                                // In this flow the target product is recorded only after
                                // launchBillingFlow has returned on the main thread.
                                skuDetailsToBePurchased = skuDetails;
                            }
                        });
                    }
                } else {
                    // When the old plan is not owned, ITEM_NOT_OWNED is reported with the old
                    // product ID instead of the new one.
                    billingUpdateListener.onPurchaseError(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, oldProductId);
                }
            }
        };

        executeServiceRequest(task);
    }

    /**
     * Method will destroy the connection
     *
     * @return boolean
     */
    @Override
    protected boolean destroy() {
        // When the base implementation returns true, the client is left as it is.
        if (super.destroy()) {
            return true;
        }
        // Only a ready client is ended and cleared. A client that exists but is not ready keeps
        // its reference.
        if (!isBillingClientNull() && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
        return false;
    }

    /**
     * Wraps the purchase with its product details and hands it on for handling
     *
     * @param purchase
     */
    private void handlePurchase(AppStorePurchase purchase, AppStoreProductDetails<SkuDetails> appStoreProductDetails) {
        // Pairs the purchase with the details of the product that was bought, so the inherited
        // handler gets both together.
        PurchaseInfo purchaseInfo = new PurchaseInfo(purchase, appStoreProductDetails);
        handlePurchase(purchaseInfo);
    }

    private void mockAutomationCallbacks(AppStorePurchaseHistoryResponseListener listener) {
        List<AppStorePurchase> purchases = new ArrayList<>();
        AdobePayWallAutomationTestCase testCase = AdobePayWallHelper.getInstance().getPayWallAutomationTestCase();
        // When the flag set by the simulated purchase flow is on, the history holds one
        // unacknowledged purchase built from the test case's fields. Otherwise the history is
        // empty. The listener is called synchronously.
        if (testCase.isPurchaseHistoryToBeNonEmpty()) {
            AppStorePurchase purchase = AppStorePurchase.AppStorePurchaseBuilder.getInstance(testCase.getOriginalJson(), testCase.getPurchaseToken(), testCase.getSku()).withSignature(testCase.getSignature()).withAcknowledge(false).build();
            purchases.add(purchase);
        }
        listener.onPurchaseHistoryResponse(new AppStoreBillingResult(BillingClient.BillingResponseCode.OK, "ok"), purchases);
    }

    private List<AppStorePurchase> convertPurchaseHistoryRecordsToAppStorePurchases(List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
        List<AppStorePurchase> appStorePurchases = new ArrayList<>();
        if (purchaseHistoryRecordList != null) {
            for (PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryRecordList) {
                // Only the first SKU of each record is kept as the product ID.
                AppStorePurchase purchase = AppStorePurchase.AppStorePurchaseBuilder.getInstance(purchaseHistoryRecord.getOriginalJson(), purchaseHistoryRecord.getPurchaseToken(), purchaseHistoryRecord.getSkus().get(0)).withSignature(purchaseHistoryRecord.getSignature()).withAcknowledge(false).build();
                appStorePurchases.add(purchase);
            }
        }
        return appStorePurchases;
    }


    /**
     * Appends INAPP history to the list already built from subscriptions, changing that list in
     * place, and then reports the combined list on the main looper.
     */
    private void handleConsumableProductsPurchaseHistory(final List<AppStorePurchase> appStorePurchases, final AppStorePurchaseHistoryResponseListener purchaseHistoryResponseListener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                PurchaseHistoryResponseListener listener = new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {  // Process the result
                        if (purchaseHistoryRecordList != null) {
                            for (PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryRecordList) {
                                // Consumable records are tagged INAPP, while the subscription
                                // records built earlier carry no product type.
                                AppStorePurchase purchase = AppStorePurchase.AppStorePurchaseBuilder.getInstance(purchaseHistoryRecord.getOriginalJson(), purchaseHistoryRecord.getPurchaseToken(), purchaseHistoryRecord.getSkus().get(0)).withSignature(purchaseHistoryRecord.getSignature()).withProductType(BillingClient.SkuType.INAPP).withAcknowledge(false).build();
                                appStorePurchases.add(purchase);
                            }
                        }
                        // The INAPP query's billing result is what the listener receives, even
                        // when the record list is null.
                        updatePurchaseHistoryOnMainThread(billingResult, appStorePurchases, purchaseHistoryResponseListener);
                    }
                };

                billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, listener);
            }
        };

        executeServiceRequest(task);
    }

    /**
     * Posting to the main looper keeps listener calls off the library's callback thread.
     */
    private void updatePurchaseHistoryOnMainThread(final BillingResult billingResult, final List<AppStorePurchase> appStorePurchases, final AppStorePurchaseHistoryResponseListener purchaseHistoryResponseListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                purchaseHistoryResponseListener.onPurchaseHistoryResponse(new AppStoreBillingResult(billingResult.getResponseCode(), billingResult.getDebugMessage()), appStorePurchases);
            }
        });
    }

    /**
     * There are two cases. When a list and a target product are both present, each purchase is
     * treated as SUBS and paired with the target's details. A null list triggers a history query,
     * and only purchases whose product ID matches the target are handled.
     */
    private void handlePurchaseSuccess(List<Purchase> purchases) {
        // A non-null list with no target product matches neither branch, so nothing is handled.
        if (purchases != null && skuDetailsToBePurchased != null ) {
            for (Purchase purchase: purchases) {
                AppStorePurchase appStorePurchase = appStoreObjectConverter.toAppStorePurchase(purchase, BillingClient.SkuType.SUBS);
                handlePurchase(appStorePurchase, appStoreObjectConverter.toAppStoreProductDetails(skuDetailsToBePurchased));
            }
        } else if (purchases == null) {
            // The history query goes through queryPurchases, so under automation it is answered by
            // the mocked history.
            queryPurchases(new AppStorePurchaseHistoryResponseListener() {

                @Override
                public void onPurchaseHistoryResponse(AppStoreBillingResult purchaseHistoryResponse, List<AppStorePurchase> appStorePurchases) {
                    // Every returned purchase goes to updateActiveInactivePurchases before the
                    // list is filtered by product ID.
                    updateActiveInactivePurchases(appStorePurchases);
                    for (AppStorePurchase purchase: appStorePurchases) {
                        // The field is checked again here because this callback runs later than
                        // the check above.
                        if (skuDetailsToBePurchased !=null && purchase.getProductId().equals(skuDetailsToBePurchased.getSku())) {
                            handlePurchase(purchase, appStoreObjectConverter.toAppStoreProductDetails(skuDetailsToBePurchased));
                        }
                    }
                }
            });
        }
    }
}
