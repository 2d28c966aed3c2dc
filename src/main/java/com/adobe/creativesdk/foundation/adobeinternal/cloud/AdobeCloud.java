/*
 * Holds a cloud's GUID and name plus at most one endpoint per service type. setEndpoint keys each
 * endpoint by its own service type, so a second endpoint for the same type replaces the first.
 * getEndpoint returns null for a type that was never set.
 */
package com.adobe.creativesdk.foundation.adobeinternal.cloud;

import java.util.HashMap;
import java.util.Map;

/** One cloud (the user's default one here): a name and the endpoints of its services. */
public class AdobeCloud {
    private final String guid;
    private final String name;
    private final Map<AdobeCloudServiceType, AdobeCloudEndpoint> endpoints = new HashMap<>();

    public AdobeCloud(String guid, String name) {
        this.guid = guid;
        this.name = name;
    }

    public String getGUID() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public AdobeCloudEndpoint getEndpoint(AdobeCloudServiceType type) {
        return endpoints.get(type);
    }

    public void setEndpoint(AdobeCloudEndpoint endpoint) {
        endpoints.put(endpoint.getServiceType(), endpoint);
    }
}
