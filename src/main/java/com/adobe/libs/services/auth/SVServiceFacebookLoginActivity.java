/*
 * Signs the user in through Facebook and passes the Facebook access token to the Adobe social
 * login. If Facebook sign-in is not enabled for this client, it falls back to the parent
 * activity's sign-in UI. The Facebook result comes back through onActivityResult into the callback
 * manager, which calls the registered FacebookCallback. A successful result then starts the social
 * login, whose result returns with request code 2001. Failures exit with result 2 and
 * cancellations with RESULT_CANCELED.
 */
package com.adobe.libs.services.auth;

import android.content.Intent;
import android.os.Bundle;

import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeAuthSocialSessionLauncher;
import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeFacebookLoginParams;
import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeSocialLoginParams;
import com.adobe.libs.services.utils.SVUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Log-in activity that takes care of logging in the user.
 */
public class SVServiceFacebookLoginActivity extends SVServiceIMSLoginActivity {


    /**
     * Created in showSignInUI and still null when the parent's sign-in UI is used, which makes
     * onActivityResult treat a non-2001 result as cancelled.
     */
    private CallbackManager mFBCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises the Facebook SDK before showSignInUI uses LoginManager.
        SVServicesAccount.getInstance().initialiseFacebookSDK();
        showProgressDialog();
    }


    @Override
    protected void showSignInUI() {

        // If Facebook sign-in is not enabled for this client, the parent's sign-in UI is used and
        // no Facebook callback is registered.
        if (!SVServicesAccount.getInstance().
                getSocialSignInProviderStatus(AdobeSocialLoginParams.SocialProvider.FACEBOOK)) {
            SVUtils.logit("SVServiceFacebookLoginActivity - Facebook login is not Enabled for this client");
            super.showSignInUI();
            return;
        }


        // Logs out of any current Facebook session before a new login starts.
        LoginManager.getInstance().logOut();

        // The manager is created and the callback registered before the login starts, so
        // onActivityResult has somewhere to send the result.
        mFBCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mFBCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        String facebookToken = loginResult.getAccessToken().getToken();
                        // A missing token ends the activity with result 2, the same as a Facebook
                        // error.
                        if (facebookToken != null) {
                            SVUtils.logit("SVServiceFacebookLoginActivity - Got the facebook token");
                            AdobeFacebookLoginParams params = new AdobeFacebookLoginParams(facebookToken);

                            AdobeAuthSocialSessionLauncher launcher = new AdobeAuthSocialSessionLauncher.Builder()
                                    .withActivity(SVServiceFacebookLoginActivity.this)
                                    .withSocialLoginParams(params)
                                    .withRequestCode(2001)
                                    .build();
                            mAuthManager.socialLogin(launcher);
                        } else {
                            SVUtils.logit("SVServiceFacebookLoginActivity - Facebook token could not be fetched");
                            exitLoginActivity(2);
                        }
                    }

                    @Override
                    public void onCancel() {
                        SVUtils.logit("SVServiceFacebookLoginActivity - User cancelled the Facebook login");
                        exitLoginActivity(RESULT_CANCELED);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        SVUtils.logit("SVServiceFacebookLoginActivity - Exception occurred in Facebook login: " + error);
                        exitLoginActivity(2);
                    }
                });
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile",
                "email"));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 2001 is the Adobe social login's result and is left to the parent. Any other code
        // is taken to be the Facebook login's result.
        if (requestCode == 2001) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            // A non-OK result, or a result that arrives before a callback manager exists, ends the
            // activity as cancelled.
            if (RESULT_OK == resultCode) {
                // Facebook callback manager will get the result and we call our onSuccess Listener there
                if(mFBCallbackManager != null) {
                    mFBCallbackManager.onActivityResult(requestCode, resultCode, data);
                    // Returning here leaves the outcome to the FacebookCallback.
                    return;
                }
            }
            exitLoginActivity(RESULT_CANCELED);
        }
    }

}
