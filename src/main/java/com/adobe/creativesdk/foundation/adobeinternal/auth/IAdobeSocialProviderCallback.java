/*
 * Callback for the server's answer on whether a social sign-in provider is enabled, or for the
 * AdobeAuthException that stopped the check.
 */
package com.adobe.creativesdk.foundation.adobeinternal.auth;

import com.adobe.creativesdk.foundation.auth.AdobeAuthException;

/**
 * Whether the sign-in server allows a social provider for this client.
 */
public interface IAdobeSocialProviderCallback {
    void onSuccess(boolean enabled);

    void onFailure(AdobeAuthException exception);
}
