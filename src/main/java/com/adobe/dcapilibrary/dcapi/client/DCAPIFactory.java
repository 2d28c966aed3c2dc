/*
 * Contract implemented by DCAPIClient: six accessors for operation groups plus lookups that turn
 * discovery response templates into URIs. Every URI method except getDCSearchUri returns
 * synchronously and declares IOException and ServiceThrottledException. The search URI arrives
 * through a DCAPIResponseHandler callback instead.
 */
package com.adobe.dcapilibrary.dcapi.client;

import com.adobe.dcapilibrary.dcapi.DCAPIResponseHandler;
import com.adobe.dcapilibrary.dcapi.client.assets.DCAssetOperations;
import com.adobe.dcapilibrary.dcapi.client.discovery.DCDiscoveryOperations;
import com.adobe.dcapilibrary.dcapi.client.folders.DCFolderOperations;
import com.adobe.dcapilibrary.dcapi.client.jobs.DCJobOperations;
import com.adobe.dcapilibrary.dcapi.client.operations.DCResourceOperations;
import com.adobe.dcapilibrary.dcapi.client.user.DCUserOperations;
import com.adobe.dcapilibrary.dcapi.model.discovery.discover.DCAPIDiscoveryResponse;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;

import java.io.IOException;

/**
 * Interface which defines the all the operations that should be defined by the DCAPI client
 *
 */

public interface DCAPIFactory {

    DCFolderOperations getFolderOperations();

    DCAssetOperations getAssetOperations();

    DCJobOperations getJobOperations();

    DCDiscoveryOperations getDiscoveryOperations();

    DCUserOperations getUserOperations();

    DCResourceOperations getResourceOperations();

    /**
     * DCAPIClient returns null here when the discovery response has no folder template.
     */
    String getDCFolderUri(String folderId) throws IOException, ServiceThrottledException;

    String getDCAssetUri(String assetId) throws IOException, ServiceThrottledException;

    DCAPIDiscoveryResponse getDCAPIDiscoveryResponse() throws IOException, ServiceThrottledException;

    /**
     * Both the result and any failure, including a missing template, arrive only through the
     * handler.
     */
    void getDCSearchUri(DCAPIResponseHandler<String> responseHandler);

    /**
     * DCAPIClient returns an empty string here when the template is missing, unlike the null from
     * the other URI getters.
     */
    String getDCCommentingUri() throws IOException, ServiceThrottledException;

    String getDCAnsUri(String version) throws IOException, ServiceThrottledException;

}
