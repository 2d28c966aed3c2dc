package com.adobe.libs.SearchLibrary.uss.repository.interfaces;

import com.adobe.libs.SearchLibrary.SLSearchResponseHandler;

/**
 * Interface responsible to provide the total item count.
 * It also updates the cache for the total item count.
 */

public interface USSDocumentListingCountInterface {
    /**
     * Delivers the total item count asynchronously through the handler.
     */
    void fetchTotalItemCount(SLSearchResponseHandler<Integer> responseHandler);

    /**
     * Replaces the cached total count with the given value.
     */
    void updateCacheForCount(int totalCount);
}
