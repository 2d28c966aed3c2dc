/*
 * Callback pair a sign-out listener implements: onSuccess when sign-out completes, onError with
 * the failure.
 */
package com.adobe.creativesdk.foundation.internal.auth;

import com.adobe.creativesdk.foundation.auth.AdobeAuthException;

/**
 * Told when a sign-out has finished or failed.
 */
public interface IAdobeAuthLogoutObserver {
    void onSuccess();

    void onError(AdobeAuthException exception);
}
