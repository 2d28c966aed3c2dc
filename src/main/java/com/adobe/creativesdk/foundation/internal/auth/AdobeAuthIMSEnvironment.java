/*
 * The two IMS environments and their fixed hosts. AdobeAuthIdentityManagementService prefixes
 * every request path with getHost().
 */
package com.adobe.creativesdk.foundation.internal.auth;

/**
 * The IMS (sign-in server) environments the SDK can be pointed at.
 */
public enum AdobeAuthIMSEnvironment {
    AdobeAuthIMSEnvironmentStageUS("https://ims-na1-stg1.adobelogin.com"),
    AdobeAuthIMSEnvironmentProductionUS("https://ims-na1.adobelogin.com");

    private final String mHost;

    AdobeAuthIMSEnvironment(String host) {
        mHost = host;
    }

    /** The sign-in host; the "standin.server" setting, when set, points every environment at this machine. */
    public String getHost() {
        String standIn = System.getProperty("standin.server");
        return standIn != null ? standIn : mHost;
    }
}
