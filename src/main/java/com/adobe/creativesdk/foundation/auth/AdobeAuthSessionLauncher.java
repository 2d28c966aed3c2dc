package com.adobe.creativesdk.foundation.auth;

import android.app.Activity;
import android.content.Context;

/**
 * What a sign-in screen is opened from (an activity, which gets the result, or a context) and with which request
 * code; for a continuable event, which step is due.
 */
public class AdobeAuthSessionLauncher {
    private final Activity mActivity;
    private final Context mContext;
    private final int mRequestCode;
    private final AdobeAuthErrorCode mContinuableErrorCode;

    private AdobeAuthSessionLauncher(Builder b) {
        mActivity = b.mActivity;
        mContext = b.mContext;
        mRequestCode = b.mRequestCode;
        mContinuableErrorCode = b.mContinuableErrorCode;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mActivity != null ? mActivity : mContext;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public AdobeAuthErrorCode getContinuableErrorCode() {
        return mContinuableErrorCode;
    }

    public static class Builder {
        private Activity mActivity;
        private Context mContext;
        private int mRequestCode = -1;
        private AdobeAuthErrorCode mContinuableErrorCode;

        public Builder withActivity(Activity activity) {
            mActivity = activity;
            return this;
        }

        public Builder withContext(Context context) {
            mContext = context;
            return this;
        }

        public Builder withRequestCode(int requestCode) {
            mRequestCode = requestCode;
            return this;
        }

        public Builder withContinuableErrorCode(AdobeAuthErrorCode errorCode) {
            mContinuableErrorCode = errorCode;
            return this;
        }

        public AdobeAuthSessionLauncher build() {
            return new AdobeAuthSessionLauncher(this);
        }
    }
}
