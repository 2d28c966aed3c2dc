/*
 * Adds nothing to DCOperations beyond passing the client interface and REST client up, so it gets
 * whatever shared behavior DCOperations gives. No job call is declared here.
 */
package com.adobe.dcapilibrary.dcapi.client.jobs;

import com.adobe.dcapilibrary.dcapi.client.DCAPIClient;
import com.adobe.dcapilibrary.dcapi.client.DCOperations;
import com.adobe.dcapilibrary.dcapi.core.DCAuthorizationRestClient;

/** The "jobs" resource group; its status operation is reached through the polling calls. */
public class DCJobOperations extends DCOperations {
    public DCJobOperations(DCAPIClient.DCAPIClientInterface clientInterface, DCAuthorizationRestClient restClient) {
        super(clientInterface, restClient);
    }
}
