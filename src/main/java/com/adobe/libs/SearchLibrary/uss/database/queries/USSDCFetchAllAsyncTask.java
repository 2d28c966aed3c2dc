/*
 * Reads every stored cloud search result through the USSDatabaseCreator singleton in
 * doInBackground and passes them to the optional handler's onSuccess in onPostExecute. Only
 * onSuccess is ever called: onError and onProgressUpdate never fire from this task. An exception
 * during the read is not turned into onError.
 */
package com.adobe.libs.SearchLibrary.uss.database.queries;

import com.adobe.libs.SearchLibrary.SLSearchClient;
import com.adobe.libs.SearchLibrary.SLSearchResponseHandler;
import com.adobe.libs.SearchLibrary.uss.database.USSDatabaseCreator;
import com.adobe.libs.SearchLibrary.uss.ussCloudSearch.response.USSDCSearchResult;
import com.adobe.libs.buildingblocks.utils.BBAsyncTask;

import java.util.List;

/** Reads the cloud storage search results stored from the last search. */
public class USSDCFetchAllAsyncTask extends BBAsyncTask<Void, Void, List<USSDCSearchResult>> {
    private final SLSearchResponseHandler<List<USSDCSearchResult>> mResponseHandler;

    public USSDCFetchAllAsyncTask(SLSearchResponseHandler<List<USSDCSearchResult>> responseHandler) {
        mResponseHandler = responseHandler;
    }

    @Override
    protected List<USSDCSearchResult> doInBackground(Void... voids) {
        // The search client's context is used only if the database singleton does not exist yet.
        return USSDatabaseCreator.getInstance(SLSearchClient.getInstance().getContext()).DCSearchDao().getAllDCSearchResults();
    }

    @Override
    protected void onPostExecute(List<USSDCSearchResult> results) {
        // A null handler means the read still runs and the result is dropped.
        if (mResponseHandler != null) {
            mResponseHandler.onSuccess(results);
        }
    }
}
