/*
 * Searches for review result sets through the inherited USS call and caches the shared document
 * listing in a local database. fetchDocumentListingFromServer rejects limits above 999, runs
 * performSearch, passes the first result set to the caller and then stores its items with an
 * asynchronous insert task. fetchSharedDocumentListingFromDB returns the stored items for a
 * recipient as LiveData. When offline, performSearch sends error 600 and then calls
 * performSearchLocally with the same handler.
 */
package com.adobe.libs.SearchLibrary.uss.repository;

import androidx.lifecycle.LiveData;

import com.adobe.libs.SearchLibrary.SLSearchClient;
import com.adobe.libs.SearchLibrary.SLSearchResponseHandler;
import com.adobe.libs.SearchLibrary.uss.USSClientModel;
import com.adobe.libs.SearchLibrary.uss.database.queries.USSReviewFetchAllAsyncTask;
import com.adobe.libs.SearchLibrary.uss.database.queries.USSReviewInsertAllAsyncTask;
import com.adobe.libs.SearchLibrary.uss.repository.interfaces.USSRepositoryClientInterface;
import com.adobe.libs.SearchLibrary.uss.repository.interfaces.USSRepositorySearchInterface;
import com.adobe.libs.SearchLibrary.uss.repository.interfaces.USSRepositorySharedDocumentListInterface;
import com.adobe.libs.SearchLibrary.uss.response.USSResultSet;
import com.adobe.libs.SearchLibrary.uss.sendandtrack.response.USSReviewResultSet;
import com.adobe.libs.SearchLibrary.uss.sendandtrack.response.USSReviewSearchResult;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.buildingblocks.utils.BBNetworkUtils;

import java.security.InvalidParameterException;
import java.util.List;

public class USSReviewSearchRespository extends USSSearchRepository implements USSRepositorySearchInterface<USSReviewResultSet>, USSRepositoryClientInterface<USSReviewResultSet>, USSRepositorySharedDocumentListInterface<LiveData<List<USSReviewSearchResult>>> {

    @Override
    public void performSearch(USSClientModel model, SLSearchResponseHandler<USSReviewResultSet> responseHandler) {
        // Online state is checked with the context of the singleton search client.
        if (BBNetworkUtils.isNetworkAvailable(SLSearchClient.getInstance().getContext())) {
            performSearchUsingUSS(model, responseHandler);
        } else {
            // The handler is called without a null check on this path, so it must be non-null when
            // offline.
            responseHandler.onError(600, "SearchLibraryNetworkError");
            performSearchLocally(model, responseHandler);
        }
    }

    @Override
    public void performSearchLocally(USSClientModel model, SLSearchResponseHandler<USSReviewResultSet> responseHandler) {

    }

    @Override
    public void performSearchUsingUSS(USSClientModel model, SLSearchResponseHandler<USSReviewResultSet> responseHandler) {
        // The inner handler narrows the list of result sets returned by the superclass to the one
        // this repository needs.
        performUSSSearch(model, new SLSearchResponseHandler<List<USSResultSet>>() {
            // Index 0 is taken as the review set; an empty list throws IndexOutOfBoundsException
            // and a different first type throws ClassCastException.
            @Override
            public void onSuccess(List<USSResultSet> resultSets) {
                if (responseHandler != null) {
                    //The Review Result Set is the first occurring item in the list of ResultSets, hence 0.
                    responseHandler.onSuccess((USSReviewResultSet) resultSets.get(0));
                }
            }

            // Errors and progress are forwarded as they come, skipping a null caller handler.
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
    public void fetchSharedDocumentListingFromDB(String recipientEmail, SLSearchResponseHandler<LiveData<List<USSReviewSearchResult>>> responseHandler) {
        // The method reference is bound at once, so a null handler throws NullPointerException,
        // and only successful reads are delivered.
        new USSReviewFetchAllAsyncTask(recipientEmail, responseHandler::onSuccess).taskExecute();
    }

    @Override
    public void fetchDocumentListingFromServer(USSClientModel model, SLSearchResponseHandler<USSReviewResultSet> responseHandler) {
        // Pairs with the success log below to time the server round trip.
        BBLogUtils.logWithTag("SHARED_TABS", "Start Review fetchDocumentListingFromServer: " + System.currentTimeMillis());

        // Checked before any request: 999 passes, while 1000 throws InvalidParameterException
        // synchronously.
        if (model.getLimit() > 999) {
            throw new InvalidParameterException("Client Model's limit cannot be greater than 999");
        }

        // Routing through performSearch applies the network check, so offline the caller receives
        // error 600 through onError.
        performSearch(model,
                new SLSearchResponseHandler<USSReviewResultSet>() {
                    @Override
                    public void onSuccess(USSReviewResultSet result) {
                        BBLogUtils.logWithTag("SHARED_TABS", "Response success Review fetchDocumentListingFromServer: " + System.currentTimeMillis());
                        // The caller receives the result before caching begins; the insert is
                        // asynchronous, so an immediate database read may not see these items.
                        if (responseHandler != null) {
                            responseHandler.onSuccess(result);
                        }
                        // Caching is skipped only when the item list is null; an empty list is
                        // still passed to the insert task.
                        if (result.getItems() != null) {
                            new USSReviewInsertAllAsyncTask(result.getItems()).taskExecute();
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
