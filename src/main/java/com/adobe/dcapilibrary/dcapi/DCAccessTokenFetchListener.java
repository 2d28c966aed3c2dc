/*
 * Gets either the fetched token or the DCHTTPError that replaced it.
 */
package com.adobe.dcapilibrary.dcapi;

import com.adobe.libs.dcnetworkingandroid.DCHTTPError;

public interface DCAccessTokenFetchListener {
    void onFetchAccessToken(String token);

    void onError(DCHTTPError error);
}
