/*
 * Models one page of results whose items Gson reads as USSDCSearchResult entries and returns them
 * through the base result set's item accessor.
 */
package com.adobe.libs.SearchLibrary.uss.ussCloudSearch.response;

import com.adobe.libs.SearchLibrary.uss.response.USSResultSet;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * USSDCResultSet class
 * Modeling the top level item in  Universal Search cloud drive/static data response
 */
@SuppressWarnings( "unused" )
public class USSDCResultSet extends USSResultSet<USSDCSearchResult>
{

    @SerializedName( "items" )
    @Expose
    private List<USSDCSearchResult> items;

    public USSDCResultSet()
    {
        // The constructor starts the list empty, so getItems is not null unless setItems is passed
        // null or the JSON sets items to null.
        items = new ArrayList<>();
    }

    @Override
    public List<USSDCSearchResult> getItems()
    {
        return items;
    }

    public void setItems( List<USSDCSearchResult> items )
    {
        this.items = items;
    }

}
