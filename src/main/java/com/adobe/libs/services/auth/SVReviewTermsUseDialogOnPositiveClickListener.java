/*
 * Single-method callback interface, so it can be implemented with a lambda.
 */
package com.adobe.libs.services.auth;

/**
 * Told when the user accepts the updated terms of use in the app's review dialog.
 */
public interface SVReviewTermsUseDialogOnPositiveClickListener {
    void onPositiveButtonClicked();
}
