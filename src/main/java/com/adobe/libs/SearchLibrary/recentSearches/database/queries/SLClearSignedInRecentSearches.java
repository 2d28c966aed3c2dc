/*
 * Runs clearSignedInRecentSearches on the shared database in doInBackground. With no onPostExecute
 * and no handler, a caller cannot learn when the rows are gone.
 */
package com.adobe.libs.SearchLibrary.recentSearches.database.queries;

import com.adobe.libs.SearchLibrary.recentSearches.database.SLRecentSearchesDatabaseCreator;
import com.adobe.libs.buildingblocks.utils.BBAsyncTask;

/** Drops the signed-in user's searches on sign-out. */
public class SLClearSignedInRecentSearches extends BBAsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... voids) {
        SLRecentSearchesDatabaseCreator.getInstance().RecentSearchesDao().clearSignedInRecentSearches();
        return null;
    }
}
