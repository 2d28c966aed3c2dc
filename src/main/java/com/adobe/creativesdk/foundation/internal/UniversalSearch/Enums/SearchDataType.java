/*
 * Enumerates the kinds of search result, each with a fixed integer code. A static map, filled once
 * when the class initialises, turns a code back into its constant.
 */
package com.adobe.creativesdk.foundation.internal.UniversalSearch.Enums;

import java.util.HashMap;
import java.util.Map;

public enum SearchDataType {
    SEARCH_DATA_TYPE_FILE (0),
    SEARCH_DATA_TYPE_FOLDER (1),
    SEARCH_DATA_TYPE_LIBRARY (2),
    SEARCH_DATA_TYPE_LIBRARY_ELEMENT (3),
    SEARCH_DATA_TYPE_LIBRARY_ELEMENT_COLOR (4),
    SEARCH_DATA_TYPE_LIBRARY_ELEMENT_COLORTHEME (5),
    SEARCH_DATA_TYPE_LR (6),
    SEARCH_DATA_TYPE_PSMIX (7),
    SEARCH_DATA_TYPE_PSFIX (8),
    SEARCH_DATA_TYPE_COMPOSITIONS (9),
    SEARCH_DATA_TYPE_DRAW (10),
    SEARCH_DATA_TYPE_SKETCHES (11) ;

    private int mValue;
    private static Map<Integer, SearchDataType> mMap = new HashMap<Integer, SearchDataType>();

    SearchDataType(int value) {
        this.mValue = value;
    }

    static {
        for (SearchDataType mType : SearchDataType.values()) {
            mMap.put(mType.mValue, mType);
        }
    }

    /**
     * A lookup such as fromValue(9) gives SEARCH_DATA_TYPE_COMPOSITIONS. Any code with no
     * constant, such as 12 or -1, gives null.
     */
    public static SearchDataType fromValue(int value) {
        if (mMap != null && mMap.containsKey(value)) {
            return mMap.get(value);
        }
        return null;
    }

    public int getValue() {
        return mValue;
    }
}
