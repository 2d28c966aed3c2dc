/*
 * Runs searches over the "document_cloud" scope and reports the total number of items in it.
 * Online searches go through the inherited performUSSSearch call, whose list of result sets is
 * narrowed to its first entry. Local searches read every cached item from the database in a
 * background task, filter them by the query and wrap the matches in a new result set. The total
 * count is fetched online with a zero-limit search and stored in preferences under one key, and
 * offline that stored value is read back instead. Until updateCacheForCount has stored a value,
 * the offline count is reported as an error.
 */
package com.adobe.libs.SearchLibrary.uss.repository;

import com.adobe.libs.SearchLibrary.SLSearchClient;
import com.adobe.libs.SearchLibrary.SLSearchPrefStore;
import com.adobe.libs.SearchLibrary.SLSearchResponseHandler;
import com.adobe.libs.SearchLibrary.searchOnDevice.SLLocalSearch;
import com.adobe.libs.SearchLibrary.uss.USSClientModel;
import com.adobe.libs.SearchLibrary.uss.database.queries.USSDCFetchAllAsyncTask;
import com.adobe.libs.SearchLibrary.uss.database.queries.USSDCInsertItemsAsyncTask;
import com.adobe.libs.SearchLibrary.uss.repository.interfaces.USSDocumentListingCountInterface;
import com.adobe.libs.SearchLibrary.uss.repository.interfaces.USSRepositoryClientInterface;
import com.adobe.libs.SearchLibrary.uss.repository.interfaces.USSRepositorySearchInterface;
import com.adobe.libs.SearchLibrary.uss.response.USSResultSet;
import com.adobe.libs.SearchLibrary.uss.ussCloudSearch.response.USSDCResultSet;
import com.adobe.libs.SearchLibrary.uss.ussCloudSearch.response.USSDCSearchResult;
import com.adobe.libs.buildingblocks.utils.BBNetworkUtils;

import java.util.List;

/**
 * <h1> USSDCSearchRepository - Implementation of {@link USSSearchRepository} providing search capability for fetching Document Cloud Assets and Collections </h1>
 */

public class USSDCSearchRepository extends USSSearchRepository implements
        USSRepositorySearchInterface<USSDCResultSet>, USSRepositoryClientInterface<USSDCResultSet>, USSDocumentListingCountInterface {

    /**
     * Preference key shared by updateCacheForCount, which writes the last known total, and
     * fetchTotalItemCountLocally, which reads it.
     */
    private static final String USS_DC_SEARCH_COUNT = "ussdcsearchcount";

    /**
     * Method which performs search on uss from ui layer, reporting a network error when offline.
     */
    @Override
    public void performSearch(USSClientModel model, final SLSearchResponseHandler<USSDCResultSet> responseHandler) {
        // Network state is checked with the context held by the singleton search client; there is
        // no local fallback here, so an offline call only produces the error.
        if (BBNetworkUtils.isNetworkAvailable(SLSearchClient.getInstance().getContext())) {
            performSearchUsingUSS(model, responseHandler);
        } else {
            // The handler is used without a null check on this path, so callers must pass a
            // non-null handler.
            responseHandler.onError(600, "SearchLibraryNetworkError");
        }
    }

    /**
     * Method which sends the request to Search Library's superclass USS Repository, to make a call to USS backend.
     */
    @Override
    public void performSearchUsingUSS(USSClientModel model, final SLSearchResponseHandler<USSDCResultSet> responseHandler) {
        // Sets the scope on the caller's own model object, replacing whatever scopes it held, so
        // every search from this repository targets "document_cloud".
        model.setScopes(new String[] {"document_cloud"});
        // Passing the model and a new handler to handle the list of results returned in response to USS performUSSSearch call.
        performUSSSearch(model, new SLSearchResponseHandler<List<USSResultSet>>() {
            // Only index 0 is read: an empty list throws IndexOutOfBoundsException, and the cast
            // fails with ClassCastException unless the first set is a USSDCResultSet.
            @Override
            public void onSuccess(List<USSResultSet> resultSets) {
                if (responseHandler != null) {
                    //Document Cloud's Result Set is the first occurring item in the list of ResultSets, hence 0.
                    responseHandler.onSuccess((USSDCResultSet) resultSets.get(0));
                }
            }

            // Errors and progress are passed on unchanged, each guarded against a null caller
            // handler.
            @Override
            public void onError(int ussError, String errorMessage) {
                if (responseHandler != null) {
                    responseHandler.onError(ussError, errorMessage);
                }
            }

            @Override
            public void onProgressUpdate(long loaded, long total) {
                if (responseHandler != null) {
                    responseHandler.onProgressUpdate(loaded, total);
                }
            }
        });
    }

    /**
     * Method which loads the cached Document Cloud items from the database and filters them against the query.
     */
    @Override
    public void performSearchLocally(USSClientModel clientModel, final SLSearchResponseHandler<USSDCResultSet> responseHandler) {

        // The task is created with its callback and started by taskExecute, so results arrive
        // later, after the database read finishes.
        new USSDCFetchAllAsyncTask(new SLSearchResponseHandler<List<USSDCSearchResult>>() {
            @Override
            public void onSuccess(List<USSDCSearchResult> searchResults) {
                // Hits and items both equal the number of matches: with 40 cached items of which 3
                // match the query, totalHits and totalItems are both 3. The name and the 200
                // status give the local result the same shape as a successful server result.
                USSDCResultSet ussdcResultSet = new USSDCResultSet();
                // Filter the cached items against the query.
                List<USSDCSearchResult> filteredSearchResults =
                        new SLLocalSearch<USSDCSearchResult>().performFilteringOfResults(clientModel.getQuery(), searchResults);
                ussdcResultSet.setItems(filteredSearchResults);
                ussdcResultSet.setTotalHits(filteredSearchResults.size());
                ussdcResultSet.setTotalItems(filteredSearchResults.size());
                ussdcResultSet.setName("document_cloud");
                ussdcResultSet.setStatus(new USSResultSet.HTTPStatusCode(200));
                // Unlike the error and progress paths, success has no null check, so a null
                // handler throws here.
                responseHandler.onSuccess(ussdcResultSet);
            }

            @Override
            public void onError(int ussError, String errorMessage) {
                if (responseHandler != null) {
                    responseHandler.onError(ussError, errorMessage);
                }
            }

            @Override
            public void onProgressUpdate(long loaded, long total) {
                if (responseHandler != null) {
                    responseHandler.onProgressUpdate(loaded, total);
                }
            }
        }).taskExecute();

    }

    @Override
    public void fetchDocumentListingFromServer(USSClientModel model, SLSearchResponseHandler<USSDCResultSet> responseHandler) {

    }

    /**
     * Hands the result set's items to an asynchronous insert task that writes them into the local
     * cache.
     */
    private void updateCacheForItems(USSDCResultSet ussdcResultSet) {
        new USSDCInsertItemsAsyncTask(ussdcResultSet.getItems()).taskExecute();
    }

    @Override
    public void fetchTotalItemCount(SLSearchResponseHandler<Integer> totalCountListener) {
        // A limit of 0 asks for no items; only the total hit count of the response is used.
        USSClientModel model = new USSClientModel.USSClientBuilder(new String[]{"document_cloud"}).setLimit(0).build();
        if (BBNetworkUtils.isNetworkAvailable(SLSearchClient.getInstance().getContext())) {
            performSearchUsingUSS(model, new SLSearchResponseHandler<USSDCResultSet>() {
                @Override
                public void onSuccess(USSDCResultSet result) {
                    // The count is stored before the listener is told, so a later offline call
                    // reads this latest value.
                    updateCacheForCount(result.getTotalHits());
                    if (totalCountListener != null) {
                        totalCountListener.onSuccess(result.getTotalHits());
                    }
                }

                @Override
                public void onError(int ussError, String errorMessage) {
                    if (totalCountListener != null) {
                        totalCountListener.onError(ussError, errorMessage);
                    }
                }

                @Override
                public void onProgressUpdate(long loaded, long total) {
                    if (totalCountListener != null) {
                        totalCountListener.onProgressUpdate(loaded, total);
                    }
                }
            });
        } else {
            // Offline, the count comes from preferences rather than the network.
            fetchTotalItemCountLocally(totalCountListener);
        }
    }

    private void fetchTotalItemCountLocally(SLSearchResponseHandler<Integer> totalCountListener) {
        // The default -1 marks "nothing stored"; that case goes to onError with code -1, any other
        // value to onSuccess.
        int count = SLSearchPrefStore.getIntegerFromPrefs(USS_DC_SEARCH_COUNT, -1);
        if (count == -1) {
            if (totalCountListener != null) {
                totalCountListener.onError(-1, "Not found in prefs");
            }
        } else {
            if (totalCountListener != null) {
                totalCountListener.onSuccess(count);
            }
        }
    }

    /**
     * Overwrites the stored count; fetchTotalItemCount calls this on every successful online
     * count.
     */
    @Override
    public void updateCacheForCount(int totalItemCount) {
        SLSearchPrefStore.putIntegerInPrefs(USS_DC_SEARCH_COUNT, totalItemCount);
    }
}
