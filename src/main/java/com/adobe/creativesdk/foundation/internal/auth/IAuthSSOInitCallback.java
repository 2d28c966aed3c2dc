/*
 * Callback for SSO initialization: complete() when it finishes, or error() with the exception.
 */
package com.adobe.creativesdk.foundation.internal.auth;

import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;

public interface IAuthSSOInitCallback {
    void complete();

    void error(AdobeCSDKException adobeCSDKException);
}
