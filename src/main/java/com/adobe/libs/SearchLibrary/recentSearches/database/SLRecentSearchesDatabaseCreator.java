/*
 * Lazily builds the single Room database for recent searches from the search client's context,
 * using double-checked locking on the class; the volatile field makes the finished instance
 * visible to other threads.
 */
package com.adobe.libs.SearchLibrary.recentSearches.database;

import androidx.room.Room;

import com.adobe.libs.SearchLibrary.SLSearchClient;

public class SLRecentSearchesDatabaseCreator {

    private static final String RECENT_SEARCH_DATABASE = "recentSearchesDatabase";
    private static volatile SLRecentSearchesDatabase sRecentSearchesDatabase;

    public static SLRecentSearchesDatabase getInstance() {
        if (sRecentSearchesDatabase == null) {
            synchronized (SLRecentSearchesDatabaseCreator.class) {
                // Second check inside the lock prevents two threads from each building a database.
                if (sRecentSearchesDatabase == null) {
                    sRecentSearchesDatabase = Room.databaseBuilder(
                            SLSearchClient.getInstance().getContext(),
                            SLRecentSearchesDatabase.class,
                            RECENT_SEARCH_DATABASE)
                            .build();
                }
            }
        }
        return sRecentSearchesDatabase;
    }
}
