/*
 * Carries what a social sign-in needs to AdobeUXAuthManagerRestricted.socialLogin; it is filled
 * through Builder and read-only afterwards. socialLogin reads the provider and token from the
 * params, and for the APPLE provider also the activity, context and request code it uses to open
 * the sign-in screen.
 */
package com.adobe.creativesdk.foundation.adobeinternal.auth;

import android.app.Activity;
import android.content.Context;

/**
 * A sign-in with a social provider: the provider and its token, where the result goes and its request code.
 */
public class AdobeAuthSocialSessionLauncher {
    private final Activity mActivity;
    private final Context mContext;
    private final AdobeSocialLoginParams mParams;
    private final int mRequestCode;

    private AdobeAuthSocialSessionLauncher(Builder b) {
        mActivity = b.mActivity;
        mContext = b.mContext;
        mParams = b.mParams;
        mRequestCode = b.mRequestCode;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        // The activity is preferred, so a launcher built with both hands out the activity.
        return mActivity != null ? mActivity : mContext;
    }

    public AdobeSocialLoginParams getSocialLoginParams() {
        return mParams;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public static class Builder {
        private Activity mActivity;
        private Context mContext;
        private AdobeSocialLoginParams mParams;
        /**
         * -1 by default; startActivityForResult with a negative code acts like startActivity and
         * delivers no result.
         */
        private int mRequestCode = -1;

        public Builder withActivity(Activity activity) {
            mActivity = activity;
            return this;
        }

        public Builder withContext(Context context) {
            mContext = context;
            return this;
        }

        public Builder withSocialLoginParams(AdobeSocialLoginParams params) {
            mParams = params;
            return this;
        }

        public Builder withRequestCode(int requestCode) {
            mRequestCode = requestCode;
            return this;
        }

        public AdobeAuthSocialSessionLauncher build() {
            // build does no checks: a field never set stays null, or -1 for the request code.
            return new AdobeAuthSocialSessionLauncher(this);
        }
    }
}
