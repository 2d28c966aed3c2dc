/*
 * Models one page of review search results as Gson reads it, storing the entries found under the
 * items key. It overrides the base item accessor so the list it returns holds
 * USSReviewSearchResult elements.
 */
package com.adobe.libs.SearchLibrary.uss.sendandtrack.response;

import com.adobe.libs.SearchLibrary.uss.response.USSResultSet;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class USSReviewResultSet extends USSResultSet
{
    @SerializedName( "items" )
    @Expose
    private List<USSReviewSearchResult> items;

    public USSReviewResultSet()
    {
        // Starts with an empty list, so a result set built through this constructor returns no
        // items and not null until setItems is called.
        items = new ArrayList<>();
    }

    @Override
    public List<USSReviewSearchResult> getItems()
    {
        return items;
    }

    public void setItems( List<USSReviewSearchResult> itemsList )
    {
        this.items = itemsList;
    }

}
