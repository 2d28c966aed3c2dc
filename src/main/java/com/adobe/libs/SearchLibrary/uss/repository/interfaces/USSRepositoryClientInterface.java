package com.adobe.libs.SearchLibrary.uss.repository.interfaces;

import com.adobe.libs.SearchLibrary.SLSearchResponseHandler;
import com.adobe.libs.SearchLibrary.uss.USSClientModel;

/**
 * Interface responsible to provide singular USS Requests.
 * Like Search Requests and Document Listing Requests
 *
 * @param <T> type of the response
 */

public interface USSRepositoryClientInterface<T> {
    /**
     * One USS call per invocation. The result or error arrives through the handler as type T.
     */
    void performSearch(USSClientModel clientModel, SLSearchResponseHandler<T> responseHandler);

    /**
     * Fetches the document listing from the server, not from any local store.
     */
    void fetchDocumentListingFromServer(USSClientModel clientModel, SLSearchResponseHandler<T> responseHandler);
}
