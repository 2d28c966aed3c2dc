/*
 * Runs clearOldOnlineSearchQueries on the shared database in doInBackground, then tells the
 * optional handler, with null, that it finished. Starting an insert of newer server rows from that
 * handler keeps the clear ahead of the insert.
 */
package com.adobe.libs.SearchLibrary.recentSearches.database.queries;

import com.adobe.libs.SearchLibrary.SLDbResponseHandler;
import com.adobe.libs.SearchLibrary.recentSearches.database.SLRecentSearchesDatabaseCreator;
import com.adobe.libs.buildingblocks.utils.BBAsyncTask;


/** Drops the searches last read from the server, before a newer list is stored. */
public class SLClearOnlineRecentSearches extends BBAsyncTask<Void, Void, Void> {
    private final SLDbResponseHandler<Void> mHandler;

    public SLClearOnlineRecentSearches(SLDbResponseHandler<Void> handler) {
        mHandler = handler;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        SLRecentSearchesDatabaseCreator.getInstance().RecentSearchesDao().clearOldOnlineSearchQueries();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // A null handler is allowed: the clear still runs and no one is told.
        if (mHandler != null) {
            mHandler.onSuccess(null);
        }
    }
}
