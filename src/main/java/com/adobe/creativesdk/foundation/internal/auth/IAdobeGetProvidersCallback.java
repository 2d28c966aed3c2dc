/*
 * Callback for a providers request, with separate outcomes for a generic failure, an invalid
 * client id, an invalid device id, or success.
 */
package com.adobe.creativesdk.foundation.internal.auth;

import com.adobe.creativesdk.foundation.auth.AdobeAuthException;

public interface IAdobeGetProvidersCallback {
    void onFailure(AdobeAuthException adobeAuthException);

    void onInvalidClientId();

    void onInvalidDeviceId();

    void onSuccess();
}
