/*
 * Builds a USS search request from a client model's query, limit, scopes, filters and fixed fetch
 * settings, sends it through a USSController, and returns the parsed result sets to a handler.
 * When the scopes include "document_cloud", the request is first limited to the user's root
 * folder. That folder id is read from the search preferences or, if absent, fetched from the DC
 * API root folder call and stored before the search goes out. The response body is parsed with a
 * Gson whose result-set adapter picks a subclass by its "name" field. Errors from any stage reach
 * the same handler as a code and message, and every handler call is skipped when the handler is
 * null.
 */
package com.adobe.libs.SearchLibrary.uss.repository;

import android.text.TextUtils;

import com.adobe.dcapilibrary.dcapi.DCAPIResponseHandler;
import com.adobe.dcapilibrary.dcapi.DCError;
import com.adobe.dcapilibrary.dcapi.client.folders.builder.DCRootFolderInitBuilder;
import com.adobe.dcapilibrary.dcapi.model.folder.getRootFolder.DCRootFolderResponse;
import com.adobe.libs.SearchLibrary.SLRuntimeTypeAdapterFactory;
import com.adobe.libs.SearchLibrary.SLSearchClient;
import com.adobe.libs.SearchLibrary.SLSearchPrefStore;
import com.adobe.libs.SearchLibrary.SLSearchResponseHandler;
import com.adobe.libs.SearchLibrary.uss.USSClientModel;
import com.adobe.libs.SearchLibrary.uss.USSController;
import com.adobe.libs.SearchLibrary.uss.request.USSDocumentCloudEnableContentSearch;
import com.adobe.libs.SearchLibrary.uss.request.USSSearchRequest;
import com.adobe.libs.SearchLibrary.uss.response.USSResultSet;
import com.adobe.libs.SearchLibrary.uss.response.USSSearchResponse;
import com.adobe.libs.SearchLibrary.uss.sendandtrack.response.USSParcelResultSet;
import com.adobe.libs.SearchLibrary.uss.sendandtrack.response.USSReviewResultSet;
import com.adobe.libs.SearchLibrary.uss.ussCloudSearch.response.USSCCResultSet;
import com.adobe.libs.SearchLibrary.uss.ussCloudSearch.response.USSDCResultSet;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.dcnetworkingandroid.DCHTTPError;
import com.adobe.libs.dcnetworkingandroid.DCRestClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * This is a Search Handling Class which basically takes USSClientModel and performs the USS Search.
 */

public class USSSearchRepository {
    /**
     * Preference key for the cached root folder id; addRootFolderToSearchRequest both reads and
     * writes it.
     */
    private static String ROOT_FOLDER_URI_KEY = "rootFolderURI";
    /**
     * Controller shared by performSearch, which sends queries through it, and cancelCalls.
     */
    private final USSController mUSSController;

    public USSSearchRepository() {
        mUSSController = new USSController();
    }

    /**
     * Set the value of various parameters according to the search request
     *
     * @param clientModel  Search parameters of the search request
     * @param responseHandler Call back which is triggered to handle success or error events
     */
    public void performUSSSearch(USSClientModel clientModel,
                                 final SLSearchResponseHandler<List<USSResultSet>> responseHandler) {
        USSSearchRequest searchRequest = new USSSearchRequest();

        searchRequest.withQ(clientModel.getQuery());

        searchRequest.withLimit(clientModel.getLimit());

        // The scopes array is copied into a mutable list; the later "document_cloud" check reads
        // this list back through getScope.
        searchRequest.withScope(new ArrayList<>(Arrays.asList(clientModel.getScopes())));

        // The favourite filter is set only when true, so a false value leaves the field unset
        // rather than sending false.
        if (clientModel.getFavourite()) {
            searchRequest.withFavourite(clientModel.getFavourite());
        }

        searchRequest.withSubscopes(clientModel.getSubscopes());
        searchRequest.withSortOrder(clientModel.getSortOrder());
        searchRequest.withSortOrderby(clientModel.getSortOrderingField());

        searchRequest.withAssetId(clientModel.getAssetIdArr());

        searchRequest.withOwnershipType(clientModel.getOwnershipType());

        // Sent only when the model has a last access date; null leaves the request without one.
        if (clientModel.getLastAccessDate() != null) {
            searchRequest.withLastAccessDate(clientModel.getLastAccessDate());
        }

        // Both cloud asset types are fixed to "asset" for every search, whatever the model holds.
        searchRequest.withCreativeCloudAssetType(new ArrayList<>(Collections.singletonList("asset")));
        searchRequest.withDocumentCloudAssetType(new ArrayList<>(Collections.singletonList("asset")));

        USSSearchRequest.FetchFields fetchFields;

        // Fetch fields are the same for every search: asset_list and participant_list.
        ArrayList<String> fieldsList = new ArrayList<>(Arrays.asList("asset_list", "participant_list"));

        fetchFields = new USSSearchRequest.FetchFields(fieldsList);
        searchRequest.withFetch_fields(fetchFields);

        // The content search hint is attached only when enabled; otherwise no hints are set at
        // all.
        if (clientModel.getDocumentCloudEnableContentSearch()) {
            USSDocumentCloudEnableContentSearch hintsDocumentCloud = new USSDocumentCloudEnableContentSearch();
            hintsDocumentCloud.setDocumentCloudEnableContentSearch(clientModel.getDocumentCloudEnableContentSearch());
            searchRequest.withHints(Collections.singletonList(hintsDocumentCloud));
        }

        // With Document Cloud in scope, the search is restricted to the user's root folder,
        // whose id is fetched once and then cached in the preferences.
        if (searchRequest.getScope().contains("document_cloud")) {
            // On a cache miss the search is sent only after the root folder callback succeeds, so
            // it may run after this method returns.
            addRootFolderToSearchRequest(searchRequest, responseHandler);
        } else {
            performSearch(searchRequest, responseHandler);
        }
    }

    /**
     * An empty cached value counts as missing, so the root folder fetch is repeated on each
     * Document Cloud search until a non-empty id has been stored.
     */
    private void addRootFolderToSearchRequest(final USSSearchRequest searchRequest,
                                              final SLSearchResponseHandler<List<USSResultSet>> responseHandler) {
        String rootFolderId = SLSearchPrefStore.getStringFromPrefs(ROOT_FOLDER_URI_KEY, "");
        if (TextUtils.isEmpty(rootFolderId)) {
            SLSearchClient.getInstance().getClientInterface().getDCAPIClient()
                    .getFolderOperations().getRootFolder().call(new DCAPIResponseHandler<DCRootFolderResponse>() {
                @Override
                public void onSuccess(DCRootFolderResponse response) {
                    // The id is cached before searching, so later Document Cloud searches take the
                    // cached branch and skip this fetch.
                    String rootFolderId = response.getFolderId();
                    SLSearchPrefStore.putStringInPrefs(ROOT_FOLDER_URI_KEY, rootFolderId);
                    performSearchRequest(searchRequest, rootFolderId, responseHandler);
                }

                @Override
                public void onError(final DCError error) {
                    if (responseHandler != null) {
                        responseHandler.onError(error.getErrorCode(), error.getErrorResponseMessage());
                    }
                }
            }, new DCRootFolderInitBuilder(), null);
        } else {
            // Cache hit: the stored id is read again from the preferences and used directly.
            performSearchRequest(searchRequest, SLSearchPrefStore.getStringFromPrefs(ROOT_FOLDER_URI_KEY, ""), responseHandler);
        }
    }

    /**
     * Restricts the search to a container whose asset id list holds the folder id twice, as given
     * and lowercased, for example "Ab1" gives ["Ab1", "ab1"]; an id that is already lowercase
     * appears twice unchanged.
     */
    private void performSearchRequest(USSSearchRequest searchRequest, String folderId,
                                      final SLSearchResponseHandler<List<USSResultSet>> responseHandler) {
        searchRequest.withContainer(new USSSearchRequest.Container().
                withAssetId(new ArrayList<>(Arrays.asList(folderId, folderId.toLowerCase()))));

        performSearch(searchRequest, responseHandler);
    }

    public void performSearch(final USSSearchRequest searchRequest, final SLSearchResponseHandler<List<USSResultSet>> responseHandler) {
         // Taken before the query is sent so onHttpSuccess can log the elapsed milliseconds.
         final long startTime = System.currentTimeMillis();
        mUSSController.performUSSQuery(searchRequest, new DCRestClient.DCCompletionHandler() {
            @Override
            public void onHttpSuccess(Response<ResponseBody> response, long responseCode, boolean isUnauthorized) {
                long time = System.currentTimeMillis() - startTime; // Just for logging purpose.
                BBLogUtils.logWithTag("SearchLibraryTag", "Scopes used for call : " + searchRequest.getScope());
                BBLogUtils.logWithTag("SearchLibraryTag", "Time taken for USS Call : " + String.valueOf(time));
                // The adapter chooses the USSResultSet subclass from each result set's "name"
                // value: "document_cloud", "parcel", "review" or "creative_cloud". Gson is rebuilt
                // on every response.
                SLRuntimeTypeAdapterFactory<USSResultSet> facetAdapterFactory = SLRuntimeTypeAdapterFactory
                        .of(USSResultSet.class, "name")
                        .registerSubtype(USSDCResultSet.class, "document_cloud")
                        .registerSubtype(USSParcelResultSet.class, "parcel")
                        .registerSubtype(USSReviewResultSet.class, "review")
                        .registerSubtype(USSCCResultSet.class, "creative_cloud");

                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapterFactory(facetAdapterFactory);
                Gson customGson = gsonBuilder.create();

                try {
                    // Reading the body and parsing it happen in one step; a read failure
                    // (IOException) or malformed JSON (JsonParseException) goes to the catch block
                    // below.
                    USSSearchResponse searchResponse = customGson.fromJson(response.body().string(), USSSearchResponse.class);
                    // Results are copied into a new list before being handed to the handler.
                    List<USSResultSet> resultSets = new ArrayList<>();
                    resultSets.addAll(searchResponse.getResultSets());
                    if (responseHandler != null) {
                        responseHandler.onSuccess(resultSets);
                    }
                } catch (IOException | JsonParseException exp) {
                    BBLogUtils.logException("SearchLibraryTag", exp);
                    if (responseHandler != null) {
                        responseHandler.onError(600, "SearchLibraryNetworkError");
                    }
                }
            }

            @Override
            public void onHttpSuccess() {
                // Not using this
            }

            @Override
            public void onHTTPError(DCHTTPError httpError) {
                if (responseHandler != null) {
                    responseHandler.onError(httpError.getErrorCode(), httpError.getErrorResponseMessage());
                }
            }

            @Override
            public void sendHTTPProgress(long bytesSent, long bytesExpected) {
                if (responseHandler != null) {
                    responseHandler.onProgressUpdate(bytesSent, bytesExpected);
                }
            }

            @Override
            public void onNetworkFailure() {
                if (responseHandler != null) {
                    responseHandler.onError(600, "SearchLibraryNetworkError");
                }
            }
        });
    }

    /**
     * Delegates to the controller that performSearch used to send its queries.
     */
    public void cancelCalls() {
        mUSSController.cancelCalls();
    }
}
