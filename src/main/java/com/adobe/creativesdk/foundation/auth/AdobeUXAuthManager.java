package com.adobe.creativesdk.foundation.auth;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;

/**
 * The app's view of the signed-in state.
 * (Smallest version for the paywall; the sign-in part writes the full one.)
 */
public class AdobeUXAuthManager {
    private static final AdobeUXAuthManager sManager = new AdobeUXAuthManager();

    public static AdobeUXAuthManager getSharedAuthManager() {
        return sManager;
    }

    public boolean isAuthenticated() {
        return AdobeAuthIdentityManagementService.getSharedInstance().hasValidAccessToken();
    }
}
