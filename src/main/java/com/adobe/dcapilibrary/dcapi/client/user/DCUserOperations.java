/*
 * Creates resources for user-related API calls. Each public method returns a new anonymous
 * DCUserResource that shares the client interface and authorization REST client inherited from
 * DCOperations. The resources differ only in the operation key that their getOperation override
 * returns and in their response and request-builder type parameters. Read calls come in a generic
 * form that takes the response class and a no-argument form that supplies a default model class.
 * The delete, post and put calls fix the response type to DCAPIBaseResponse.
 */
package com.adobe.dcapilibrary.dcapi.client.user;

import com.adobe.dcapilibrary.dcapi.DCAPIResponseHandler;
import com.adobe.dcapilibrary.dcapi.client.DCAPIClient;
import com.adobe.dcapilibrary.dcapi.client.DCOperations;
import com.adobe.dcapilibrary.dcapi.client.user.builder.DCDeleteStateRecentSearchesInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.user.builder.DCGetStateRecentSearchesInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.user.builder.DCGetStorageDocumentCloudInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.user.builder.DCGetUserPrefsInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.user.builder.DCGetUserRequestInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.user.builder.DCGetUserStorageDocumentCloudInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.user.builder.DCPostStateRecentSearchesInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.user.builder.DCPutUserPrefsInitBuilder;
import com.adobe.dcapilibrary.dcapi.core.DCAuthorizationRestClient;
import com.adobe.dcapilibrary.dcapi.impl.DCUserResource;
import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.adobe.dcapilibrary.dcapi.model.user.getStateRecentSearches.DCGetStateRecentSearchesResponse;
import com.adobe.dcapilibrary.dcapi.model.user.getStorageDocumentCloud.DCUserStorageDocumentCloudV1;
import com.adobe.dcapilibrary.dcapi.model.user.getUser.DCGetUserV1Response;
import com.adobe.dcapilibrary.dcapi.model.user.getUserLimitsStorageDocumentCloud.DCUserLimitsStorageDocumentCloudV1;
import com.adobe.dcapilibrary.dcapi.model.user.getUserPrefs.DCGetUserPrefsV1;

public class DCUserOperations extends DCOperations {

    /**
     * Passes both collaborators to DCOperations; every resource created below reads them back
     * through the inherited mClientInterface and mDCAuthorizationRestClient fields.
     */
    public DCUserOperations(DCAPIClient.DCAPIClientInterface clientInterface, DCAuthorizationRestClient dcAPIRestClient) {
        super(clientInterface, dcAPIRestClient);
    }

    /**
     * Passes entityClass to the resource as its response type E. The anonymous subclass only
     * supplies the operation key "get_user", and everything else comes from DCUserResource.
     */
    public <E extends DCAPIBaseResponse> DCUserResource<E, DCAPIResponseHandler<E>, DCGetUserRequestInitBuilder> getUser(Class<E> entityClass) {
        return new DCUserResource<E, DCAPIResponseHandler<E>, DCGetUserRequestInitBuilder>(this.mClientInterface, this.mDCAuthorizationRestClient, entityClass) {
            @Override
            protected String getOperation() {
                return RecentSearchesAPI.GET_USER.getOperation();
            }
        };
    }

    /**
     * Shortcut that delegates to the generic overload with DCGetUserV1Response as the response
     * type.
     */
    public DCUserResource<DCGetUserV1Response, DCAPIResponseHandler<DCGetUserV1Response>, DCGetUserRequestInitBuilder> getUser() {
        return getUser(DCGetUserV1Response.class);
    }

    /**
     * The resource reports the key "get_limits_storage_document_cloud"; its request builder type
     * is DCGetUserStorageDocumentCloudInitBuilder.
     */
    public <E extends DCAPIBaseResponse> DCUserResource<E, DCAPIResponseHandler<E>, DCGetUserStorageDocumentCloudInitBuilder> getLimitsStorageDocumentCloud(Class<E> entityClass) {
        return new DCUserResource<E, DCAPIResponseHandler<E>, DCGetUserStorageDocumentCloudInitBuilder>(this.mClientInterface, this.mDCAuthorizationRestClient, entityClass) {
            @Override
            protected String getOperation() {
                return RecentSearchesAPI.GET_USER_LIMIT_STORAGE_DOCUMENT_CLOUD.getOperation();
            }
        };
    }

    /**
     * Delegates to the generic overload with DCUserLimitsStorageDocumentCloudV1 as the response
     * type.
     */
    public DCUserResource<DCUserLimitsStorageDocumentCloudV1, DCAPIResponseHandler<DCUserLimitsStorageDocumentCloudV1>, DCGetUserStorageDocumentCloudInitBuilder> getLimitsStorageDocumentCloud() {
        return getLimitsStorageDocumentCloud(DCUserLimitsStorageDocumentCloudV1.class);
    }

    /**
     * Same pattern as above, but with the key "get_storage_document_cloud" and
     * DCGetStorageDocumentCloudInitBuilder as the builder type.
     */
    public <E extends DCAPIBaseResponse> DCUserResource<E, DCAPIResponseHandler<E>, DCGetStorageDocumentCloudInitBuilder> getStorageDocumentCloud(Class<E> entityClass) {
        return new DCUserResource<E, DCAPIResponseHandler<E>, DCGetStorageDocumentCloudInitBuilder>(this.mClientInterface, this.mDCAuthorizationRestClient, entityClass) {
            @Override
            protected String getOperation() {
                return RecentSearchesAPI.GET_STORAGE_DOCUMENT_CLOUD.getOperation();
            }
        };
    }

    /**
     * Delegates to the generic overload with DCUserStorageDocumentCloudV1 as the response type.
     */
    public DCUserResource<DCUserStorageDocumentCloudV1, DCAPIResponseHandler<DCUserStorageDocumentCloudV1>, DCGetStorageDocumentCloudInitBuilder> getStorageDocumentCloud() {
        return getStorageDocumentCloud(DCUserStorageDocumentCloudV1.class);
    }

    /**
     * Resource for the key "get_state_recentsearches"; entityClass sets its response type.
     */
    public <E extends DCAPIBaseResponse> DCUserResource<E, DCAPIResponseHandler<E>, DCGetStateRecentSearchesInitBuilder> getStateRecentSearches(Class<E> entityClass) {
        return new DCUserResource<E, DCAPIResponseHandler<E>, DCGetStateRecentSearchesInitBuilder>(this.mClientInterface, this.mDCAuthorizationRestClient, entityClass) {
            @Override
            protected String getOperation() {
                return RecentSearchesAPI.GET_RECENT_SEARCHES.getOperation();
            }
        };
    }

    /**
     * Delegates to the generic overload with DCGetStateRecentSearchesResponse as the response
     * type.
     */
    public DCUserResource<DCGetStateRecentSearchesResponse, DCAPIResponseHandler<DCGetStateRecentSearchesResponse>, DCGetStateRecentSearchesInitBuilder> getStateRecentSearches() {
        return getStateRecentSearches(DCGetStateRecentSearchesResponse.class);
    }

    /**
     * Has no generic overload: the response type is always DCAPIBaseResponse, and the key is
     * "delete_state_recentsearches".
     */
    public DCUserResource<DCAPIBaseResponse, DCAPIResponseHandler<DCAPIBaseResponse>, DCDeleteStateRecentSearchesInitBuilder> deleteStateRecentSearches() {
        return new DCUserResource<DCAPIBaseResponse, DCAPIResponseHandler<DCAPIBaseResponse>, DCDeleteStateRecentSearchesInitBuilder>(this.mClientInterface, this.mDCAuthorizationRestClient, DCAPIBaseResponse.class) {
            @Override
            protected String getOperation() {
                return RecentSearchesAPI.DELETE_RECENT_SEARCHES.getOperation();
            }
        };
    }

    /**
     * Also fixed to DCAPIBaseResponse; this resource reports "post_state_recentsearches" and uses
     * DCPostStateRecentSearchesInitBuilder for its request.
     */
    public DCUserResource<DCAPIBaseResponse, DCAPIResponseHandler<DCAPIBaseResponse>, DCPostStateRecentSearchesInitBuilder> postStateRecentSearches() {
        return new DCUserResource<DCAPIBaseResponse, DCAPIResponseHandler<DCAPIBaseResponse>, DCPostStateRecentSearchesInitBuilder>(this.mClientInterface, this.mDCAuthorizationRestClient, DCAPIBaseResponse.class) {
            @Override
            protected String getOperation() {
                return RecentSearchesAPI.POST_RECENT_SEARCHES.getOperation();
            }
        };
    }

    /**
     * Resource for the key "get_prefs"; entityClass sets its response type.
     */
    public <E extends DCAPIBaseResponse> DCUserResource<E, DCAPIResponseHandler<E>, DCGetUserPrefsInitBuilder> getUserPrefs(Class<E> entityClass) {
        return new DCUserResource<E, DCAPIResponseHandler<E>, DCGetUserPrefsInitBuilder>(this.mClientInterface, this.mDCAuthorizationRestClient, entityClass) {
            @Override
            protected String getOperation() {
                return RecentSearchesAPI.GET_USER_PREFS.getOperation();
            }
        };
    }

    /**
     * Delegates to the generic overload with DCGetUserPrefsV1 as the response type.
     */
    public DCUserResource<DCGetUserPrefsV1, DCAPIResponseHandler<DCGetUserPrefsV1>, DCGetUserPrefsInitBuilder> getUserPrefs() {
        return getUserPrefs(DCGetUserPrefsV1.class);
    }

    /**
     * Fixed to DCAPIBaseResponse; this resource reports "put_prefs" and uses
     * DCPutUserPrefsInitBuilder for its request.
     */
    public DCUserResource<DCAPIBaseResponse, DCAPIResponseHandler<DCAPIBaseResponse>, DCPutUserPrefsInitBuilder> putUserPrefs() {
        return new DCUserResource<DCAPIBaseResponse, DCAPIResponseHandler<DCAPIBaseResponse>, DCPutUserPrefsInitBuilder>(this.mClientInterface, this.mDCAuthorizationRestClient, DCAPIBaseResponse.class) {
            @Override
            protected String getOperation() {
                return RecentSearchesAPI.PUT_USER_PREFS.getOperation();
            }
        };
    }

    /**
     * Holds the operation keys returned by the getOperation overrides above. Each of the eight
     * constants is used by exactly one factory method, so a new call needs both a new constant and
     * a method that returns it.
     */
    private enum RecentSearchesAPI {

        GET_USER("get_user"),
        GET_USER_LIMIT_STORAGE_DOCUMENT_CLOUD("get_limits_storage_document_cloud"),
        GET_STORAGE_DOCUMENT_CLOUD("get_storage_document_cloud"),
        GET_RECENT_SEARCHES("get_state_recentsearches"),
        POST_RECENT_SEARCHES("post_state_recentsearches"),
        DELETE_RECENT_SEARCHES("delete_state_recentsearches"),
        GET_USER_PREFS("get_prefs"),
        PUT_USER_PREFS("put_prefs");

        /**
         * Set only in the constructor and returned as is by getOperation.
         */
        private String mOperation;

        RecentSearchesAPI(String operation) {
            this.mOperation = operation;
        }

        public String getOperation() {
            return mOperation;
        }
    }
}
