package com.adobe.libs.SearchLibrary.uss.repository.interfaces;

import com.adobe.libs.SearchLibrary.SLSearchResponseHandler;

/**
 * Interface responsible for providing shared documents from the database
 *
 * @param <T> type of the response
 */

public interface USSRepositorySharedDocumentListInterface<T> {
    /**
     * Reads shared documents for the given asset id from the database.
     */
    void fetchSharedDocumentListingFromDB(String assetId, SLSearchResponseHandler<T> responseHandler);
}
