/*
 * The database tasks call this from onPostExecute with what they read, or with null when they only
 * wrote.
 */
package com.adobe.libs.SearchLibrary;

/** Receives what a search-library database task read or wrote. */
public interface SLDbResponseHandler<T> {
    void onSuccess(T result);
}
