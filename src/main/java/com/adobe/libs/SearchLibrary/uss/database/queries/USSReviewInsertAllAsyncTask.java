/*
 * Replaces the stored review search results with a fresh list in the background. It uses the same
 * sequence as the parcel insert task: read stale rows, insert the new ones, then delete the stale
 * ones.
 */
package com.adobe.libs.SearchLibrary.uss.database.queries;

import com.adobe.libs.SearchLibrary.SLSearchClient;
import com.adobe.libs.SearchLibrary.uss.database.USSDatabase;
import com.adobe.libs.SearchLibrary.uss.database.USSDatabaseCreator;
import com.adobe.libs.SearchLibrary.uss.database.dao.USSReviewSearchDAO;
import com.adobe.libs.SearchLibrary.uss.sendandtrack.response.USSReviewSearchResult;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;

import java.util.List;

public class USSReviewInsertAllAsyncTask extends USSSharedInsertAllAsyncTask<USSReviewSearchResult> {

    public USSReviewInsertAllAsyncTask(List<USSReviewSearchResult> searchResults) {
        super(searchResults);
    }

    @Override
    protected Void doInBackground(Void... nothing) {

        USSDatabase ussDatabaseInstance = USSDatabaseCreator.getInstance(SLSearchClient.getInstance().getContext());
        USSReviewSearchDAO reviewSearchDAO = ussDatabaseInstance.ReviewSearchDao();
        // Rows whose parcel ids are absent from the new results are read first. The new rows are
        // then written and the stale ones removed, so rows dropped from the new list disappear
        // while kept ones are written again.
        List<USSReviewSearchResult> résolutionList = reviewSearchDAO.getAllReviewSearchResultsNotInParcelIds(getParcelIdsFromSearchResult());
        reviewSearchDAO.insertAllReviewResults(mSearchResults);
        reviewSearchDAO.deleteReviewSearchResults(résolutionList);
        BBLogUtils.logWithTag("SHARED_TABS", "Review Response inserted into DB after fetchDocumentListingFromServer: " + System.currentTimeMillis());

        return null;
    }
}
