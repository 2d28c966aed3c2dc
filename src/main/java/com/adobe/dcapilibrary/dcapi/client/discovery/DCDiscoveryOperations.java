package com.adobe.dcapilibrary.dcapi.client.discovery;

import com.adobe.dcapilibrary.dcapi.DCAPIResponseHandler;
import com.adobe.dcapilibrary.dcapi.client.DCAPIClient;
import com.adobe.dcapilibrary.dcapi.client.DCOperations;
import com.adobe.dcapilibrary.dcapi.client.discovery.builder.DCCreatePDFOptionsInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.discovery.builder.DCExportPDFOptionsInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.discovery.builder.DCSourceOptionsInitBuilder;
import com.adobe.dcapilibrary.dcapi.core.DCAuthorizationRestClient;
import com.adobe.dcapilibrary.dcapi.impl.DCDiscoveryResource;
import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.adobe.dcapilibrary.dcapi.model.discovery.createPDFOptions.DCCreatepdfOptionsV1Response;
import com.adobe.dcapilibrary.dcapi.model.discovery.exportPdfOptions.DCExportpdfOptionsV1Response;
import com.adobe.dcapilibrary.dcapi.model.discovery.sourceOptions.DCSourceOptionsV1;

/**
 * This class acts as the bucket for all the discovery operations.
 * The following methods are available
 * getCreatePDFOptions(): requests the "createpdf_options" operation
 * getExportPDFOptions(): requests the "exportpdf_options" operation
 * getSourceOptions(): requests the "source_options" operation
 */
public class DCDiscoveryOperations extends DCOperations {

    /**
     * Both collaborators are handed to DCOperations. Every resource created below receives them as
     * mClientInterface and mDCAuthorizationRestClient.
     */
    public DCDiscoveryOperations(DCAPIClient.DCAPIClientInterface dcClientInterface , DCAuthorizationRestClient DCAuthorizationRestClient) {
        super(dcClientInterface, DCAuthorizationRestClient);
    }

    /**
     * Maps each discovery call to the operation name its resource reports through getOperation().
     * Changing a string here changes which operation that call requests.
     */
    private enum DCFDiscoveryAPI {
        CREATE_PDF_OPTIONS("createpdf_options"),
        EXPORT_PDF_OPTIONS("exportpdf_options"),
        SOURCE_OPTIONS("source_options");

        private String mOperation;

        DCFDiscoveryAPI(String operation) {
            this.mOperation = operation;
        }

        public String getOperation() {
            return mOperation;
        }
    }

    /**
     * Convenience overload that parses the response as DCCreatepdfOptionsV1Response.
     */
    public DCDiscoveryResource<DCCreatepdfOptionsV1Response, DCAPIResponseHandler<DCCreatepdfOptionsV1Response>, DCCreatePDFOptionsInitBuilder> getCreatePDFOptions() {
        return getCreatePDFOptions(DCCreatepdfOptionsV1Response.class);
    }

    /**
     * Gets the options for creating a PDF.

     * @param <E>          the response object
     * @return DCDiscoveryResource with object of type DCCreatepdfOptionsV1Response, DCAPIResponseHandler,
     * DCCreatePDFOptionsInitBuilder
     */
    public <E extends DCCreatepdfOptionsV1Response> DCDiscoveryResource<E, DCAPIResponseHandler<E>, DCCreatePDFOptionsInitBuilder>
    getCreatePDFOptions(Class<E> responseClass) {
        // A new anonymous resource is created on every call, and nothing is cached. Its only
        // override fixes the operation name to "createpdf_options".
        return new DCDiscoveryResource<E, DCAPIResponseHandler<E>,
                DCCreatePDFOptionsInitBuilder>(this.mClientInterface, this.mDCAuthorizationRestClient, responseClass){
            @Override
            protected String getOperation() {
                return DCFDiscoveryAPI.CREATE_PDF_OPTIONS.getOperation();
            }
        };
    }

    /**
     * Convenience overload that parses the response as DCExportpdfOptionsV1Response.
     */
    public DCDiscoveryResource<DCExportpdfOptionsV1Response, DCAPIResponseHandler<DCExportpdfOptionsV1Response>, DCExportPDFOptionsInitBuilder> getExportPDFOptions() {
        return getExportPDFOptions(DCExportpdfOptionsV1Response.class);
    }

    /**
     * Gets the options for exporting a PDF.

     * @param <E>          the response object
     * @return DCDiscoveryResource with object of type DCExportpdfOptionsV1Response, DCAPIResponseHandler,
     * DCExportPDFOptionsInitBuilder
     */
    public <E extends DCAPIBaseResponse> DCDiscoveryResource<E, DCAPIResponseHandler<E>, DCExportPDFOptionsInitBuilder>
    getExportPDFOptions(Class<E> responseClass){
        // The bound on E here is DCAPIBaseResponse, wider than for create options, so any base
        // response class can be passed. The operation is fixed to "exportpdf_options".
        return new DCDiscoveryResource<E, com.adobe.dcapilibrary.dcapi.DCAPIResponseHandler<E>,
                DCExportPDFOptionsInitBuilder>(this.mClientInterface, this.mDCAuthorizationRestClient, responseClass){
            @Override
            protected String getOperation() {
                return DCFDiscoveryAPI.EXPORT_PDF_OPTIONS.getOperation();
            }
        };

    }
    /**
     * Convenience overload that parses the response as DCSourceOptionsV1.
     */
    public DCDiscoveryResource<DCSourceOptionsV1, DCAPIResponseHandler<DCSourceOptionsV1>, DCSourceOptionsInitBuilder> getSourceOptions() {
        return getSourceOptions(DCSourceOptionsV1.class);
    }

    /**
     * Gets the source options, optionally for a given asset uri.
     * @param <E>          the response object
     * @return DCDiscoveryResource with object of type E, DCAPIResponseHandler, DCSourceOptionsInitBuilder
     */

    public <E extends DCAPIBaseResponse> DCDiscoveryResource<E, DCAPIResponseHandler<E>, DCSourceOptionsInitBuilder>
    getSourceOptions(Class<E> responseClass) {
        // As with export options, E only needs to extend DCAPIBaseResponse. An asset uri, if
        // wanted, is added through DCSourceOptionsInitBuilder.addAssetUri().
        return new DCDiscoveryResource<E, com.adobe.dcapilibrary.dcapi.DCAPIResponseHandler<E>,
                com.adobe.dcapilibrary.dcapi.client.discovery.builder.DCSourceOptionsInitBuilder>(this.mClientInterface, this.mDCAuthorizationRestClient, responseClass){
            @Override
            protected String getOperation() {
                return DCFDiscoveryAPI.SOURCE_OPTIONS.getOperation();
            }

        };
    }
}
