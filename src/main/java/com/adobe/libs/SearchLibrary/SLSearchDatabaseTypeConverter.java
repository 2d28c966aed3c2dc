/*
 * Converts search-result metadata and string lists to and from JSON with one shared Gson. Each
 * from-string method reads back what its to-string partner writes.
 */
package com.adobe.libs.SearchLibrary;

import com.adobe.libs.SearchLibrary.uss.ussCloudSearch.response.USSCustomDocumentCloudMetadata;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** Stores the non-column fields of a search result as JSON text. */
public class SLSearchDatabaseTypeConverter {
    private final Gson mGson = new Gson();

    public String getStringFromUSSCustomDocumentCloudMetadata(USSCustomDocumentCloudMetadata metadata) {
        return mGson.toJson(metadata);
    }

    public USSCustomDocumentCloudMetadata getCustomDocumentCloudMetadataFromString(String value) {
        return mGson.fromJson(value, USSCustomDocumentCloudMetadata.class);
    }

    /**
     * A null list becomes the text null, and an empty list becomes [].
     */
    public String getStringFromList(List<String> list) {
        return mGson.toJson(list);
    }

    /**
     * The anonymous TypeToken subclass keeps the List<String> element type that erasure would
     * otherwise lose. A null input yields null.
     */
    public List<String> getListFromString(String value) {
        return mGson.fromJson(value, new TypeToken<List<String>>() {
        }.getType());
    }
}
