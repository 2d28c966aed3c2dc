package com.adobe.libs.SearchLibrary.signSearch.repository;

import com.adobe.libs.SearchLibrary.SLSearchResponseHandler;
import com.adobe.libs.SearchLibrary.signSearch.request.SASRequest;
import com.adobe.libs.SearchLibrary.signSearch.response.SASResponse;

// Sign Search Repository, acts as entity that communicates to the controller and other entities which want to consume the capabilities
// of the SDK
public interface SASRepositoryInterface
{
    /**
     * May deliver onSuccess twice: first with cached agreements, if any exist, then with fresh
     * server results.
     */
    void fetchDocumentListing(SASRequest signSearchRequest, SLSearchResponseHandler<SASResponse> signSearchResponseHandler);
    
    /**
     * Queries the server directly with the request as given.
     */
    void performSearch(SASRequest signSearchRequest, SLSearchResponseHandler<SASResponse> signSearchResponseHandler);
}
