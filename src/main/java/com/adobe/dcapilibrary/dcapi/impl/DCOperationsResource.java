/*
 * Fixes the resource name to operations for DCAPI, with the response, handler and builder types
 * supplied by subclasses. The response class is passed explicitly because E is erased at runtime.
 */
package com.adobe.dcapilibrary.dcapi.impl;

import com.adobe.dcapilibrary.dcapi.DCAPIResponseHandler;
import com.adobe.dcapilibrary.dcapi.client.DCAPIClient;
import com.adobe.dcapilibrary.dcapi.core.DCAPI;
import com.adobe.dcapilibrary.dcapi.core.DCAuthorizationRestClient;
import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.adobe.dcapilibrary.dcapi.model.DCRequestInit;

/** An operation of the discovery document's "operations" resource. */
public abstract class DCOperationsResource<E extends DCAPIBaseResponse, T extends DCAPIResponseHandler<E>, R extends DCRequestInit.DCRequestInitBuilder> extends DCAPI<E, T, R> {
    public DCOperationsResource(DCAPIClient.DCAPIClientInterface clientInterface, DCAuthorizationRestClient restClient, Class<E> classE) {
        super(clientInterface, restClient, classE);
    }

    /**
     * Every operations subclass inherits this name, so changing it redirects them all.
     */
    @Override
    protected String getResource() {
        return "operations";
    }
}
