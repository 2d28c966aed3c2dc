package com.adobe.libs.services;

import android.content.Intent;

/**
 *
 *  Interface to be implemented by ServicesHostApp. The SV Library sends the Intent required to start SignIn flow
 *  and also the requestCode.
 *
 */
public interface SVServicesSignInRequestedHandler
{
    /**
     * The requestCode is handed back with the intent so the sign-in result can be matched.
     */
    void signIn(final Intent intent, int requestCode);
}
