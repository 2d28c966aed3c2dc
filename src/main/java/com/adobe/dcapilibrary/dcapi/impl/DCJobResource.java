/*
 * Fixes both the resource, jobs, and the response type. Every subclass parses into
 * DCAPIGetStatusResponse and answers through a plain DCAPIResponseHandler, so only the request
 * builder R varies.
 */
package com.adobe.dcapilibrary.dcapi.impl;

import com.adobe.dcapilibrary.dcapi.DCAPIResponseHandler;
import com.adobe.dcapilibrary.dcapi.client.DCAPIClient;
import com.adobe.dcapilibrary.dcapi.core.DCAPI;
import com.adobe.dcapilibrary.dcapi.core.DCAuthorizationRestClient;
import com.adobe.dcapilibrary.dcapi.model.DCRequestInit;
import com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse.DCAPIGetStatusResponse;

/** An operation of the discovery document's "jobs" resource; it answers with a job status. */
public abstract class DCJobResource<R extends DCRequestInit.DCRequestInitBuilder> extends DCAPI<DCAPIGetStatusResponse, DCAPIResponseHandler<DCAPIGetStatusResponse>, R> {
    public DCJobResource(DCAPIClient.DCAPIClientInterface clientInterface, DCAuthorizationRestClient restClient) {
        super(clientInterface, restClient, DCAPIGetStatusResponse.class);
    }

    /**
     * Every job subclass inherits this, so changing it moves them all.
     */
    @Override
    protected String getResource() {
        return "jobs";
    }
}
