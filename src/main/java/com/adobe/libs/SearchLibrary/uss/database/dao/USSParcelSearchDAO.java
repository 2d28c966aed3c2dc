/*
 * Declares the storage operations for parcel search results: single and batch inserts, deleting
 * chosen rows or all rows, and setting a favourite flag by parcel id.
 */
package com.adobe.libs.SearchLibrary.uss.database.dao;

import androidx.lifecycle.LiveData;

import com.adobe.libs.SearchLibrary.uss.sendandtrack.response.USSParcelSearchResult;

import java.util.List;

public interface USSParcelSearchDAO {
    void insertParcelSearchResult(USSParcelSearchResult uSSParcelSearchResult);

    /**
     * Returns LiveData so callers can observe the rows with a given ownership type, while the
     * other read returns a plain list once.
     */
    LiveData<List<USSParcelSearchResult>> getAllParcelSearchResultsByOwnershipType(String ownershipType);

    List<USSParcelSearchResult> getAllParcelSearchResultsNotInParcelIds(List<String> parcelIds);

    void insertAllParcelSearchResults(List<USSParcelSearchResult> list);

    void deleteParcelSearchResults(List<USSParcelSearchResult> list);

    void deleteAllParcelSearchResults();

    void updateFavouriteStatusOfParcel(String parcelId, boolean isFavourite);
}
