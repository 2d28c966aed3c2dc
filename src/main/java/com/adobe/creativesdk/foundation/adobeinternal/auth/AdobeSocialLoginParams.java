/*
 * Base for social login parameters: each subclass sets socialProvider in its constructor and may
 * store an identity provider token, which stays null unless set.
 */
package com.adobe.creativesdk.foundation.adobeinternal.auth;

public abstract class AdobeSocialLoginParams {

    public String getIdp_token() {
        return idp_token;
    }

    protected void setIdp_token(String idp_token) {
        this.idp_token = idp_token;
    }

    protected  String idp_token = null;

    public SocialProvider getProvider() {
        return socialProvider;
    }

    protected AdobeSocialLoginParams.SocialProvider socialProvider;

    public enum SocialProvider {
        GOOGLE,
        FACEBOOK,
        APPLE
    }
}
