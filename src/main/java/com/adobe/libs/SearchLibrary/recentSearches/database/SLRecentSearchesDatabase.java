/*
 * Room builds the concrete class. The tasks reach its DAO through
 * SLRecentSearchesDatabaseCreator.getInstance().RecentSearchesDao().
 */
package com.adobe.libs.SearchLibrary.recentSearches.database;

import androidx.room.RoomDatabase;

/** The local store of recent searches (its Room implementation is SLRecentSearchesDatabase_Impl). */
public abstract class SLRecentSearchesDatabase extends RoomDatabase {
    public abstract SLRecentSearchesDao RecentSearchesDao();
}
