package com.adobe.libs.SearchLibrary.recentSearches.database.queries;

import com.adobe.libs.SearchLibrary.SLDbResponseHandler;
import com.adobe.libs.SearchLibrary.recentSearches.database.SLRecentSearchesDatabaseCreator;
import com.adobe.libs.buildingblocks.utils.BBAsyncTask;

/**
 * Clears all recent searches from the database, asynchronously for the client.
 */
public class SLRecentSearchesClearAllAsyncTask  extends BBAsyncTask<Void, Void, Void>{
    /**
     * May be null; onPostExecute then skips the callback, so the clear still runs with no one
     * told.
     */
    private SLDbResponseHandler<Void> mSLDbResponseHandler;

    /**
     * Async task to call the database function to delete all recent searches
     * @param SLDbResponseHandler Response handler to relay back the response after the database transaction
     */
    public SLRecentSearchesClearAllAsyncTask(SLDbResponseHandler<Void> SLDbResponseHandler) {
        mSLDbResponseHandler = SLDbResponseHandler;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Deletes every stored recent search, whatever its query type, on the background thread.
        SLRecentSearchesDatabaseCreator.getInstance().RecentSearchesDao().clearAllRecentSearches();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // The payload is always null because the task's result type is Void.
        if (mSLDbResponseHandler != null) {
            mSLDbResponseHandler.onSuccess(null);
        }
    }
}
