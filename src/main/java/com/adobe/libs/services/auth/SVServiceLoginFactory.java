/*
 * Maps a sign-in type to an intent for the activity that handles it and keeps the last requested
 * type in static state for getCurrentAuthType. IMS and any unlisted type go to the IMS login
 * activity.
 */
package com.adobe.libs.services.auth;

import android.content.Context;
import android.content.Intent;

import com.adobe.libs.services.utils.SVConstants;

public class SVServiceLoginFactory {

    /**
     * Last type passed to getLoginIntent. It is null until the first call, and getDefaultIntent
     * does not change it.
     */
    private static SVConstants.SERVICE_AUTH_SIGNIN_TYPE mAuth;

    public static Intent getLoginIntent(Context context, SVConstants.SERVICE_AUTH_SIGNIN_TYPE authType) {
        Intent loginIntent = null;
        mAuth = authType;

        switch (authType) {
            case FACEBOOK:
                loginIntent = new Intent(context, SVServiceFacebookLoginActivity.class);
                break;
            case GOOGLE:
                loginIntent = new Intent(context, SVServiceGoogleLoginActivity.class);
                break;
            case IMS_SIGNUP:
                loginIntent = new Intent(context, SVServiceIMSSignUpActivity.class);
                break;
            case APPLE:
                loginIntent = new Intent(context, SVServicesAppleLoginActivity.class);
                break;
            case IMS:
            default:
                loginIntent = new Intent(context, SVServiceIMSLoginActivity.class);
        }

        return loginIntent;
    }

    public static Intent getDefaultIntent(Context context) {
        return new Intent(context, SVServiceIMSLoginActivity.class);
    }

    public static SVConstants.SERVICE_AUTH_SIGNIN_TYPE getCurrentAuthType() {
        return mAuth;
    }
}
