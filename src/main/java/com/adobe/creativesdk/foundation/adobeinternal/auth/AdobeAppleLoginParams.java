package com.adobe.creativesdk.foundation.adobeinternal.auth;

/**
 * Social login params that select Apple as the social provider.
 */
public class AdobeAppleLoginParams extends AdobeSocialLoginParams {
    public AdobeAppleLoginParams(){
        // No identity provider token is set, so getIdp_token() returns null for Apple.
        this.socialProvider = SocialProvider.APPLE;
    }
}
