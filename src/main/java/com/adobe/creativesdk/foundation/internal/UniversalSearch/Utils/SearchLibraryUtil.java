/*
 * Classifies a library element for search by its type string. Color and color theme elements get
 * their own search data types, and every other type falls back to the generic library element
 * type.
 */
package com.adobe.creativesdk.foundation.internal.UniversalSearch.Utils;

import com.adobe.creativesdk.foundation.internal.UniversalSearch.Enums.SearchDataType;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryElement;

public class SearchLibraryUtil
{
    private SearchLibraryUtil()
    {
    }

    public static SearchDataType  getLibraryElementDataType(final AdobeLibraryElement libraryElement)
    {
        String type = libraryElement.getType();
        SearchDataType searchDataType = SearchDataType.SEARCH_DATA_TYPE_LIBRARY_ELEMENT;

        // Switching on a null type string throws a NullPointerException. Matching here is exact
        // and case-sensitive, unlike the checks in SearchResultTypeUtil.
        switch(type)
        {
            case "application/vnd.adobe.element.color+dcx":
                searchDataType = SearchDataType.SEARCH_DATA_TYPE_LIBRARY_ELEMENT_COLOR;
                break;
            case "application/vnd.adobe.element.colortheme+dcx":
                searchDataType = SearchDataType.SEARCH_DATA_TYPE_LIBRARY_ELEMENT_COLORTHEME;
                break;
        }

        return searchDataType;
    }

}
