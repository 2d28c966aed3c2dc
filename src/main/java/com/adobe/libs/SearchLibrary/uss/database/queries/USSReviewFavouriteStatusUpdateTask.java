/*
 * Sets or clears the favourite flag of one stored review search result in the background. The row
 * is keyed by the id passed to the constructor, which the field calls a parcel id. The DAO update
 * is the only effect, and no callback follows.
 */
package com.adobe.libs.SearchLibrary.uss.database.queries;

import android.annotation.SuppressLint;

import com.adobe.libs.SearchLibrary.SLSearchClient;
import com.adobe.libs.SearchLibrary.uss.database.USSDatabase;
import com.adobe.libs.SearchLibrary.uss.database.USSDatabaseCreator;
import com.adobe.libs.SearchLibrary.uss.database.dao.USSReviewSearchDAO;
import com.adobe.libs.buildingblocks.utils.BBAsyncTask;

public class USSReviewFavouriteStatusUpdateTask extends BBAsyncTask<Void, Void, Void> {

    private boolean isFavourite;
    private String mParcelId;

    public USSReviewFavouriteStatusUpdateTask(String parcelId, boolean isFavourite) {
        mParcelId = parcelId;
        this.isFavourite = isFavourite;
    }

    /**
     * Silences lint's thread-annotation check for the DAO call below.
     */
    @SuppressLint("WrongThread")
    @Override
    protected Void doInBackground(Void... nothing) {

        USSDatabase ussDatabaseInstance = USSDatabaseCreator.getInstance(SLSearchClient.getInstance().getContext());
        USSReviewSearchDAO reviewSearchDAO = ussDatabaseInstance.ReviewSearchDao();
        reviewSearchDAO.updateFavouriteStatusOfReviewFile(mParcelId, isFavourite);

        return null;
    }
}
