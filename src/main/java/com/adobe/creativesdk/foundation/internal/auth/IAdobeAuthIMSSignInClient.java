/*
 * Callback for an IMS sign-in attempt, reporting success with three strings, an
 * AdobeAuthException, or a request for more information.
 */
package com.adobe.creativesdk.foundation.internal.auth;

import com.adobe.creativesdk.foundation.auth.AdobeAuthException;

public interface IAdobeAuthIMSSignInClient {
    void onSuccess(String str, String str2, String str3);

    void onError(AdobeAuthException adobeAuthException);

    void onInfoNeeded(AdobeAuthIMSInfoNeeded adobeAuthIMSInfoNeeded);
}
