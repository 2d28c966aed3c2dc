/*
 * Sets up the request init for a move operation. The constructor serializes the DCMoveOpBody into
 * the body string, picks a single-item or multi-item result type for the Accept header from the
 * body's source, and sets a fixed Content-Type.
 */
package com.adobe.dcapilibrary.dcapi.client.operations.builder;

import com.adobe.dcapilibrary.dcapi.client.operations.body.move.DCMoveOpBody;
import com.adobe.dcapilibrary.dcapi.model.DCRequestInit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DCMoveOpRequestInitBuilder extends DCRequestInit.DCRequestInitBuilder<DCMoveOpRequestInitBuilder> {

    public DCMoveOpRequestInitBuilder(DCMoveOpBody body) {
        this.setBody(this.convertToString(body));
        // The body and its source must not be null, or this line throws a NullPointerException.
        // Any non-null object URI collection, even an empty one, selects the multiple-result
        // header; only null selects the single-result header.
        String acceptHeader = (body.getSource().getObjectUris() != null) ?
                MOVE_OPERATION_ACCEPT_HEADER.MULTIPLE_MOVE_OP_V1 :
                MOVE_OPERATION_ACCEPT_HEADER.SINGLE_MOVE_OP_V1;
        this.addAcceptHeader(acceptHeader);
        this.addContentTypeHeader(MOVE_OPERATION_CONTENT_TYPE_HEADER.CONTENT_TYPE_V1);
    }

    @Override
    public DCMoveOpRequestInitBuilder getThis() {
        return this;
    }

    /**
     * The two Accept values are the result types chosen by the constructor.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MOVE_OPERATION_ACCEPT_HEADER {
        String MULTIPLE_MOVE_OP_V1 = "multiple_move_op_result_v1.json";
        String SINGLE_MOVE_OP_V1 = "move_op_result_v1.json";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface MOVE_OPERATION_CONTENT_TYPE_HEADER {
        String CONTENT_TYPE_V1 = "move_op_params_v1.json";
    }

}
