/*
 * Runs the sign-in flow as a short-lived activity. It forwards lifecycle events to an auth session
 * helper, and the helper's status callback decides what happens next: show the sign-in page, hand
 * off a continuable event, retry, or set up the services account. Each outcome the callback
 * reaches ends in exitLoginActivity, which records analytics, sets the result code and finishes. A
 * progress view, either a plain spinner or a splash screen, is shown on each status callback and
 * cleared on pause and on exit. A static retry counter, shared by all instances, limits how often
 * the sign-in page reopens when the session reports logged in but the services account is not
 * signed in.
 */
package com.adobe.libs.services.auth;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeSocialLoginParams;
import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeUXAuthManagerRestricted;
import com.adobe.creativesdk.foundation.adobeinternal.auth.IAdobeSocialProviderCallback;
import com.adobe.creativesdk.foundation.auth.AdobeAuthErrorCode;
import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionHelper;
import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionLauncher;
import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.internal.analytics.AdobeAnalyticsETSAuthEvent;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.adobe.creativesdk.foundation.internal.auth.IAdobeAuthLoginObserver;
import com.adobe.creativesdk.foundation.paywall.PayWallData;
import com.adobe.dcapilibrary.dcapi.client.folders.builder.DCGetSystemFoldersInitBuilder;
import com.adobe.dcapilibrary.dcapi.model.folder.getSystemFolders.DCSystemsFolderResponse;
import com.adobe.dcmanalytics.DCMAnalytics;
import com.adobe.libs.buildingblocks.dialogs.BBProgressView;
import com.adobe.libs.buildingblocks.toast.BBToast;
import com.adobe.libs.buildingblocks.utils.BBAsyncTask;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.adobe.libs.services.R;
import com.adobe.libs.services.SVCloudNetworkManager;
import com.adobe.libs.services.analytics.SVAnalytics;
import com.adobe.libs.services.config.SVConfig;
import com.adobe.libs.services.content.SVContext;
import com.adobe.libs.services.inappbilling.SVInAppBillingUpsellPoint;
import com.adobe.libs.services.inappbilling.SVPayWallAuthSessionHelper;
import com.adobe.libs.services.utils.SVConstants;
import com.adobe.libs.services.utils.SVDCApiClientHelper;
import com.adobe.libs.services.utils.SVSplashScreenProgressBar;
import com.adobe.libs.services.utils.SVUtils;

import java.io.IOException;
import java.util.HashMap;

public class SVServiceIMSLoginActivity extends AppCompatActivity {

    /**
     * Intent extra key. When true, the plain progress view is used even if the client does not
     * show its own sign-in screen.
     */
    public static final String SHOW_NORMAL_PROGRESS_BAR = "shouldShowProgressBar";
    /**
     * Custom result codes that sit beside the platform's RESULT_OK (-1) and RESULT_CANCELED (0).
     * They let callers tell a general login error (2) from a throttled service (3).
     */
    public static final int RESULT_LOGIN_ERROR = 2;
    public static final int RESULT_LOGIN_ERROR_SERVICE_THROTTLED = 3;
    /**
     * Set on the first logged-out callback, so later logged-out callbacks for this instance don't
     * reopen the sign-in page.
     */
    private boolean mSignInUIShown;
    protected AdobeAuthSessionHelper mAuthSessionHelper;
    protected AdobeUXAuthManagerRestricted mAuthManager = AdobeUXAuthManagerRestricted.getSharedAuthManagerRestricted();
    /**
     * Last continuable error code from the status callback. onActivityResult reads it to choose
     * between TOU tracking and re-authentication.
     */
    private AdobeAuthErrorCode mErrorCode = null;
    private BBProgressView mProgressView;
    private SVSplashScreenProgressBar mSplashScreenProgressView;
    private DCMAnalytics mAnalyticsHelper;
    private AdobeAuthSessionHelper.IAdobeAuthStatusCallback mAuthStatusCbk;
    private BBProgressView.BackPressHandler mProgressBackHandler;
    private SVSplashScreenProgressBar.BackPressHandler mSplashScreenProgressViewBackHandler;
    /**
     * Where the sign-in was triggered from, read from the launching intent. When it is null, no
     * login_location is added to analytics.
     */
    private SVInAppBillingUpsellPoint mUpsellPoint = null;


    /**
     * Count of number of times the user has tried to signin.
     * It gets incremented whenever signInUI is shown.
     */
    private static int retryCount = -1;
    /**
     * retryCount starts at -1, so shouldRetryAgain passes at -1, 0, 1 and 2, and the sign-in page
     * can open up to four times before the limit stops it. The counter is static, so it carries
     * across instances until exitLoginActivity resets it.
     */
    private static final int MAX_RETRY_COUNT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the client does not show its own sign-in screen, the window is transparent and the
        // opening transition is suppressed; onPause suppresses the closing transition under the
        // same condition.
        if(!SVServicesAccount.getInstance().getSignInScreenShownInClient()) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            overridePendingTransition(0, 0);
        }

        Intent intent = getIntent();
        if(intent != null) {
            mUpsellPoint = intent.getParcelableExtra("adb.event.context.subscription.login_location");
        }

        // Marks sign-in as in progress. exitLoginActivity leaves this true only when the result is
        // RESULT_OK.
        SVServicesAccount.getInstance().setUserSigningIn(true);


        mAnalyticsHelper = SVContext.getAnalyticsHelper();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.IDS_BLUE_HERON_LABEL);
        }

        mSignInUIShown = false;

        initProgressDialog();

        // In pre-release builds only, the auth environment is initialised before the session
        // helper is created.
        if (SVConfig.PRE_RC_ONLY) {
            SVServicesAccount.getInstance().initAuthEnvironment();
        }


        // The callback must exist before the helper is built, because it is passed to the
        // constructor. Swapping these lines would hand the helper a null callback.
        initCSDKAuthStatusCallback();
        mAuthSessionHelper = new AdobeAuthSessionHelper(mAuthStatusCbk);
        mAuthSessionHelper.onCreate(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();


        if (mAnalyticsHelper != null) {

            mAnalyticsHelper.collectLifecycleData(this);
        }

        // Each lifecycle method forwards to the session helper, which in turn drives the status
        // callback.
        mAuthSessionHelper.onResume();
    }

    @Override
    protected void onStart(){
        super.onStart();
        mAuthSessionHelper.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();

        if(!SVServicesAccount.getInstance().getSignInScreenShownInClient()) {
            overridePendingTransition(0, 0);
        }
        // Both progress view fields are nulled here, so the next status callback creates a fresh
        // view through showProgressDialog.
        dismissProgressDialog();
        if (mAnalyticsHelper != null) {

            mAnalyticsHelper.pauseCollectingLifecycleData();
        }

        mAuthSessionHelper.onPause();
    }

    @Override
    protected void onStop(){
        super.onStop();
        mAuthSessionHelper.onStop();
    }

    @Override
    public void onDestroy() {

        mAnalyticsHelper = null;

        super.onDestroy();

        mAuthSessionHelper.onDestroy();

    }

    /**
     * Both back handlers cancel the login. The views are created lazily by showProgressDialog, so
     * the fields start null.
     */
    protected void initProgressDialog()
    {
        mProgressBackHandler = new BBProgressView.BackPressHandler() {
            @Override public void handleBackPress() {
                exitLoginActivity(RESULT_CANCELED);
            }
        };

        mProgressView = null;

        mSplashScreenProgressViewBackHandler = new SVSplashScreenProgressBar.BackPressHandler() {
            @Override
            public void handleBackPress() {
                exitLoginActivity(RESULT_CANCELED);
            }
        };
        mSplashScreenProgressView = null;
    }

    /**
     * Uses the plain progress view when the client shows its own sign-in screen or the intent asks
     * for it, and the splash screen otherwise. A view is created only while its field is null; if
     * the activity is finishing, any shown view is dismissed instead.
     */
    protected void showProgressDialog() {
        boolean showProgressBar = getIntent().getBooleanExtra(SHOW_NORMAL_PROGRESS_BAR, false);

        if(SVServicesAccount.getInstance().getSignInScreenShownInClient() || showProgressBar) {
            if (mProgressView == null && !isFinishing()) {
                mProgressView = new BBProgressView(this, mProgressBackHandler);
                mProgressView.show();
            } else if (isFinishing()) {
                dismissProgressDialog();
            }
        } else {
            if (mSplashScreenProgressView == null && !isFinishing()) {
                mSplashScreenProgressView = new SVSplashScreenProgressBar(this, mSplashScreenProgressViewBackHandler);
                mSplashScreenProgressView.show();
            } else if (isFinishing()) {
                dismissProgressDialog();
            }
        }
    }


    /**
     * Dismisses whichever view exists and nulls its field, so repeated calls do nothing and the
     * next showProgressDialog can create a new view.
     */
    protected void dismissProgressDialog() {
        if (mProgressView != null) {
            mProgressView.dismiss();
            mProgressView = null;
        }

        if (mSplashScreenProgressView != null) {
            mSplashScreenProgressView.dismiss();
            mSplashScreenProgressView = null;
        }

    }

    /**
     * Builds the status callback handed to the session helper and registers a login observer with
     * the shared auth manager. The observer acts only on a user-cancelled error; its success
     * methods do nothing.
     */
    private void initCSDKAuthStatusCallback() {
        mAuthStatusCbk = new AdobeAuthSessionHelper.IAdobeAuthStatusCallback() {

            @Override
            public void call(AdobeAuthSessionHelper.AdobeAuthStatus authStatus, final AdobeAuthException error) {
                // Every status, including those the switch ignores, puts a progress view on screen
                // first.
                showProgressDialog();

                switch (authStatus) {
                    case AdobeAuthLoggedIn:
                        BBLogUtils.logWithTag("DelayLogin", Thread.currentThread().getName());
                        // After a one-second delay on this thread's looper, sign-in reopens if the
                        // services account is still not signed in and retries remain; otherwise
                        // the account is set up. Example: with retryCount at 3, shouldRetryAgain
                        // is false, so postAuthWork runs even when the account is not signed in.
                        new Handler().postDelayed(() -> {
                            if (!SVServicesAccount.getInstance().isSignedIn() && shouldRetryAgain()) {
                                BBLogUtils.logWithTag("DelayLogin", "postAuthWork-else");
                                showSignInUI();
                            } else {
                                BBLogUtils.logWithTag("DelayLogin", "postAuthWork");
                                postAuthWork();
                            }
                        }, 1000);

                        break;
                    case AdobeAuthLoginAttemptFailed:
                        SVUtils.logit("AuthStatus callback- AdobeAuthLoginAttemptFailed " + error.getErrorCode());

                        // A user cancel exits with RESULT_CANCELED. A down service shows a toast
                        // and exits with the throttled code. Any other code sends an access_token
                        // error event and exits with RESULT_LOGIN_ERROR.
                        if(error.getErrorCode() == AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_USER_CANCELLED) {
                            exitLoginActivity(RESULT_CANCELED);
                        } else if(error.getErrorCode() == AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_SERVICE_DOWN) {
                            final BBToast toastMsg = new BBToast(SVContext.getInstance().getAppContext(), Toast.LENGTH_LONG);
                            toastMsg.withText(getString(R.string.IDS_IMS_THROTTLE_ERROR));
                            toastMsg.show();
                            exitLoginActivity(RESULT_LOGIN_ERROR_SERVICE_THROTTLED);
                        } else {
                            AdobeAnalyticsETSAuthEvent analyticsEvent = new AdobeAnalyticsETSAuthEvent("access_token");
                            // The event is ended and sent only when the error carries a code.
                            if (error != null && error.getErrorCode() != null) {
                                analyticsEvent.trackError(error.getErrorCode().toString(), error.getDescription());
                                analyticsEvent.endAndTrackEvent();
                            }

                            exitLoginActivity(RESULT_LOGIN_ERROR);
                        }
                        break;
                    case AdobeAuthContinuableEvent:

                        // The code is kept in mErrorCode so onActivityResult can act on it when
                        // the continuable screen returns.
                        if(error != null){
                            mErrorCode = error.getErrorCode();
                            showContinuableUI(error.getErrorCode());
                        } else {
                            exitLoginActivity(RESULT_LOGIN_ERROR);
                        }
                        break;
                    case AdobeAuthLoggedOut:

                        // Only the first logged-out report per instance acts. If the retry limit
                        // is already reached, the activity exits with a login error instead of
                        // reopening sign-in.
                        if (!mSignInUIShown) {
                            mSignInUIShown = true;
                            if(shouldRetryAgain()){
                                showSignInUI();
                            }else{
                                exitLoginActivity(RESULT_LOGIN_ERROR);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            // Paywall data goes to the paywall helper. The log line prints null when the payload
            // is null.
            @Override
            public void call(PayWallData payWallData) {
                SVPayWallAuthSessionHelper.Companion.handlePayWallData(payWallData);
                BBLogUtils.logWithTag("AR CSDK PayWall ", "Received paywall data: " + (payWallData != null ? payWallData.getWorkFlow() : payWallData));
            }
        };

        AdobeAuthManager.sharedAuthManager().registerLoginClient(new IAdobeAuthLoginObserver() {

            @Override
            public void onError(AdobeAuthException error) {
                if (error.getErrorCode() == AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_USER_CANCELLED) {
                    exitLoginActivity(RESULT_CANCELED);
                }
            }

            @Override
            public void onSuccess(AdobeAuthUserProfile userProfile) {

            }

            @Override
            public void onSuccess(PayWallData paywallData) {

            }
        });
    }

    /**
     * Age, TOU and email verification codes open the auth manager's continuable screen, whose
     * result comes back through onActivityResult. Other codes the manager treats as continuable
     * start a re-authentication task without exiting. Anything else exits with a login error.
     */
    private void showContinuableUI(AdobeAuthErrorCode errorCode) {

        if (errorCode == AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_AGE_VERIFICATION ||
                errorCode == AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_UPDATED_TOU ||
                errorCode == AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_EMAIL_VERIFICATION) {
            logTOUAnalytics(errorCode);
            AdobeAuthSessionLauncher launcher = new AdobeAuthSessionLauncher.Builder()
                    .withActivity(this)
                    .withContinuableErrorCode(errorCode)
                    .build();

            mAuthManager.openContinuableAuthenticationEvent(launcher);
        } else if(mAuthManager.isContinuableError(errorCode)) {
            SVCloudNetworkManager.SVReAuthenticateAccountAsyncTask svReAuthenticateAccountAsyncTask = new SVCloudNetworkManager.SVReAuthenticateAccountAsyncTask();
            svReAuthenticateAccountAsyncTask.taskExecute();
        } else {
            exitLoginActivity(RESULT_LOGIN_ERROR);
        }
    }

    /**
     * Only the updated-TOU code is tracked, using a separate Background action name when the app
     * is in the background.
     */
    private void logTOUAnalytics(AdobeAuthErrorCode errorCode) {

        if(errorCode == AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_UPDATED_TOU) {
            if (SVServicesAccount.getInstance().getIsAppInBackground()) {
                SVAnalytics.getInstance().trackAction("TOU Accept needed:Background",
                        "TOU", null, null);
            } else {
                SVAnalytics.getInstance().trackAction("TOU Accept needed",
                        "TOU", null, null);
            }
        }
    }

    /**
     * Every path the status callback reaches ends here. Analytics are sent before the progress
     * view is dismissed and the result is set. The retry counter is reset so the next login starts
     * again from -1.
     */
    protected void exitLoginActivity(int retValue) {
        trackLoginEvents(retValue);
        dismissProgressDialog();

        SVServicesAccount.getInstance().setUserSigningIn(retValue == RESULT_OK);

        // The system folders task runs in the background and may complete after finish().
        if (retValue == RESULT_OK) {
            SVGetSystemFolderTask svGetSystemFolderTask = new SVGetSystemFolderTask();
            svGetSystemFolderTask.taskExecute();
        }


        setResult(retValue);
        resetRetryCount();
        finish();
    }

    /**
     * Builds analytics for the exit. Each non-success code adds a susifailure reason, and a
     * dynamic-view upsell point adds a sign-in source only on success. Success action names get
     * the experiment suffix; failure names do not. Sign-in types without a branch here, such as
     * APPLE, send no action.
     */
    public void trackLoginEvents(int retValue) {
        SVConstants.SERVICE_AUTH_SIGNIN_TYPE authSigninType = SVServicesAccount.getInstance().getSignInType();
        HashMap<String, Object> extraContext = new HashMap<>();
        if(mUpsellPoint != null){
            extraContext.put("adb.event.context.subscription.login_location", mUpsellPoint.toString());
            if(mUpsellPoint.getServiceToBePurchased() == SVInAppBillingUpsellPoint.ServiceToPurchase.DYNAMIC_VIEW
                    && retValue == RESULT_OK){
                extraContext.put("adb.event.context.dv.signinsource",
                        "Signed-in after DV icon tap");
            }
        }

        if (retValue == RESULT_CANCELED || retValue == RESULT_LOGIN_ERROR || retValue == RESULT_LOGIN_ERROR_SERVICE_THROTTLED) {
            extraContext.put("adb.event.context.susifailure", getErrorType(retValue));
        }

        if (authSigninType == SVConstants.SERVICE_AUTH_SIGNIN_TYPE.FACEBOOK) {

            if (retValue == RESULT_OK) {
                SVServicesAccount.getInstance().trackAction("Facebook Sign-In Success" + getSignInExperimentSuffix(),
                        "SUSI",
                        "Sign-In",
                        extraContext);
            } else {
                SVServicesAccount.getInstance().trackAction("Facebook Sign-In Failure",
                        "SUSI",
                        "Sign-In",
                        extraContext);
            }
        } else if (authSigninType == SVConstants.SERVICE_AUTH_SIGNIN_TYPE.GOOGLE) {
            if (retValue == RESULT_OK) {
                SVServicesAccount.getInstance().trackAction("Google Sign-In Success" + getSignInExperimentSuffix(),
                        "SUSI",
                        "Sign-In",
                        extraContext);
            } else {
                SVServicesAccount.getInstance().trackAction("Google Sign-In Failure",
                        "SUSI",
                        "Sign-In",
                        extraContext);
            }
        } else if (authSigninType == SVConstants.SERVICE_AUTH_SIGNIN_TYPE.IMS) {
            if (retValue == RESULT_OK) {
                SVServicesAccount.getInstance().trackAction("Adobe Sign-In Success" + getSignInExperimentSuffix(),
                        "SUSI",
                        "Sign-In",
                        extraContext);
            } else {
                SVServicesAccount.getInstance().trackAction("Adobe Sign-In Failure",
                        "SUSI",
                        "Sign-In",
                        extraContext);
            }
        } else if (authSigninType == SVConstants.SERVICE_AUTH_SIGNIN_TYPE.IMS_SIGNUP) {
            if (retValue == RESULT_OK) {
                SVServicesAccount.getInstance().trackAction("Adobe Sign-Up Success" + getSignInExperimentSuffix(),
                        "SUSI",
                        "Sign-Up",
                        extraContext);
            } else {
                SVServicesAccount.getInstance().trackAction("Adobe Sign-Up Failure",
                        "SUSI",
                        "Sign-Up",
                        extraContext);
            }
        }
    }


    /**
     * Returns an empty string when there is no experiments helper, so action names stay unchanged.
     */
    private String getSignInExperimentSuffix() {
        String suffix = "";
        if (SVContext.getsExperimentsHelper() != null) {
            suffix = SVContext.getsExperimentsHelper().getSignInExperimentSuffix();
        }
        return suffix;
    }

    /**
     * Sets up the services account in the background. Success exits with RESULT_OK; failure exits
     * with the throttled or the general error code, depending on the callback flag.
     */
    protected void postAuthWork() {
        SVInitiateServicesAccountAsyncTask svInitiateServicesAccountAsyncTask = new SVInitiateServicesAccountAsyncTask(new SVInitiateServicesAccountAsyncTask.SVInitiateServicesAccountCallback() {
            @Override
            public void onCompleteProc(boolean success, boolean isServiceThrottled) {
                if (success) {
                    exitLoginActivity(RESULT_OK);
                } else {
                    exitLoginActivity(isServiceThrottled ? RESULT_LOGIN_ERROR_SERVICE_THROTTLED : RESULT_LOGIN_ERROR);
                }
            }
        });
        svInitiateServicesAccountAsyncTask.taskExecute(true);
    }

    /**
     * Counts the attempt before launching, so retryCount tracks pages opened. Request code 2002
     * identifies the result in onActivityResult. A custom tab is used when the web view client
     * asks for the browser app, and a custom layout only when the listener exists and opts in.
     */
    protected void showSignInUI() {
        incrementRetryCount();
        AdobeAuthSessionLauncher.Builder builder = new AdobeAuthSessionLauncher.Builder()
                                                            .withActivity(this)
                                                            .withRequestCode(2002)
                                                            .withCustomTab(SVContext.getSignInWeViewClient().shouldUseBrowserAppForSignIn());

        if (SVContext.getCustomIMSSignInLayoutListener() != null && SVContext.getCustomIMSSignInLayoutListener().shouldShowCustomLayout()) {
            builder = builder.withLayout(SVContext.getCustomIMSSignInLayoutListener().getCustomLayout());
        }

        AdobeAuthSessionLauncher sLauncher = builder.build();
        openSignIn(sLauncher);
    }

    /** Opens the IMS sign-in page; the sign-up screen opens the sign-up page instead. */
    protected void openSignIn(AdobeAuthSessionLauncher launcher) {
        mAuthManager.login(launcher);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The session helper sees every result first. On cancel, the code below only adds TOU
        // tracking or re-authentication, based on the code saved from the last continuable event.
        mAuthSessionHelper.onActivityResult(requestCode,resultCode,data);

        if (resultCode == RESULT_CANCELED) {
            if (mErrorCode == AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_UPDATED_TOU) {
                SVServicesAccount.getInstance().trackAction("TOU Cancelled",
                        "TOU", null, null);
            } else if(mAuthManager.isContinuableError(mErrorCode)) {
                SVCloudNetworkManager.SVReAuthenticateAccountAsyncTask svReAuthenticateAccountAsyncTask = new SVCloudNetworkManager.SVReAuthenticateAccountAsyncTask();
                svReAuthenticateAccountAsyncTask.taskExecute();
            }
        }

    }

    /**
     * Static helper that asks the shared auth manager whether the given social provider is
     * available. The answer arrives through the callback, and no activity instance is needed.
     */
    public static void checkIfSocialSignInEnabled(AdobeSocialLoginParams.SocialProvider provider, IAdobeSocialProviderCallback callback) {
        AdobeUXAuthManagerRestricted.getSharedAuthManagerRestricted().getSocialProviders(provider, callback);
    }

    private void incrementRetryCount()
    {
        retryCount++;
    }

    /**
     * True while retryCount is below 3; MAX_RETRY_COUNT traces the counts.
     */
    private boolean shouldRetryAgain()
    {
        return retryCount < MAX_RETRY_COUNT;
    }

    private void resetRetryCount()
    {
        retryCount = -1;
    }

    /**
     * Maps the three non-success codes to the susifailure text. Any other code returns null, and
     * trackLoginEvents never passes one.
     */
    private String getErrorType(int result) {

        if (result == RESULT_CANCELED) {
            return "login canceled";
        } else if (result == RESULT_LOGIN_ERROR || result == RESULT_LOGIN_ERROR_SERVICE_THROTTLED) {
            return "login error";
        }

        return null;
    }

    /**
     * Fetches system folder IDs synchronously on the background thread and stores them on the
     * services account only when the response succeeds. IO and throttling failures are logged and
     * leave the stored IDs untouched. As a static nested class, it holds no reference to the
     * activity.
     */
    private static class SVGetSystemFolderTask extends BBAsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                DCSystemsFolderResponse dcSystemsFolderResponse =
                        SVDCApiClientHelper.getInstance().getDCAPIClient().getFolderOperations().getSystemsFolder().
                                callSync(new DCGetSystemFoldersInitBuilder(), null);
                if (dcSystemsFolderResponse.isSuccessful()) {
                    SVServicesAccount.getInstance().setSystemFoldersID(dcSystemsFolderResponse);
                }
            } catch (IOException | ServiceThrottledException e) {
                BBLogUtils.logException("Exception while getting system folders", e);
            }
            return null;
        }
    }

}
