/*
 * Singleton facade through which the client app drives the paywall: each request method either
 * forwards straight to the PayWallController singleton or first stores the caller's callbacks in
 * fields, which package-private getters expose to the rest of the package. A stored callback stays
 * until clearCallbacks runs or a later request of the same kind overwrites it. While automation
 * testing is on, product queries and purchases use ids from a lazily created
 * AdobePayWallAutomationTestCase instead of the caller's. Progress reaches an optional
 * AdobePayWallStateListener through notifyPayWallStateListenerApiNotForClientApp, and an optional
 * NGLTriggeredPayWallListener is held for when licensing forces the paywall.
 */
package com.adobe.creativesdk.foundation.paywall;

import android.app.Activity;

import com.adobe.creativesdk.foundation.AdobeCSDKFoundation;
import com.adobe.creativesdk.foundation.IAdobeGenericCompletionCallback;
import com.adobe.creativesdk.foundation.IAdobeGenericErrorCallback;
import com.adobe.creativesdk.foundation.adobeinternal.ngl.AdobeNGLProfileResult;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.paywall.ais.AdobeAppStoreIntegrationSession;
import com.adobe.creativesdk.foundation.paywall.appstore.AdobePayWallAutomationTestCase;
import com.adobe.creativesdk.foundation.paywall.appstore.AppStoreProductDetails;
import com.adobe.creativesdk.foundation.paywall.appstore.PurchaseInfo;
import com.adobe.creativesdk.foundation.paywall.appstore.errors.AppStoreException;
import com.adobe.creativesdk.foundation.paywall.errors.PayWallError;
import com.adobe.creativesdk.foundation.paywall.errors.PayWallException;
import com.adobe.creativesdk.foundation.paywall.listeners.AdobePayWallStateListener;

import java.util.EnumSet;
import java.util.List;

public class AdobePayWallHelper {

    private static final String TAG = AdobePayWallHelper.class.getSimpleName();

    /**
     * Created eagerly when the class loads; with the private constructor below this is the only
     * instance, reached through getInstance.
     */
    private static final AdobePayWallHelper instance = new AdobePayWallHelper();
    // PayWall Event Callbacks
    private IAdobeGenericCompletionCallback<ProductDetailsOnDemand> productDetailsCallback;
    /**
     * Error target for requestProductData, kept apart from paymentErrorCallback so a purchase
     * started meanwhile does not replace the setup request's error handler.
     */
    private IAdobeGenericErrorCallback<AdobeCSDKException> payWallSetUpErrorCallback;
    /**
     * Success target shared by makePaymentFor and changePlan; whichever of them ran last owns it.
     */
    private IAdobeGenericCompletionCallback<PayWallData> payWallDataCallback;
    /**
     * Error target shared by makePaymentFor and changePlan, replaced on each of their calls.
     */
    private IAdobeGenericErrorCallback<AdobeCSDKException> paymentErrorCallback;

    /**
     * Null unless registered; when set, NGLTriggeredPayWallProcess calls it on a purchase workflow
     * instead of fetching the AIS product catalog.
     */
    private NGLTriggeredPayWallListener nGLTriggeredPayWallListener;

    /**
     * Left null until needed; getPayWallAutomationTestCase creates a default one on first use.
     */
    private AdobePayWallAutomationTestCase payWallAutomationTestCase;
    private AdobePayWallStateListener payWallStateListener;
    /**
     * When true, requestProductData and makePaymentFor ignore the caller's product ids and use the
     * test case's ids instead.
     */
    private boolean automationTestingInProgress = false;

    public enum ProductDetailsSource{
        AIS,
        APP_STORE
    }

    /**
     * Implemented by the app to take over when a licensing workflow demands a purchase;
     * NGLTriggeredPayWallProcess calls its single method and then skips its own catalog request.
     */
    public interface NGLTriggeredPayWallListener {
        void nglTriggeredPayWall();
    }

    public static AdobePayWallHelper getInstance(){
        return AdobePayWallHelper.instance;
    }
    // To prevent initialization
    private AdobePayWallHelper(){ }

    /**
     * Stores both callbacks before starting the controller's workflow, so they are set whenever
     * that workflow reports back. Calling again before it finishes replaces the earlier caller's
     * callbacks.
     */
    public void requestProductData(List<String> productIds,
                                   final IAdobeGenericCompletionCallback<ProductDetailsOnDemand> productDetailsCallback,
                                   final IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback){
        // Example: with testing on, passing ids a and b has no effect; only the list from
        // getTestProductIds reaches the controller.
        List<String> qProductIds = isAutomationTestingInProgress() ? getPayWallAutomationTestCase().getTestProductIds() : productIds;
        setProductDetailsCallback(productDetailsCallback);
        setPayWallSetUpErrorCallback(errorCallback);
        PayWallController.getInstance().setQueriedProductIds(qProductIds);
        PayWallController.getInstance().checkAndProcessWorkFlow(null, true);
    }

    /**
     * Same pattern as requestProductData, for purchases: callbacks go into the shared payment
     * fields, then the controller starts the purchase; with testing on, productId is replaced by
     * the test case's purchase product.
     */
    public void makePaymentFor(Activity activity, String productId, boolean isAcknowledge, final IAdobeGenericCompletionCallback<PayWallData> successCallback, final IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback){
        String prodId = isAutomationTestingInProgress() ? getPayWallAutomationTestCase().getTestProductForPurchase() : productId;
        setPayWallDataCallback(successCallback);
        setPaymentErrorCallback(errorCallback);
        PayWallController.getInstance().makePaymentFor(activity, prodId, isAcknowledge);
    }

    /**
     * Unlike makePaymentFor there is no automation substitution; the plan being left is always the
     * controller's current purchased product, and prorationMode is passed through unchanged.
     */
    public void changePlan(Activity activity, String targetProductId, int prorationMode,
                           IAdobeGenericCompletionCallback<PayWallData> payWallDataCallback, IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback){
        setPayWallDataCallback(payWallDataCallback);
        setPaymentErrorCallback(errorCallback);
        PayWallController.getInstance().changePlan(activity, PayWallController.getInstance().getCurrentPurchasedProductId(),targetProductId, prorationMode);
    }

    public void requestActiveProductsDetail(final IAdobeGenericCompletionCallback<List<PurchaseInfo>> successCallback,
                                            final IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback){
        // Limits the query to the single app store configured in AdobeCSDKFoundation, and wraps
        // the caller's error callback rather than passing it on directly.
        PayWallController.getInstance().requestActiveProductsDetail(EnumSet.of(AdobeCSDKFoundation.getAppStoreName()), successCallback, new IAdobeGenericErrorCallback<AdobeCSDKException>() {
                    @Override
                    public void onError(com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException error) {
                        PayWallException ex = null;
                        // Only app-store errors are rewrapped, as a PayWallException of kind
                        // ErrorFromAppStore that keeps the original code; for code C and
                        // description d the message reads "errorCode : C description : d". Any
                        // other error reaches errorCallback unchanged.
                        if(error instanceof AppStoreException){
                            AppStoreException ersEx = ((AppStoreException) error);
                            ex = new PayWallException(PayWallError.ErrorFromAppStore, ersEx.getErrorCode(), "errorCode : " + ersEx.getErrorCode().name() + " description : " + ersEx.getDescription(), null);
                        }
                        errorCallback.onError(ex != null ? ex : error);
                    }
                }
        );
    }

    public void requestActiveProductsDetail(final EnumSet<PayWallController.AppStoreName> appStoreNames, final IAdobeGenericCompletionCallback<List<PurchaseInfo>> successCallback,
                                            final IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback){
        // Same error translation as the overload above, but for whichever app stores the caller
        // names.
        PayWallController.getInstance().requestActiveProductsDetail(appStoreNames, successCallback, new IAdobeGenericErrorCallback<AdobeCSDKException>() {
                    @Override
                    public void onError(com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException error) {
                        PayWallException ex = null;
                        if(error instanceof AppStoreException){
                            AppStoreException ersEx = ((AppStoreException) error);
                            ex = new PayWallException(PayWallError.ErrorFromAppStore, ersEx.getErrorCode(), "errorCode : " + ersEx.getErrorCode().name() + " description : " + ersEx.getDescription(), null);
                        }
                        errorCallback.onError(ex != null ? ex : error);
                    }
                }
        );
    }

    public void restorePurchase(final IAdobeGenericCompletionCallback<PayWallData> successCallback,
                                final IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback){
        // These callbacks go straight to the controller and are not stored in this helper's
        // fields, so clearCallbacks has no effect on them.
        PayWallController.getInstance().restorePurchases(successCallback, errorCallback);
    }


    //region Renderer Callbacks

    public void userCancelledAdobeChangeID(){
        PayWallController.getInstance().userCancelledAdobeChangeID();
    }

    public void onBackPressed(){
        PayWallController.getInstance().onBackPressed();
    }

    /**
     * void registerNGLTriggeredPayWallListener(NGLTriggeredPayWallListener nGLTriggeredPayWallListener)
     *
     * @param nGLTriggeredPayWallListener : Listener's function will be called if NGL Forces PayWall.
     */
    public void registerNGLTriggeredPayWallListener(NGLTriggeredPayWallListener nGLTriggeredPayWallListener){
        // Holds one listener only; registering another replaces the first.
        this.nGLTriggeredPayWallListener = nGLTriggeredPayWallListener;
    }

    /**
     * void unRegisterNGLTriggeredPayWallListener()
     * Clear the NGLTriggeredPayWallListener.
     */
    public void unRegisterNGLTriggeredPayWallListener(){
        this.nGLTriggeredPayWallListener = null;
    }

    public void markUserTriggeredPayWall(boolean isSKUBrowsingEminent){
        PayWallController.getInstance().markUserTriggeredPayWall(isSKUBrowsingEminent);
    }

    public void getAppStoreProductDetails(List<String> productIds,
                                          final IAdobeGenericCompletionCallback<List<AppStoreProductDetails>> successCallback,
                                          final IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback){

        // Passes productIds through as given; automation testing does not substitute ids here.
        PayWallController.getInstance().getAppStoreProductDetails(productIds, successCallback, errorCallback);
    }

    public void getActiveInactivePurchaseHistory(final IAdobeGenericCompletionCallback<List<PurchaseInfo>> successCallback,
                                                 final IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback){

        PayWallController.getInstance().getActiveInactivePurchaseHistory( successCallback, errorCallback);
    }

    public void forceRefreshUserProfile(final IAdobeGenericCompletionCallback<AdobeNGLProfileResult> payWallDataCallback,
                                        final IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback){
        PayWallController.getInstance().forceRefreshUserProfile(payWallDataCallback,errorCallback);
    }

    public void developerApiToFailAISClaim(boolean forceFailClaim){
        // Only sets the flag on the shared AIS session; what a forced failure does is decided
        // there.
        AdobeAppStoreIntegrationSession.getSharedSession().setForceFailClaim(forceFailClaim);
    }

    //region PayWall State Notification Callbacks
    public void registerPayWallStateListener(AdobePayWallStateListener payWallStateListener) {
        // One listener at a time; a new registration replaces the old one, and passing null
        // silences notifications just as unRegisterPayWallStateListener does.
        this.payWallStateListener = payWallStateListener;
    }

    /**
     * Clear AdobePayWallStateListener.
     */
    public void unRegisterPayWallStateListener() {
        this.payWallStateListener = null;
    }

    public void automationTestingInProgress(boolean automationTestingInProgress) {
        // Toggles the product-id substitution used by requestProductData and makePaymentFor;
        // requests already started keep the ids they were given.
        this.automationTestingInProgress = automationTestingInProgress;
    }

    public boolean isAutomationTestingInProgress() {
        return this.automationTestingInProgress;
    }



    public void setPayWallAutomationTestCase(AdobePayWallAutomationTestCase payWallAutomationTestCase){
        this.payWallAutomationTestCase = payWallAutomationTestCase;
    }

    public AdobePayWallAutomationTestCase getPayWallAutomationTestCase() {
        // Lazy creation means this never returns null, even when no test case was set, so the
        // substitution paths above always get an object to ask for ids.
        if(this.payWallAutomationTestCase == null){
            this.payWallAutomationTestCase = new AdobePayWallAutomationTestCase();
        }
        return payWallAutomationTestCase;
    }

    /**
     * Package-private accessors let other paywall classes reach the callbacks stored by the
     * request methods; each may return null before a request is made or after clearCallbacks.
     */
    IAdobeGenericCompletionCallback<ProductDetailsOnDemand> getProductDetailsCallback() {
        return productDetailsCallback;
    }

    void setProductDetailsCallback(IAdobeGenericCompletionCallback<ProductDetailsOnDemand> productDetailsCallback) {
        this.productDetailsCallback = productDetailsCallback;
    }

    void setPayWallDataCallback(IAdobeGenericCompletionCallback<PayWallData> payWallDataCallback) {
        this.payWallDataCallback = payWallDataCallback;
    }

    IAdobeGenericCompletionCallback<PayWallData> getPayWallDataCallback() {
        return payWallDataCallback;
    }

    void setPaymentErrorCallback(IAdobeGenericErrorCallback<AdobeCSDKException> paymentErrorCallback) {
        this.paymentErrorCallback = paymentErrorCallback;
    }

    IAdobeGenericErrorCallback<AdobeCSDKException> getPaymentErrorCallback() {
        return paymentErrorCallback;
    }

    void setPayWallSetUpErrorCallback(IAdobeGenericErrorCallback<AdobeCSDKException> payWallSetUpErrorCallback) {
        this.payWallSetUpErrorCallback = payWallSetUpErrorCallback;
    }

    IAdobeGenericErrorCallback<AdobeCSDKException> getPayWallSetUpErrorCallback() {
        return payWallSetUpErrorCallback;
    }

    NGLTriggeredPayWallListener getNGLTriggeredPayWallListener(){
        return nGLTriggeredPayWallListener;
    }


    /**
     * Drops the four request callbacks but keeps both listeners and the automation settings, which
     * have their own register, unregister and setter calls.
     */
    void clearCallbacks(){
        setProductDetailsCallback(null);
        setPayWallSetUpErrorCallback(null);
        setPayWallDataCallback(null);
        setPaymentErrorCallback(null);
    }


    /**
     * Does nothing when no state listener is registered; otherwise the progress value picks which
     * of the listener's four methods receives the source, state and parameters, for example
     * onError sends them to the listener's onError.
     */
    public final void notifyPayWallStateListenerApiNotForClientApp(AdobePayWallStateListener.DataSource dataSource, AdobePayWallStateListener.PayWallState payWallState, AdobePayWallStateListener.PayWallStateProgress payWallStateProgress, AdobePayWallStateListener.PayWallStateParameters data){
        if (payWallStateListener != null) {
            switch (payWallStateProgress) {
                case onStart:
                    payWallStateListener.onStart(dataSource, payWallState, data);
                    break;
                case onSuccess:
                    payWallStateListener.onSuccess(dataSource, payWallState, data);
                    break;
                case onError:
                    payWallStateListener.onError(dataSource, payWallState, data);
                    break;
                case onCancelled:
                    payWallStateListener.onCancelled(dataSource, payWallState, data);
                    break;
                default:
                // Not doing Anything as Can't Happen
            }
        }
    }

    public ProductPriceDetails getProductPriceDetailsIfPresentNotForClientApp(String productId){
        return PayWallController.getInstance().getProductPriceDetailsIfPresent(productId);
    }

}
