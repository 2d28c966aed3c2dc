/*
 * Hands out request objects for resource operations. Each one is built from the client interface
 * and authorization rest client that the constructor passes to the DCOperations base. move returns
 * a DCOperationsResource whose result type and class are DCMoveOpResultV1, while copy returns a
 * DCOperationsResourceWithPolling. Each call creates a new anonymous subclass whose getOperation
 * supplies the operation name from the private DCOperationAPI enum.
 */
package com.adobe.dcapilibrary.dcapi.client.operations;

import com.adobe.dcapilibrary.dcapi.DCAPIResponseHandler;
import com.adobe.dcapilibrary.dcapi.client.DCAPIClient;
import com.adobe.dcapilibrary.dcapi.client.DCOperations;
import com.adobe.dcapilibrary.dcapi.client.operations.builder.DCCopyOpRequestInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.operations.builder.DCMoveOpRequestInitBuilder;
import com.adobe.dcapilibrary.dcapi.core.DCAuthorizationRestClient;
import com.adobe.dcapilibrary.dcapi.impl.DCOperationsResource;
import com.adobe.dcapilibrary.dcapi.impl.DCOperationsResourceWithPolling;
import com.adobe.dcapilibrary.dcapi.model.operations.move.DCMoveOpResultV1;

/**
 Used for following Operations
 -Move operation
 -Copy operation
 */

public class DCResourceOperations extends DCOperations {

    public DCResourceOperations(DCAPIClient.DCAPIClientInterface clientInterface, DCAuthorizationRestClient restClient) {
        super(clientInterface, restClient);
    }


    /**
     * Every call builds a new instance, so two move() results share only the mClientInterface and
     * mDCAuthorizationRestClient objects passed into them.
     */
    public DCOperationsResource<DCMoveOpResultV1, DCAPIResponseHandler<DCMoveOpResultV1>, DCMoveOpRequestInitBuilder> move() {
        return new DCOperationsResource<DCMoveOpResultV1, DCAPIResponseHandler<DCMoveOpResultV1>, DCMoveOpRequestInitBuilder>(mClientInterface,
                mDCAuthorizationRestClient, DCMoveOpResultV1.class) {

            @Override
            protected String getOperation() {
                return DCOperationAPI.MOVE.getOperation();
            }


        };
    }

    public DCOperationsResourceWithPolling<DCCopyOpRequestInitBuilder> copy() {
        return new DCOperationsResourceWithPolling<DCCopyOpRequestInitBuilder>(mClientInterface,
                mDCAuthorizationRestClient) {

            @Override
            protected String getOperation() {
                return DCOperationAPI.COPY.getOperation();
            }


        };
    }


    /**
     * Holds the operation strings in one place. The anonymous resources in move() and copy() read
     * them through getOperation, so renaming "move" or "copy" only needs a change here.
     */
    private enum DCOperationAPI {

        MOVE("move"),
        COPY("copy");


        private String mOperation;

        DCOperationAPI(String operation) {
            mOperation = operation;
        }

        public String getOperation() {
            return mOperation;
        }
    }


}
