/*
 * Drives a subscription upsell screen: it decides whether to start sign-in, an in-app purchase or
 * an error dialog, and reports each step to analytics. A button tap enters through
 * onSignInButtonClicked or onSubscribeButtonClicked. Sign-in launches a login activity whose
 * result must be routed back through handleLoginResult. A purchase goes through
 * AdobePayWallHelper.makePaymentFor and, on success, a timed series of entitlement checks driven
 * by a Handler. One BBProgressView covers product lookup, purchase and entitlement polling, and
 * the polling stops once that view is cleared; subclasses supply the cross-store dialog logic,
 * orientation forcing and post-purchase and post-login UI updates.
 */
package com.adobe.libs.services.inappbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.adobe.creativesdk.foundation.auth.AdobeAuthErrorCode;
import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.internal.auth.IAuthSSOInitCallback;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.paywall.AdobePayWallHelper;
import com.adobe.creativesdk.foundation.paywall.PayWallController;
import com.adobe.creativesdk.foundation.paywall.ais.error.AISErrorCode;
import com.adobe.creativesdk.foundation.paywall.appstore.errors.AppStoreError;
import com.adobe.creativesdk.foundation.paywall.errors.PayWallException;
import com.adobe.libs.buildingblocks.dialogs.BBProgressView;
import com.adobe.libs.buildingblocks.toast.BBToast;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.buildingblocks.utils.BBNetworkUtils;
import com.adobe.libs.services.R;
import com.adobe.libs.services.analytics.SVAnalytics;
import com.adobe.libs.services.auth.SVServiceLoginFactory;
import com.adobe.libs.services.auth.SVServicesAccount;
import com.adobe.libs.services.auth.ServiceAuthHandlerInterface;
import com.adobe.libs.services.blueheron.SVBlueHeronUserShareLimitsAsyncTask;
import com.adobe.libs.services.config.SVConfig;
import com.adobe.libs.services.content.SVContext;
import com.adobe.libs.services.cpdf.SVFetchUsersSubscriptionsAsyncTask;
import com.adobe.libs.services.ui.SVSubscriptionViewPresenterContract;
import com.adobe.libs.services.utils.SVConstants;
import com.adobe.libs.services.utils.SVUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Presenter class, handles the business logic of the subscription page and connects
 * the SubscriptionView
 */
public abstract class SVSubscriptionLayoutPresenter<T extends SVSubscriptionViewPresenterContract.SubscriptionViewInterface> implements SVSubscriptionViewPresenterContract.SubscriptionPresenterInterface, ServiceAuthHandlerInterface, SVSubscriptionViewPresenterContract.SubscriptionUI, SVSubscriptionPresenterDelegateForDialogs {

    /**
     * Requested orientation of the client activity, saved when the main view becomes visible so it
     * can be restored when the view hides; -3 means nothing has been saved yet.
     */
    private int mClientOrientation;
    /**
     * The view this presenter drives; several methods cast it to SubscriptionView or
     * SubscriptionPageLoginView, so the concrete view must implement the interface each call path
     * needs or a ClassCastException follows.
     */
    protected T mView;
    /**
     * Where the upsell was triggered; its toString value goes into most analytics context data,
     * and its service-to-purchase decides whether the Dynamic View sign-in source is added.
     */
    protected SVInAppBillingUpsellPoint mUpsellPoint;

    /**
     * Service this screen sells; used to derive the SKU, to check entitlement and to pick the
     * analytics subscription type.
     */
    protected SVConstants.SERVICES_VARIANTS mServiceVariant;
    /**
     * Log tag prefix for the purchase and entitlement timing messages.
     */
    private String CSDK_TAG = "AR CSDK PayWall ";

    /**
     * Optional callback for back presses while the progress view is up; when null, back presses
     * during the spinner do nothing.
     */
    private BBProgressView.BackPressHandler mBackPressHandler;
    /**
     * Optional client callback; its onSuccess runs after a successful login and after a purchase
     * is confirmed by an entitlement check.
     */
    private SignInOrPurchaseCompletionHandler mSignInOrPurchaseCompletionHandler;
    /**
     * Activity that hosts the screen; it launches the login intents, owns the progress view, and
     * its onActivityResult is where results reach handleLoginResult.
     */
    private Activity mClientActivity;
    /**
     * The current spinner, or null once dismissed; the entitlement retry handler only acts while
     * this is non-null.
     */
    private BBProgressView mProgressView;
    /**
     * Index into mEntitlementCallDelayTiming for the next retry delay; reset to 0 when a purchase
     * succeeds and incremented each time a delay is read.
     */
    private int mEntitlementCallCount;

    /**
     * Message code the entitlement retry handler answers to; messages with other codes are not
     * consumed.
     */
    private static final int REFRESH_SUBSCRIPTION_STATUS_MESSAGE = 1;
    /**
     * Time the purchase or entitlement check finished, used only to log elapsed time against
     * purchaseStartTime.
     */
    private Long purchaseFinishTime = 0l;
    /**
     * Time makePaymentFor was called, the start point for the elapsed-time logs.
     */
    private Long purchaseStartTime = 0l;
    /**
     * Created in doProcessingAfterPurchaseSuccess; refreshServiceSubscriptionStatus posts retry
     * messages to it, so it must exist before the first entitlement check runs.
     */
    private Handler mUpdateSubscriptionStatusHandler;

    // delays in ms between the entitlement checks after a purchase
    private int[] mEntitlementCallDelayTiming = {2000, 1000, 1000, 1000, 2000, 2000, 4000, 4000, 8000, 8000};

    /**
     * Supplies analytics event names and context keys for the purchase-start and purchase-failure
     * events.
     */
    private SVBillingAnalyticsClientImpl mAnalyticsClient;


    /**
     * Same as the five-argument form with no completion handler and no back-press handler.
     */
    public SVSubscriptionLayoutPresenter(Activity activity, T view, SVInAppBillingUpsellPoint upsellPoint, SVConstants.SERVICES_VARIANTS serviceVariant) {
        this(activity, view, upsellPoint, serviceVariant, null);
    }

    /**
     * Same as the full constructor with no back-press handler.
     */
    public SVSubscriptionLayoutPresenter(Activity activity, T view, SVInAppBillingUpsellPoint upsellPoint, SVConstants.SERVICES_VARIANTS serviceVariant,
                                            SignInOrPurchaseCompletionHandler signInOrPurchaseListener) {
        this(activity, view, upsellPoint, serviceVariant, signInOrPurchaseListener, null);
    }

    /**
     * Stores the collaborators, then, for a signed-in user who lacks the service, shows the
     * spinner and starts the product lookup, plus the store subscription lookup when the network
     * is up. The layout is built last, and only when a view was given; a null view leaves the
     * presenter without UI setup.
     */
    public SVSubscriptionLayoutPresenter(Activity activity, T view, SVInAppBillingUpsellPoint upsellPoint, SVConstants.SERVICES_VARIANTS serviceVariant,
                                            SignInOrPurchaseCompletionHandler signInOrPurchaseListener, BBProgressView.BackPressHandler backPressHandler) {

        // -3 marks that no client orientation has been saved yet
        mClientOrientation = -3;
        mServiceVariant = serviceVariant;
        mClientActivity = activity;
        mSignInOrPurchaseCompletionHandler = signInOrPurchaseListener;
        mBackPressHandler = backPressHandler;
        mUpsellPoint = upsellPoint;
        mView = view;
        mAnalyticsClient = new SVBillingAnalyticsClientImpl();

        // Only a signed-in, unentitled user needs prices; the spinner shown here is dismissed by
        // fetchProductDescription once both sources answer or the request fails.
        if (SVServicesAccount.getInstance().isSignedIn() && !SVServicesAccount.getInstance().isEntitledForService(mServiceVariant.mServiceType)) {
            showProgressDialog();
            fetchProductDescription();
            if (BBNetworkUtils.isNetworkAvailable(mClientActivity)) {
                fetchAndUpdateSubscriptionHistoryPref();
            }
        }

        if (mView != null) {
            initSubscriptionLayout();
        }
    }

    /**
     * track a sign-in button tap
     */

    private void trackSignInAnalytics(SVConstants.SERVICE_AUTH_SIGNIN_TYPE type, String action, String analyticsData, HashMap<String, Object> contextData) {
        // Reports the tap under the "SUSI" category; the context data already carries the login
        // location.
        SVServicesAccount servicesAccount = SVServicesAccount.getInstance();
        servicesAccount.trackAction(action, "SUSI", analyticsData, contextData);
    }

    /**
     * Starts the login activity for the chosen provider with the upsell point attached, then
     * records the sign-in type on the account. The request code must be one handleLoginResult
     * recognises for the result to be processed.
     */
    private void initiateLoginWorkflow(SVConstants.SERVICE_AUTH_SIGNIN_TYPE signinType, int requestCode) {
        Intent loginIntent = SVServiceLoginFactory.getLoginIntent(mClientActivity, signinType);
        loginIntent.putExtra("adb.event.context.subscription.login_location", mUpsellPoint);

        mClientActivity.startActivityForResult(loginIntent, requestCode);

        //Store Login Type
        SVServicesAccount.getInstance().setSignInType(signinType);
    }

    @Override
    public void onSignInButtonClicked(SVConstants.SERVICE_AUTH_SIGNIN_TYPE signinType) {
        // Context data shared by every sign-in analytics call below.
        HashMap<String, Object> contextData = new HashMap<>();
        contextData.put("adb.event.context.subscription.login_location", mUpsellPoint.toString());
        //If upsell point is Dynamic View, add a sign-in source key in context data
        if (mUpsellPoint.getServiceToBePurchased() == SVInAppBillingUpsellPoint.ServiceToPurchase.DYNAMIC_VIEW) {
            contextData.put("adb.event.context.dv.signinsource", "Signed-in after DV icon tap");
        }
        // With no network the user sees the network error dialog and nothing is launched.
        boolean isNetworkAvailable = checkAndHandleNetworkAvailability(true);

        if (isNetworkAvailable) {
            // Request codes per provider: Adobe sign-up and sign-in use 2500, Facebook 2501,
            // Google 2502 and Apple 2503, matching the codes checked in handleLoginResult.
            switch (signinType) {
                case IMS_SIGNUP:
                    initiateLoginWorkflow(SVConstants.SERVICE_AUTH_SIGNIN_TYPE.IMS_SIGNUP, 2500);
                    trackSignInAnalytics(SVConstants.SERVICE_AUTH_SIGNIN_TYPE.IMS_SIGNUP, "Adobe Sign-Up Button Tapped", "Sign-Up", contextData);
                    break;
                case IMS:
                    initiateLoginWorkflow(SVConstants.SERVICE_AUTH_SIGNIN_TYPE.IMS, 2500);
                    // The IMS event name depends on which login button is on screen: the combined
                    // sign-in-or-sign-up button wins if visible, else the sign-in-only button; if
                    // neither is visible, or the view has no login buttons, no event is sent.
                    if (mView.getSubscriptionViewType() == SVSubscriptionViewPresenterContract.SubscriptionViewType.VIEW_WITH_LOGIN_BUTTONS) {
                        if (!isViewHidden(((SVSubscriptionViewPresenterContract.SubscriptionPageLoginView) mView).getSignInOrSignUpButtonVisibility())) {
                            trackSignInAnalytics(SVConstants.SERVICE_AUTH_SIGNIN_TYPE.IMS, "Sign-In or Sign-Up Button Tapped", "Sign-In", contextData);
                        } else if (!isViewHidden(((SVSubscriptionViewPresenterContract.SubscriptionPageLoginView) mView).getSignInOnlyButtonVisibility())) {
                            trackSignInAnalytics(SVConstants.SERVICE_AUTH_SIGNIN_TYPE.IMS, "Adobe Sign-In Button Tapped", "Sign-In", contextData);
                        }
                    }
                    break;
                case GOOGLE:
                    initiateLoginWorkflow(SVConstants.SERVICE_AUTH_SIGNIN_TYPE.GOOGLE, 2502);
                    trackSignInAnalytics(SVConstants.SERVICE_AUTH_SIGNIN_TYPE.GOOGLE, "Google Sign-In Button Tapped", "Sign-In", contextData);
                    break;
                case FACEBOOK:
                    initiateLoginWorkflow(SVConstants.SERVICE_AUTH_SIGNIN_TYPE.FACEBOOK, 2501);
                    trackSignInAnalytics(SVConstants.SERVICE_AUTH_SIGNIN_TYPE.FACEBOOK, "Facebook Sign-In Button Tapped", "Sign-In", contextData);
                    break;
                case APPLE:
                    initiateLoginWorkflow(SVConstants.SERVICE_AUTH_SIGNIN_TYPE.APPLE, 2503);
                    trackSignInAnalytics(SVConstants.SERVICE_AUTH_SIGNIN_TYPE.APPLE, "Apple Sign-In Button Tapped", "Sign-In", contextData);
                    break;
            }
        }
    }

    @Override
    public void onSubscribeButtonClicked() {
        // Uses the presenter's own service variant.
        onSubscribeButtonClicked(mServiceVariant);
    }

    /**
     * tracks the tap on the subscribe button
     */
    protected void sendSubscribeNowButtonTappedAlanytics() {
        // Records whether the tap came from a signed-in or signed-out user, plus the subscription
        // type and upsell location.
        HashMap<String, Object> hashMap = new HashMap<>();

        String analyticsData = "Signed In";
        if (!SVServicesAccount.getInstance().isSignedIn()) {
            analyticsData = "Signed Out";
        }
        hashMap.put("adb.event.context.subscription.authentication_status", analyticsData);

        addSubscriptionInfoInContextData(hashMap);
        SVAnalytics.getInstance().trackAction("Subscribe tapped", "Service Marketing", "Subscription Page", hashMap);

    }

    /**
     * Decides the next step in order: a signed-out user is sent to sign in; a user who may buy the
     * variant goes to the purchase, unless in-app purchase is unavailable in their country or
     * other subscriptions must be cancelled first, each of which shows a dialog instead; a user
     * who may not buy sees the not-allowed dialog.
     */
    @Override
    public void onSubscribeButtonClicked(SVConstants.SERVICES_VARIANTS serviceVariant) {
        sendSubscribeNowButtonTappedAlanytics();
        if (!SVServicesAccount.getInstance().isSignedIn()) {
            initiateUserSignIn();
        } else if (SVServicesAccount.getInstance().canPurchaseService(serviceVariant)) {
            if (SVUtils.isInAppPurchaseAvailableInUsersCountry()) {
                // A non-empty list means existing subscriptions conflict with this one, so the
                // view asks the user to cancel them before any purchase starts.
                ArrayList<SVConstants.SERVICES_VARIANTS> subscriptionsNeedingCancellation = SVServicesAccount.getInstance().
                        getSubscriptionNeedingCancellation(serviceVariant);

                if (!subscriptionsNeedingCancellation.isEmpty()) {
                    mView.showDialogToCancelExistingSubscription(serviceVariant, subscriptionsNeedingCancellation);
                } else {
                    launchInAppPurchaseDialog(serviceVariant);
                }
            } else {
                mView.showPurchaseNotAvailableDialog(serviceVariant);
            }
        } else {
            // A failure while showing the not-allowed dialog is only logged, so the tap ends
            // quietly.
            try {
                mView.showPurchaseNotAllowedDialog();
            } catch (Exception e) {
                SVUtils.logit(e.getMessage());
            }
        }
    }

    /**
     * One entitlement check in the post-purchase polling loop. If the account now has the
     * subscription, the spinner is dismissed, pending provisioning is updated and the client is
     * told of success; otherwise the next retry is scheduled on mUpdateSubscriptionStatusHandler
     * with the delay at mEntitlementCallCount, which then advances.
     */
    private void refreshServiceSubscriptionStatus() {
        BBLogUtils.logWithTag(CSDK_TAG, "Entitlement code made : " + System.currentTimeMillis());

        SVFetchUsersSubscriptionsAsyncTask task = new SVFetchUsersSubscriptionsAsyncTask((result, resultCode) -> {

            // The decision reads the account state after the fetch task completes; result and
            // resultCode are not examined.
            if (SVServicesAccount.getInstance().isSubscriptionAvailableForService(mServiceVariant)) {
                purchaseFinishTime = System.currentTimeMillis();
                BBLogUtils.logWithTag(CSDK_TAG, "Purchase finish after getting entitlement: " + String.valueOf(purchaseFinishTime) + "--------" + mEntitlementCallCount);
                BBLogUtils.logWithTag(CSDK_TAG, "Purchase finish time taken: " + (purchaseFinishTime - purchaseStartTime));
                /*
                 * remove the progress view, as entitlement call has completed
                 */
                dismissProgressDialog();

                SVUtils.updatePendingProvisioningList();

                //notify the client that the purchase has completed
                if (mSignInOrPurchaseCompletionHandler != null)
                    mSignInOrPurchaseCompletionHandler.onSuccess();
            } else {
                BBLogUtils.logWithTag(CSDK_TAG, "Entitlement call succeeded but user still not entitled: " + System.currentTimeMillis() + "------ " + mEntitlementCallCount);

                Message message = Message.obtain(); // Creates an new Message instance
                message.what = REFRESH_SUBSCRIPTION_STATUS_MESSAGE;
                // Example: the check run when the count is 1 schedules the next after 1000 ms and
                // leaves the count at 2. The handler stops polling when the count reaches the
                // array length, so ten delays give nine checks and about 33 seconds of waiting
                // before the validation error dialog.
                mUpdateSubscriptionStatusHandler.sendMessageDelayed(message, mEntitlementCallDelayTiming[mEntitlementCallCount++]);
            }
        });

        // Every entitlement check also fires a separate share-limits fetch whose result is not
        // awaited here.
        task.taskExecute();
        // Initiate one more call to check Users Share Limits for this user.

        new SVBlueHeronUserShareLimitsAsyncTask(null).taskExecute();

    }

    @Override
    public AppCompatActivity getClientActivity() {
        // Casts the stored activity, so callers of this method need the client to be an
        // AppCompatActivity.
        return (AppCompatActivity) mClientActivity;
    }

    /**
     * Dismisses and clears the spinner if it is showing. When its owner activity is finishing it
     * is left alone and mProgressView stays set; a failed dismiss is logged and the reference is
     * still cleared, so later calls do not retry it.
     */
    private void dismissProgressDialog() {
        if (mProgressView != null && mProgressView.isShowing()) {
            Activity act = mProgressView.getOwnerActivity();
            if (act != null && act.isFinishing()) {
                //don't dismiss, when user go away to allow system to gracefully destroy the dialog
            } else {
                try {
                    mProgressView.dismiss();
                    mProgressView = null;
                } catch (Exception e) {
                    BBLogUtils.logException("Exception in dismissing BBProgressView: ", e);
                    mProgressView = null;
                }
            }
        }
    }

    /**
     * Creates a new spinner on each call; it cannot be cancelled by touch or back, and back
     * presses go to handleBackPress. It is not shown while the activity is finishing, though
     * mProgressView still refers to it.
     */
    private void showProgressDialog() {
        mProgressView = new BBProgressView(mClientActivity, this::handleBackPress);
        mProgressView.setCanceledOnTouchOutside(false);
        mProgressView.setCancelable(false);
        if (!mClientActivity.isFinishing())
            mProgressView.show();
    }

    /**
     * Sign-in started from the subscribe button: ADC subscriptions without shared login open the
     * sign-up flow with request code 2004, every other case opens Adobe sign-in with 2500. Without
     * network only the error dialog appears.
     */
    private void initiateUserSignIn() {
        boolean isNetworkAvailable = checkAndHandleNetworkAvailability(true);

        if (isNetworkAvailable) {

            if (mServiceVariant == SVConstants.SERVICES_VARIANTS.ADC_SUBSCRIPTION && !SVServicesAccount.getInstance().shouldPerformSharedLogin()) {
                Intent loginIntent = SVServiceLoginFactory.getLoginIntent(mClientActivity, SVConstants.SERVICE_AUTH_SIGNIN_TYPE.IMS_SIGNUP);
                loginIntent.putExtra("adb.event.context.subscription.login_location", mUpsellPoint.toString());
                mClientActivity.startActivityForResult(loginIntent, 2004);
                SVServicesAccount.getInstance().setSignInType(SVConstants.SERVICE_AUTH_SIGNIN_TYPE.IMS_SIGNUP);
            } else {
                Intent loginIntent = SVServiceLoginFactory.getLoginIntent(mClientActivity, SVConstants.SERVICE_AUTH_SIGNIN_TYPE.IMS);
                loginIntent.putExtra("adb.event.context.subscription.login_location", mUpsellPoint.toString());
                mClientActivity.startActivityForResult(loginIntent, 2500);
                SVServicesAccount.getInstance().setSignInType(SVConstants.SERVICE_AUTH_SIGNIN_TYPE.IMS);
            }
        }
    }

    @Override
    public void launchInAppPurchaseProcedure(SVConstants.SERVICES_VARIANTS serviceVariant) {
        launchInAppPurchaseDialog(serviceVariant);
    }

    /**
     * Checks run in order and each can end the flow: no network shows the error dialog before any
     * spinner appears; a pending change-of-ID workflow or a stored masked Adobe ID shows the
     * active-purchase dialog; a subclass may show a cross-store dialog instead. Only after these
     * does it mark the paywall user-triggered, show the spinner and call makePaymentFor.
     */
    private void launchInAppPurchaseDialog(SVConstants.SERVICES_VARIANTS serviceVariant) {
        boolean isNetworkAvailable = BBNetworkUtils.isNetworkAvailable(mClientActivity);
        // This is added so that user does not see a spinner(Progress Dialog) when there is no network.
        if (!isNetworkAvailable) {
            mView.showNetworkErrorDialog(serviceVariant, false);
            return;
        }

        // Added for dealing with user changing his ID during the purchase process.
        if (SVPayWallAuthSessionHelper.Companion.getHasGotChangeIdWorkFlow() || SVUserPurchaseHistoryPrefManager.INSTANCE.getMaskedAdobeId() != null) {
            SVPayWallAnalyticsHandler.INSTANCE.logAnalyticsPurchaseNotAllowed();
            mView.showActivePurchaseDialog(SVUserPurchaseHistoryPrefManager.INSTANCE.getMaskedAdobeId());
            return;
        }

        if (shouldShowCrossStoreSubscriptionDailog()) {
            showCrossStoreSubscriptionDialog();

        } else {

            String sku = SVContext.getSkuHelper().convertServiceVariantToSkuId(serviceVariant);

            // Marking the paywall as triggered by the user
            AdobePayWallHelper.getInstance().markUserTriggeredPayWall(true);
            purchaseStartTime = System.currentTimeMillis();
            BBLogUtils.logWithTag(CSDK_TAG, "Purchase started with call(makePaymentFor): " + purchaseStartTime + "-----" + SVServicesAccount.getInstance().getUserID());
            showProgressDialog();

            AdobePayWallHelper.getInstance().makePaymentFor(mClientActivity, sku, false,
                    payWallData ->
                    {
                        // Success counts only when no further workflow is pending and an
                        // entitlement came back; then post-purchase entitlement polling starts.
                        if (payWallData.getWorkFlow() == null && payWallData.getEntitlement() != null) {

                            purchaseFinishTime = System.currentTimeMillis();
                            BBLogUtils.logWithTag(CSDK_TAG, "Payment Successful with call(makePaymentFor): " + String.valueOf(purchaseFinishTime));
                            BBLogUtils.logWithTag(CSDK_TAG, "Payment Success time taken: " + (purchaseFinishTime - purchaseStartTime));
                            doProcessingAfterPurchaseSuccess();
                        }
                    },
                    e -> {
                        // For the in-app trial layout the main view is made visible again when the
                        // purchase fails.
                        if (mView.getSubscriptionViewType() == SVSubscriptionViewPresenterContract.SubscriptionViewType.IN_APP_TRIAL_MESSAGE) {
                            setLayoutVisibility(View.VISIBLE);
                        }

                        // Only PayWallException errors are timed and passed to handlePayWallError.
                        if (e instanceof PayWallException) {
                            purchaseFinishTime = System.currentTimeMillis();
                            BBLogUtils.logWithTag(CSDK_TAG, "Purchase failure with call(makePaymentFor): " + String.valueOf(purchaseFinishTime));
                            BBLogUtils.logWithTag(CSDK_TAG, "Purchase failure time taken: " + (purchaseFinishTime - purchaseStartTime));
                            handlePayWallError((PayWallException) e);
                        }
                    }
            );

            // Tracking the purchase action.
            String skuField = mAnalyticsClient.getAnalyticsServiceTypeFromSku(sku);
            // The purchase-started event is sent right after makePaymentFor is called, before its
            // outcome is known, with the service type derived from the SKU.
            HashMap<String, Object> fieldData = new HashMap<>();
            fieldData.put(mAnalyticsClient.getServiceTypeContext(), skuField);
            sendAnalyticsData(mAnalyticsClient.getIAPStartedString(), fieldData);
        }
    }

    /**
     * Adds subscription type and upsell location to the given map before reporting the in-app
     * purchase event.
     */
    private void sendAnalyticsData(String analyticEvent, HashMap<String, Object> fieldData) {
        addSubscriptionInfoInContextData(fieldData);
        SVUtils.trackInAppPurchaseReport(analyticEvent, fieldData);
    }

    /**
     * Subclass hook that shows the dialog for a user already subscribed through another store.
     */
    public abstract void showCrossStoreSubscriptionDialog();

    /**
     * Subclass decides whether a cross-store subscription should block the purchase; checked
     * before makePaymentFor.
     */
    public abstract boolean shouldShowCrossStoreSubscriptionDailog();

    /**
     * Receives each store's subscription result from fetchAndUpdateSubscriptionHistoryPref, one
     * call per store, in whatever order the stores answer.
     */
    public abstract void setCrossStoreSubscriptionStatus(PayWallController.AppStoreName storeName, boolean isSubscribed);

    /**
     * Runs after the paywall reports success. The user's Adobe ID is added to the timed-out list
     * and success analytics fire; the retry handler is created before the first check is posted,
     * because a failed check posts to it at once.
     */
    private void doProcessingAfterPurchaseSuccess() {
        SVUtils.addUserAdobeIDToTimedOutList(SVContext.getInstance().getAppContext(), mServiceVariant);

        onPurchaseSuccess();

        // Retries the entitlement check until the service shows up or the retries run out
        mUpdateSubscriptionStatusHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Polling stops silently once the spinner has been cleared, for example when
                // setLayoutVisibility hides the page.
                if (msg.what == REFRESH_SUBSCRIPTION_STATUS_MESSAGE && mProgressView != null) {
                    // While delays remain another check runs; once all are used the spinner is
                    // dismissed, a no-entitlement event is tracked and the validation error dialog
                    // is shown.
                    if (mEntitlementCallCount < mEntitlementCallDelayTiming.length) {
                        refreshServiceSubscriptionStatus();
                        return true;
                    } else {
                        dismissProgressDialog();
                        HashMap<String, Object> hashMap = new HashMap<>();
                        addSubscriptionInfoInContextData(hashMap);
                        SVAnalytics.getInstance().trackAction("In-App purchase Success with No Entitlement", "Service Marketing", "Subscription Page", hashMap);
                        ((SVSubscriptionViewPresenterContract.SubscriptionView) mView).showPurchaseValidationErrorDialog(mServiceVariant);
                        return true;
                    }
                }
                return false;
            }
        });

        // Reset so each purchase gets the full delay schedule; the first check then waits
        // delay[0], 2000 ms, and leaves the count at 1. It uses a plain Handler on the calling
        // thread's Looper.
        mEntitlementCallCount = 0;
        // First entitlement check after the first delay
        new Handler().postDelayed(() -> refreshServiceSubscriptionStatus(), mEntitlementCallDelayTiming[mEntitlementCallCount++]);
    }

    /**
     * Subclass applies a requested orientation to the client activity; called from
     * onVisibilityChanged.
     */
    protected abstract void forceOrientaion(int requestedOrientation);

    /**
     * Tracks the IAP event with the upsell point and SKU, tells the subclass which service was
     * bought, then tracks the subscribe-successful action with the subscription context data.
     */
    private void onPurchaseSuccess() {
        String sku = SVContext.getSkuHelper().convertServiceVariantToSkuId(mServiceVariant);
        SVAnalytics.getInstance().trackIAPEvent(mUpsellPoint.toString(), sku);

        HashMap<String, Object> hashMap = new HashMap<>();
        addSubscriptionInfoInContextData(hashMap);

        SVInAppBillingUpsellPoint.ServiceToPurchase serviceToPurchase = mUpsellPoint.getServiceToBePurchased();
        /*
        Notify the subclass of the purchased service.
        */
        onPurchaseSuccess(serviceToPurchase, sku);


        SVAnalytics.getInstance().trackAction("Subscribe Successful", "Service Marketing", "Subscription Page", hashMap);
    }

    /**
     * Subclass hook run once per paywall success, before entitlement polling begins.
     */
    public abstract void onPurchaseSuccess(SVInAppBillingUpsellPoint.ServiceToPurchase serviceToPurchase, String sku);

    /**
     * Subclass hook called when product details from AIS arrive, to redraw the page.
     */
    public abstract void refreshUIAfterLogin();

    /**
     * Must be called from the client activity's onActivityResult. Returns true only for the login
     * request codes 2500 to 2503, after handling them; any other code returns false untouched so
     * the caller can handle it.
     */
    public boolean handleLoginResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 2500 ||
                requestCode == 2501 ||
                requestCode == 2502 ||
                requestCode == 2503) {


            // A successful login finishes the activity if the user already has the service, shows
            // the store-missing dialog if no app store is set up, and otherwise rebuilds the page,
            // runs onLoginSuccess and tells the view.
            if (resultCode == Activity.RESULT_OK && SVServicesAccount.getInstance().isSignedIn()) {
                //If User is already entitled, Finish the client activity
                if (SVServicesAccount.getInstance().isEntitledForService(mServiceVariant.mServiceType)) {
                    mClientActivity.finish();
                } else if (!SVUtils.hasAppStoreSetup(mServiceVariant) && !SVServicesAccount.getInstance().isEntitledForService(mServiceVariant.mServiceType)) {
                    mView.showPlayStoreNotAvailableDialog();
                } else {
                    initSubscriptionPage();
                    adjustSigningContent();
                    onLoginSuccess();
                    ((SVSubscriptionViewPresenterContract.SubscriptionView) mView).onLoginSuccess();
                }
            } else if (resultCode != 2 && resultCode != 3) {
                // Reached for any result other than OK with a signed-in user, 2 or 3, such as a
                // cancel; the layout is simply rebuilt.
                initSubscriptionLayout();
            } else { //Activity returned an error (2) or a throttle error (3)
                if (requestCode == 2500) { // Only the Adobe ID login checks the app store setup
                    if (!SVUtils.hasAppStoreSetup(mServiceVariant)) {
                        mView.showPlayStoreNotAvailableDialog();
                    }
                } else {
                    // Social logins show a toast, throttle text for 3 and a generic error for 2,
                    // then rebuild the layout.
                    Context ctx = SVContext.getInstance().getAppContext();

                    BBToast toast = new BBToast(ctx, 1);
                    toast.withStringResource(resultCode == 3 ? R.string.IDS_IMS_THROTTLE_ERROR : R.string.IDS_CLOUD_TRANSFER_ERROR_WITH_TITLE);
                    toast.show();
                    initSubscriptionLayout();
                }
            }
            return true;
        }

        return false;

    }

    /**
     * Builds the page, then for any variant other than ADC_SUBSCRIPTION either starts shared login
     * or checks purchase availability. Shared login is tried only with network and when the
     * account says it applies; no network dialog is shown here.
     */
    public void initSubscriptionLayout() {
        initSubscriptionPage();

        if (mServiceVariant != SVConstants.SERVICES_VARIANTS.ADC_SUBSCRIPTION) {
            //	start the shared (SSO) login when it applies
            boolean isNetworkAvailable = checkAndHandleNetworkAvailability(false);

            if (isNetworkAvailable && SVServicesAccount.getInstance().shouldPerformSharedLogin()) {
                SVServicesAccount.getInstance().setSignInScreenShownInClient(true);
                // On SSO success the Adobe login activity opens with request code 2500 and a
                // progress-bar flag, so its result returns through handleLoginResult.
                SVServicesAccount.getInstance().initiateSSO(new IAuthSSOInitCallback() {
                    @Override
                    public void complete() {
                        SVServicesAccount.getInstance().setSignInScreenShownInClient(false);
                        Intent intent = SVServiceLoginFactory.getLoginIntent(mClientActivity, SVConstants.SERVICE_AUTH_SIGNIN_TYPE.IMS);
                        intent.putExtra("shouldShowProgressBar", true);
                        mClientActivity.startActivityForResult(intent, 2500);
                        Context ctx = SVContext.getInstance().getAppContext();

                        BBToast toast = new BBToast(ctx, 0);
                        toast.withStringResource(R.string.SV_SIGNING_IN_STR);
                        toast.show();
                    }

                    @Override
                    public void error(AdobeCSDKException exception) {
                        BBLogUtils.logException("SSO Exception", exception);
                        // The exception is cast to AdobeAuthException, so SSO errors are expected
                        // to be of that type; only the service-down code shows a toast.
                        AdobeAuthException ex = (AdobeAuthException) exception;
                        if (ex.getErrorCode() == AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_SERVICE_DOWN) {
                            Context ctx = SVContext.getInstance().getAppContext();

                            BBToast toast = new BBToast(ctx, 1);
                            toast.withStringResource(R.string.IDS_IMS_THROTTLE_ERROR);
                            toast.show();
                        }
                    }
                });
            } else {
                initSubscriptionLayoutInternal();
            }
        }
    }

    /**
     * Hides the main view and reports that purchase is unavailable when the app store is not set
     * up or the product's first price string is empty. The dialog depends on both: a signed-in
     * user with an empty price sees the store-not-available dialog; any other case, such as a
     * missing store with a known price, sees the already-subscribed dialog.
     */
    private void initSubscriptionLayoutInternal() {
        SVServicesAccount.getInstance().setSignInScreenShownInClient(true);

        String sku = SVContext.getSkuHelper().convertServiceVariantToSkuId(mServiceVariant);
        // Details come from the purchase-history prefs that the product lookup fills; the checks
        // below read the first element of the stored price.
        SVProductDetails productDescription = SVUserPurchaseHistoryPrefManager.INSTANCE.getProductDetail(sku);

            /*
            Purchase cannot be made if the app store is not set up on the device, or if no price
            was returned for the product. In such a case the main view is hidden and a dialog is shown.
            */
        if (!SVUtils.hasAppStoreSetup(mServiceVariant) || productDescription.getPrice().getFirst().isEmpty()) {
            ((SVSubscriptionViewPresenterContract.SubscriptionView) mView).setMainViewVisibility(View.GONE);
            HashMap<String, Object> hashMap = new HashMap<>();
            addSubscriptionInfoInContextData(hashMap);
            // Event name is the service type followed by " tapped - Purchase not available".
            String serviceType = SVUtils.getServiceType(mServiceVariant);
            serviceType += " tapped - Purchase not available";
            SVAnalytics.getInstance().trackEvent(serviceType, hashMap);

            if (SVServicesAccount.getInstance().isSignedIn() && (productDescription.getPrice().getFirst().isEmpty())) {
                mView.showPlayStoreNotAvailableDialog();
            } else {
                mView.showServiceAlreadySubscribedDialog();
            }
        }
    }

    /**
     * Both INVISIBLE and GONE count as hidden.
     */
    protected boolean isViewHidden(int viewVisibility) {
        return (viewVisibility == View.INVISIBLE || viewVisibility == View.GONE);
    }

    /**
     * VISIBLE is applied only when an app store is set up or the variant is ADC_SUBSCRIPTION, and
     * then logs a marketing-page-shown event; any other value hides the main view and dismisses
     * the spinner, which also halts entitlement polling. Does nothing without a view.
     */
    public void setLayoutVisibility(int visibility) {
        if (mView != null) {

            if (visibility == View.VISIBLE) {

                if (SVUtils.hasAppStoreSetup(mServiceVariant) || mServiceVariant == SVConstants.SERVICES_VARIANTS.ADC_SUBSCRIPTION) {
                    ((SVSubscriptionViewPresenterContract.SubscriptionView) mView).setMainViewVisibility(visibility);
                    logMarketingPageShownAnalytics();
                }
            } else {
                ((SVSubscriptionViewPresenterContract.SubscriptionView) mView).setMainViewVisibility(visibility);
                dismissProgressDialog();
            }
        }


    }

    /**
     * Fetch product descriptions for the SKUs of the services.
     * The UI is refreshed once the details from AIS arrive, and the progress
     * view is dismissed once both sources have answered.
     */
    private void fetchProductDescription() {

        // Requests details for every SKU the SKU helper lists.
        AdobePayWallHelper.getInstance().requestProductData(SVContext.getSkuHelper().getSkuList(),

                //Success Completion
                productData -> {

                    SVPayWallHelper.INSTANCE.processProductDetails(productData);

                    // AIS data triggers the subclass UI refresh right away.
                    if (productData.getProductDetailsSources().contains(AdobePayWallHelper.ProductDetailsSource.AIS)) {
                        refreshUIAfterLogin();
                    }


                    // Two sources mean both have answered, so only then is the spinner dismissed.
                    if (productData.getProductDetailsSources().size() == 2) {
                        dismissProgressDialog();
                    }
                },

                //Failure Completion
                e -> {
                    // On failure the spinner goes away, and a PayWallException is passed on for an
                    // AIS lookup.
                    dismissProgressDialog();
                    if (e instanceof PayWallException) {
                        PayWallException exception = (PayWallException) e;
                        SVPayWallHelper.INSTANCE.fetchProductDetailsFromAIS(exception);
                    }
                });
    }

    @Override
    public void handleBackPressWhenDialogIsOpen() {
        // Shares the progress view's back-press path.
        handleBackPress();
    }

    @Override
    public Activity getActivity() {
        return mClientActivity;
    }

    @Override
    public void onSignInButtonClickedFromDialog() {
        // A sign-in tap inside a dialog behaves like the Adobe sign-in button.
        onSignInButtonClicked(SVConstants.SERVICE_AUTH_SIGNIN_TYPE.IMS);
    }

    /**
     * Logs analytics and the description, shows a debug toast only when PRE_RC_ONLY is set,
     * dismisses the spinner, then picks the dialog by error source. Unlisted error kinds show
     * nothing beyond the dismissed spinner.
     */
    private void handlePayWallError(PayWallException e) {
        logErrorAnalytics(e);
        BBLogUtils.logWithTag(CSDK_TAG, " " + e.getDescription());

        if (SVConfig.PRE_RC_ONLY) {
            new BBToast(mClientActivity.getApplication(), 1)
                    .withText("Paywall exception: " + e.getDescription()).show();
        }

        dismissProgressDialog();


        switch (e.getError()) {

            // NGL errors are shown as a network failure.
            case ErrorFromNGL:
                mView.showNetworkErrorDialog(mServiceVariant, false);
                break;

            case ErrorFromAppStore:
                handleAppStoreError(e);
                break;

            case ErrorFromAIS:
                handleAISError(e.getAISError());
                break;

            // Already-owned items get the same validation dialog as a purchase that never became
            // an entitlement.
            case ItemAlreadyOwned:
                ((SVSubscriptionViewPresenterContract.SubscriptionView) mView).showPurchaseValidationErrorDialog(mServiceVariant);
                break;

            default:
                break;
        }
    }

    private void logErrorAnalytics(PayWallException e) {
        HashMap<String, Object> contextData = new HashMap<>();
        addSubscriptionInfoInContextData(contextData);
        SVPayWallAnalyticsHandler.INSTANCE.logPurchaseError(contextData, e);
    }

    /**
     * An offline AIS call gets the network dialog with its flag set to true; any other AIS error
     * gets the validation error dialog.
     */
    private void handleAISError(AISErrorCode aisError) {

        if (aisError == AISErrorCode.NetworkOffline) {
            mView.showNetworkErrorDialog(mServiceVariant, true);
        } else {
            ((SVSubscriptionViewPresenterContract.SubscriptionView) mView).showPurchaseValidationErrorDialog(mServiceVariant);
        }
    }

    /**
     * Sends a failure event with the service type and the store's error code, then chooses the UI:
     * already-owned and user-cancelled show nothing, service-unavailable shows the network dialog,
     * and every other store error shows the store-not-available dialog.
     */
    private void handleAppStoreError(PayWallException e) {
        HashMap<String, Object> contextData = new HashMap<>();
        String skuField = mAnalyticsClient.getAnalyticsServiceTypeFromSku(SVContext.getSkuHelper().
                convertServiceVariantToSkuId(mServiceVariant));
        String analyticsEvent = getPurchaseFailureEventString(e);

        contextData.put(mAnalyticsClient.getServiceTypeContext(), skuField);
        contextData.put(mAnalyticsClient.getSubscriptionFailureContext(), e.getAppStoreError().getCode());
        sendAnalyticsData(analyticsEvent, contextData);

        switch (e.getAppStoreError()) {
            case AppStoreItemAlreadyOwned:
                // Left blank.
                break;

            case AppStoreUserCanceled:
                // Left Blank, as user has cancelled the purchase.
                break;

            case AppStoreServiceUnavailable:
                mView.showNetworkErrorDialog(mServiceVariant, true);
                break;

            default:
                mView.showPlayStoreNotAvailableDialog();
                break;
        }
    }

    /**
     * Maps store errors to event names: cancelled, already owned, or unknown failure for all
     * others.
     */
    private String getPurchaseFailureEventString(PayWallException e) {
        if (e.getAppStoreError() == AppStoreError.AppStoreUserCanceled) {
            return mAnalyticsClient.getIAPCancelledString();
        }
        if (e.getAppStoreError() == AppStoreError.AppStoreItemAlreadyOwned) {
            return mAnalyticsClient.getIAPAlreadyPurchasedString();
        }
        return mAnalyticsClient.getIAPUnknownFailureString();
    }

    @Override
    public boolean isTrialConsumed() {
        // A null SKU counts as no trial consumed; otherwise the answer comes from the stored
        // product details.
        String sku = SVContext.getSkuHelper().convertServiceVariantToSkuId(mServiceVariant);
        return sku != null && SVUserPurchaseHistoryPrefManager.INSTANCE.getProductDetail(sku).isTrialConsumed();
    }

    /**
     * Shows the spinner and refetches product details for the now signed-in user, tracks the login
     * success when a service type exists, then notifies the client.
     */
    @Override
    public void onLoginSuccess() {
        showProgressDialog();
        fetchProductDescription();

        String serviceType = SVUtils.getServiceType(mServiceVariant);
        HashMap<String, Object> contextData = new HashMap<>();
        if (serviceType != null) {
            SVUtils.trackMarketingPageAction("Service Marketing Page Login Success", serviceType, contextData);
        }
        onLoginSuccessInternal();
    }

    @Override
    public void onLoginError() {
        // Shown for any login error, using the generic error string.
        Context ctx = SVContext.getInstance().getAppContext();

        BBToast toast = new BBToast(ctx, 1);
        toast.withStringResource(R.string.IDS_CLOUD_TRANSFER_ERROR_WITH_TITLE);
        toast.show();
    }

    private void onLoginSuccessInternal() {
        if (mSignInOrPurchaseCompletionHandler != null) {
            mSignInOrPurchaseCompletionHandler.onSuccess();
        }
    }

    @Override
    public void onLoginCancel() {
        //Do nothing
    }

    /**
     * Returns whether the network is up; the error dialog appears only when it is down and the
     * caller asks for it.
     */
    private boolean checkAndHandleNetworkAvailability(boolean showDialogIfnotAvailable) {
        boolean isNetworkAvailable = BBNetworkUtils.isNetworkAvailable(mClientActivity);
        if (!isNetworkAvailable && showDialogIfnotAvailable) {
            mView.showNetworkErrorDialog(mServiceVariant, false);
        }
        return isNetworkAvailable;
    }

    @Override
    public void handleBackPress() {
        // Without a handler, back presses while the spinner is up are ignored.
        if (mBackPressHandler != null) {
            mBackPressHandler.handleBackPress();
        }
    }

    /**
     * On phones only. The view's own main-view visibility decides the branch: when shown, the
     * requested orientation is saved, sensor portrait is forced unless already set, and the page
     * scrolls so the button shows; INVISIBLE and GONE both restore the saved orientation. Example:
     * a client in landscape is forced to portrait while the page shows and returns to landscape
     * once it hides.
     */
    @Override
    public void onVisibilityChanged(int visibility) {
        if (!((SVSubscriptionViewPresenterContract.SubscriptionView) mView).isRunningOnTablet()) {
            int mainViewVisibility = ((SVSubscriptionViewPresenterContract.SubscriptionView) mView).getMainViewVisibility();
            switch (mainViewVisibility) {
                case View.VISIBLE: {
                    mClientOrientation = mClientActivity.getRequestedOrientation();
                    if (mClientOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                        forceOrientaion(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                    ((SVSubscriptionViewPresenterContract.SubscriptionView) mView).scrollPageDownToMakeButtonVisible();
                    break;
                }
                case View.INVISIBLE: {
                    // same as GONE
                }
                case View.GONE: {
                    // Skipped while -3, meaning no orientation was ever saved.
                    if (mClientOrientation != -3) {
                        forceOrientaion(mClientOrientation);
                    }
                    break;
                }
            }
        }
    }

    private void logMarketingPageShownAnalytics() {
        HashMap<String, Object> contextData = new HashMap<>();
        addSubscriptionInfoInContextData(contextData);
        SVAnalytics.getInstance().trackAction("Marketing Page Shown", "Service Marketing", "Subscription Page", contextData);
    }

    /**
     * Mutates the given map: Acrobat Premium is labelled as a trial, other variants use their
     * display name, and the upsell location is always added.
     */
    private void addSubscriptionInfoInContextData(HashMap<String, Object> contextData) {
        if (mServiceVariant == SVConstants.SERVICES_VARIANTS.ACROBAT_PREMIUM_SUBSCRIPTION) {
            contextData.put("adb.event.context.subscription.subscription_type", "Acrobat Premium Trial");
        } else {
            contextData.put("adb.event.context.subscription.subscription_type", mServiceVariant.mDisplayName);
        }
        contextData.put("adb.event.context.last_upsell_location", mUpsellPoint.toString());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A configuration change rebuilds the layout only while the main view is shown.
        if (((SVSubscriptionViewPresenterContract.SubscriptionView) mView).isMainViewShown()) {
            initSubscriptionLayout();
        }
    }

    @Override
    public SVConstants.SERVICES_VARIANTS getServiceVariant() {
        return mServiceVariant;
    }

    @Override
    public SVInAppBillingUpsellPoint getUpsellPoint() {
        return mUpsellPoint;
    }

    public boolean isSignedIn() {
        // Reads the shared account state, not anything held by the presenter.
        return SVServicesAccount.getInstance().isSignedIn();
    }

    public void dismissDialogIfShown() {
        // Public entry for clients to clear the spinner; once cleared, entitlement polling also
        // stops.
        dismissProgressDialog();
    }

    /**
     * Asks the Google and Samsung stores for existing subscriptions; each answer goes to
     * setCrossStoreSubscriptionStatus with its store name so the subclass can later decide on the
     * cross-store dialog.
     */
    private void fetchAndUpdateSubscriptionHistoryPref() {
        SVGoogleBillingClient.INSTANCE.fetchSubscriptionsFromStore((isSubscribed) ->
                {
                    setCrossStoreSubscriptionStatus(PayWallController.AppStoreName.ANDROID, isSubscribed);
                    BBLogUtils.logWithTag(CSDK_TAG, "Google store subscription result: " + isSubscribed);
                }
        );

        SVSamsungBillingClient.INSTANCE.fetchSubscriptionsFromStore((isSubscribed) ->
                {
                    setCrossStoreSubscriptionStatus(PayWallController.AppStoreName.SAMSUNG, isSubscribed);
                    BBLogUtils.logWithTag(CSDK_TAG, "Samsung store subscription result: " + isSubscribed);
                }
        );
    }

    /**
     * Client callback; onSuccess is called after a login succeeds and after post-purchase polling
     * confirms the subscription.
     */
    public interface SignInOrPurchaseCompletionHandler {
        void onSuccess();

        void onFailure(String failureString, SignInOrPurchaseErrorType errorType);
    }

    /**
     * Error categories a client receives through onFailure.
     */
    public enum SignInOrPurchaseErrorType {
        PURCHASE_NOT_ALLOWED,           //Purchase not allowed
        FATAL_ERROR,                    // Error which cannot be handled by this flow
        DEFAULT                         // Default type when no information of error to client.
    }
}
