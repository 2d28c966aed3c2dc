/*
 * Names the assets resource for DCAPIWithPolling. It takes no response type and leaves that to
 * DCAPIWithPolling. The two constructors differ only in whether a DCAPIStatusMonitor is handed up
 * as well.
 */
package com.adobe.dcapilibrary.dcapi.impl;

import com.adobe.dcapilibrary.dcapi.client.DCAPIClient;
import com.adobe.dcapilibrary.dcapi.core.DCAPIWithPolling;
import com.adobe.dcapilibrary.dcapi.core.DCAuthorizationRestClient;
import com.adobe.dcapilibrary.dcapi.core.polling.DCAPIStatusMonitor;
import com.adobe.dcapilibrary.dcapi.model.DCRequestInit;

/** A job-starting operation of the discovery document's "assets" resource; the job is polled to its end. */
public abstract class DCAssetResourceWithPolling<R extends DCRequestInit.DCRequestInitBuilder> extends DCAPIWithPolling<R> {
    public DCAssetResourceWithPolling(DCAPIClient.DCAPIClientInterface clientInterface, DCAuthorizationRestClient restClient) {
        super(clientInterface, restClient);
    }

    /**
     * Use this constructor when a caller needs each polled status; the other passes none.
     */
    public DCAssetResourceWithPolling(DCAPIClient.DCAPIClientInterface clientInterface, DCAuthorizationRestClient restClient, DCAPIStatusMonitor monitor) {
        super(clientInterface, restClient, monitor);
    }

    @Override
    protected String getResource() {
        return "assets";
    }
}
