/*
 * Implemented by the app and queried as a yes-or-no setting with no arguments.
 */
package com.adobe.libs.services.utils;

/**
 * Lets the app choose whether the IMS sign-in page opens in the browser app instead of inside the app.
 */
public interface SVSignInWebViewClient {
    boolean shouldUseBrowserAppForSignIn();
}
