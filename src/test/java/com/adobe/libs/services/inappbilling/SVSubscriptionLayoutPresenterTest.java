/*
 * Exercises SVSubscriptionLayoutPresenter through Host, a minimal subclass, and View, which
 * records every dialog the presenter requests into shown. setUp starts the local server and, once
 * per process, registers SVContext with FasGoogleSkuImpl and sets up the auth environment. It then
 * builds the fresh activity that Host's constructor needs, and leaveThePayWall backs out after
 * each test. Tests sign in or out, create a Host and check the stored purchase history, the dialog
 * shown when the store is unreachable under Robolectric, and the redirect of a signed-out user to
 * a login activity.
 */
package com.adobe.libs.services.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.adobe.creativesdk.foundation.SignedInUser;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.adobe.creativesdk.foundation.paywall.AdobePayWallHelper;
import com.adobe.creativesdk.foundation.paywall.PayWallController;
import com.adobe.fas.Services.FasGoogleSkuImpl;
import com.adobe.libs.services.auth.SVServicesAccount;
import com.adobe.libs.services.content.SVContext;
import com.adobe.libs.services.ui.SVSubscriptionViewPresenterContract;
import com.adobe.libs.services.utils.SVConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The services' subscription screen through a host, as an app would write one, with Robolectric's (unavailable) Play store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SVSubscriptionLayoutPresenterTest {
    /**
     * Built fresh in setUp. Host's constructor and getActivity read it, so a Host must be created
     * only after setUp has run.
     */
    private Activity activity;
    /**
     * Each dialog View shows appends a label ending in ";", and onPurchaseSuccess appends "paid;".
     * The whole text therefore tells which dialogs appeared and in what order.
     */
    private final StringBuilder shown = new StringBuilder();

    /** The screen: it records each dialog the presenter asks for. */
    class View implements SVSubscriptionViewPresenterContract.SubscriptionView {
        /**
         * Visibility values are only stored here. isMainViewShown reports whether the last value
         * set was View.VISIBLE.
         */
        int subscribeButton, mainView;
        public int getSubscribeButtonVisibility() { return subscribeButton; }
        public void setSubscribeButtonVisibility(int v) { subscribeButton = v; }
        public int getMainViewVisibility() { return mainView; }
        public void setMainViewVisibility(int v) { mainView = v; }
        public boolean isMainViewShown() { return mainView == android.view.View.VISIBLE; }
        public void setAnnualRateText(String text) { }
        public void setAnnualRateVisibility(int v) { }
        public void setBusinessRateText(String pricingText, int durationID) { }
        public void setBusinessRateVisibility(int v) { }
        public void setUpsellTableVisibility(int v) { }
        public void generateUpsellTable() { }
        public void onLoginSuccess() { }
        public void scrollPageDownToMakeButtonVisible() { }
        public boolean isRunningOnTablet() { return false; }
        public void setBusinessImageResource(int id) { }
        public void setBusinessPropertyText(ArrayList<Integer> ids) { }
        public void setBusinessTitleText(int id) { }
        public void setBusinessImageContextDescription(int id) { }
        public void setSubscribeButtonText(int id) { }
        public void setSingleSubscriptionPromotionLayoutVisibility(int v) { }
        public void showPurchaseValidationErrorDialog(SVConstants.SERVICES_VARIANTS v) { shown.append("purchase validation error;"); }
        public void showSignInDialogFragment() { shown.append("sign in;"); }
        SVSubscriptionViewPresenterContract.SubscriptionPresenterInterface presenter;
        public SVSubscriptionViewPresenterContract.SubscriptionViewType getSubscriptionViewType() { return SVSubscriptionViewPresenterContract.SubscriptionViewType.VIEW_WITHOUT_LOGIN_BUTTONS; }
        public SVSubscriptionViewPresenterContract.SubscriptionPresenterInterface getPresenter() { return presenter; }
        public void setPresenter(SVSubscriptionViewPresenterContract.SubscriptionPresenterInterface p) { presenter = p; }
        public void showPlayStoreNotAvailableDialog() { shown.append("store not available;"); }
        public void showNetworkErrorDialog(SVConstants.SERVICES_VARIANTS v, boolean signIn) { shown.append("network error;"); }
        public void showServiceAlreadySubscribedDialog() { shown.append("already subscribed;"); }
        public void showPurchaseNotAllowedDialog() { shown.append("purchase not allowed;"); }
        public void showDialogToCancelExistingSubscription(SVConstants.SERVICES_VARIANTS v, ArrayList<SVConstants.SERVICES_VARIANTS> l) { shown.append("cancel existing;"); }
        public void showActivePurchaseDialog(String id) { shown.append("active purchase;"); }
        public void showPurchaseNotAvailableDialog(SVConstants.SERVICES_VARIANTS v) { shown.append("purchase not available;"); }
    }

    /** The app's side of the presenter. */
    class Host extends SVSubscriptionLayoutPresenter<SVSubscriptionViewPresenterContract.SubscriptionViewInterface> {
        Host() {
            // The upsell point is create-PDF from the settings plan-and-products touch point. The
            // variant is PDF_PACK_SUBSCRIPTION, the same one the buy test launches.
            super(activity, new View(), new SVInAppBillingUpsellPoint(SVInAppBillingUpsellPoint.ServiceToPurchase.CREATE_PDF,
                    SVInAppBillingUpsellPoint.TouchPointScreen.SETTINGS, SVInAppBillingUpsellPoint.TouchPoint.PLAN_AND_PRODUCTS),
                    SVConstants.SERVICES_VARIANTS.PDF_PACK_SUBSCRIPTION);
        }

        @Override public void showCrossStoreSubscriptionDialog() { }
        @Override public boolean shouldShowCrossStoreSubscriptionDailog() { return false; }
        @Override public void setCrossStoreSubscriptionStatus(PayWallController.AppStoreName storeName, boolean isSubscribed) { }
        @Override protected void forceOrientaion(int requestedOrientation) { }
        /**
         * Marks a completed purchase in shown, so the store-unavailable test can tell that no
         * purchase went through.
         */
        @Override public void onPurchaseSuccess(SVInAppBillingUpsellPoint.ServiceToPurchase serviceToPurchase, String sku) { shown.append("paid;"); }
        @Override public void refreshUIAfterLogin() { }
        @Override public void onLearnMoreClicked() { }
        @Override public void initSubscriptionPage() { }
        @Override public void adjustSigningContent() { }
        @Override public void setAcrobatPremiumLayout() { }
        @Override public void setDocCloudLayout() { }
        @Override public void setExportPDFLayout() { }
        @Override public Activity getActivity() { return activity; }
        @Override public void handleBackPressWhenDialogIsOpen() { }
        @Override public void onSignInButtonClickedFromDialog() { }
    }

    /** The app's services account (the app's own, FasAccountManager, is not in the build yet). */
    static class AppAccount extends SVServicesAccount {
        @Override protected String getClientID() { return "FillSign-test"; }
        @Override public String getCustomURI() { return null; }
        @Override protected String getClientSecret() { return "secret"; }
        @Override public String getFacebookAppId() { return "facebook-app"; }
        @Override public String getMasterURI() { return "Prod"; }
        @Override public boolean quickTokenExpirationOn() { return false; }
        @Override public void showReviewTermsUseDialog(AppCompatActivity context) { }
        @Override public String getGoogleAndroidClientId() { return "google-client"; }
        @Override public JSONObject getAnalyticsStateCodeForSocialSigninInJSON() { return new JSONObject(); }
        @Override protected String getNGLAppId() { return "FillSign1"; }
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // SVContext.getInstance throws until the library is registered. So the registration and
        // the account's auth setup run only in the first setUp of the process, before any test
        // signs in.
        try {
            SVContext.getInstance();
        } catch (RuntimeException notYetRegistered) {
            SVContext.register(app, "FillSign-test", "FillAndSign Android", null, null, new FasGoogleSkuImpl());
            AppAccount account = new AppAccount();
            account.initAuthEnvironment();
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void leaveThePayWall() {
        // Backs out of any pay wall a test opened, then idles the main looper so the work this
        // posts runs before the next test starts.
        AdobePayWallHelper.getInstance().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in as the services' sign-in screen does: marked as signing in, then through IMS. */
    private static void signIn(String email) throws Exception {
        SVServicesAccount.getInstance().setUserSigningIn(true);
        SignedInUser.signIn(email);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 polls 20 ms apart, about 20 seconds, idling the main looper each time. It
        // returns without failing when time runs out, so each caller checks the outcome itself
        // afterwards.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void theScreenListsTheProductsTheAppAsksFor() throws Exception {
        signIn("reader@example.com");
        new Host();
        String sku = SVContext.getSkuHelper().getSkuList().get(0);
        // The purchase-history preferences are read directly. The per-SKU key, the SKU followed by
        // "_trial_status", shows that product details for the first SKU have been stored.
        SharedPreferences history = SVContext.getInstance().getAppContext().getSharedPreferences("com.adobe.libs.services.auth.SVUserPurchaseHistory", Context.MODE_PRIVATE);
        await(() -> history.contains(sku + "_trial_status"));
        assertFalse(SVUserPurchaseHistoryPrefManager.INSTANCE.getProductDetail(sku).isTrialConsumed());
        assertTrue(history.contains(sku + "_trial_status"));
    }

    @Test
    public void aBuyEndsUnpaidWithTheStoreNotAvailable() throws Exception {
        signIn("buyer2@example.com");
        Host host = new Host();
        host.launchInAppPurchaseProcedure(SVConstants.SERVICES_VARIANTS.PDF_PACK_SUBSCRIPTION);
        // Waits for the first entry in shown. The exact match then also proves that no purchase
        // ("paid;") and no other dialog came before or alongside it.
        await(() -> shown.length() > 0);
        assertEquals("store not available;", shown.toString());
    }

    @Test
    public void aSignedOutUserIsSentToSignIn() throws Exception {
        // Signed out directly through the identity service, so the account is not signed in when
        // the subscribe button is pressed.
        AdobeAuthIdentityManagementService.getSharedInstance().signOut();
        new Host().onSubscribeButtonClicked();
        // The redirect is checked only by a class name containing "Login". The message prints the
        // intent, or null when nothing was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(String.valueOf(next), next != null && next.getComponent().getClassName().contains("Login"));
    }
}
