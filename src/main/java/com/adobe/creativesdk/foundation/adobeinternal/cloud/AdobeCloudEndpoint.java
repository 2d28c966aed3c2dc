/*
 * Describes one cloud service: the owning cloud's GUID, the service type and its base URL. The URL
 * map always starts with exactly one entry, keyed by serviceType.name().
 * AdobeCloudServiceSession.configureEndpoint reads the URL back under that same key.
 */
package com.adobe.creativesdk.foundation.adobeinternal.cloud;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** Where one cloud service is reached: its base URL, keyed by the service type's name. */
public class AdobeCloudEndpoint {
    private final String cloudGUID;
    private final AdobeCloudServiceType serviceType;
    private final Map<String, URL> serviceURLs = new HashMap<>();

    public AdobeCloudEndpoint(String cloudGUID, URL serviceURL, AdobeCloudServiceType serviceType) {
        this.cloudGUID = cloudGUID;
        this.serviceType = serviceType;
        serviceURLs.put(serviceType.name(), serviceURL);
    }

    public String getCloudGUID() {
        return cloudGUID;
    }

    public AdobeCloudServiceType getServiceType() {
        return serviceType;
    }

    /**
     * Returns the field itself, not a copy, so callers that add or remove entries change this
     * endpoint.
     */
    public Map<String, URL> getServiceURLs() {
        return serviceURLs;
    }
}
