/*
 * Models one page of parcel search results as Gson reads it, storing the entries found under the
 * items key. It overrides the item accessor of the base result set so that callers get
 * USSParcelSearchResult elements.
 */
package com.adobe.libs.SearchLibrary.uss.sendandtrack.response;

import com.adobe.libs.SearchLibrary.uss.response.USSResultSet;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class USSParcelResultSet extends USSResultSet
{
    @SerializedName( "items" )
    @Expose
    private List<USSParcelSearchResult> items;

    public USSParcelResultSet()
    {
        // Starts with an empty list, so getItems returns an empty list and not null when nothing
        // has been set. setItems can still replace it with null.
        items = new ArrayList<>();
    }

    @Override
    public List<USSParcelSearchResult> getItems()
    {
        return items;
    }

    public void setItems( List<USSParcelSearchResult> itemsList )
    {
        this.items = itemsList;
    }

}
