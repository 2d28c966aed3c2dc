/*
 * Sets up the request init for a copy operation. The constructor serializes the DCCopyOpBody into
 * the request body string and then sets fixed Accept and Content-Type header values.
 */
package com.adobe.dcapilibrary.dcapi.client.operations.builder;

import com.adobe.dcapilibrary.dcapi.client.operations.body.copy.DCCopyOpBody;
import com.adobe.dcapilibrary.dcapi.model.DCRequestInit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DCCopyOpRequestInitBuilder extends DCRequestInit.DCRequestInitBuilder<DCCopyOpRequestInitBuilder> {

    public DCCopyOpRequestInitBuilder(DCCopyOpBody body) {
        this.setBody(this.convertToString(body));
        this.addAcceptHeader("new_asset_job_v1.json");
        this.addContentTypeHeader(COPY_OPERATION_CONTENT_TYPE_HEADER.CONTENT_TYPE_V1);
    }

    /**
     * Returns this so that builder methods inherited from the generic base return this subtype.
     */
    @Override
    public DCCopyOpRequestInitBuilder getThis() {
        return this;
    }

    /**
     * Serves only as a holder for constants, since fields of an annotation type are implicitly
     * static and final.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface COPY_OPERATION_CONTENT_TYPE_HEADER {
        String CONTENT_TYPE_V1 = "copy_op_params_v1.json";
    }
}
