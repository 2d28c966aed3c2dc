/*
 * Deletes cached search results from the local search database for each repository named in a
 * caller-supplied list, then reports completion. The background step gets the shared database
 * instance through the search client's context. It then runs one delete-all query for each
 * matching repository (review, parcel and document cloud), checking each one independently. When
 * that step finishes, onPostExecute notifies the optional handler with a null payload.
 */
package com.adobe.libs.SearchLibrary.uss.database.queries;

import com.adobe.libs.SearchLibrary.ARHomeSearchListItem;
import com.adobe.libs.SearchLibrary.SLDbResponseHandler;
import com.adobe.libs.SearchLibrary.SLSearchClient;
import com.adobe.libs.SearchLibrary.uss.database.USSDatabase;
import com.adobe.libs.SearchLibrary.uss.database.USSDatabaseCreator;
import com.adobe.libs.buildingblocks.utils.BBAsyncTask;

import java.util.List;

public class USSClearDatabaseAsyncTask extends BBAsyncTask<Void, Void, Void> {

    private List<ARHomeSearchListItem.SEARCH_REPOSITORY> mListOfRepositoriesToClear;
    private SLDbResponseHandler<Void> mDBResponseHandler;

    public USSClearDatabaseAsyncTask(
            List<ARHomeSearchListItem.SEARCH_REPOSITORY> listOfRepositoriesToClear,
            SLDbResponseHandler<Void> responseHandler
    ) {
        mListOfRepositoriesToClear = listOfRepositoriesToClear;
        mDBResponseHandler = responseHandler;
    }

    @Override
    protected Void doInBackground(Void... nothing) {

        USSDatabase ussDatabaseInstance = USSDatabaseCreator.getInstance(SLSearchClient.getInstance().getContext());

        // The list must be non-null. Because only membership is tested, a repository listed twice
        // is still cleared once. An empty list deletes nothing, yet the handler is still told of
        // success.
        if(mListOfRepositoriesToClear.contains(ARHomeSearchListItem.SEARCH_REPOSITORY.REVIEW)) {
            ussDatabaseInstance.ReviewSearchDao().deleteAllReviewSearchResults();
        }

        if(mListOfRepositoriesToClear.contains(ARHomeSearchListItem.SEARCH_REPOSITORY.PARCEL)) {
            ussDatabaseInstance.ParcelSearchDao().deleteAllParcelSearchResults();
        }

        if(mListOfRepositoriesToClear.contains(ARHomeSearchListItem.SEARCH_REPOSITORY.DOCUMENT_CLOUD)) {
            ussDatabaseInstance.DCSearchDao().deleteAllDCSearchResults();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(mDBResponseHandler != null) {
            mDBResponseHandler.onSuccess(null);
        }
    }
}
