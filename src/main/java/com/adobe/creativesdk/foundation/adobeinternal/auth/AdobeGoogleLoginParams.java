/*
 * Builds social login params for the GOOGLE provider around the ID token that provider issued.
 */
package com.adobe.creativesdk.foundation.adobeinternal.auth;

/**
 * Social login params that select Google as the social provider and carry its ID token.
 */
public class AdobeGoogleLoginParams extends AdobeSocialLoginParams {
    public AdobeGoogleLoginParams(String idp_token) {
        socialProvider = SocialProvider.GOOGLE;
        setIdp_token(idp_token);
    }
}
