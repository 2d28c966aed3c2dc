/*
 * Fetches review search results of one ownership type from the local search database and passes
 * them to an optional handler. The background step returns the DAO's LiveData for the filter, and
 * onPostExecute forwards it. The handler therefore receives a LiveData holder rather than a ready
 * list.
 */
package com.adobe.libs.SearchLibrary.uss.database.queries;

import androidx.lifecycle.LiveData;

import com.adobe.libs.SearchLibrary.SLDbResponseHandler;
import com.adobe.libs.SearchLibrary.SLSearchClient;
import com.adobe.libs.SearchLibrary.uss.database.USSDatabase;
import com.adobe.libs.SearchLibrary.uss.database.USSDatabaseCreator;
import com.adobe.libs.SearchLibrary.uss.sendandtrack.response.USSReviewSearchResult;
import com.adobe.libs.buildingblocks.utils.BBAsyncTask;

import java.util.List;

public class USSReviewFetchAllAsyncTask extends BBAsyncTask<Void, Void, LiveData<List<USSReviewSearchResult>>> {

    private String mOwnershipType;
    private SLDbResponseHandler<LiveData<List<USSReviewSearchResult>>> mSearchResponseHandler;

    public USSReviewFetchAllAsyncTask(String ownershipType, SLDbResponseHandler<LiveData<List<USSReviewSearchResult>>> responseHandler) {
        mSearchResponseHandler = responseHandler;
        mOwnershipType = ownershipType;
    }

    @Override
    protected LiveData<List<USSReviewSearchResult>> doInBackground(Void... nothing) {

        USSDatabase ussDatabaseInstance = USSDatabaseCreator.getInstance(SLSearchClient.getInstance().getContext());

        return ussDatabaseInstance.ReviewSearchDao().getAllReviewSearchResultsByOwnershipType(mOwnershipType);
    }

    @Override
    protected void onPostExecute(LiveData<List<USSReviewSearchResult>> searchResults) {
        // Here the superclass hook runs first. A null handler is allowed and just means nobody is
        // notified, even though the query itself still ran.
        super.onPostExecute(searchResults);
        if(mSearchResponseHandler != null) {
            mSearchResponseHandler.onSuccess(searchResults);
        }
    }
}
