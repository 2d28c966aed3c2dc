package com.adobe.libs.services.utils;

/** Tells the sign-in screen whether to sign in in the browser app rather than in its own web view. */
public interface SVSignInWebViewClient {
    boolean shouldUseBrowserAppForSignIn();
}
