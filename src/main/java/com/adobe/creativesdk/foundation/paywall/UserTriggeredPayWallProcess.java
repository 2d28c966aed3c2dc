/*
 * Drives a purchase that the user starts, on top of the shared paywall process: it loads the AIS
 * product catalog once the user is signed in, pairs it with app store product details, and hands
 * both to the client's product-details callback. A purchase request first passes the base checks,
 * then fetches a banner NGL workflow. An app-store workflow then leads through the entitlement
 * check to the store payment. The fields set along the way (productsByAIS, queriedProductIds,
 * mobileProfile, productIdToBePurchased) are shared with the base class, so each step relies on
 * earlier steps having filled them.
 */
package com.adobe.creativesdk.foundation.paywall;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.adobe.creativesdk.foundation.AdobeCSDKFoundation;
import com.adobe.creativesdk.foundation.IAdobeGenericCompletionCallback;
import com.adobe.creativesdk.foundation.IAdobeGenericErrorCallback;
import com.adobe.creativesdk.foundation.adobeinternal.ngl.AdobeNGLProfileResult;
import com.adobe.creativesdk.foundation.adobeinternal.ngl.AdobeNextGenerationLicensingManager;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.internal.ngl.DAO.Workflow;
import com.adobe.creativesdk.foundation.internal.ngl.NGLWorkflowType;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.paywall.ais.AdobeAppStoreIntegrationSession;
import com.adobe.creativesdk.foundation.paywall.ais.dao.AISProductCatalogResponse;
import com.adobe.creativesdk.foundation.paywall.ais.dao.Product;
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

/*package private*/class UserTriggeredPayWallProcess extends PayWallProcess {

    /**
     * @param appStoreSetUpCallback                       appStoreSetUpCallback
     * @param productDetailsFromAppStoreFetchedCallback   productDetailsFromAppStoreFetchedCallback
     * @param nglWorkFlowReceivedCallback                 nglWorkFlowReceivedCallback
     * @param nglProductDetailsReceivedCallback           nglProductDetailsReceivedCallback
     * @param payWallAppStorePurchaseCompletionCallback   payWallAppStorePurchaseCompletionCallback
     * @param payWallAppStoreRestoreCompletionCallback    payWallAppStoreRestoreCompletionCallback
     * @param productIDsFetchedFromAppStoreCallback       productIDsFetchedFromAppStoreCallback
     * @param nglMobileProfileReceivedCallback            nglMobileProfileReceivedCallback
     * @param payWallErrorCallback                        payWallErrorCallback
     */
    /*package private*/UserTriggeredPayWallProcess(IAdobeGenericCompletionCallback<AppStoreSetUpResult> appStoreSetUpCallback,
                                IAdobeGenericCompletionCallback<List<String>> productDetailsFromAppStoreFetchedCallback,
                                IAdobeGenericCompletionCallback<AdobeNGLProfileResult> nglWorkFlowReceivedCallback ,
                                IAdobeGenericCompletionCallback<AISProductCatalogResponse> nglProductDetailsReceivedCallback,
                                IAdobeGenericCompletionCallback<PurchaseInfo> payWallAppStorePurchaseCompletionCallback,
                                IAdobeGenericCompletionCallback<PurchaseInfo> payWallAppStoreRestoreCompletionCallback,
                                IAdobeGenericCompletionCallback<String> productIDsFetchedFromAppStoreCallback,
                                IAdobeGenericCompletionCallback<AdobeNGLProfileResult> nglMobileProfileReceivedCallback,
                                IAdobeGenericErrorCallback<AdobeCSDKException> payWallErrorCallback) {
        // Passes every callback to the base class unchanged; this subclass keeps no callbacks of
        // its own.
        super(appStoreSetUpCallback,productDetailsFromAppStoreFetchedCallback,nglWorkFlowReceivedCallback,nglProductDetailsReceivedCallback,payWallAppStorePurchaseCompletionCallback,payWallAppStoreRestoreCompletionCallback,productIDsFetchedFromAppStoreCallback,nglMobileProfileReceivedCallback, payWallErrorCallback);
    }

    /**
     * Runs the base store setup, then starts the AIS catalog request in parallel with it; the two
     * paths meet in onProductIDsFetchedFromAIS and the store detail fetch.
     */
    @Override
    /*package private*/ void setUpAppStore(IAdobeGenericErrorCallback<AdobeCSDKException> callback) {
        super.setUpAppStore(callback);

        // The catalog is only requested for a signed-in user; otherwise productsByAIS is left as
        // the base class set it.
        if  ( AdobeUXAuthManager.getSharedAuthManager().isAuthenticated() ) {
            // The completion and errorCallback are posted to a handler on the main looper, so
            // onCompletion runs on the UI thread.
            AdobeAppStoreIntegrationSession.getSharedSession().getProductCatalogs(getPackageName(),
                    appStoreGateway.getAppStoreNameForAIS(),
                    AdobeCSDKFoundation.getPayWallOfferGroupId(),
                    new IAdobeGenericCompletionCallback<AISProductCatalogResponse>() {
                        @Override
                        public void onCompletion(final AISProductCatalogResponse response) {
                            // Stores the catalog before anything reads productsByAIS below.
                            setProductsByAIS(response);
                            // When the client asked for no specific IDs, every product in the AIS
                            // catalog becomes the query, and the store is asked for their details;
                            // for example, catalog keys {a, b} become queriedProductIds [a, b].
                            if (queriedProductIds == null || queriedProductIds.isEmpty()) {
                                setQueriedProductIds(new ArrayList<String>(productsByAIS.keySet()));
                                fetchProductDetailsFromAppStore(appStoreProductDetailsFetchedCallback);
                            }
                            // Runs even if store details are still pending, so the client can get
                            // AIS-only results first.
                            onProductIDsFetchedFromAIS();
                        }
                    },
                    errorCallback,
                    new Handler(Looper.getMainLooper()));
        }
    }

    /**
     * Once the store connection is ready, details for queriedProductIds are requested at once,
     * without waiting for the AIS catalog.
     */
    @Override
    /*package private*/ void onAppStoreSetUpDone(final AppStoreSetUpResult result) {
        super.onAppStoreSetUpDone(result);

            fetchProductDetailsFromAppStore(appStoreProductDetailsFetchedCallback);

    }


    /**
     * Yields the workflow to workFlowReceivedCallback, either built locally or fetched fresh from
     * NGL.
     */
    @Override
    /*package private*/ void fetchNGLWorkFlow() {

        // With NGL turned off by the client app, a local app-store workflow whose id is
        // START_PURCHASE is handed over directly, and NGL is never contacted.
        if (clientAppDoesNotWantToCallNGL()) {
            final AdobePayWallWorkFlowResult adobePayWallWorkFlowResult = new AdobePayWallWorkFlowResult(new Workflow(NGLWorkflowType.APP_STORE_WORKFLOW, null, Workflow.NGLId.START_PURCHASE, null, null,""));
            workFlowReceivedCallback.onCompletion(adobePayWallWorkFlowResult);
            return;
        }

        forceRefreshNGLWorkFlow(workFlowReceivedCallback, errorCallback);
    }

    /**
     * After the base handling, a pending product ID triggers the store payment flow in
     * payWallActivity; with no pending ID nothing is bought.
     */
    @Override
    /*package private*/ void onPurchaseWorkFlowReceived() {
        super.onPurchaseWorkFlowReceived();

        if (productIdToBePurchased != null) {
            appStoreGateway.makePaymentFor(payWallActivity,productIdToBePurchased);
        }
    }

    /**
     * Builds the per-product answer for the client's product-details callback, if one is
     * registered, from the AIS catalog and any store details.
     */
    @Override
    /*package private*/ void onProductIDsFetchedFromAIS() {

        // The returned flag tells whether store details were available; when false, every entry
        // below gets null store details and only AIS is reported as a source.
        final boolean isAppStoreProductDetailsReceived = prepareAppStoreProductDetailsMapAfterAISValidation(new HashMap<>(productsByAIS),appStoreGateway.getAppStoreProductDetailsList());
        if (AdobePayWallHelper.getInstance().getProductDetailsCallback() != null) {
            List<String> invalidList = new ArrayList<>();
            HashMap<String, ProductPriceDetails> productMap = new HashMap<>();
            // Example: queried [a, b] with catalog {a} gives invalidList [b] and productMap {a}.
            for (String productId : queriedProductIds) {
                // A queried ID missing from the AIS catalog is treated as invalid even if the
                // store knows it.
                if (!productsByAIS.containsKey(productId)) {
                    invalidList.add(productId);
                    continue;
                }
                AppStoreProductDetails productDetails = isAppStoreProductDetailsReceived ? PayWallController.getInstance().getAppStoreProductDetailsMapAfterAISValidation().get(productId) : null;
                Product aisProduct = productsByAIS.get(productId);
                ProductPriceDetails productPriceDetails = new ProductPriceDetails(productDetails, aisProduct);
                productMap.put(productId, productPriceDetails);
            }
            // With invalid IDs the client gets the partial map plus the list, then an
            // InvalidProductId error, and both callbacks are cleared so neither fires again.
            if (!invalidList.isEmpty()) {
                AdobePayWallHelper.getInstance().getProductDetailsCallback().onCompletion(new ProductDetailsOnDemand(isAppStoreProductDetailsReceived ? EnumSet.of(AdobePayWallHelper.ProductDetailsSource.AIS, AdobePayWallHelper.ProductDetailsSource.APP_STORE) : EnumSet.of(AdobePayWallHelper.ProductDetailsSource.AIS), productMap, invalidList));
                // report an error when invalidList is not empty
                AdobePayWallHelper.getInstance().getPayWallSetUpErrorCallback().onError(new PayWallException(PayWallError.InvalidProductId, "onProductIDsFetchedFromAIS : Invalid productId", null));
                AdobePayWallHelper.getInstance().setProductDetailsCallback(null);
                AdobePayWallHelper.getInstance().setPayWallSetUpErrorCallback(null);
            } else {
                // With all IDs valid the callback gets an empty invalid list.
                AdobePayWallHelper.getInstance().getProductDetailsCallback().onCompletion(new ProductDetailsOnDemand(isAppStoreProductDetailsReceived ? EnumSet.of(AdobePayWallHelper.ProductDetailsSource.AIS, AdobePayWallHelper.ProductDetailsSource.APP_STORE) : EnumSet.of(AdobePayWallHelper.ProductDetailsSource.AIS), productMap, Collections.<String>emptyList()));
            }
            // If only AIS data was present, the callbacks stay registered, so a later call can
            // deliver again once store details exist.
            if (isAppStoreProductDetailsReceived) {
                AdobePayWallHelper.getInstance().setProductDetailsCallback(null);
                AdobePayWallHelper.getInstance().setPayWallSetUpErrorCallback(null);
            }

        }
    }

    /**
     * A null banner workflow ends the purchase attempt here, with no callback fired.
     */
    @Override
    /*package private*/ void onNullWorkFlowReceived() {

    }

    /**
     * Returns whatever the base check returns; on true, the banner workflow is fetched and the
     * outcome is reported later through the callbacks.
     */
    @Override
    /*package private*/ boolean makePaymentFor(final Activity payActivity, final String productId , final boolean shouldCheckUserEntitlement) {
        if (super.makePaymentFor(payActivity, productId,shouldCheckUserEntitlement)) {
            fetchBannerWorkFlow(new IAdobeGenericCompletionCallback<AdobeNGLProfileResult>() {
                @Override
                public void onCompletion(final AdobeNGLProfileResult result) {
                    // The profile is stored before handling, since the entitlement check in
                    // makePurchaseIfItemNotOwned reads mobileProfile.
                    final Workflow workFlow = result.getWorkflow();
                    setMobileProfile(result);
                    // Only app-store workflows lead to a purchase; any other non-null workflow
                    // type is ignored here.
                    if (workFlow != null && workFlow.getWorkflowType() == NGLWorkflowType.APP_STORE_WORKFLOW) {
                        PayWallRenderer.getInstance().demoNGLWorkFlowResult(getWorkFlowName(),getContext());
                        handleWorkFlow(workFlow, shouldCheckUserEntitlement, false, null, null, -1);
                    } else if(workFlow == null) {
                        onNullWorkFlowReceived();
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Decides between buying and reporting that the user already owns the item, using
     * mobileProfile and purchaseTokens.
     */
    private void makePurchaseIfItemNotOwned() {
        // With no profile yet, nothing happens and no callback fires.
        if (mobileProfile == null) {
            return;
        }
        // A purchase goes ahead when NGL is skipped, when the profile is not available, or when
        // there are no purchase tokens; an available profile together with existing tokens means
        // the item is already owned.
        if (clientAppDoesNotWantToCallNGL() || !mobileProfile.getProfileStatus().equals(AdobeNextGenerationLicensingManager.ProfileStatus.AdobeNextGenerationProfileStatusAvailable) || purchaseTokens.isEmpty()) {
            onPurchaseWorkFlowReceived();
        } else if (mobileProfile.getProfileStatus().equals(AdobeNextGenerationLicensingManager.ProfileStatus.AdobeNextGenerationProfileStatusAvailable)) {
            // Reports ItemAlreadyOwned through errorCallback, and no payment is started.
            errorCallback.onError(new PayWallException(PayWallError.ItemAlreadyOwned, "onNullWorkFlowReceived : User already entitled", null));
        }
    }

    /**
     * The entitlement check runs only when the caller asked for it; otherwise the purchase goes
     * straight to the payment step.
     */
    @Override
    protected void handleStartPurchase(final boolean checkUserEntitlement) {
        if (checkUserEntitlement) {
            makePurchaseIfItemNotOwned();
        } else {
            onPurchaseWorkFlowReceived();
        }

    }
}
