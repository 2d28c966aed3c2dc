/*
 * Writes the given list with one InsertRecentSearchList call in doInBackground, then calls the
 * optional handler with null. The list is held by reference, so it must not change between
 * construction and the background run.
 */
package com.adobe.libs.SearchLibrary.recentSearches.database.queries;

import com.adobe.libs.SearchLibrary.SLDbResponseHandler;
import com.adobe.libs.SearchLibrary.recentSearches.database.SLRecentSearchesDatabaseCreator;
import com.adobe.libs.SearchLibrary.recentSearches.model.SLRecentSearch;
import com.adobe.libs.buildingblocks.utils.BBAsyncTask;

import java.util.List;

/** Stores recent searches (a search already stored is replaced). */
public class SLRecentSearchesInsertAsyncTask extends BBAsyncTask<Void, Void, Void> {
    private final List<SLRecentSearch> mRecentSearches;
    /**
     * Typed Object, though this class only ever passes null to it.
     */
    private final SLDbResponseHandler<Object> mHandler;

    public SLRecentSearchesInsertAsyncTask(List<SLRecentSearch> recentSearches, SLDbResponseHandler<Object> handler) {
        mRecentSearches = recentSearches;
        mHandler = handler;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        SLRecentSearchesDatabaseCreator.getInstance().RecentSearchesDao().InsertRecentSearchList(mRecentSearches);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (mHandler != null) {
            mHandler.onSuccess(null);
        }
    }
}
