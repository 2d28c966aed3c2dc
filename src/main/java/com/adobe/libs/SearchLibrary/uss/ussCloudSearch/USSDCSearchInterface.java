/*
 * Declares what a cloud search request exposes to set it up: the query text, the asset types, the
 * file extensions, a date range from one long value to another, and added scopes. Sorting, the
 * fetched fields and faceted search are switched on by calls that take no arguments, so their
 * values come from the class that implements the interface.
 */
package com.adobe.libs.SearchLibrary.uss.ussCloudSearch;

public interface USSDCSearchInterface
{
    void setSearchQuery( String searchQuery );

    void setListOfAssets( String[] assetTypeList );

    void setFileNameExtensions( String[] extensionsList );

    void setDateRange( long fromDate, long toDate );

    void setSortingField();

    void setSortOrder();

    void setFetchFields();

    void addScope( String scope );

    /* The API to set faceted search */
    void allowFacetedSearch();
}
