package com.adobe.dcapilibrary.dcapi.client.folders;

import com.adobe.dcapilibrary.dcapi.DCAPIResponseHandler;
import com.adobe.dcapilibrary.dcapi.client.DCAPIClient;
import com.adobe.dcapilibrary.dcapi.client.DCOperations;
import com.adobe.dcapilibrary.dcapi.client.folders.builder.DCCreateFolderInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.folders.builder.DCDeleteFolderInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.folders.builder.DCFolderListInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.folders.builder.DCFolderListNextPageInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.folders.builder.DCFolderPutMetaDataKeyInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.folders.builder.DCGetSystemFoldersInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.folders.builder.DCRootFolderInitBuilder;
import com.adobe.dcapilibrary.dcapi.core.DCAuthorizationRestClient;
import com.adobe.dcapilibrary.dcapi.impl.DCFolderResource;
import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.adobe.dcapilibrary.dcapi.model.folder.create.DCCreateFolderResponse;
import com.adobe.dcapilibrary.dcapi.model.folder.getFolderList.DCFolderListingV1Response;
import com.adobe.dcapilibrary.dcapi.model.folder.getRootFolder.DCRootFolderResponse;
import com.adobe.dcapilibrary.dcapi.model.folder.getSystemFolders.DCSystemsFolderResponse;

/**
 * This class acts as the bucket for all the operations available with Folder
 * Each operation is available using a separate method; the overloads taking a response class
 * deserialize the response into that class, the others use the default (V1) response class.
 *<p>
 * The following methods are available
 * getRootFolder(): gets the root folder
 * getSystemsFolder(): gets the system folders
 * getFolderListing(): lists the items in a folder
 * listNextPage(): lists the next page of a folder listing
 * create(): creates a folder
 * deleteFolder(): deletes a folder
 * putMetaDataField(): sets the value for a metadata field of a folder
 */
public class DCFolderOperations extends DCOperations {

    /**
     * Both collaborators are passed to DCOperations and reused by every folder resource created
     * below.
     */
    public DCFolderOperations(DCAPIClient.DCAPIClientInterface dcClientInterface , DCAuthorizationRestClient DCAuthorizationRestClient) {
        super(dcClientInterface, DCAuthorizationRestClient);
    }

    /**
     * Maps each folder call to the operation name its resource returns from getOperation(). The
     * strings must match the operation names the resources resolve.
     */
    private enum DCFolderAPI {
        GET_ROOT("get_root"),
        GET_SYSTEM_FOLDERS("get_system_folders"),
        CREATE("create"),
        DELETE("delete"),
        LIST("list"),
        LIST_NEXT_PAGE("list_next_page"),
        PUT_METADATA_FIELD("put_metadata_field"),
        BREADCRUMBS("breadcrumbs"),
        GET_METADATA("get_metadata"),
        GET_METADATA_FIELD("get_metadata_field"),
        PATCH_METADATA_FIELD("patch_metadata_field");


        private String mOperation;

        DCFolderAPI(String mOperation) {
            this.mOperation = mOperation;
        }

        public String getOperation() {
            return mOperation;
        }
    }

    /**
     * Convenience overload that parses the response as DCRootFolderResponse.
     */
    public DCFolderResource<DCRootFolderResponse,DCAPIResponseHandler<DCRootFolderResponse>,DCRootFolderInitBuilder> getRootFolder() {
        return getRootFolder(DCRootFolderResponse.class);
    }

    /**
     * Gets the root folder.
     * @param <E> the response object
     * @return DCFolderResource for the root folder operation
     */

    public <E extends DCRootFolderResponse> DCFolderResource<E, DCAPIResponseHandler<E>, DCRootFolderInitBuilder>
    getRootFolder(Class<E> responseClass) {
        // A fresh resource is built on every call, and the only override pins the operation to
        // "get_root".
        return new DCFolderResource<E, com.adobe.dcapilibrary.dcapi.DCAPIResponseHandler<E>, DCRootFolderInitBuilder>(this
                .mClientInterface, this.mDCAuthorizationRestClient, responseClass){
            @Override
            protected String getOperation() {
                return DCFolderAPI.GET_ROOT.getOperation();
            }
        };
    }


    /**
     * Convenience overload that parses the response as DCSystemsFolderResponse.
     */
    public DCFolderResource<DCSystemsFolderResponse,DCAPIResponseHandler<DCSystemsFolderResponse>
            ,DCGetSystemFoldersInitBuilder> getSystemsFolder() {
        return getSystemsFolder(DCSystemsFolderResponse.class);
    }

    /**
     * Callers may pass a subclass of DCSystemsFolderResponse to get a richer parsed result. The
     * operation stays "get_system_folders".
     */
    public <E extends DCSystemsFolderResponse> DCFolderResource<E, DCAPIResponseHandler<E>, DCGetSystemFoldersInitBuilder>
    getSystemsFolder(Class<E> responseClass) {
        return new DCFolderResource<E, com.adobe.dcapilibrary.dcapi.DCAPIResponseHandler<E>,
                DCGetSystemFoldersInitBuilder>(this.mClientInterface, this.mDCAuthorizationRestClient, responseClass){
            @Override
            protected String getOperation() {
                return DCFolderAPI.GET_SYSTEM_FOLDERS.getOperation();
            }
        };
    }

    /**
     * Convenience overload that parses the response as DCFolderListingV1Response.
     */
    public DCFolderResource<DCFolderListingV1Response,DCAPIResponseHandler<DCFolderListingV1Response>,DCFolderListInitBuilder> getFolderListing() {
        return getFolderListing(DCFolderListingV1Response.class);
    }

    /**
     * Gets the list of items in the folder
     * @param <E> the response object
     * @return DCFolderResource for the list operation
     */
    public <E extends DCFolderListingV1Response> DCFolderResource<E, DCAPIResponseHandler<E>, DCFolderListInitBuilder>
    getFolderListing(Class<E> responseObject) {
        // A subclass of DCFolderListingV1Response can be supplied. listNextPage() always parses
        // into DCFolderListingV1Response itself, so later pages do not carry the subclass type.
        return new DCFolderResource<E, com.adobe.dcapilibrary.dcapi.DCAPIResponseHandler<E>,
                DCFolderListInitBuilder>(this.mClientInterface, this.mDCAuthorizationRestClient, responseObject){
            @Override
            protected String getOperation() {
                return DCFolderAPI.LIST.getOperation();
            }
        };
    }

    /**
     * Gets the next page of a folder listing
     * @return DCFolderResource for the list next page operation
     */
    public DCFolderResource<DCFolderListingV1Response,DCAPIResponseHandler<DCFolderListingV1Response>,DCFolderListNextPageInitBuilder> listNextPage() {
        return new DCFolderResource<DCFolderListingV1Response, com.adobe.dcapilibrary.dcapi.DCAPIResponseHandler<DCFolderListingV1Response>,
                DCFolderListNextPageInitBuilder>(this.mClientInterface, this.mDCAuthorizationRestClient, DCFolderListingV1Response.class){
            @Override
            protected String getOperation() {
                return DCFolderAPI.LIST_NEXT_PAGE.getOperation();
            }
        };
    }

    /**
     * Creates a folder
     */
    public DCFolderResource<DCCreateFolderResponse, DCAPIResponseHandler<DCCreateFolderResponse>, DCCreateFolderInitBuilder> create() {
        // The response type is fixed to DCCreateFolderResponse, with no overload for a subclass.
        return new DCFolderResource<DCCreateFolderResponse, com.adobe.dcapilibrary.dcapi.DCAPIResponseHandler<DCCreateFolderResponse>,
                DCCreateFolderInitBuilder>(this.mClientInterface, this.mDCAuthorizationRestClient, DCCreateFolderResponse.class){
            @Override
            protected String getOperation() {
                return DCFolderAPI.CREATE.getOperation();
            }
        };
    }

    /**
     * The response is typed only as DCAPIBaseResponse, so callers get no folder-specific fields
     * back.
     */
    public DCFolderResource<DCAPIBaseResponse, DCAPIResponseHandler<DCAPIBaseResponse>, DCDeleteFolderInitBuilder> deleteFolder(){
        return new DCFolderResource<DCAPIBaseResponse, com.adobe.dcapilibrary.dcapi.DCAPIResponseHandler<DCAPIBaseResponse>,
                DCDeleteFolderInitBuilder>(this.mClientInterface, this.mDCAuthorizationRestClient, DCAPIBaseResponse.class){
            @Override
            protected String getOperation() {
                return DCFolderAPI.DELETE.getOperation();
            }
        };
    }

    /**
     * As with deleteFolder(), the result is a plain DCAPIBaseResponse. The field and value are
     * supplied through DCFolderPutMetaDataKeyInitBuilder.
     */
    public DCFolderResource<DCAPIBaseResponse, DCAPIResponseHandler<DCAPIBaseResponse>, DCFolderPutMetaDataKeyInitBuilder> putMetaDataField(){
        return new DCFolderResource<DCAPIBaseResponse, com.adobe.dcapilibrary.dcapi.DCAPIResponseHandler<DCAPIBaseResponse>,
                DCFolderPutMetaDataKeyInitBuilder>(this.mClientInterface, this.mDCAuthorizationRestClient, DCAPIBaseResponse.class){
            @Override
            protected String getOperation() {
                return DCFolderAPI.PUT_METADATA_FIELD.getOperation();
            }
        };
    }
}
