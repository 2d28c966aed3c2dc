/*
 * The cloud search tasks call these on the results table: USSDCInsertItemsAsyncTask uses the batch
 * insert and USSDCFetchAllAsyncTask the full read.
 */
package com.adobe.libs.SearchLibrary.uss.database.dao;

import com.adobe.libs.SearchLibrary.uss.ussCloudSearch.response.USSDCSearchResult;

import java.util.List;

/** Queries of USSDCSearchTable (implemented by USSDCSearchDAO_Impl). */
public interface USSDCSearchDAO {
    void insertDCSearchResult(USSDCSearchResult result);

    void insertAllDCSearchResults(List<USSDCSearchResult> results);

    void deleteAllDCSearchResults();

    List<USSDCSearchResult> getAllDCSearchResults();
}
