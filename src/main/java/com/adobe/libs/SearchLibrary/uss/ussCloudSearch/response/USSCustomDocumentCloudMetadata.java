/*
 * Models the custom metadata object inside a cloud document result, holding the favourite flag,
 * the last page number and the bookmarks string as Gson reads them.
 */
package com.adobe.libs.SearchLibrary.uss.ussCloudSearch.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class USSCustomDocumentCloudMetadata
{
    @SerializedName( "favorite" )
    @Expose
    private boolean favourite = false;
    @SerializedName( "last_pagenum" )
    @Expose
    private Integer lastPageNum;
    @SerializedName( "bookmarks" )
    @Expose
    private String bookmarkList;

    public USSCustomDocumentCloudMetadata()
    {
        super();
    }

    public boolean isFavourite()
    {
        return favourite;
    }

    public void setFavourite( boolean favourite )
    {
        this.favourite = favourite;
    }

    public Integer getLastPageNum()
    {
        return lastPageNum;
    }

    public void setLastPageNum( Integer lastPageNum )
    {
        this.lastPageNum = lastPageNum;
    }

    public String getBookmarkList()
    {
        return bookmarkList;
    }

    public void setBookmarkList( String bookmarkList )
    {
        this.bookmarkList = bookmarkList;
    }
}
