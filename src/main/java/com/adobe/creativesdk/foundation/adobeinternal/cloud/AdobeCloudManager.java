/*
 * Process-wide singleton that holds one fixed default cloud, with a null GUID and the name "Public
 * cloud".
 */
package com.adobe.creativesdk.foundation.adobeinternal.cloud;

/** Knows the clouds the signed-in user can reach; the public cloud is the default. */
public class AdobeCloudManager {
    private static final AdobeCloudManager sharedManager = new AdobeCloudManager();
    private final AdobeCloud defaultCloud = new AdobeCloud(null, "Public cloud");

    public static AdobeCloudManager getSharedCloudManager() {
        return sharedManager;
    }

    /**
     * Always returns that same instance; nothing in this body throws.
     */
    public AdobeCloud getDefaultCloudWithError() throws AdobeCloudException {
        return defaultCloud;
    }
}
