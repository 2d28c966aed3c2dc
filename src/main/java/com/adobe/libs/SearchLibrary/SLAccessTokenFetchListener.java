/*
 * Callback through which the host app returns the access token it fetched.
 */
package com.adobe.libs.SearchLibrary;

public interface SLAccessTokenFetchListener
{
    void onFetchAccessToken(String token);
}
