package com.adobe.libs.SearchLibrary.uss.repository.interfaces;

import com.adobe.libs.SearchLibrary.SLSearchResponseHandler;
import com.adobe.libs.SearchLibrary.uss.USSClientModel;

/**
 * Interface responsible for local and online search activities
 *
 * @param <T> type of the response
 */

public interface USSRepositorySearchInterface<T> {
    /**
     * Searches through the USS service; the outcome arrives through the handler.
     */
    void performSearchUsingUSS(USSClientModel clientModel, SLSearchResponseHandler<T> responseHandler);

    /**
     * Searches local data instead of calling the service.
     */
    void performSearchLocally(USSClientModel clientModel, SLSearchResponseHandler<T> responseHandler);
}
