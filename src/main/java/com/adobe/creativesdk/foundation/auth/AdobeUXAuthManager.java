/*
 * Public singleton facade over AdobeUXAuthManagerRestricted for sign-in state and continuable
 * events. It also tracks the data-usage notice in private shared preferences, with one boolean per
 * Adobe ID. The dialog's dismissal writes that flag before telling the app's observer, so
 * shouldPresentDataUsageNotice turns false for that user afterwards.
 */
package com.adobe.creativesdk.foundation.auth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeUXAuthManagerRestricted;
import com.adobe.creativesdk.foundation.internal.auth.AdobeDataUsageNoticeViewListDialogFragment;
import com.adobe.creativesdk.foundation.internal.common.AdobeCommonApplicationContextHolder;

/**
 * The public auth manager: sign-in state, continuable events and the data-usage notice each signed-in user sees once.
 */
public class AdobeUXAuthManager {
    /**
     * The name of the private preferences file; keys are Adobe IDs and values record whether the
     * notice was dismissed.
     */
    private static final String NOTICE_PREFERENCES = "com.adobe.creativesdk.foundation.auth.dataUsageNotice";
    private static final AdobeUXAuthManager sShared = new AdobeUXAuthManager();

    public static AdobeUXAuthManager getSharedAuthManager() {
        return sShared;
    }

    private static AdobeUXAuthManagerRestricted restricted() {
        return AdobeUXAuthManagerRestricted.getSharedAuthManagerRestricted();
    }

    public boolean isAuthenticated() {
        return restricted().isAuthenticated();
    }

    public void openContinuableAuthenticationEvent(AdobeAuthSessionLauncher launcher) {
        restricted().openContinuableAuthenticationEvent(launcher);
    }

    private static SharedPreferences noticePrefs() {
        return AdobeCommonApplicationContextHolder.getSharedApplicationContextHolder().getApplicationContext()
                .getSharedPreferences(NOTICE_PREFERENCES, Context.MODE_PRIVATE);
    }

    /** True while a signed-in user has not yet dismissed the data-usage notice. */
    public boolean shouldPresentDataUsageNotice() {
        AdobeAuthUserProfile profile = restricted().getUserProfile();
        // With no profile, the answer is false. With a profile but no stored key, the default
        // false makes the answer true.
        return profile != null && !noticePrefs().getBoolean(profile.getAdobeID(), false);
    }

    /**
     * Precondition: the launcher must hold an activity that is a FragmentActivity; otherwise the
     * cast below fails.
     */
    public void launchUserDataConsentNoticeDialog(AdobeAuthSessionLauncher launcher,
                                                  final AdobeDataUsageNoticeViewListDialogFragment.AdobeDataUsageNoticeDialogObserver observer) {
        Activity activity = launcher.getActivity();
        // The profile is captured when the dialog opens, so dismissal marks that user even if
        // sign-in changes meanwhile.
        final AdobeAuthUserProfile profile = restricted().getUserProfile();
        AdobeDataUsageNoticeViewListDialogFragment dialog = new AdobeDataUsageNoticeViewListDialogFragment();
        dialog.setObserver(new AdobeDataUsageNoticeViewListDialogFragment.AdobeDataUsageNoticeDialogObserver() {
            @Override
            public void dataUsageNoticeDismissed() {
                // The flag is stored first, so the app's observer already sees
                // shouldPresentDataUsageNotice as false. A null observer is allowed.
                if (profile != null) noticePrefs().edit().putBoolean(profile.getAdobeID(), true).apply();
                if (observer != null) observer.dataUsageNoticeDismissed();
            }
        });
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "AdobeDataUsageNotice");
    }
}
