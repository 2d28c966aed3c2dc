/*
 * Stores the client interface and the shared authorization rest client passed in by DCAPIClient,
 * as protected fields that subclasses can reach.
 */
package com.adobe.dcapilibrary.dcapi.client;

import com.adobe.dcapilibrary.dcapi.core.DCAuthorizationRestClient;

public class DCOperations {
    protected DCAuthorizationRestClient mDCAuthorizationRestClient;
    protected DCAPIClient.DCAPIClientInterface mClientInterface;

    public DCOperations(DCAPIClient.DCAPIClientInterface clientInterface, DCAuthorizationRestClient restClient) {
        mClientInterface = clientInterface;
        mDCAuthorizationRestClient = restClient;
    }
}
