/*
 * Overrides only openSignIn, so everything else about the flow stays with
 * SVServiceIMSLoginActivity, whose mAuthManager is reused here.
 */
package com.adobe.libs.services.auth;

import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionLauncher;

/**
 * The IMS sign-in screen's sign-up variant: the same flow, opening the SDK's sign-up page.
 */
public class SVServiceIMSSignUpActivity extends SVServiceIMSLoginActivity {
    @Override
    protected void openSignIn(AdobeAuthSessionLauncher launcher) {
        mAuthManager.promptForSignUp(launcher);
    }
}
