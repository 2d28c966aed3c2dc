/*
 * Declares the storage operations for review search results, matching the parcel operations:
 * inserts, deletes, a favourite-flag update keyed by parcel id, and two reads.
 */
package com.adobe.libs.SearchLibrary.uss.database.dao;

import androidx.lifecycle.LiveData;

import com.adobe.libs.SearchLibrary.uss.sendandtrack.response.USSReviewSearchResult;

import java.util.List;

public interface USSReviewSearchDAO {

    void insertReviewSearchResult(USSReviewSearchResult reviewSearchTable);

    void insertAllReviewResults(List<USSReviewSearchResult> reviewSearchResultList);

    void deleteReviewSearchResults(List<USSReviewSearchResult> reviewSearchTables);

    void deleteAllReviewSearchResults();

    void updateFavouriteStatusOfReviewFile(
        String parcelId,
        boolean isFavourite
    );

    List<USSReviewSearchResult> getAllReviewSearchResultsNotInParcelIds(List<String> parcelIds);

    /**
     * This read returns observable LiveData, while the NOT IN read above returns a plain list when
     * it is called.
     */
    LiveData<List<USSReviewSearchResult>> getAllReviewSearchResultsByOwnershipType( String ownershipType);
}
