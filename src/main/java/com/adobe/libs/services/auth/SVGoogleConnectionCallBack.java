/*
 * Callback for a Google API client connecting or having its connection suspended.
 */
package com.adobe.libs.services.auth;

public interface SVGoogleConnectionCallBack {
    void onConnected();

    void onSuspended();
}
