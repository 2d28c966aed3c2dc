package com.adobe.creativesdk.foundation.adobeinternal.auth;

/**
 * Social login params that select Facebook as the social provider and carry its identity provider token.
 */
public class AdobeFacebookLoginParams extends AdobeSocialLoginParams {
    public AdobeFacebookLoginParams(String idp_token) {
        socialProvider = SocialProvider.FACEBOOK;
        // The token is stored as given, so a null argument leaves getIdp_token() returning null.
        setIdp_token(idp_token);
    }
}
