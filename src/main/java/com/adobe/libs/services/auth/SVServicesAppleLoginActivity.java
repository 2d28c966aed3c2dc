/*
 * Apple variant of the IMS login activity. It reuses the parent's lifecycle, status handling and
 * exit path, and changes only how sign-in opens: it tries the social Apple flow when the stored
 * provider status allows, and falls back to the standard sign-in otherwise.
 */
package com.adobe.libs.services.auth;

import android.os.Bundle;
import android.widget.Toast;

import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeAppleLoginParams;
import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeAuthSocialSessionLauncher;
import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeSocialLoginParams;
import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeUXAuthManagerRestricted;
import com.adobe.creativesdk.foundation.adobeinternal.auth.IAdobeSocialProviderCallback;
import com.adobe.creativesdk.foundation.auth.AdobeAuthErrorCode;
import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.libs.buildingblocks.toast.BBToast;
import com.adobe.libs.services.R;
import com.adobe.libs.services.utils.SVUtils;

public class SVServicesAppleLoginActivity extends SVServiceIMSLoginActivity {

    private static final String TAG = "SVServiceAppleLoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Shows the progress view right away, instead of waiting for the first status callback as
        // the parent does.
        super.onCreate(savedInstanceState);
        showProgressDialog();
    }


    @Override
    protected void showSignInUI() {
        // When the stored provider status is false, the parent's standard sign-in opens and
        // increments retryCount. Otherwise the provider is queried live; that branch does not call
        // super, so retryCount is not incremented.
        if (!SVServicesAccount.getInstance().getSocialSignInProviderStatus(AdobeSocialLoginParams.SocialProvider.APPLE)) {
            SVUtils.logit(TAG + getString(R.string.apple_login_enabled) );
            super.showSignInUI();
        } else {
            final AdobeUXAuthManagerRestricted authManager = AdobeUXAuthManagerRestricted.getSharedAuthManagerRestricted();

            authManager.getSocialProviders(AdobeSocialLoginParams.SocialProvider.APPLE, new IAdobeSocialProviderCallback() {
                @Override
                public void onSuccess(boolean enabled) {
                    if (enabled) {
                        final AdobeAppleLoginParams appleLoginParams = new AdobeAppleLoginParams();

                        // Request code 2003 keeps this social login result apart from the 2002
                        // used by the standard sign-in.
                        final AdobeAuthSocialSessionLauncher adobeAuthSessionLauncher = new AdobeAuthSocialSessionLauncher.Builder()
                                .withActivity(SVServicesAppleLoginActivity.this)
                                .withRequestCode(2003)
                                .withSocialLoginParams(appleLoginParams)
                                .build();

                        authManager.socialLogin(adobeAuthSessionLauncher);
                    } else {
                        // A disabled provider only shows a toast; the activity and its progress
                        // view stay as they are.
                        BBToast toastMsg = new BBToast(getApplicationContext(), Toast.LENGTH_SHORT);
                        toastMsg.withText(getString(R.string.apple_disabled_client));
                        toastMsg.show();

                    }
                }

                @Override
                public void onFailure(AdobeAuthException e) {

                    // A service-down error maps to the throttled result; a null exception or any
                    // other code exits with a general login error.
                    int AUTH_CODE = RESULT_LOGIN_ERROR;

                    if (e != null && e.getErrorCode().equals(AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_SERVICE_DOWN)) {
                        AUTH_CODE = RESULT_LOGIN_ERROR_SERVICE_THROTTLED;
                    }

                    exitLoginActivity(AUTH_CODE);
                }
            });

        }
    }

}
