/*
 * Immutable description of how a sign-in screen is opened, built through its nested Builder. The
 * Builder collects an activity or context, a request code, an optional continuable error code and
 * two display preferences. build copies them into the launcher without checking them.
 */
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
    private final boolean mUseCustomTab;
    private final int mLayout;

    /**
     * Values are copied from the builder, so later builder calls do not change an already built
     * launcher.
     */
    private AdobeAuthSessionLauncher(Builder b) {
        mUseCustomTab = b.mUseCustomTab;
        mLayout = b.mLayout;
        mActivity = b.mActivity;
        mContext = b.mContext;
        mRequestCode = b.mRequestCode;
        mContinuableErrorCode = b.mContinuableErrorCode;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        // The activity wins when both are set. If neither is set, this returns null.
        return mActivity != null ? mActivity : mContext;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public AdobeAuthErrorCode getContinuableErrorCode() {
        return mContinuableErrorCode;
    }

    /** The app asked for the sign-in page in the browser app; this SDK's sign-in form is in-app only. */
    public boolean shouldUseCustomTab() {
        return mUseCustomTab;
    }

    /** A layout the app asked the sign-in page to use (0: none); this SDK's in-app form has its own. */
    public int getLayout() {
        return mLayout;
    }

    public static class Builder {
        private boolean mUseCustomTab;
        private int mLayout;
        private Activity mActivity;
        private Context mContext;
        /**
         * Stays -1 unless withRequestCode is called.
         */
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

        public Builder withCustomTab(boolean useCustomTab) {
            mUseCustomTab = useCustomTab;
            return this;
        }

        public Builder withLayout(int layout) {
            mLayout = layout;
            return this;
        }

        /**
         * No validation happens here. Every field may be unset, leaving nulls, -1, false and 0.
         */
        public AdobeAuthSessionLauncher build() {
            return new AdobeAuthSessionLauncher(this);
        }
    }
}
