package com.adobe.dcapilibrary.dcapi.client.assets;

import com.adobe.dcapilibrary.dcapi.DCAPIResponseHandler;
import com.adobe.dcapilibrary.dcapi.client.DCAPIClient;
import com.adobe.dcapilibrary.dcapi.client.DCOperations;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCAssetCreatePdfFromHTMLInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCAssetCreatePdfInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCAssetDeleteMetadataFieldInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCAssetExportPdfInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCAssetGetMetaDataFieldInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCAssetGetMetaDataInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCAssetPDFActionsInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCAssetPatchMetadataFieldInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCAssetPutMetaDataFieldInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCAssetRenditionDirectInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCAssetUploadFinalizeInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCAssetUploadInitializeInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCAssetUploadStatusInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCDeleteAssetInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCDownloadAssetInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCExportAssetInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCGetDownloadUriInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCImportAssetInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCUpdateAssetInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCUploadAssetInitBuilder;
import com.adobe.dcapilibrary.dcapi.core.DCAuthorizationRestClient;
import com.adobe.dcapilibrary.dcapi.core.polling.DCAPIStatusMonitor;
import com.adobe.dcapilibrary.dcapi.impl.DCAssetResource;
import com.adobe.dcapilibrary.dcapi.impl.DCAssetResourceWithPolling;
import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.adobe.dcapilibrary.dcapi.model.asset.downloadUri.DCAssetUriDownloadV1;
import com.adobe.dcapilibrary.dcapi.model.asset.metadata.DCAssetMetadataBasicV1Response;
import com.adobe.dcapilibrary.dcapi.model.asset.uploadAssetAPIResponse.DCUploadAssetAPIResponse;
import com.adobe.dcapilibrary.dcapi.model.asset.uploadAssetFinalizeResponse.DCAssetBlockUploadFinalizeResponse;
import com.adobe.dcapilibrary.dcapi.model.asset.uploadAssetInitializeResponse.DCAssetInitializeUploadResponse;
import com.adobe.dcapilibrary.dcapi.model.asset.uploadStatusResponse.DCUploadStatusResponse;

/**
 * DC Operation class for DC Platform APIs.
 * 
 */

public class DCAssetOperations extends DCOperations {

	/**
	 * Constructor for the class.
	 * 
	 * @param clientInterface - DCAPIClientInterface object.
	 * @param dcAuthorizationRestClient - DCAuthorizationRestClient object.
	 */
	public DCAssetOperations(DCAPIClient.DCAPIClientInterface clientInterface, DCAuthorizationRestClient dcAuthorizationRestClient){
		// The superclass keeps these as mClientInterface and mDCAuthorizationRestClient, and every
		// factory method below passes both on unchanged to the resources it creates.
		super(clientInterface, dcAuthorizationRestClient);
	}

	/**
	 * Uploads an asset.
	 *
	 * @return DCAssetResource<DCUploadAssetAPIResponse, DCAPIResponseHandler<DCUploadAssetAPIResponse>, DCUploadAssetInitBuilder> object
	 */
	public DCAssetResource<DCUploadAssetAPIResponse, DCAPIResponseHandler<DCUploadAssetAPIResponse>, DCUploadAssetInitBuilder> upload() {
		// Every call builds a new anonymous resource whose only override is the operation key.
		// Nothing is cached here, so each call returns a separate resource object. The class
		// literal is needed because the generic response type is erased at runtime, so this
		// argument is the resource's only runtime record of it.
		return new DCAssetResource<DCUploadAssetAPIResponse, DCAPIResponseHandler<DCUploadAssetAPIResponse>, DCUploadAssetInitBuilder>(mClientInterface, mDCAuthorizationRestClient,  DCUploadAssetAPIResponse.class) {
			@Override
			protected String getOperation() {
				return AssetAPI.UPLOAD.getOperation();
			}
		};
	}

    /**
     * Updates an existing asset.
     *
     * @return DCAssetResource<DCAPIBaseResponse, DCAPIResponseHandler<DCAPIBaseResponse>, DCUpdateAssetInitBuilder> object
     */
    public DCAssetResource<DCAPIBaseResponse, DCAPIResponseHandler<DCAPIBaseResponse>, DCUpdateAssetInitBuilder> update()
    {
    	return new DCAssetResource<DCAPIBaseResponse, DCAPIResponseHandler<DCAPIBaseResponse>, DCUpdateAssetInitBuilder>(mClientInterface, mDCAuthorizationRestClient,  DCAPIBaseResponse.class) {
			@Override
			protected String getOperation() {
				return AssetAPI.UPDATE.getOperation();
			}
		};
    }

	/**
	 * Initializes a multiple block upload session.
	 *
	 * @return DCAssetResource<DCAssetInitializeUploadResponse, DCAPIResponseHandler<DCAssetInitializeUploadResponse>, DCAssetUploadInitializeInitBuilder> object
	 */
	public DCAssetResource<DCAssetInitializeUploadResponse, DCAPIResponseHandler<DCAssetInitializeUploadResponse>, DCAssetUploadInitializeInitBuilder> blockUploadInitialize(){
		return new DCAssetResource<DCAssetInitializeUploadResponse, DCAPIResponseHandler<DCAssetInitializeUploadResponse>, DCAssetUploadInitializeInitBuilder>(mClientInterface, mDCAuthorizationRestClient,  DCAssetInitializeUploadResponse.class) {
			@Override
			protected String getOperation() {
				return AssetAPI.BLOCK_UPLOAD_INITIALIZE.getOperation();
			}
		};
	}

	/**
	 * Finalizes a multiple block upload session.
	 *
	 * @return DCAssetResource<DCAssetBlockUploadFinalizeResponse, DCAPIResponseHandler<DCAssetBlockUploadFinalizeResponse>, DCAssetUploadFinalizeInitBuilder> object
	 */
	public DCAssetResource<DCAssetBlockUploadFinalizeResponse, DCAPIResponseHandler<DCAssetBlockUploadFinalizeResponse>, DCAssetUploadFinalizeInitBuilder> blockUploadFinalize(){
		return new DCAssetResource<DCAssetBlockUploadFinalizeResponse, DCAPIResponseHandler<DCAssetBlockUploadFinalizeResponse>, DCAssetUploadFinalizeInitBuilder>(mClientInterface, mDCAuthorizationRestClient,  DCAssetBlockUploadFinalizeResponse.class) {
			@Override
			protected String getOperation() {
				return AssetAPI.BLOCK_UPLOAD_FINALIZE.getOperation();
			}
		};
	}

	/**
	 * Gets the status of an upload.
	 *
	 * @return DCAssetResource<DCUploadStatusResponse, DCAPIResponseHandler<DCUploadStatusResponse>, DCAssetUploadStatusInitBuilder> object
	 */
	public DCAssetResource<DCUploadStatusResponse, DCAPIResponseHandler<DCUploadStatusResponse>, DCAssetUploadStatusInitBuilder> uploadStatus(){
		return new DCAssetResource<DCUploadStatusResponse, DCAPIResponseHandler<DCUploadStatusResponse>, DCAssetUploadStatusInitBuilder>(mClientInterface, mDCAuthorizationRestClient,  DCUploadStatusResponse.class) {
			@Override
			protected String getOperation() {
				return AssetAPI.UPLOAD_STATUS.getOperation();
			}
		};
	}

    /**
     * Gets the download URI of an asset.
     *
     * @return DCAssetResource<DCAssetUriDownloadV1, DCAPIResponseHandler<DCAssetUriDownloadV1>, DCGetDownloadUriInitBuilder> object
     */
    public DCAssetResource<DCAssetUriDownloadV1, DCAPIResponseHandler<DCAssetUriDownloadV1>, DCGetDownloadUriInitBuilder> getDownloadUri(){
    	// Delegates with DCAssetUriDownloadV1 as the default response type. Callers wanting
    	// another DCAPIBaseResponse subclass use the overload below.
    	return this.getDownloadUri(DCAssetUriDownloadV1.class);
    }

    /**
     * Gets the download URI of an asset.
     *
     * @param clazz response class.
     * @return DCAssetResource<E, DCAPIResponseHandler<E>, DCGetDownloadUriInitBuilder> object
     */
    public <E extends DCAPIBaseResponse> DCAssetResource<E, DCAPIResponseHandler<E>, DCGetDownloadUriInitBuilder> getDownloadUri(Class<E> clazz){
    	// E is bounded only by DCAPIBaseResponse, so any response subclass may be supplied, and
    	// clazz is the only runtime record of E.
    	return new DCAssetResource<E, DCAPIResponseHandler<E>, DCGetDownloadUriInitBuilder>(mClientInterface, mDCAuthorizationRestClient,  clazz) {
			@Override
			protected String getOperation() {
				return AssetAPI.GET_DOWNLOAD_URI.getOperation();
			}
		};
    }

    /**
     * Downloads an asset.
     *
     * @return DCAssetResource<DCAPIBaseResponse, DCAPIResponseHandler<DCAPIBaseResponse>, DCDownloadAssetInitBuilder> object
     */
    public DCAssetResource<DCAPIBaseResponse, DCAPIResponseHandler<DCAPIBaseResponse>, DCDownloadAssetInitBuilder> download(){
    	return new DCAssetResource<DCAPIBaseResponse, DCAPIResponseHandler<DCAPIBaseResponse>, DCDownloadAssetInitBuilder>(mClientInterface, mDCAuthorizationRestClient, DCAPIBaseResponse.class) {
			@Override
			protected String getOperation() {
				return AssetAPI.DOWNLOAD.getOperation();
			}
		};
    }

    /**
     * Gives direct access to rendition content.
     *
     * @return DCAssetResource<DCAPIBaseResponse, DCAPIResponseHandler<DCAPIBaseResponse>, DCAssetRenditionDirectInitBuilder> object
     */
    public DCAssetResource<DCAPIBaseResponse, DCAPIResponseHandler<DCAPIBaseResponse>, DCAssetRenditionDirectInitBuilder> rendition_direct(){
    	return new DCAssetResource<DCAPIBaseResponse, DCAPIResponseHandler<DCAPIBaseResponse>, DCAssetRenditionDirectInitBuilder>(mClientInterface, mDCAuthorizationRestClient, DCAPIBaseResponse.class) {
			@Override
			protected String getOperation() {
				return AssetAPI.RENDITION_DIRECT.getOperation();
			}
		};
    }

    /**
     * Deletes an asset.
     *
     * @return DCAssetResource<DCAPIBaseResponse, DCAPIResponseHandler<DCAPIBaseResponse>, DCDeleteAssetInitBuilder> object
     */
    public DCAssetResource<DCAPIBaseResponse, DCAPIResponseHandler<DCAPIBaseResponse>, DCDeleteAssetInitBuilder> delete(){
    	return new DCAssetResource<DCAPIBaseResponse, DCAPIResponseHandler<DCAPIBaseResponse>, DCDeleteAssetInitBuilder>(mClientInterface, mDCAuthorizationRestClient, DCAPIBaseResponse.class) {
			@Override
			protected String getOperation() {
				return AssetAPI.DELETE.getOperation();
			}
		};
    }

	/**
	 * Creates an asset from an external source
	 * 
	 * @return DCAssetResourceWithPolling<DCImportAssetInitBuilder> object
	 */
	public DCAssetResourceWithPolling<DCImportAssetInitBuilder> importAsset() {
		// Polling resources are built without a response class, unlike the DCAssetResource
		// factories above, and this one also gets no status monitor.
		return new DCAssetResourceWithPolling<DCImportAssetInitBuilder>(mClientInterface, mDCAuthorizationRestClient) {
			@Override
			protected String getOperation() {
				return AssetAPI.IMPORT.getOperation();
			}
		};
	}

	/**
	 * Creates a rendition from an existing asset
	 * 
	 * @return DCAssetResourceWithPolling<DCExportAssetInitBuilder> object
	 */
	public DCAssetResourceWithPolling<DCExportAssetInitBuilder> export() {
		return new DCAssetResourceWithPolling<DCExportAssetInitBuilder>(mClientInterface, mDCAuthorizationRestClient) {
			@Override
			protected String getOperation() {
				return AssetAPI.EXPORT.getOperation();
			}
		};
	}

	/**
	 * Creates and sends the POST request for creating a PDF from a given asset ID, without a status monitor.
	 *
	 * @return DCAssetResourceWithPolling<DCAssetCreatePdfInitBuilder> object
	 */
	public DCAssetResourceWithPolling<DCAssetCreatePdfInitBuilder> postCreatePdf(){
		// The null literal binds to the DCAPIStatusMonitor overload, the only one-argument
		// postCreatePdf. It reaches the resource as a null monitor, which that overload documents
		// as allowed.
		return this.postCreatePdf(null);
	}

	/**
	 * Creates and sends the POST request for creating a PDF from a given base64 encoded html file, without a status monitor.
	 *
	 * @return DCAssetResourceWithPolling<DCAssetCreatePdfFromHTMLInitBuilder> object
	 */
	public DCAssetResourceWithPolling<DCAssetCreatePdfFromHTMLInitBuilder> postCreatePDFFromHTML(){
		// Same as postCreatePdf(): the null literal selects the DCAPIStatusMonitor overload, and
		// the resource is built with a null monitor.
		return this.postCreatePDFFromHTML(null);
	}

	/**
	 * Creates and sends the POST request for creating a PDF from a given asset ID.
	 *
	 * @param statusMonitor monitor notified during polling, may be null.
	 * @return DCAssetResourceWithPolling<DCAssetCreatePdfInitBuilder> object
	 */
	public DCAssetResourceWithPolling<DCAssetCreatePdfInitBuilder> postCreatePdf(DCAPIStatusMonitor statusMonitor){
		// statusMonitor is forwarded unchanged. Null is accepted and is exactly what the
		// no-argument overload passes.
		return new DCAssetResourceWithPolling<DCAssetCreatePdfInitBuilder>(mClientInterface, mDCAuthorizationRestClient, statusMonitor) {
			@Override
			protected String getOperation() {
				return AssetAPI.CREATEPDF.getOperation();
			}
		};
	}


	/**
	 * Creates and sends the POST request for Exporting a PDF from a given asset ID.
	 * @return DCAssetResourceWithPolling<DCAssetExportPdfInitBuilder> object
	 */
	public DCAssetResourceWithPolling<DCAssetExportPdfInitBuilder> postExportPdf(){
		// Unlike postCreatePdf and postCreatePDFFromHTML, this has no overload taking a status
		// monitor, so it always uses the two-argument constructor.
		return new DCAssetResourceWithPolling<DCAssetExportPdfInitBuilder>(mClientInterface, mDCAuthorizationRestClient) {
			@Override
			protected String getOperation() {
				return AssetAPI.EXPORTPDF.getOperation();
			}
		};
	}

	/**
	 * This operation returns all metadata of the specified asset.
	 *
	 * @return DCAssetResource<DCAssetMetadataBasicV1Response, DCAPIResponseHandler<DCAssetMetadataBasicV1Response>, DCAssetGetMetaDataInitBuilder> object
	 */
	public DCAssetResource<DCAssetMetadataBasicV1Response, DCAPIResponseHandler<DCAssetMetadataBasicV1Response>, DCAssetGetMetaDataInitBuilder> getMetadata(){
		// Delegates with DCAssetMetadataBasicV1Response as the default response type.
		return this.getMetadata(DCAssetMetadataBasicV1Response.class);
	}

	/**
	 * This operation returns all metadata of the specified asset.
	 *
	 * @param clazz response class.
	 * @return DCAssetResource<E, DCAPIResponseHandler<E>, DCAssetGetMetaDataInitBuilder> object
	 */
	public <E extends DCAssetMetadataBasicV1Response> DCAssetResource<E, DCAPIResponseHandler<E>, DCAssetGetMetaDataInitBuilder> getMetadata(Class <E> clazz){
		// E must extend DCAssetMetadataBasicV1Response, a narrower bound than getDownloadUri's, so
		// custom response types here have to be subclasses of the metadata response.
		return new DCAssetResource<E, DCAPIResponseHandler<E>, DCAssetGetMetaDataInitBuilder>(mClientInterface, mDCAuthorizationRestClient, clazz) {
			@Override
			protected String getOperation() {
				return AssetAPI.GET_METADATA.getOperation();
			}
		};
	}

	/**
	 * This operation returns a specified metadata field of the specified asset.
	 *
	 * @return DCAssetResource<DCAssetMetadataBasicV1Response, DCAPIResponseHandler<DCAssetMetadataBasicV1Response>, DCAssetGetMetaDataFieldInitBuilder> object
	 */
	public DCAssetResource<DCAssetMetadataBasicV1Response, DCAPIResponseHandler<DCAssetMetadataBasicV1Response>, DCAssetGetMetaDataFieldInitBuilder> getMetadataField(){
		// Delegates with DCAssetMetadataBasicV1Response as the default response type, matching
		// getMetadata().
		return this.getMetadataField(DCAssetMetadataBasicV1Response.class);
	}

	/**
	 * This operation returns a specified metadata field of the specified asset.
	 *
	 * @param clazz response class.
	 * @return DCAssetResource<E, DCAPIResponseHandler<E>, DCAssetGetMetaDataFieldInitBuilder> object
	 */
	public <E extends DCAssetMetadataBasicV1Response> DCAssetResource<E, DCAPIResponseHandler<E>, DCAssetGetMetaDataFieldInitBuilder> getMetadataField(Class <E> clazz){
		// Same bound as getMetadata(Class): E must extend DCAssetMetadataBasicV1Response.
		return new DCAssetResource<E, DCAPIResponseHandler<E>, DCAssetGetMetaDataFieldInitBuilder>(mClientInterface, mDCAuthorizationRestClient, clazz) {
			@Override
			protected String getOperation() {
				return AssetAPI.GET_METADATA_FIELD.getOperation();
			}
		};
	}

	/**
	 * This operation puts/replaces a metadata field.
	 *
	 * @return DCAssetResource<DCAPIBaseResponse, DCAPIResponseHandler<DCAPIBaseResponse>, DCAssetPutMetaDataFieldInitBuilder> object
	 */
	public DCAssetResource<DCAPIBaseResponse, DCAPIResponseHandler<DCAPIBaseResponse>, DCAssetPutMetaDataFieldInitBuilder> putMetaDataField(){
		// Put, patch and delete of a metadata field all read their response into DCAPIBaseResponse
		// and offer no overload for a custom response type.
		return new DCAssetResource<DCAPIBaseResponse, DCAPIResponseHandler<DCAPIBaseResponse>, DCAssetPutMetaDataFieldInitBuilder>(mClientInterface, mDCAuthorizationRestClient,  DCAPIBaseResponse.class) {
			@Override
			protected String getOperation() {
				return AssetAPI.PUT_METADATA_FIELD.getOperation();
			}
		};
	}

	/**
	 * This operation patches/adds to a metadata field.
	 *
	 * @return DCAssetResource<DCAPIBaseResponse, DCAPIResponseHandler<DCAPIBaseResponse>, DCAssetPatchMetadataFieldInitBuilder> object
	 */
	public DCAssetResource<DCAPIBaseResponse, DCAPIResponseHandler<DCAPIBaseResponse>, DCAssetPatchMetadataFieldInitBuilder> patchMetadataField(){
		return new DCAssetResource<DCAPIBaseResponse, DCAPIResponseHandler<DCAPIBaseResponse>, DCAssetPatchMetadataFieldInitBuilder>(mClientInterface, mDCAuthorizationRestClient,  DCAPIBaseResponse.class) {
			@Override
			protected String getOperation() {
				return AssetAPI.PATCH_METADATA_FIELD.getOperation();
			}
		};
	}


	/**
	 * This operation deletes a metadata field.
	 *
	 * @return DCAssetResource<DCAPIBaseResponse, DCAPIResponseHandler<DCAPIBaseResponse>, DCAssetDeleteMetadataFieldInitBuilder> object
	 */
	public DCAssetResource<DCAPIBaseResponse, DCAPIResponseHandler<DCAPIBaseResponse>, DCAssetDeleteMetadataFieldInitBuilder> deleteMetaDataField(){
		return new DCAssetResource<DCAPIBaseResponse, DCAPIResponseHandler<DCAPIBaseResponse>, DCAssetDeleteMetadataFieldInitBuilder>(mClientInterface, mDCAuthorizationRestClient,  DCAPIBaseResponse.class) {
			@Override
			protected String getOperation() {
				return AssetAPI.DELETE_METADATA_FIELD.getOperation();
			}
		};
	}

	/**
	 * Performs the given pdfAction on the pdf asset given by its asset ID.
	 *
	 * @return Polling version of Asset resource operation
	 */
	public DCAssetResourceWithPolling<DCAssetPDFActionsInitBuilder> postPDFActions () {
		// There is no status monitor overload for PDF actions, so polling always runs through the
		// two-argument constructor.
		return new DCAssetResourceWithPolling<DCAssetPDFActionsInitBuilder>(mClientInterface, mDCAuthorizationRestClient) {
			@Override
			protected String getOperation() {
				return AssetAPI.PDF_ACTIONS.getOperation();
			}
		};
	}

	/**
	 * Creates and sends the POST request for Creating a PDF from a given base64 encoded html file.
	 *
	 * @param statusMonitor monitor notified during polling, may be null.
	 * @return DCAssetResourceWithPolling<DCAssetCreatePdfFromHTMLInitBuilder> object
	 */
	public DCAssetResourceWithPolling<DCAssetCreatePdfFromHTMLInitBuilder> postCreatePDFFromHTML(DCAPIStatusMonitor statusMonitor){
		// statusMonitor is forwarded unchanged. Null is accepted and is what the no-argument
		// postCreatePDFFromHTML passes.
		return new DCAssetResourceWithPolling<DCAssetCreatePdfFromHTMLInitBuilder>(mClientInterface, mDCAuthorizationRestClient,  statusMonitor) {
			@Override
			protected String getOperation() {
				return AssetAPI.CREATE_PDF_FROM_HTML.getOperation();
			}
		};
	}

	/**
	 * Operation keys handed to each resource through getOperation(). The resource receives the
	 * string, not the constant name, and several strings differ from their names (GET_DOWNLOAD_URI
	 * is "download_uri", CREATEPDF is "createpdf", CREATE_PDF_FROM_HTML is "createpdf_from_html").
	 * Do not derive keys from name(). Changing a string changes the key every resource built here
	 * receives. Because the enum is private, these keys are reachable only through the factory
	 * methods of this class.
	 */
	private enum AssetAPI {
		UPLOAD("upload"), 
		UPDATE("update"), 
		IMPORT("import"), 
		EXPORT("export"), 
		CREATEPDF("createpdf"), 
		GET_DOWNLOAD_URI("download_uri"), 
		DOWNLOAD("download"),
		RENDITION_DIRECT("rendition_direct"),
		DELETE("delete"),
		EXPORTPDF("exportpdf"),
		GET_METADATA("get_metadata"),
		GET_METADATA_FIELD("get_metadata_field"),
		PUT_METADATA_FIELD("put_metadata_field"),
		PATCH_METADATA_FIELD("patch_metadata_field"),
		DELETE_METADATA_FIELD("delete_metadata_field"),
		PDF_ACTIONS("pdf_actions"),
		BLOCK_UPLOAD_INITIALIZE("block_upload_initialize"),
		BLOCK_UPLOAD_FINALIZE("block_upload_finalize"),
		UPLOAD_STATUS("upload_status"),
		CREATE_PDF_FROM_HTML("createpdf_from_html");
		/**
		 * Assigned once in the constructor and never reassigned anywhere in this enum.
		 */
		private String mOperation;

		private AssetAPI(String assetAPI) {
			mOperation = assetAPI;
		}

		public String getOperation() {
			return mOperation;
		}
	};
}
