package com.adobe.libs.SearchLibrary.recentSearches.repository;

import com.adobe.libs.SearchLibrary.SLDbResponseHandler;
import com.adobe.libs.SearchLibrary.SLSearchClient;
import com.adobe.libs.SearchLibrary.SLSearchResponseHandler;
import com.adobe.libs.SearchLibrary.recentSearches.SLRecentSearchHandler;
import com.adobe.libs.SearchLibrary.recentSearches.SLRecentSearchesController;
import com.adobe.libs.SearchLibrary.recentSearches.database.queries.SLClearOnlineRecentSearches;
import com.adobe.libs.SearchLibrary.recentSearches.database.queries.SLRecentSearchesClearAllAsyncTask;
import com.adobe.libs.SearchLibrary.recentSearches.database.queries.SLRecentSearchesFetchAsyncTask;
import com.adobe.libs.SearchLibrary.recentSearches.database.queries.SLRecentSearchesInsertAsyncTask;
import com.adobe.libs.SearchLibrary.recentSearches.model.SLRecentSearch;
import com.adobe.libs.buildingblocks.utils.BBNetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Repository to encapsulate a generic way to perform recent search operations.
 */
public class SLRecentSearchesRepository {
    private SLRecentSearchesController mRecentSearchesController;

    public SLRecentSearchesRepository() {
        mRecentSearchesController = new SLRecentSearchesController();
    }

    /**
     * Get the list of the most recent search queries.
     *
     * @param searchResponseHandler Response handler to hand back the list of recent searches
     */
    public void getRecentSearches(SLSearchResponseHandler<List<SLRecentSearch>> searchResponseHandler, boolean isSignedIn) {
        fetchFromLocalDatabase(new SLDbResponseHandler<List<SLRecentSearch>>() {
            @Override
            public void onSuccess(List<SLRecentSearch> recentSearchListFromDB) {
                // Signed out, the cached list is delivered even when empty. Signed in, an empty
                // list is held back because the server fetch below delivers later. A signed-in
                // caller can get onSuccess twice: the cached list, then the synced one.
                if (recentSearchListFromDB != null && (!isSignedIn || !recentSearchListFromDB.isEmpty())) {
                    searchResponseHandler.onSuccess(recentSearchListFromDB);
                    if (isSignedIn)
                        postOfflineSearchesToServer(recentSearchListFromDB);
                }
                if (isSignedIn) {
                    // Runs even when the cached list is null or empty.
                    getRecentSearchesFromServer(searchResponseHandler, recentSearchListFromDB);
                }
            }
        });
    }

    /**
     * Filters out all the queries that were saved offline. Posts them to server one by one.
     *
     * @param recentSearchListFromDB list of SLRecentSearch obtained from local database
     */
    private void postOfflineSearchesToServer(List<SLRecentSearch> recentSearchListFromDB) {
        // Each OFFLINE entry is posted on its own. A failure is ignored, and the entry stays
        // OFFLINE in the database.
        for (final SLRecentSearch recentSearch : recentSearchListFromDB) {
            if (recentSearch.getQueryType() == SLRecentSearch.QUERY_TYPES.OFFLINE) {
                postRecentSearchToServer(recentSearch, new SLRecentSearchHandler() {
                    @Override
                    public void onSuccess() {
                        // Marked ONLINE and inserted again only after the server accepts it.
                        recentSearch.setQueryType(SLRecentSearch.QUERY_TYPES.ONLINE);
                        insertRecentSearchQueryInDatabase(recentSearch);
                    }

                    @Override
                    public void onError(int statusCode, String message) {

                    }
                });
            }
        }
    }

    /**
     * Fetch the list of the most recent search queries from local database cache.
     */
    private void fetchFromLocalDatabase(SLDbResponseHandler<List<SLRecentSearch>> dbResponseHandler) {
        new SLRecentSearchesFetchAsyncTask(new SLDbResponseHandler<List<SLRecentSearch>>() {
            @Override
            public void onSuccess(List<SLRecentSearch> recentSearches) {
                // Relays the fetch result unchanged, including null.
                dbResponseHandler.onSuccess(recentSearches);
            }
        }).taskExecute();
    }

    /**
     * Get the list of the most recent search queries.
     *
     * @param searchResponseHandler Response handler to hand back the list of recent searches
     */
    private void getRecentSearchesFromServer(final SLSearchResponseHandler<List<SLRecentSearch>> searchResponseHandler, final List<SLRecentSearch> recentSearchListFromDB) {
        // Without a network there is no server call. The handler gets onError(600) after any
        // cached onSuccess has already been sent.
        if (BBNetworkUtils.isNetworkAvailable(SLSearchClient.getInstance().getContext())) {

            mRecentSearchesController.getRecentSearches(new SLSearchResponseHandler<List<SLRecentSearch>>() {
                @Override
                public void onSuccess(List<SLRecentSearch> recentSearches) {
                    onSuccessfulFetchFromRecentsServer(recentSearches, recentSearchListFromDB, searchResponseHandler);
                }

                @Override
                public void onError(int statusCode, String message) {
                    if (searchResponseHandler != null) {
                        searchResponseHandler.onError(statusCode, message);
                    }
                }

                @Override
                public void onProgressUpdate(long percent, long totalBytes) {
                    if (searchResponseHandler != null)
                        searchResponseHandler.onProgressUpdate(percent, totalBytes);
                }
            });
        } else if (searchResponseHandler != null) {
            // Uses the same code and message as the other no-network paths in this library.
            searchResponseHandler.onError(600, "SearchLibraryNetworkError");
        }
    }

    /**
     * Need to update the entries in the local database so we can be in sync with the server copy
     *
     * @param SLRecentSearches The list of recents searches received from the server
     */
    private void onSuccessfulFetchFromRecentsServer(final List<SLRecentSearch> SLRecentSearches, final List<SLRecentSearch> recentSearchListFromDB, final SLSearchResponseHandler<List<SLRecentSearch>> searchResponseHandler) {
        // Don't care about failure of this
        clearOldOnlineSearchQueries(new SLDbResponseHandler<Void>() {
            @Override
            public void onSuccess(Void response) {
                // Inserts only after the clear completes. Both steps are asynchronous, so
                // inserting first could let the clear remove the fresh server rows.
                insertIntoLocalDatabase(SLRecentSearches, new SLDbResponseHandler<Void>() {
                    @Override
                    public void onSuccess(Void response) {
                        // Reads the database again instead of passing the server list on. The
                        // handler then sees the stored view, including entries the clear left in
                        // place.
                        fetchFromLocalDatabase(new SLDbResponseHandler<List<SLRecentSearch>>() {
                            @Override
                            public void onSuccess(List<SLRecentSearch> recentSearches) {
                                if (searchResponseHandler != null)
                                    searchResponseHandler.onSuccess(recentSearches);
                            }
                        });
                    }


                });
            }
        });

    }

    /**
     * Clears recent searches that belong to a user that is signed in.
     */
    private void clearOldOnlineSearchQueries(final SLDbResponseHandler<Void> responseHandler) {
        new SLClearOnlineRecentSearches(new SLDbResponseHandler<Void>() {
            @Override
            public void onSuccess(Void response) {
                // The clear's outcome is passed on as a plain success with a null payload.
                if (responseHandler != null) {
                    responseHandler.onSuccess(null);
                }
            }
        }).taskExecute();
    }

    /**
     * Insert recent searches into the local database
     *
     * @param searchResponseHandler Response handler to hand back once the insert is done
     */
    private void insertIntoLocalDatabase(List<SLRecentSearch> recentSearches, final SLDbResponseHandler<Void> searchResponseHandler) {
        new SLRecentSearchesInsertAsyncTask(recentSearches, new SLDbResponseHandler<Object>() {
            @Override
            public void onSuccess(Object db_response) {
                if (searchResponseHandler != null) {
                    searchResponseHandler.onSuccess(null);
                }
            }
        }).taskExecute();
    }

    /**
     * Post a search query.
     *
     * @param recentSearchHandler Response handler to hand back if post recent search was successful or not
     */
    public void postRecentSearch(final SLRecentSearch recentSearch, boolean shouldPostToServer, SLRecentSearchHandler recentSearchHandler) {
        if (shouldPostToServer) {
            recentSearch.setQueryType(SLRecentSearch.QUERY_TYPES.ONLINE);
            postRecentSearchToServer(recentSearch, new SLRecentSearchHandler() {
                @Override
                public void onSuccess() {
                    recentSearch.setQueryType(SLRecentSearch.QUERY_TYPES.ONLINE);
                }

                @Override
                public void onError(int errCode, String errorMsg) {
                    recentSearch.setQueryType(SLRecentSearch.QUERY_TYPES.OFFLINE);
                    insertRecentSearchQueryInDatabase(recentSearch);
                }
            });
        } else {
            // Signed-out searches are stored as SIGNED_OUT and are never sent to the server here.
            recentSearch.setQueryType(SLRecentSearch.QUERY_TYPES.SIGNED_OUT);
        }

        // Stored locally on both paths, without waiting for the server post to finish.
        insertRecentSearchQueryInDatabase(recentSearch);
    }

    /**
     * Post a search query.
     *
     * @param recentSearchHandler Response handler to hand back if post recent search was successful or not
     */
    private void postRecentSearchToServer(final SLRecentSearch recentSearch, final SLRecentSearchHandler recentSearchHandler) {
        // With no network, the handler's onError runs synchronously before this method returns.
        // recentSearchHandler must not be null.
        if (BBNetworkUtils.isNetworkAvailable(SLSearchClient.getInstance().getContext())) {
            mRecentSearchesController.postRecentSearch(recentSearch, recentSearchHandler);
        } else {
            recentSearchHandler.onError(600, "SearchLibraryNetworkError");
        }
    }

    /**
     * Insert a search query in the local database.
     *
     * @param recentSearch SLRecentSearch to post to localDB
     */
    private void insertRecentSearchQueryInDatabase(SLRecentSearch recentSearch) {
        // Wrapped in a one-item list to reuse the batch insert. Completion is ignored.
        List<SLRecentSearch> recentSearches = new ArrayList<>();
        recentSearches.add(recentSearch);
        insertIntoLocalDatabase(recentSearches, new SLDbResponseHandler<Void>() {
            @Override
            public void onSuccess(Void response) {
            }
        });
    }

    /**
     * Delete all recent searches
     *
     * @param recentSearchHandler Response handler to hand back if the delete was successful or not
     */
    public void deleteRecentSearches(final SLRecentSearchHandler recentSearchHandler, boolean shouldPostToServer) {
        // Delete all recents from local database.
        new SLRecentSearchesClearAllAsyncTask(new SLDbResponseHandler<Void>() {
            @Override
            public void onSuccess(Void response) {
                // recentSearchHandler must not be null. It is called from the local clear and also
                // from the server path below.
                recentSearchHandler.onSuccess();
            }
        }).taskExecute();

        // The local clear is queued first and runs whatever happens on the server side. The
        // handler can get the local success and the server result separately.
        if (shouldPostToServer) {
            if (BBNetworkUtils.isNetworkAvailable(SLSearchClient.getInstance().getContext())) {
                mRecentSearchesController.deleteRecentSearches(recentSearchHandler);
            } else {
                recentSearchHandler.onError(600, "SearchLibraryNetworkError");
            }
        }
    }

    /**
     * Cancels only the controller's network calls. Database tasks already started keep running.
     */
    public void cancelCalls() {
        mRecentSearchesController.cancelCalls();
    }
}
