/*
 * Converts a UssPacket to JSON text and back with one Gson, so a packet written by
 * ussPacketToString reads back through stringToUssPacket.
 */
package com.adobe.libs.SearchLibrary.recentSearches.database;

import com.adobe.libs.SearchLibrary.recentSearches.model.SLRecentSearch;
import com.google.gson.Gson;

/** Stores a search's query packet as JSON text (the table's key). */
public class SLRecentSearchTypeConverter {
    private final Gson mGson = new Gson();

    public String ussPacketToString(SLRecentSearch.UssPacket packet) {
        return mGson.toJson(packet);
    }

    /**
     * A null string gives null.
     */
    public SLRecentSearch.UssPacket stringToUssPacket(String value) {
        return mGson.fromJson(value, SLRecentSearch.UssPacket.class);
    }
}
