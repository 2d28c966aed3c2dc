/*
 * Writes the given results with one insertAllDCSearchResults call in doInBackground and reports to
 * no one. Nothing orders a later fetch after this write. The list is held by reference until the
 * background run, so it must not change before then.
 */
package com.adobe.libs.SearchLibrary.uss.database.queries;

import com.adobe.libs.SearchLibrary.SLSearchClient;
import com.adobe.libs.SearchLibrary.uss.database.USSDatabaseCreator;
import com.adobe.libs.SearchLibrary.uss.ussCloudSearch.response.USSDCSearchResult;
import com.adobe.libs.buildingblocks.utils.BBAsyncTask;

import java.util.List;

/** Stores the cloud storage search results of a search (a result already stored is replaced). */
public class USSDCInsertItemsAsyncTask extends BBAsyncTask<Void, Void, Void> {
    private final List<USSDCSearchResult> mResults;

    public USSDCInsertItemsAsyncTask(List<USSDCSearchResult> results) {
        mResults = results;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        USSDatabaseCreator.getInstance(SLSearchClient.getInstance().getContext()).DCSearchDao().insertAllDCSearchResults(mResults);
        return null;
    }
}
