/*
 * Sets or clears the favourite flag of one stored parcel search result, identified by its parcel
 * id, in the background. The id and flag are fixed at construction and passed straight to the
 * parcel DAO update, and the task produces no result or callback.
 */
package com.adobe.libs.SearchLibrary.uss.database.queries;

import android.annotation.SuppressLint;

import com.adobe.libs.SearchLibrary.SLSearchClient;
import com.adobe.libs.SearchLibrary.uss.database.USSDatabase;
import com.adobe.libs.SearchLibrary.uss.database.USSDatabaseCreator;
import com.adobe.libs.SearchLibrary.uss.database.dao.USSParcelSearchDAO;
import com.adobe.libs.buildingblocks.utils.BBAsyncTask;

public class USSParcelFavouriteStatusUpdateTask extends BBAsyncTask<Void, Void, Void> {

    private boolean isFavourite;
    private String mParcelId;

    public USSParcelFavouriteStatusUpdateTask(String parcelId, boolean isFavourite) {
        mParcelId = parcelId;
        this.isFavourite = isFavourite;
    }

    /**
     * Silences lint's thread-annotation check on the DAO call made below.
     */
    @SuppressLint("WrongThread")
    @Override
    protected Void doInBackground(Void... nothing) {

        USSDatabase ussDatabaseInstance = USSDatabaseCreator.getInstance(SLSearchClient.getInstance().getContext());
        USSParcelSearchDAO parcelSearchDAO = ussDatabaseInstance.ParcelSearchDao();
        parcelSearchDAO.updateFavouriteStatusOfParcel(mParcelId, isFavourite);

        return null;
    }
}
