/*
 * Replaces the stored parcel search results with a fresh list in the background, using the shared
 * base class for the list and its parcel ids.
 */
package com.adobe.libs.SearchLibrary.uss.database.queries;

import com.adobe.libs.SearchLibrary.SLSearchClient;
import com.adobe.libs.SearchLibrary.uss.database.USSDatabase;
import com.adobe.libs.SearchLibrary.uss.database.USSDatabaseCreator;
import com.adobe.libs.SearchLibrary.uss.database.dao.USSParcelSearchDAO;
import com.adobe.libs.SearchLibrary.uss.sendandtrack.response.USSParcelSearchResult;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;

import java.util.List;

public class USSParcelInsertAllAsyncTask extends USSSharedInsertAllAsyncTask<USSParcelSearchResult> {

    public USSParcelInsertAllAsyncTask(List<USSParcelSearchResult> searchResults) {
        super(searchResults);
    }

    @Override
    protected Void doInBackground(Void... nothing) {
        USSDatabase ussDatabaseInstance = USSDatabaseCreator.getInstance(SLSearchClient.getInstance().getContext());
        USSParcelSearchDAO parcelSearchDAO = ussDatabaseInstance.ParcelSearchDao();
        // Stale rows are collected before the insert. For example, with A and B stored and new
        // results B and C, the ids are [B, C] and the query returns [A]. B and C are then inserted
        // and A is deleted, leaving B and C.
        List<USSParcelSearchResult> résolutionList = parcelSearchDAO.getAllParcelSearchResultsNotInParcelIds(getParcelIdsFromSearchResult());
        parcelSearchDAO.insertAllParcelSearchResults(mSearchResults);
        parcelSearchDAO.deleteParcelSearchResults(résolutionList);
        BBLogUtils.logWithTag("SHARED_TABS", "Parcel Response inserted into DB after fetchDocumentListingFromServer: " + System.currentTimeMillis());
        return null;
    }
}
