/*
 * Callback for recent-search posts and deletes, which report only success or an error code with a
 * message.
 */
package com.adobe.libs.SearchLibrary.recentSearches;

public interface SLRecentSearchHandler {
    void onSuccess();

    void onError(int errorCode, String errorMessage);
}
