/*
 * The recent-search tasks call these from doInBackground: single and batch inserts, two kinds of
 * clearing, and a read of every row.
 */
package com.adobe.libs.SearchLibrary.recentSearches.database;

import com.adobe.libs.SearchLibrary.recentSearches.model.SLRecentSearch;

import java.util.List;

/** Queries of RecentSearchesTable (implemented by SLRecentSearchesDao_Impl). */
public interface SLRecentSearchesDao {
    void InsertRecentSearch(SLRecentSearch recentSearch);

    void InsertRecentSearchList(List<SLRecentSearch> recentSearches);

    void clearAllRecentSearches();

    /**
     * Called by SLClearSignedInRecentSearches.
     */
    void clearSignedInRecentSearches();

    /**
     * Called by SLClearOnlineRecentSearches.
     */
    void clearOldOnlineSearchQueries();

    List<SLRecentSearch> getAllRecentSearches();
}
