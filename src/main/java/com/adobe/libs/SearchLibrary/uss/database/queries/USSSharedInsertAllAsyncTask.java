/*
 * Holds the list of shared search results for the insert tasks and derives their parcel ids. Each
 * subclass supplies its own DAO calls in doInBackground.
 */
package com.adobe.libs.SearchLibrary.uss.database.queries;

import com.adobe.libs.SearchLibrary.uss.sendandtrack.response.USSSharedSearchResult;
import com.adobe.libs.buildingblocks.utils.BBAsyncTask;

import java.util.ArrayList;
import java.util.List;

abstract public class USSSharedInsertAllAsyncTask<T extends USSSharedSearchResult> extends BBAsyncTask<Void, Void, Void> {

    List<T> mSearchResults;

    USSSharedInsertAllAsyncTask(List<T> searchResults) {
        mSearchResults = searchResults;
    }

    /**
     * mSearchResults must be non-null. The returned ids keep list order, duplicates included.
     */
    List<String> getParcelIdsFromSearchResult() {
        List<String> parcelIds = new ArrayList<>();
        for(T op : mSearchResults) {
            parcelIds.add(op.getParcelId());
        }
        return parcelIds;
    }

    @Override
    abstract protected Void doInBackground(Void... nothing) ;
}
