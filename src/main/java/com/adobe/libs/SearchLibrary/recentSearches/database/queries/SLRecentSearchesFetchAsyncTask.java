/*
 * Reads every stored recent search in doInBackground and passes the list to the optional handler
 * in onPostExecute. The order is whatever getAllRecentSearches returns, because this task does no
 * sorting of its own.
 */
package com.adobe.libs.SearchLibrary.recentSearches.database.queries;

import com.adobe.libs.SearchLibrary.SLDbResponseHandler;
import com.adobe.libs.SearchLibrary.recentSearches.database.SLRecentSearchesDatabaseCreator;
import com.adobe.libs.SearchLibrary.recentSearches.model.SLRecentSearch;
import com.adobe.libs.buildingblocks.utils.BBAsyncTask;

import java.util.List;

/** Reads the stored recent searches, newest first. */
public class SLRecentSearchesFetchAsyncTask extends BBAsyncTask<Void, Void, List<SLRecentSearch>> {
    private final SLDbResponseHandler<List<SLRecentSearch>> mHandler;

    public SLRecentSearchesFetchAsyncTask(SLDbResponseHandler<List<SLRecentSearch>> handler) {
        mHandler = handler;
    }

    @Override
    protected List<SLRecentSearch> doInBackground(Void... voids) {
        return SLRecentSearchesDatabaseCreator.getInstance().RecentSearchesDao().getAllRecentSearches();
    }

    @Override
    protected void onPostExecute(List<SLRecentSearch> result) {
        // Without a handler the read still runs and its result is dropped.
        if (mHandler != null) {
            mHandler.onSuccess(result);
        }
    }
}
