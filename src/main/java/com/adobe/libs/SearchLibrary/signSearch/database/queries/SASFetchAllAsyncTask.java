/*
 * Reads every stored agreement in doInBackground and hands the list to the optional
 * AgreementFetchDbInterface in onPostExecute. The agreements are ordered by modifyDate text,
 * descending. An empty table yields an empty list, never null, because getAllSignAgreements starts
 * from a new ArrayList.
 */
package com.adobe.libs.SearchLibrary.signSearch.database.queries;

import com.adobe.libs.SearchLibrary.SLSearchClient;
import com.adobe.libs.SearchLibrary.signSearch.database.SASDatabaseCreator;
import com.adobe.libs.SearchLibrary.signSearch.response.SASSignAgreement;
import com.adobe.libs.buildingblocks.utils.BBAsyncTask;

import java.util.List;

/** Reads the stored agreements. */
public class SASFetchAllAsyncTask extends BBAsyncTask<Void, Void, List<SASSignAgreement>> {
    private final AgreementFetchDbInterface mFetchInterface;

    public SASFetchAllAsyncTask(AgreementFetchDbInterface fetchInterface) {
        mFetchInterface = fetchInterface;
    }

    @Override
    protected List<SASSignAgreement> doInBackground(Void... voids) {
        return SASDatabaseCreator.getInstance(SLSearchClient.getInstance().getContext()).signSearchDao().getAllSignAgreements();
    }

    @Override
    protected void onPostExecute(List<SASSignAgreement> agreements) {
        // A null callback means the read still runs and the list is dropped.
        if (mFetchInterface != null) {
            mFetchInterface.fetchAllAgreements(agreements);
        }
    }

    /**
     * A single-method callback, so callers can pass a lambda. It receives the list the DAO built.
     */
    public interface AgreementFetchDbInterface {
        void fetchAllAgreements(List<SASSignAgreement> signAgreements);
    }
}
