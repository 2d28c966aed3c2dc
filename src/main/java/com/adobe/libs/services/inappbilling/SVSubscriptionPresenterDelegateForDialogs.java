/*
 * Callbacks that a subscription dialog uses to reach its host: the activity, back-press handling
 * while the dialog is open, and sign-in requests.
 */
package com.adobe.libs.services.inappbilling;

import android.app.Activity;

public interface SVSubscriptionPresenterDelegateForDialogs {
    Activity getActivity();

    void handleBackPressWhenDialogIsOpen();

    void onSignInButtonClickedFromDialog();
}
