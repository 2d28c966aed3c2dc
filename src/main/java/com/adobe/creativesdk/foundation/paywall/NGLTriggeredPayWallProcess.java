/*
 * A PayWallProcess for when licensing, rather than the user, forces the paywall: after app-store
 * setup it passes the purchase tokens on, and fetchNGLWorkFlow asks NGL for the profile and
 * workflow with them. A purchase workflow either hands control to the app's
 * NGLTriggeredPayWallListener or fetches the AIS product catalog, queries the app store for those
 * products and posts paywall data; a null workflow posts the current profile at once. After an
 * accepted payment it force-refreshes the workflow and handles the result again. State such as
 * purchaseTokens, mobileProfile, productsByAIS and appStoreGateway comes from the superclass.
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
import com.adobe.creativesdk.foundation.internal.ngl.DAO.Workflow;
import com.adobe.creativesdk.foundation.internal.ngl.NGLWorkflowType;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.paywall.ais.AdobeAppStoreIntegrationSession;
import com.adobe.creativesdk.foundation.paywall.ais.dao.AISProductCatalogResponse;
import com.adobe.creativesdk.foundation.paywall.appstore.AppStoreProductDetails;
import com.adobe.creativesdk.foundation.paywall.appstore.AppStoreSetUpResult;
import com.adobe.creativesdk.foundation.paywall.appstore.PurchaseInfo;
import com.adobe.creativesdk.foundation.paywall.renderer.PayWallRenderer;

import java.util.HashMap;
import java.util.List;

class NGLTriggeredPayWallProcess extends PayWallProcess {

    /**
     * Passes every stage callback to the superclass unchanged.
     */
    NGLTriggeredPayWallProcess(IAdobeGenericCompletionCallback<AppStoreSetUpResult> appStoreSetUpCallback,
                               IAdobeGenericCompletionCallback<List<String>> nglPackageIdsFetchedCallback,
                               IAdobeGenericCompletionCallback<AdobeNGLProfileResult> mobileProfileObtainedCallback,
                               IAdobeGenericCompletionCallback<AISProductCatalogResponse> productIdsFetchedFromAISCallback,
                               IAdobeGenericCompletionCallback<PurchaseInfo> appStoreReceiptsQueriedCallback, IAdobeGenericCompletionCallback<PurchaseInfo> onPurchaseCompletionCallback,
                               IAdobeGenericCompletionCallback<String> paymentSuccessCallback,
                               IAdobeGenericCompletionCallback<AdobeNGLProfileResult> workFlowReceivedCallback,
                               IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback) {
        super(appStoreSetUpCallback, nglPackageIdsFetchedCallback, mobileProfileObtainedCallback, productIdsFetchedFromAISCallback,
                appStoreReceiptsQueriedCallback, onPurchaseCompletionCallback, paymentSuccessCallback, workFlowReceivedCallback, errorCallback);
    }

    /**
     * Shorter form for callers that only need setup, purchase and error reports: the six other
     * callback slots get empty implementations, so those stages still have a non-null target but
     * report to nobody.
     */
    NGLTriggeredPayWallProcess(IAdobeGenericCompletionCallback<AppStoreSetUpResult> appStoreSetUpCallback,
                                      IAdobeGenericCompletionCallback<PurchaseInfo> onPurchaseCompletionCallback,
                                      IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback) {
        super(appStoreSetUpCallback, new IAdobeGenericCompletionCallback<List<String>>() {
            @Override
            public void onCompletion(List<String> packageIds) {
            }
        }, new IAdobeGenericCompletionCallback<AdobeNGLProfileResult>() {
            @Override
            public void onCompletion(AdobeNGLProfileResult adobeNGLProfileResult) {
            }
        }, new IAdobeGenericCompletionCallback<AISProductCatalogResponse>() {
            @Override
            public void onCompletion(AISProductCatalogResponse catalog) {
            }
        }, onPurchaseCompletionCallback, new IAdobeGenericCompletionCallback<PurchaseInfo>() {
            @Override
            public void onCompletion(PurchaseInfo token){
            }
        }, new IAdobeGenericCompletionCallback<String>() {
            @Override
            public void onCompletion(String productId) {
            }
        }, new IAdobeGenericCompletionCallback<AdobeNGLProfileResult>() {
            @Override
            public void onCompletion(AdobeNGLProfileResult workFlow) {
            }
        }, errorCallback);
    }

    @Override
    void onAppStoreSetUpDone(AppStoreSetUpResult result){
        // The superclass handling runs first; only then are the purchase tokens handed to
        // fetchNGLWorkFlowCallback to move on to the NGL workflow request.
        super.onAppStoreSetUpDone(result);
        fetchNGLWorkFlowCallback.onCompletion(purchaseTokens);
    }

    @Override
    void fetchNGLWorkFlow(){
        // Asks NGL for the profile together with its workflow, sending the stored purchase tokens
        // and the AIS app-store name; results go to workFlowReceivedCallback and failures to
        // errorCallback, with a main-looper Handler passed for delivery.
        AdobeNextGenerationLicensingManager.getSharedNextGenerationLicensingManager()
                .getNGLProfileWithWorkflow(AdobeCSDKFoundation.getNGLAppId(), purchaseTokens, workFlowReceivedCallback, errorCallback, appStoreGateway.getAppStoreNameForAIS(),
                        getPackageName(), false, new Handler(Looper.getMainLooper()));
    }

    @Override
    void onNullWorkFlowReceived() {
        // With no workflow to act on, the current profile is posted as the paywall data without
        // fetching any products.
        postPayWallData(mobileProfile);
    }

    @Override
    void onPurchaseWorkFlowReceived() {
        super.onPurchaseWorkFlowReceived();
        // A registered app listener takes precedence: it is told that licensing forced the
        // paywall, and the return skips the AIS catalog request, leaving the purchase screen to
        // the app.
        if (AdobePayWallHelper.getInstance().getNGLTriggeredPayWallListener() != null){
            AdobePayWallHelper.getInstance().getNGLTriggeredPayWallListener().nglTriggeredPayWall();
            return;
        }
        // Otherwise fetches the catalog for this package, app store and configured offer group;
        // the answer arrives through productIdsFetchedFromAISCallback.
        AdobeAppStoreIntegrationSession.getSharedSession().getProductCatalogs(getPackageName(), appStoreGateway.getAppStoreNameForAIS(), AdobeCSDKFoundation.getPayWallOfferGroupId(),
                productIdsFetchedFromAISCallback, errorCallback, new Handler(Looper.getMainLooper()));
    }

    @Override
    void onProductIDsFetchedFromAIS(){
        // An empty AIS catalog ends the flow here, with neither paywall data nor an error posted.
        if(!productsByAIS.isEmpty()){
            appStoreGateway.queryProductDetailsFromProductIds(getProductIds(), new IAdobeGenericCompletionCallback<List<AppStoreProductDetails>>() {
                @Override
                public void onCompletion(List<AppStoreProductDetails> appStoreProductDetails) {
                    // Paywall data is posted only when the app store returned at least one
                    // product; a null or empty list also ends quietly.
                    if(appStoreProductDetails != null && !appStoreProductDetails.isEmpty()){
                        // A copy of productsByAIS is passed, so changes made to the map while
                        // preparing leave the field's map untouched; the details come from the
                        // gateway's own list, not from the callback argument.
                        prepareAppStoreProductDetailsMapAfterAISValidation(new HashMap<>(productsByAIS), appStoreGateway.getAppStoreProductDetailsList());
                        postPayWallData(mobileProfile);
                    }
                }
            }, errorCallback);
        }
    }

    @Override
    boolean makePaymentFor(Activity activity, String productId, boolean shouldAcknowledge) {
        // The refresh starts only when the superclass accepted the payment; this returns true at
        // once, before the refreshed workflow arrives.
        if(super.makePaymentFor(activity, productId, shouldAcknowledge)){
            forceRefreshNGLWorkFlow(new IAdobeGenericCompletionCallback<AdobeNGLProfileResult>() {
                @Override
                public void onCompletion(AdobeNGLProfileResult result) {
                    Workflow workflow = result.getWorkflow();
                    // The refreshed result is stored whatever workflow it carries, including types
                    // neither branch below handles.
                    NGLTriggeredPayWallProcess.this.setMobileProfile(result);
                    // Only an app-store workflow is rendered and handled again, with false flags,
                    // null arguments and -1 as the remaining inputs; a workflow of any other type
                    // triggers nothing beyond the stored profile.
                    if (workflow != null && workflow.getWorkflowType() == NGLWorkflowType.APP_STORE_WORKFLOW) {
                        PayWallRenderer.getInstance().demoNGLWorkFlowResult(getWorkFlowName(), getContext());
                        NGLTriggeredPayWallProcess.this.handleWorkFlow(workflow, false, false, null, null, -1);
                    } else if (workflow == null) {
                        onNullWorkFlowReceived();
                    }
                }
            } , errorCallback);
            return true;
        }
        return false;
    }

    @Override
    protected void handleStartPurchase(boolean acknowledge) {
        // The acknowledge flag is not used here, and nothing happens when no product is waiting to
        // be bought.
        if (productIdToBePurchased != null) {
            appStoreGateway.makePaymentFor(payWallActivity, productIdToBePurchased);
        }
    }

}
