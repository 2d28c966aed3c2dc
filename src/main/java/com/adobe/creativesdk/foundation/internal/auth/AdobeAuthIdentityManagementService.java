package com.adobe.creativesdk.foundation.internal.auth;

/**
 * The signed-in user's IMS tokens and the IMS environment.
 * (Smallest version for the network core; the sign-in part writes the full one.)
 */
public class AdobeAuthIdentityManagementService {
    private static final AdobeAuthIdentityManagementService sInstance = new AdobeAuthIdentityManagementService();
    private AdobeAuthIMSEnvironment mEnvironment = AdobeAuthIMSEnvironment.AdobeAuthIMSEnvironmentProductionUS;

    public static AdobeAuthIdentityManagementService getSharedInstance() {
        return sInstance;
    }

    public AdobeAuthIMSEnvironment getEnvironment() {
        return mEnvironment;
    }

    public void setEnvironment(AdobeAuthIMSEnvironment environment) {
        mEnvironment = environment;
    }

    public String getAccessToken() {
        return AdobeAuthKeychain.getSharedKeychain().findKey(AdobeAuthKeychain.ACCESS_TOKEN);
    }

    public String getDeviceToken() {
        return AdobeAuthKeychain.getSharedKeychain().findKey(AdobeAuthKeychain.DEVICE_TOKEN);
    }

    public boolean hasValidAccessToken() {
        return getAccessToken() != null;
    }
}
