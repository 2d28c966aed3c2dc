/*
 * Maps an asset data source type to the search data type that universal search uses, with one case
 * per source. The Files source maps to the folder search type and the Photos source maps to the LR
 * type.
 */
package com.adobe.creativesdk.foundation.internal.UniversalSearch.Utils;

import com.adobe.creativesdk.foundation.internal.UniversalSearch.Enums.SearchDataType;
import com.adobe.creativesdk.foundation.storage.AdobeAssetDataSourceType;

public class SearchDataTypeConversionUtil
{
    public static SearchDataType convertToSearchDataType(AdobeAssetDataSourceType sourceType)
    {
        SearchDataType searchDataType  = null;
        // Switching on a null sourceType throws a NullPointerException, so callers must pass a
        // value.
        switch (sourceType)
        {

            case AdobeAssetDataSourceDraw:
                searchDataType = SearchDataType.SEARCH_DATA_TYPE_DRAW;
                break;
            case AdobeAssetDataSourceFiles:
                searchDataType = SearchDataType.SEARCH_DATA_TYPE_FOLDER;
                break;
            case AdobeAssetDataSourceLibrary:
                searchDataType = SearchDataType.SEARCH_DATA_TYPE_LIBRARY;
                break;
            case AdobeAssetDataSourcePSFix:
                searchDataType = SearchDataType.SEARCH_DATA_TYPE_PSFIX;
                break;
            case AdobeAssetDataSourcePSMix:
                searchDataType = SearchDataType.SEARCH_DATA_TYPE_PSMIX;
                break;
            case AdobeAssetDataSourceSketches:
                searchDataType = SearchDataType.SEARCH_DATA_TYPE_SKETCHES;
                break;
            case AdobeAssetDataSourceCompositions:
                searchDataType = SearchDataType.SEARCH_DATA_TYPE_COMPOSITIONS;
                break;
            case AdobeAssetDataSourcePhotos:
                searchDataType = SearchDataType.SEARCH_DATA_TYPE_LR;
                break;
        }
        // The result stays null for any source type without a case here, so callers need to handle
        // a null result.
        return searchDataType;
    }
}
