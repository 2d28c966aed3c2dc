/*
 * Storage supplied by the app, keyed by a string, so each key keeps its own ETag value between
 * calls.
 */
package com.adobe.libs.SearchLibrary.recentSearches;

/** Keeps the ETag of the last server answer, to ask only for changes. */
public interface SLETagInterface {
    String getETagFromStorage(String key);

    void putETagInStorage(String key, String eTag);
}
