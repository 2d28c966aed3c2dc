/*
 * Provides the store-independent part of billing: connection handling, the local record of
 * purchases, and reporting of purchase progress to the paywall state listener. Client creation and
 * queries are left to subclasses. Requests go through executeServiceRequest, which runs them at
 * once when a client exists and is connected; otherwise it builds the client if needed and hands
 * the request to startConnection. Purchases are kept in two maps keyed by product id: one rebuilt
 * from query results and updated by handlePurchase, the other collecting every purchase seen until
 * destroy. payWallState, set by the initiate methods, decides how later notifications are built.
 */
package com.adobe.creativesdk.foundation.paywall.appstore;

import android.app.Activity;
import android.content.Context;

import com.adobe.creativesdk.foundation.IAdobeGenericCompletionCallback;
import com.adobe.creativesdk.foundation.internal.common.AdobeCommonApplicationContextHolder;
import com.adobe.creativesdk.foundation.paywall.AdobePayWallHelper;
import com.adobe.creativesdk.foundation.paywall.PayWallController;
import com.adobe.creativesdk.foundation.paywall.ProductPriceDetails;
import com.adobe.creativesdk.foundation.paywall.appstore.errors.AppStoreBillingResult;
import com.adobe.creativesdk.foundation.paywall.listeners.AdobePayWallStateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public abstract class BillingManager {
    protected static final String TAG = BillingManager.class.getSimpleName();

    /**
     * Callbacks supplied at construction; of these, the code here calls only onPurchasesUpdated
     * and onBillingClientError.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished(
                Set<PayWallController.AppStoreName> appStoreNames,
                List<IAdobeGenericCompletionCallback<AppStoreSetUpResult>> successCallbackList);
        void onPurchasesUpdated(PurchaseInfo purchaseInfo);
        void onPurchaseCancelled();
        void onBillingClientError(int appStoreResponseCode);
        void onPurchaseError(int appStoreResponseCode, String errorMessage);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Application context taken from the shared holder when the instance is created and kept for
     * its whole lifetime.
     */
    protected final Context context = AdobeCommonApplicationContextHolder.getSharedApplicationContextHolder()
            .getApplicationContext();
    protected final BillingUpdatesListener billingUpdateListener;

    /**
     * Flow type used when purchase progress is reported; it starts as a new purchase and is
     * switched by the no-argument initiate methods, so it must be set before handlePurchase
     * records the purchase it belongs to.
     */
    protected AdobePayWallStateListener.PayWallState payWallState = AdobePayWallStateListener.PayWallState.AppStoreNewPurchase;
    protected PayWallController.AppStoreName appStoreName = PayWallController.AppStoreName.UNKNOWN;

    protected String appStoreNameForAis;
    protected String nglSource;
    /**
     * Set by the automation path in startConnection and cleared by destroy; executeServiceRequest
     * runs a request directly only when this is true and a client exists.
     */
    protected boolean isServiceConnected;
    protected boolean connectionInProgress;

    /**
     * The AIS store name and NGL source start with the values below and are read back through
     * getAppStoreNameForAIS and getNGLSource.
     */
    protected BillingManager(BillingUpdatesListener billingUpdateListener) {
        this.billingUpdateListener = billingUpdateListener;
        this.appStoreNameForAis = "ANDROID";
        this.nglSource = "ANDROID_APP_STORE";
    }

    /**
     * Builds a client only when none exists, so a repeat call reuses it and just asks to connect
     * again, passing along the request to run once connected.
     */
    void setUpBillingClientConnection(final Runnable executeOnSuccess) {
        if (isBillingClientNull()) {
            buildBillingClient();
        }
        startConnection(executeOnSuccess);
    }

    protected abstract void buildBillingClient();

    /**
     * Under automation testing, marks the service connected without any store, runs the pending
     * request at once and returns true; otherwise returns false and changes no state.
     */
    protected boolean startConnection(final Runnable executeOnSuccess) {
        if (AdobePayWallHelper.getInstance().isAutomationTestingInProgress()) {
            isServiceConnected = true;
            if (executeOnSuccess != null) {
                executeOnSuccess.run();
            }
            connectionInProgress = false;
            return true;
        }
        return false;
    }

    /**
     * Records that the next purchase events belong to a new purchase; handlePurchase and the
     * notification helpers read this state later.
     */
    protected void initiatePurchaseFlow() {
        payWallState = AdobePayWallStateListener.PayWallState.AppStoreNewPurchase;
    }
    public abstract <T> void initiatePurchaseFlow(Activity activity, AppStoreProductDetails<T> productDetails);

    /**
     * Records that the next purchase events belong to a plan change, which makes notifications
     * carry the old SKU as well.
     */
    protected void initiateChangePlanFlow() {
        payWallState = AdobePayWallStateListener.PayWallState.AppStoreChangePlan;
    }
    public abstract <T> void initiateChangePlanFlow(Activity activity, String oldProductId, AppStoreProductDetails<T> productDetails, int prorationMode);

    protected void executeServiceRequest(Runnable runnable) {
        if (!isBillingClientNull() && isServiceConnected) {
            runnable.run();
        } else {
            // Not connected: set up the connection and run the request once it is established
            setUpBillingClientConnection(runnable);
        }
    }

    protected abstract boolean isBillingClientNull();

    protected abstract void queryProductDetailsAsync(
            final List<String> productIds,
            final AppStoreProductDetailsResponseListener appStoreProductDetailsResponseListener);

    protected abstract void queryPurchases(final AppStorePurchaseHistoryResponseListener appStorePurchaseHistoryResponseListener);

    protected abstract void updatePurchaseHistory(final IAdobeGenericCompletionCallback<Boolean> purchaseHistoryRestored);

    /**
     * With no client, reports error code 2 to the listener and keeps the old map. Otherwise clears
     * the active map and adds each purchase, with null details, under its product id to both maps.
     * If a product id appears twice, the later entry wins. The all-purchases map is not cleared,
     * so purchases missing from this result stay there.
     */
    protected void updatePurchaseList(List<AppStorePurchase> appStorePurchaseList) {
        if (isBillingClientNull()) {
            billingUpdateListener.onBillingClientError(2);
            return;
        }

        purchases.clear();

        // We get the current active purchases here
        for (AppStorePurchase purchase : appStorePurchaseList) {
            purchases.put(purchase.getProductId(), new PurchaseInfo(purchase, null));
            activeInactivePurchases.put(purchase.getProductId(), new PurchaseInfo(purchase, null));
        }
    }

    /**
     * Adds or replaces entries, keyed by product id, in the all-purchases map only; nothing is
     * removed here, so entries last until destroy clears the map.
     */
    protected void updateActiveInactivePurchases(List<AppStorePurchase> appStorePurchaseList) {
        // We get both active and inactive purchases here
        for (AppStorePurchase purchase : appStorePurchaseList) {
            activeInactivePurchases.put(purchase.getProductId(), new PurchaseInfo(purchase, null));
        }
    }

    /**
     * Builds the client first, then goes on to updatePurchaseHistory only if a client exists and
     * the result code is 0. In any other case it reports the code to the listener and completes
     * the callback with false.
     */
    void onQueryPurchasesFinished(
            AppStoreBillingResult billingResult,
            final IAdobeGenericCompletionCallback<Boolean> purchaseHistoryRestored) {
        buildBillingClient();
        if (!isBillingClientNull() && billingResult.getResponseCode() == 0) {
            updatePurchaseHistory(purchaseHistoryRestored);
        } else {
            billingUpdateListener.onBillingClientError(billingResult.getResponseCode());
            purchaseHistoryRestored.onCompletion(false);
        }
    }

    /**
     * Searches a copy of the active purchases and returns the token of the one with this product
     * id, or null when none matches; the map is keyed by product id, so at most one entry can
     * match.
     */
    protected String getPurchaseTokenForProduct(String productId) {
        String purchaseToken = null;
        for(PurchaseInfo purchaseInfo : getPurchases()) {
            if(purchaseInfo.getProductId().equals(productId)) {
                purchaseToken = purchaseInfo.getPurchaseToken();
                break;
            }
        }
        return purchaseToken;
    }

    boolean isServiceConnected() {
        return isServiceConnected;
    }

    /**
     * Active purchases keyed by product id; replaced by updatePurchaseList and extended by
     * handlePurchase.
     */
    private final HashMap<String, PurchaseInfo> purchases = new HashMap<>();
    /**
     * Every purchase seen, active or not, keyed by product id; entries are added or replaced, and
     * only destroy removes them.
     */
    private final HashMap<String, PurchaseInfo> activeInactivePurchases = new HashMap<>();

    /**
     * Returns a new list of the current values, so callers can change it freely; its order follows
     * HashMap iteration and is not fixed.
     */
    List<PurchaseInfo> getPurchases() {
        return new ArrayList<>(purchases.values());
    }

    ArrayList<PurchaseInfo> getActiveInactivePurchases() {
        return new ArrayList<>(activeInactivePurchases.values());
    }

    List<PurchaseInfo> getPurchaseInfoFor(List<String> productIds) {
        ArrayList<PurchaseInfo> purchaseInfos = new ArrayList<>();
        for (String prodId : productIds) {
            for (PurchaseInfo info : purchases.values()) {
                if (info.getPurchaseToken().equals(prodId)) {
                    purchaseInfos.add(info);
                }
            }
        }

        return purchaseInfos;
    }

    /**
     * Marks the service disconnected and empties both purchase maps, so the next request goes
     * through setup again; returns whether automation testing is on.
     */
    protected boolean destroy() {
        isServiceConnected = false;
        purchases.clear();
        activeInactivePurchases.clear();
        return AdobePayWallHelper.getInstance().isAutomationTestingInProgress();
    }

    PayWallController.AppStoreName getAppStoreName() {
        return appStoreName;
    }

    /**
     * Reports success and calls the listener only for a product id not yet in the active map;
     * either way the new info ends up stored. For example, the first call for product A notifies
     * and stores, and a second call for A replaces the stored info without notifying again.
     */
    protected void handlePurchase(PurchaseInfo purchaseInfo) {
        if (!purchases.containsKey(purchaseInfo.getProductId())) {
            notifyPayWallStateListener(payWallState, AdobePayWallStateListener.PayWallStateProgress.onSuccess, null, purchaseInfo.getProductId(), purchaseInfo, 0);
            billingUpdateListener.onPurchasesUpdated(purchaseInfo);
        } else {
            purchases.remove(purchaseInfo.getProductId());
        }
        purchases.put(purchaseInfo.getProductId(), purchaseInfo);
    }

    protected String getAppStoreNameForAIS() {
        return appStoreNameForAis;
    }

    protected String getNGLSource() {
        return nglSource;
    }

    /**
     * Helper method to notify the PayWall State listener. Does nothing if no price details are known for the new SKU.
     * @param payWallState The PayWallState value to notify. States other than the App Store ones are notified with the base parameters.
     * @param payWallStateProgress The PayWallStateProgress value to notify.
     * @param oldSkuId The Old SKU ID involved in the transaction.
     * @param newSkuId The SKU ID being purchased.
     * @param  purchaseInfo PurchaseInfo for parameter creation.
     * @param appStoreResponseCode The App store response code to propagate. Relevant only for error cases.
     */
    protected void notifyPayWallStateListener(AdobePayWallStateListener.PayWallState payWallState,
                                              AdobePayWallStateListener.PayWallStateProgress payWallStateProgress,
                                              String oldSkuId, String newSkuId,
                                              PurchaseInfo purchaseInfo, int appStoreResponseCode) {
        ProductPriceDetails productPriceDetails = AdobePayWallHelper.getInstance().getProductPriceDetailsIfPresentNotForClientApp(newSkuId);
        if (productPriceDetails != null) {
            // Current time, used as the start time in the base parameters.
            long startTime = System.currentTimeMillis();
            AdobePayWallStateListener.PayWallStateParameters payWallStateParameters = AdobePayWallStateListener.PayWallStateParametersBuilder.build(AdobePayWallStateListener.DataSource.APP_STORE, payWallState, getAppStoreNameForAIS(), startTime);
            switch (payWallState) {
                case AppStoreNewPurchase:
                    payWallStateParameters = newPurchasePayWallStateParams(payWallStateParameters, payWallStateProgress, newSkuId, productPriceDetails, purchaseInfo, appStoreResponseCode);
                    break;
                case AppStoreChangePlan:
                    payWallStateParameters = changePlanPayWallStateParams(payWallStateParameters, payWallStateProgress, newSkuId, oldSkuId, productPriceDetails, purchaseInfo, appStoreResponseCode);
                    break;
            }
            AdobePayWallHelper.getInstance().notifyPayWallStateListenerApiNotForClientApp(AdobePayWallStateListener.DataSource.APP_STORE, payWallState, payWallStateProgress, payWallStateParameters);
        }
    }

    /**
     * Picks the new-purchase parameters by progress: onStart and onCancelled need only the SKU and
     * price details, and onError adds the response code. onSuccess also needs purchaseInfo; with
     * purchaseInfo null on success, or with any other progress value, the base parameters come
     * back unchanged.
     */
    private AdobePayWallStateListener.PayWallStateParameters newPurchasePayWallStateParams(AdobePayWallStateListener.PayWallStateParameters payWallStateParameters,
                                                                                           AdobePayWallStateListener.PayWallStateProgress payWallStateProgress,
                                                                                           String newSkuId, ProductPriceDetails productPriceDetails,
                                                                                           PurchaseInfo purchaseInfo, int appStoreResponseCode) {
        if (payWallStateProgress == AdobePayWallStateListener.PayWallStateProgress.onStart) {
            payWallStateParameters = payWallStateParameters.forAppStoreNewPurchase(newSkuId, productPriceDetails);
        } else if (purchaseInfo != null && payWallStateProgress == AdobePayWallStateListener.PayWallStateProgress.onSuccess) {
            payWallStateParameters = payWallStateParameters.forAppStoreNewPurchaseDone(newSkuId, productPriceDetails, purchaseInfo);
        } else if (payWallStateProgress == AdobePayWallStateListener.PayWallStateProgress.onCancelled) {
            payWallStateParameters = payWallStateParameters.forAppStoreNewPurchaseCancelled(newSkuId, productPriceDetails);
        } else if (payWallStateProgress == AdobePayWallStateListener.PayWallStateProgress.onError) {
            payWallStateParameters = payWallStateParameters.forAppStoreNewPurchaseError(newSkuId, productPriceDetails, appStoreResponseCode);
        }
        return payWallStateParameters;
    }

    /**
     * Same choice as for new purchases, but every branch also needs the old SKU; with oldSkuId
     * null no branch matches and the base parameters are returned unchanged.
     */
    private AdobePayWallStateListener.PayWallStateParameters changePlanPayWallStateParams(AdobePayWallStateListener.PayWallStateParameters payWallStateParameters,
                                                                                          AdobePayWallStateListener.PayWallStateProgress payWallStateProgress,
                                                                                          String newSkuId, String oldSkuId, ProductPriceDetails productPriceDetails,
                                                                                          PurchaseInfo purchaseInfo, int appStoreResponseCode) {
        if (oldSkuId != null && payWallStateProgress == AdobePayWallStateListener.PayWallStateProgress.onStart) {
            payWallStateParameters = payWallStateParameters.forAppStoreChangePlan(oldSkuId, newSkuId, productPriceDetails);
        } else if (purchaseInfo != null && oldSkuId != null && payWallStateProgress == AdobePayWallStateListener.PayWallStateProgress.onSuccess) {
            payWallStateParameters = payWallStateParameters.forAppStoreChangePlanDone(oldSkuId, newSkuId, productPriceDetails, purchaseInfo);
        } else if (oldSkuId != null && payWallStateProgress == AdobePayWallStateListener.PayWallStateProgress.onCancelled) {
            payWallStateParameters = payWallStateParameters.forAppStoreChangePlanCancelled(oldSkuId, newSkuId, productPriceDetails);
        } else if (oldSkuId != null && payWallStateProgress == AdobePayWallStateListener.PayWallStateProgress.onError) {
            payWallStateParameters = payWallStateParameters.forAppStoreChangePlanError(oldSkuId, newSkuId, productPriceDetails, appStoreResponseCode);
        }
        return payWallStateParameters;
    }
}
