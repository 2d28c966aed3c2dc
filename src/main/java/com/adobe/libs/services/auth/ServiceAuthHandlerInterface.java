/*
 * Callbacks for the outcome of a login (success, error or cancel), plus a way to get the Activity
 * to use.
 */
package com.adobe.libs.services.auth;

import android.app.Activity;

public interface ServiceAuthHandlerInterface {

    void onLoginSuccess();

    void onLoginError();

    void onLoginCancel();

    Activity getActivity();
}
