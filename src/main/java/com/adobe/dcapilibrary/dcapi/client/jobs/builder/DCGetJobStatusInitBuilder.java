/*
 * Prepares a job-status request. The constructor binds the given relative job URI under the
 * "job_uri" path-parameter key and sets the job-status accept-header key. The base builder is
 * extended without a type argument, so getThis returns the base builder type rather than
 * DCGetJobStatusInitBuilder.
 */
package com.adobe.dcapilibrary.dcapi.client.jobs.builder;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import com.adobe.dcapilibrary.dcapi.model.DCRequestInit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DCGetJobStatusInitBuilder extends DCRequestInit.DCRequestInitBuilder {

    private static final String JOB_URI_PARAM_KEY = "job_uri";

    public DCGetJobStatusInitBuilder(@NonNull String relUri) {
        addPathParameters(JOB_URI_PARAM_KEY, relUri);
        addAcceptHeader(JOB_STATUS_ACCEPT_HEADER.VERSION_1_KEY);
    }

    @StringDef({JOB_STATUS_ACCEPT_HEADER.VERSION_1_KEY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface JOB_STATUS_ACCEPT_HEADER {
        String VERSION_1_KEY = "new_asset_job_v1.json";
    }

    @Override
    public DCRequestInit.DCRequestInitBuilder getThis() {
        return this;
    }
}
