package com.adobe.creativesdk.foundation.adobeinternal.auth;

import com.adobe.creativesdk.foundation.IAdobeGenericErrorCallback;
import com.adobe.creativesdk.foundation.auth.AdobeAuthErrorCode;
import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;

/**
 * The SDK-internal view of the signed-in state.
 * (Smallest version for the paywall; the sign-in part writes the full one.)
 */
public class AdobeUXAuthManagerRestricted {
    private static final AdobeUXAuthManagerRestricted sManager = new AdobeUXAuthManagerRestricted();

    public static AdobeUXAuthManagerRestricted getSharedAuthManagerRestricted() {
        return sManager;
    }

    public boolean isAuthenticated() {
        return AdobeUXAuthManager.getSharedAuthManager().isAuthenticated();
    }

    /** True, after telling the callback, when no user is signed in. */
    public boolean checkAndCallErrorIfNotAuthenticated(IAdobeGenericErrorCallback<AdobeAuthException> callback, String message) {
        if (isAuthenticated()) {
            return false;
        }
        if (callback != null) {
            callback.onError(new AdobeAuthException(AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_USER_INTERACTION_REQUIRED));
        }
        return true;
    }
}
