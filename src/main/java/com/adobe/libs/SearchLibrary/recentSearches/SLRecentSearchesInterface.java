/*
 * Reading returns the server's list through SLSearchResponseHandler. Posting one search and
 * deleting all of them report only success or failure through SLRecentSearchHandler.
 */
package com.adobe.libs.SearchLibrary.recentSearches;

import com.adobe.libs.SearchLibrary.SLSearchResponseHandler;
import com.adobe.libs.SearchLibrary.recentSearches.model.SLRecentSearch;

import java.util.List;

/** The user's recent searches kept on the server. */
public interface SLRecentSearchesInterface {
    void getRecentSearches(SLSearchResponseHandler<List<SLRecentSearch>> searchResponseHandler);

    void postRecentSearch(SLRecentSearch search, SLRecentSearchHandler recentSearchHandler);

    /**
     * Takes no search argument, so it applies to the whole list.
     */
    void deleteRecentSearches(SLRecentSearchHandler recentSearchHandler);
}
