/*
 * Signs the user in with Google and passes the chosen account's ID token to the Adobe social
 * login. It uses the controller's shared GoogleApiClient, bound to this activity. showSignInUI
 * signs out of any previous Google account and then starts the account chooser with request code
 * 9001. The chooser's result starts the social login with code 2005, whose OK result goes to the
 * auth session helper. A missing token or failed sign-in exits with result 2, and a cancellation
 * exits with RESULT_CANCELED.
 */
package com.adobe.libs.services.auth;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeAuthSocialSessionLauncher;
import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeGoogleLoginParams;
import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeSocialLoginParams;
import com.adobe.libs.services.utils.SVUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class SVServiceGoogleLoginActivity extends SVServiceIMSLoginActivity implements
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "SVServiceGoogleLoginActivity";
    private GoogleApiClient mGoogleApiClient;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showProgressDialog();
        // The client is shared through the controller, which binds it to this activity.
        mGoogleApiClient = SVGoogleLoginController.getSharedInstance().createGoogleApiClient(this);
    }

    @Override
    protected void showSignInUI() {

        // If Google sign-in is not enabled for this client, the parent's sign-in UI is used
        // instead.
        if (!SVServicesAccount.getInstance().
                getSocialSignInProviderStatus(AdobeSocialLoginParams.SocialProvider.GOOGLE)) {
            SVUtils.logit(TAG + " Google login is not Enabled for this client");
            super.showSignInUI();
            return;
        }

        // The previous account is signed out at once if the client is connected, and otherwise
        // once it connects. The sign-in intent below is started without waiting for the sign-out
        // to finish.
        SVGoogleLoginController.getSharedInstance().signOutGoogleAccount();
        /**
         * ACCOUNT CHOOSER
         * com.google.android.gms.auth.api.signin.GoogleSignInApi#getSignInIntent(GoogleApiClient)
         * Starts a flow to prompt the user to choose a Google account, if needed, and request additional scopes.
         *
         * ID TOKEN
         * The ID token of the chosen account is used for IMS auth.
         */
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // The code 9001 is matched in onActivityResult to read the chooser's result.
        startActivityForResult(signInIntent, 9001);

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        SVUtils.logit(TAG + " An unresolvable error has occurred and Google APIs will not be available");
        // Ends the activity with result 2, the same code used for the other sign-in failures.
        exitLoginActivity(2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chooser's result is parsed whatever its result code. A 2005 result reaches the
        // session helper only when it is OK, and anything else, including a non-OK 2005, ends the
        // activity as cancelled.
        if (requestCode == 9001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        } else if (requestCode == 2005 && resultCode == RESULT_OK) {
            mAuthSessionHelper.onActivityResult(requestCode, resultCode, data);
        } else {
            exitLoginActivity(RESULT_CANCELED);
        }
    }


    /**
     * Successful sign-in with an ID token starts the social login. Success without a token, or any
     * other failure status, exits with result 2. A cancelled sign-in exits with RESULT_CANCELED.
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        /**
         * Once the login is successful, this callback gets called and you can pass further request to IMS.
         */
        if (result.isSuccess()) {
            String idToken = result.getSignInAccount().getIdToken();
            // The options ask for an ID token, but a null one still ends the activity with result
            // 2 instead of being passed on.
            if (idToken == null) {
                SVUtils.logit(TAG + " Google auth token null");
                exitLoginActivity(2);
                return;
            }
            SVUtils.logit(TAG + " Received the Google token");
            AdobeGoogleLoginParams googleLoginParams = new AdobeGoogleLoginParams(idToken);
            AdobeAuthSocialSessionLauncher launcher = new AdobeAuthSocialSessionLauncher.Builder()
                    .withActivity(SVServiceGoogleLoginActivity.this)
                    .withSocialLoginParams(googleLoginParams)
                    .withRequestCode(2005)
                    .build();
            mAuthManager.socialLogin(launcher);

        } else if (result.getStatus().getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
            exitLoginActivity(RESULT_CANCELED);
        } else {
            SVUtils.logit(TAG + " Google auth failed " + result.getStatus());
            exitLoginActivity(2);
        }
    }


}
