/*
 * A search call ends in either a result or an error code with a message. Before that, it may
 * report bytes read so far against the total length.
 */
package com.adobe.libs.SearchLibrary;

/** Receives the outcome of a search-library call. */
public interface SLSearchResponseHandler<T> {
    void onSuccess(T result);

    void onError(int errorCode, String errorMessage);

    void onProgressUpdate(long bytesRead, long contentLength);
}
