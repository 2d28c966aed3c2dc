/*
 * Writes a list of agreements into the sign-search database in the background: doInBackground gets
 * the database singleton with the search client's context and hands the whole list to the DAO's
 * bulk insert, returning nothing.
 */
package com.adobe.libs.SearchLibrary.signSearch.database.queries;

import com.adobe.libs.SearchLibrary.SLSearchClient;
import com.adobe.libs.SearchLibrary.signSearch.database.SASDatabaseCreator;
import com.adobe.libs.SearchLibrary.signSearch.response.SASSignAgreement;
import com.adobe.libs.buildingblocks.utils.BBAsyncTask;

import java.util.List;

public class SASInsertAgreementListAsyncTask extends BBAsyncTask<Void, Void, Void>
{
    private final List<SASSignAgreement> mSASSignAgreementList;
    
    /**
     * The list is kept by reference, so changes the caller makes to it before the task runs reach
     * the insert.
     */
    public SASInsertAgreementListAsyncTask(List<SASSignAgreement> signAgreements)
    {
        mSASSignAgreementList = signAgreements;
    }
    
    @Override
    protected Void doInBackground(Void... voids)
    {
        SASDatabaseCreator
            .getInstance(SLSearchClient.getInstance().getContext())
            .signSearchDao()
            .insertAllSignAgreements(mSASSignAgreementList);
        
        return null;
    }
}
