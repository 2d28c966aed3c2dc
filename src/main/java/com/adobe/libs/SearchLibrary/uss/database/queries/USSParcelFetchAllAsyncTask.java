/*
 * Looks up parcel search results of one ownership type in the local search database and hands them
 * to the caller's handler. The background step only obtains the DAO's LiveData for the filter and
 * returns it. onPostExecute then forwards that LiveData to the handler, so the handler receives a
 * LiveData holder rather than a ready list.
 */
package com.adobe.libs.SearchLibrary.uss.database.queries;

import androidx.lifecycle.LiveData;

import com.adobe.libs.SearchLibrary.SLDbResponseHandler;
import com.adobe.libs.SearchLibrary.SLSearchClient;
import com.adobe.libs.SearchLibrary.uss.database.USSDatabase;
import com.adobe.libs.SearchLibrary.uss.database.USSDatabaseCreator;
import com.adobe.libs.SearchLibrary.uss.database.dao.USSParcelSearchDAO;
import com.adobe.libs.SearchLibrary.uss.sendandtrack.response.USSParcelSearchResult;
import com.adobe.libs.buildingblocks.utils.BBAsyncTask;

import java.util.List;

public class USSParcelFetchAllAsyncTask extends BBAsyncTask<Void, LiveData<List<USSParcelSearchResult>>, LiveData<List<USSParcelSearchResult>>> {

    private String mOwnershipType;
    private SLDbResponseHandler<LiveData<List<USSParcelSearchResult>>> mResponseHandler;

    public USSParcelFetchAllAsyncTask(String ownershipTypeFilter, SLDbResponseHandler<LiveData<List<USSParcelSearchResult>>> responseHandler) {
        mResponseHandler = responseHandler;
        mOwnershipType = ownershipTypeFilter;
    }

    @Override
    protected LiveData<List<USSParcelSearchResult>> doInBackground(Void... nothing) {

        USSDatabase ussDatabaseInstance = USSDatabaseCreator.getInstance(SLSearchClient.getInstance().getContext());
        USSParcelSearchDAO parcelSearchDAO = ussDatabaseInstance.ParcelSearchDao();
        return parcelSearchDAO.getAllParcelSearchResultsByOwnershipType(mOwnershipType);
    }

    @Override
    protected void onPostExecute(LiveData<List<USSParcelSearchResult>> searchResults) {
        // Unlike the review fetch task, this one does not null-check the handler, so a handler
        // must be supplied. The handler is called before the superclass hook runs.
        mResponseHandler.onSuccess(searchResults);
        super.onPostExecute(searchResults);
    }
}
