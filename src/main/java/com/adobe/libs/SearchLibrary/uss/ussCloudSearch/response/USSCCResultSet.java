/*
 * Models one page of results whose items Gson reads as USSCCSearchResult entries from the items
 * key, and returns them through the base result set's accessor.
 */
package com.adobe.libs.SearchLibrary.uss.ussCloudSearch.response;

import com.adobe.libs.SearchLibrary.uss.response.USSResultSet;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * USSCCResultSet class
 * Modeling the top level item in  Universal Search cloud drive/static data response
 */
@SuppressWarnings( "unused" )
public class USSCCResultSet extends USSResultSet<USSCCSearchResult>
{

    /**
     * The field initializer gives an empty list when no items key is present, so a caller can loop
     * over the result without a null check.
     */
    @SerializedName( "items" )
    @Expose
    private List<USSCCSearchResult> items = new ArrayList<>();

    @Override
    public List<USSCCSearchResult> getItems()
    {
        return items;
    }

    public void setItems( List<USSCCSearchResult> items )
    {
        this.items = items;
    }

}
