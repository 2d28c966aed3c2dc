/*
 * A test helper that registers a user with the server's sign-in routes, then signs that user in
 * through the shared identity service, so later SDK calls run as that user.
 */
package com.adobe.creativesdk.foundation;

import com.adobe.creativesdk.foundation.auth.IAdobeAuthClientCredentials;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;

import standin.ImsRoutes;

/** Signs a user in through the SDK's own IMS client against the stand-in sign-in server. */
public final class SignedInUser {
    /**
     * A private constructor: this class only has static helpers.
     */
    private SignedInUser() {
    }

    public static void signIn(String email) throws Exception {
        ImsRoutes.addUser(email, "secret", email);
        AdobeAuthIdentityManagementService ims = AdobeAuthIdentityManagementService.getSharedInstance();
        // Set on the shared instance before signIn, which uses those credentials.
        ims.setClientCredentials(new IAdobeAuthClientCredentials() {
            public String getClientID() { return "FillSign-test"; }
            public String getClientSecret() { return "secret"; }
            public String getRedirectURI() { return "fillsign://auth"; }
            public String[] getAdditionalScopesList() { return new String[]{"openid", "AdobeID"}; }
        });
        // The password matches the one registered with addUser above.
        ims.signIn(null, email, "secret");
    }
}
