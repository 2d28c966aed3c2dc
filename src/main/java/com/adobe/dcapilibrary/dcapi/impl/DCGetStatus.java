/*
 * Represents the job-status resource as a DCJobResource configured by a DCGetJobStatusInitBuilder,
 * whose only override supplies the operation name "status"; the constructor passes the client
 * interface and authorization client unchanged to the base class.
 */
package com.adobe.dcapilibrary.dcapi.impl;

import com.adobe.dcapilibrary.dcapi.client.DCAPIClient;
import com.adobe.dcapilibrary.dcapi.client.jobs.builder.DCGetJobStatusInitBuilder;
import com.adobe.dcapilibrary.dcapi.core.DCAuthorizationRestClient;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DCGetStatus extends DCJobResource<DCGetJobStatusInitBuilder> {


    /**
     * SOURCE retention drops this annotation at compile time, so at runtime it only serves as a
     * holder for the accept-header constant.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface GET_STATUS_ACCEPT_HEADER {
        String VERSION_1 = "new_asset_job_v1.json";
    }

    private static final String GET_JOB_STATUS_OPERATION = "status";

    public DCGetStatus(DCAPIClient.DCAPIClientInterface clientInterface,
                       DCAuthorizationRestClient dcAuthorizationRestClient) {
        super(clientInterface, dcAuthorizationRestClient);
    }

    @Override
    protected String getOperation() {
        return GET_JOB_STATUS_OPERATION;
    }
}
