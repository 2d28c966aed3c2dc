/*
 * Searches for parcel result sets through the inherited USS call and keeps a local database copy
 * of the shared document listing. fetchDocumentListingFromServer rejects limits above 999, runs
 * performSearch, hands the first result set to the caller and then writes its items to the
 * database in a background task. fetchSharedDocumentListingFromDB reads the stored items for one
 * recipient back as LiveData. When the device is offline, performSearch reports error 600 before
 * passing the request to performSearchLocally.
 */
package com.adobe.libs.SearchLibrary.uss.repository;

import androidx.lifecycle.LiveData;

import com.adobe.libs.SearchLibrary.SLSearchClient;
import com.adobe.libs.SearchLibrary.SLSearchResponseHandler;
import com.adobe.libs.SearchLibrary.uss.USSClientModel;
import com.adobe.libs.SearchLibrary.uss.database.queries.USSParcelFetchAllAsyncTask;
import com.adobe.libs.SearchLibrary.uss.database.queries.USSParcelInsertAllAsyncTask;
import com.adobe.libs.SearchLibrary.uss.repository.interfaces.USSRepositoryClientInterface;
import com.adobe.libs.SearchLibrary.uss.repository.interfaces.USSRepositorySearchInterface;
import com.adobe.libs.SearchLibrary.uss.repository.interfaces.USSRepositorySharedDocumentListInterface;
import com.adobe.libs.SearchLibrary.uss.response.USSResultSet;
import com.adobe.libs.SearchLibrary.uss.sendandtrack.response.USSParcelResultSet;
import com.adobe.libs.SearchLibrary.uss.sendandtrack.response.USSParcelSearchResult;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.buildingblocks.utils.BBNetworkUtils;

import java.security.InvalidParameterException;
import java.util.List;

/**
 * <h1> USSParcelSearchRepository - Implementation of {@link USSSearchRepository} providing search capability for fetching Parcel Assets and Collections </h1>
 */

public class USSParcelSearchRepository extends USSSearchRepository implements
        USSRepositorySearchInterface<USSParcelResultSet>, USSRepositoryClientInterface<USSParcelResultSet>, USSRepositorySharedDocumentListInterface<LiveData<List<USSParcelSearchResult>>> {

    /**
     * Method which performs search on uss or locally from ui layer.
     */
    @Override
    public void performSearch(USSClientModel model, final SLSearchResponseHandler<USSParcelResultSet> responseHandler) {
        // Network state is read through the context held by the singleton search client.
        if (BBNetworkUtils.isNetworkAvailable(SLSearchClient.getInstance().getContext())) {
            performSearchUsingUSS(model, responseHandler);
        } else {
            // The error is sent first, and then the same handler is passed to
            // performSearchLocally; the handler is used without a null check here.
            responseHandler.onError(600, "SearchLibraryNetworkError");
            performSearchLocally(model, responseHandler);
        }
    }

    @Override
    public void performSearchLocally(USSClientModel model, SLSearchResponseHandler<USSParcelResultSet> responseHandler) {

    }

    /**
     * Method which sends the request to Search Library's superclass USS Repository, to make a call to USS backend.
     */
    @Override
    public void performSearchUsingUSS(USSClientModel model, final SLSearchResponseHandler<USSParcelResultSet> responseHandler) {
        // Passing the model and a new handler to handle the list of results returned in response to USS performUSSSearch call.
        performUSSSearch(model, new SLSearchResponseHandler<List<USSResultSet>>() {
            // Only index 0 is used: an empty list throws IndexOutOfBoundsException, and a first
            // set that is not a USSParcelResultSet throws ClassCastException.
            @Override
            public void onSuccess(List<USSResultSet> resultSets) {
                if (responseHandler != null) {
                    //The Parcel Result Set is the first occurring item in the list of ResultSets, hence 0.
                    responseHandler.onSuccess((USSParcelResultSet) resultSets.get(0));
                }
            }

            // Errors and progress pass through unchanged, each guarded against a null caller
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

    @Override
    public void fetchSharedDocumentListingFromDB(String recipientEmail, SLSearchResponseHandler<LiveData<List<USSParcelSearchResult>>> responseHandler) {
        // The method reference evaluates responseHandler at once, so a null handler throws
        // NullPointerException here; only onSuccess is wired up, so no error or progress reaches
        // the caller from this read.
        new USSParcelFetchAllAsyncTask(recipientEmail, responseHandler::onSuccess).taskExecute();
    }

    @Override
    public void fetchDocumentListingFromServer(USSClientModel model, SLSearchResponseHandler<USSParcelResultSet> responseHandler) {
        // Logs a timestamp so the start can be matched with the success log below.
        BBLogUtils.logWithTag("SHARED_TABS", "Start Parcel fetchDocumentListingFromServer: " + System.currentTimeMillis());
        // The check runs before any network call: a limit of 999 is accepted, while 1000 throws
        // InvalidParameterException to the caller synchronously.
        if (model.getLimit() > 999) {
            throw new InvalidParameterException("Client Model's limit cannot be greater than 999");
        }
        // Going through performSearch applies its network check, so offline the error 600 arrives
        // through the wrapper's onError below.
        performSearch(model,
                new SLSearchResponseHandler<USSParcelResultSet>() {
                    @Override
                    public void onSuccess(USSParcelResultSet result) {
                        BBLogUtils.logWithTag("SHARED_TABS", "Response success Parcel fetchDocumentListingFromServer: " + System.currentTimeMillis());
                        // The caller is told before the cache write starts, and because the insert
                        // runs asynchronously the database may not hold the new items yet when the
                        // caller reacts.
                        if (responseHandler != null) {
                            responseHandler.onSuccess(result);
                        }
                        // A null item list skips caching, but an empty list is still handed to the
                        // insert task.
                        if (result.getItems() != null) {
                            new USSParcelInsertAllAsyncTask(result.getItems()).taskExecute();
                        }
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
                }
        );
    }
}
