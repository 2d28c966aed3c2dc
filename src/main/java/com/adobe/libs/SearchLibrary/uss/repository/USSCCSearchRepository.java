package com.adobe.libs.SearchLibrary.uss.repository;

import com.adobe.libs.SearchLibrary.SLSearchClient;
import com.adobe.libs.SearchLibrary.SLSearchResponseHandler;
import com.adobe.libs.SearchLibrary.uss.USSClientModel;
import com.adobe.libs.SearchLibrary.uss.repository.interfaces.USSRepositoryClientInterface;
import com.adobe.libs.SearchLibrary.uss.repository.interfaces.USSRepositorySearchInterface;
import com.adobe.libs.SearchLibrary.uss.response.USSResultSet;
import com.adobe.libs.SearchLibrary.uss.ussCloudSearch.response.USSCCResultSet;
import com.adobe.libs.buildingblocks.utils.BBNetworkUtils;

import java.util.List;

/**
 * <h1> USSCCSearchRepository - Implementation of {@link USSSearchRepository} providing search capability for fetching Creative Cloud Assets and Collections </h1>
 */

public class USSCCSearchRepository extends USSSearchRepository implements
        USSRepositorySearchInterface<USSCCResultSet>, USSRepositoryClientInterface<USSCCResultSet> {

    /**
     * Method which performs search on uss from ui layer, reporting a network error when offline.
     */
    @Override
    public void performSearch(USSClientModel model, final SLSearchResponseHandler<USSCCResultSet> responseHandler) {
        // The network check comes first, so no request is sent while offline and the handler gets
        // the 600 error instead.
        if (BBNetworkUtils.isNetworkAvailable(SLSearchClient.getInstance().getContext())) {
            performSearchUsingUSS(model, responseHandler);
        } else {
            responseHandler.onError(600, "SearchLibraryNetworkError");
        }
    }

    @Override
    public void performSearchLocally(USSClientModel model, SLSearchResponseHandler<USSCCResultSet> responseHandler) {

    }

    /**
     * Method which sends the request to Search Library's superclass USS Repository, to make a call to USS backend.
     */
    @Override
    public void performSearchUsingUSS(USSClientModel model, final SLSearchResponseHandler<USSCCResultSet> responseHandler) {

        // Passing the model and a new handler to handle the list of results returned in response to USS performUSSSearch call.
        performUSSSearch(model, new SLSearchResponseHandler<List<USSResultSet>>() {
            @Override
            public void onSuccess(List<USSResultSet> resultSets) {
                // With no handler the result is dropped. The cast requires the first result set to
                // be a USSCCResultSet, otherwise it throws ClassCastException.
                if (responseHandler != null) {
                    //Creative Cloud's Result Set is the first occurring item in the list of ResultSets, hence 0.
                    responseHandler.onSuccess((USSCCResultSet) resultSets.get(0));
                }
            }

            // Errors are forwarded unchanged, so the handler sees the code and message produced by
            // performUSSSearch.
            @Override
            public void onError(int ussError, String errorMessage) {
                if (responseHandler != null) {
                    responseHandler.onError(ussError, errorMessage);
                }
            }
            // Progress values are passed through as received, with no scaling.
            @Override
            public void onProgressUpdate(long loaded, long total) {
                if (responseHandler != null) {
                    responseHandler.onProgressUpdate(loaded, total);
                }
            }
        });

    }

    @Override
    public void fetchDocumentListingFromServer(USSClientModel model, SLSearchResponseHandler<USSCCResultSet> responseHandler) {

    }
}
