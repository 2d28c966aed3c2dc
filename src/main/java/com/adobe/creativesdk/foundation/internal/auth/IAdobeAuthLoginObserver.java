/*
 * Observer for a login attempt, receiving an error or one of two successes: a user profile or
 * paywall data through the overloaded onSuccess.
 */
package com.adobe.creativesdk.foundation.internal.auth;

import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.paywall.PayWallData;

public interface IAdobeAuthLoginObserver {
    void onError(AdobeAuthException adobeAuthException);

    void onSuccess(AdobeAuthUserProfile adobeAuthUserProfile);

    void onSuccess(PayWallData payWallData);
}
