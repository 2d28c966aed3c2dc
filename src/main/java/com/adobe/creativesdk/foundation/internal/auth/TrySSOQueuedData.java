/*
 * Package-private holder for a queued SSO attempt's token details and its user-cancelled flag.
 */
package com.adobe.creativesdk.foundation.internal.auth;

class TrySSOQueuedData {
    TrySSOQueuedData _ssoData;
    AdobeCSDKAdobeIdAuthenticatorHelper.TokenDetails tokenDetails;
    boolean isRequestUserCancelled = false;
}
