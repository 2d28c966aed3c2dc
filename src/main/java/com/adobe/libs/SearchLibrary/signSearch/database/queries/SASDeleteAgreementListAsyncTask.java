/*
 * Empties the agreements table in doInBackground through the singleton helper, then tells the
 * optional handler, with null, that it finished. The no-argument constructor is for callers that
 * need no notice.
 */
package com.adobe.libs.SearchLibrary.signSearch.database.queries;

import com.adobe.libs.SearchLibrary.SLDbResponseHandler;
import com.adobe.libs.SearchLibrary.SLSearchClient;
import com.adobe.libs.SearchLibrary.signSearch.database.SASDatabaseCreator;
import com.adobe.libs.buildingblocks.utils.BBAsyncTask;

/** Deletes the stored agreements. */
public class SASDeleteAgreementListAsyncTask extends BBAsyncTask<Void, Void, Void> {
    private final SLDbResponseHandler<Void> mHandler;

    public SASDeleteAgreementListAsyncTask() {
        this(null);
    }

    public SASDeleteAgreementListAsyncTask(SLDbResponseHandler<Void> handler) {
        mHandler = handler;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The search client's context is used only if the helper does not exist yet; later runs
        // reuse the singleton.
        SASDatabaseCreator.getInstance(SLSearchClient.getInstance().getContext()).signSearchDao().deleteAllSignAgreements();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // A null handler means the delete still runs and no one is told.
        if (mHandler != null) {
            mHandler.onSuccess(null);
        }
    }
}
