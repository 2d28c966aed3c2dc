/*
 * Mutable holder for one asset cloud ID. It is null until setAssetCloudId is called, and passing
 * null clears it.
 */
package com.adobe.creativesdk.foundation.internal.analytics;

public class AdobeAnalyticsContext {

    private String _assetCloudId = null;

    public String getAssetCloudId() {
        return _assetCloudId;
    }

    public void setAssetCloudId(String assetCloudId) {
        _assetCloudId = assetCloudId;
    }
}
