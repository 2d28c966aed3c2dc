/*
 * Drives the app's sign-in state through one shared instance. Screen flows start
 * AdobeAuthSignInActivity, while token trades, refreshes, sign-out and provider checks run in turn
 * on one worker thread that calls ims(). Outcomes end in loginFinished or endSession, which update
 * the account shared through AccountManager and post a login, continuable or logout notification.
 * setAccessGroupAccountType must be called before sign-in for that account to be written or read;
 * without it those steps do nothing.
 */
package com.adobe.creativesdk.foundation.adobeinternal.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.adobe.creativesdk.foundation.IAdobeGenericErrorCallback;
import com.adobe.creativesdk.foundation.auth.AdobeAuthErrorCode;
import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionLauncher;
import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIMSEnvironment;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthSignInActivity;
import com.adobe.creativesdk.foundation.internal.auth.IAuthSSOInitCallback;
import com.adobe.creativesdk.foundation.internal.common.AdobeCommonApplicationContextHolder;
import com.adobe.creativesdk.foundation.internal.notification.AdobeInternalNotificationID;
import com.adobe.creativesdk.foundation.internal.notification.AdobeLocalNotificationCenter;
import com.adobe.creativesdk.foundation.internal.notification.AdobeNotification;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The app-facing auth manager: opens the SDK's sign-in screen (sign in, sign up, Apple, continuable steps), trades
 * social provider tokens, refreshes and ends the session, and reports each outcome as a notification
 * (login, logout, continuable event) that AdobeAuthManager and AdobeAuthSessionHelper hand on.
 */
public class AdobeUXAuthManagerRestricted {
    /**
     * Created eagerly with the class, so getSharedAuthManagerRestricted needs no lock.
     */
    private static final AdobeUXAuthManagerRestricted sShared = new AdobeUXAuthManagerRestricted();
    /**
     * Static and unsynchronised; null until setAccessGroupAccountType is called, and null turns
     * the AccountManager steps off.
     */
    private static String sAccountType;

    /**
     * Every ims() network call below is queued here, so callers don't block; only reAuthenticate,
     * off the main thread, waits for the result.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Answers cached by getSocialProviders, guarded by its own monitor because the worker writes
     * it while other threads read it.
     */
    private final Map<AdobeSocialLoginParams.SocialProvider, Boolean> mSocialProviders = new HashMap<>();

    public static AdobeUXAuthManagerRestricted getSharedAuthManagerRestricted() {
        return sShared;
    }

    /** The Android account type under which a signed-in user is shared with the maker's other apps. */
    public static void setAccessGroupAccountType(String accountType) {
        sAccountType = accountType;
    }

    private static AdobeAuthIdentityManagementService ims() {
        return AdobeAuthIdentityManagementService.getSharedInstance();
    }

    private static Context appContext() {
        return AdobeCommonApplicationContextHolder.getSharedApplicationContextHolder().getApplicationContext();
    }

    public boolean isAuthenticated() {
        // All three must hold: a context, a stored refresh token and a user profile. A refresh
        // token without a profile still counts as not authenticated.
        return appContext() != null && ims().getRefreshToken() != null && ims().getUserProfile() != null;
    }

    /** True, after telling the callback, when no user is signed in. */
    public boolean checkAndCallErrorIfNotAuthenticated(IAdobeGenericErrorCallback<AdobeAuthException> callback, String message) {
        if (isAuthenticated()) return false;
        // A null callback still gets the true return, so callers can use this as a plain check.
        if (callback != null) {
            callback.onError(new AdobeAuthException(AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_USER_INTERACTION_REQUIRED));
        }
        return true;
    }

    public boolean hasValidAccessToken() {
        return isAuthenticated() && ims().hasValidAccessToken();
    }

    public String getAccessToken() {
        return isAuthenticated() ? ims().getAccessToken() : null;
    }

    public AdobeAuthUserProfile getUserProfile() {
        return isAuthenticated() ? ims().getUserProfile() : null;
    }

    public void setAuthenticationEnvironment(AdobeAuthIMSEnvironment environment) {
        ims().setEnvironment(environment);
    }

    public void setAdditionalAuthenticationParameters(String redirectState, String deviceId, String deviceName,
                                                      Object unused, String[] scopes) {
        ims().setAdditionalParameters(redirectState, deviceId, deviceName, scopes);
    }

    public void updateWithNewScopes(String[] scopes) {
        ims().setScopes(scopes);
    }

    /** This SDK asks only for the scopes the app names, so there is no enterprise account scope to drop. */
    public void ignoreCCeScope() {
    }

    // ---- sign in ----

    public void login(AdobeAuthSessionLauncher launcher) {
        openSignIn(launcher.getActivity(), launcher.getContext(), launcher.getRequestCode(), AdobeAuthSignInActivity.MODE_SIGN_IN, null);
    }

    public void promptForSignUp(AdobeAuthSessionLauncher launcher) {
        openSignIn(launcher.getActivity(), launcher.getContext(), launcher.getRequestCode(), AdobeAuthSignInActivity.MODE_SIGN_UP, null);
    }

    /** Google and Facebook hand a token to trade; Apple is signed in by IMS itself, on the sign-in screen. */
    public void socialLogin(AdobeAuthSocialSessionLauncher launcher) {
        final AdobeSocialLoginParams params = launcher.getSocialLoginParams();
        // The APPLE branch returns before any token is read, so its params may carry none.
        if (params.getProvider() == AdobeSocialLoginParams.SocialProvider.APPLE) {
            openSignIn(launcher.getActivity(), launcher.getContext(), launcher.getRequestCode(), AdobeAuthSignInActivity.MODE_APPLE, null);
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The provider's enum name in lower case (GOOGLE becomes "google") is what
                    // ims().socialSignIn receives; Locale.ROOT keeps that mapping independent of
                    // the device language.
                    ims().socialSignIn(params.getProvider().name().toLowerCase(Locale.ROOT), params.getIdp_token());
                    // Runs on the worker, so notifications from this path arrive off the main
                    // thread.
                    loginFinished(null);
                } catch (AdobeAuthException e) {
                    loginFinished(e);
                }
            }
        });
    }

    public boolean isContinuableError(AdobeAuthErrorCode errorCode) {
        // These three codes are the ones loginFinished posts as a continuable event rather than as
        // a failed login.
        return errorCode == AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_UPDATED_TOU
                || errorCode == AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_AGE_VERIFICATION
                || errorCode == AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_EMAIL_VERIFICATION;
    }

    /** Opens the step IMS asked for (terms, age or email); continuing it completes the sign-in. */
    public void openContinuableAuthenticationEvent(AdobeAuthSessionLauncher launcher) {
        openSignIn(launcher.getActivity(), launcher.getContext(), launcher.getRequestCode(),
                AdobeAuthSignInActivity.MODE_CONTINUABLE, launcher.getContinuableErrorCode());
    }

    private void openSignIn(Activity activity, Context context, int requestCode, String mode, AdobeAuthErrorCode step) {
        // Falls back from activity to context to the application context, so a launcher with
        // neither still opens the screen.
        Context from = activity != null ? activity : context != null ? context : appContext();
        Intent intent = new Intent(from, AdobeAuthSignInActivity.class)
                .putExtra(AdobeAuthSignInActivity.EXTRA_MODE, mode);
        // Only openContinuableAuthenticationEvent passes a step, by enum name; a null step adds no
        // extra.
        if (step != null) intent.putExtra(AdobeAuthSignInActivity.EXTRA_STEP, step.name());
        // Only an activity can receive a result, so the request code is dropped on the other path,
        // where Android requires FLAG_ACTIVITY_NEW_TASK to start from a non-activity context.
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            from.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Ends a sign-in: a signed-in user is added to the shared account type and a login notification posted; a
     * continuable error is posted as a continuable event, any other error with the login notification.
     */
    public void loginFinished(AdobeAuthException error) {
        HashMap<String, Object> info = new HashMap<>();
        // The shared account is written before the notification, so listeners already find it
        // through getAccountFromAccountManager.
        if (error == null) {
            addSharedAccount();
        } else {
            info.put(AdobeNotification.Error, error);
            // A continuable error returns early: it posts only the continuable event, never the
            // login notification.
            if (isContinuableError(error.getErrorCode())) {
                post(AdobeInternalNotificationID.AdobeAuthContiuableEventNotification, info);
                return;
            }
        }
        // Reached on success with an empty info map, or on a plain failure with the error under
        // AdobeNotification.Error; listeners tell them apart by that key.
        post(AdobeInternalNotificationID.AdobeAuthLoginNotification, info);
    }

    private static void post(AdobeInternalNotificationID id, Map<String, Object> info) {
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().postNotification(new AdobeNotification(id, info));
    }

    // ---- tokens ----

    /** @return true if a refresh was started (on the main thread) or, off it, has succeeded. */
    public boolean reAuthenticate() {
        return reAuthenticate(null);
    }

    public boolean reAuthenticate(final IAdobeAuthManagerCallback<String, AdobeAuthException> callback) {
        // No refresh token means nothing to refresh: false at once, and the callback is never
        // called.
        if (ims().getRefreshToken() == null) return false;
        Future<Boolean> refresh = mExecutor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    String token = ims().refreshAccessToken();
                    // A successful refresh is reported as a login, so listeners handle it like a
                    // fresh sign-in, including the shared-account step.
                    loginFinished(null);
                    if (callback != null) callback.onSuccess(token);
                    return true;
                } catch (AdobeAuthException e) {
                    // This code ends the session first, so listeners get a logout notification
                    // before the failed login; other errors don't call endSession.
                    if (e.getErrorCode() == AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_USER_INTERACTION_REQUIRED) {
                        endSession();
                    }
                    loginFinished(e);
                    if (callback != null) callback.onError(e);
                    return false;
                }
            }
        });
        // On the main thread waiting would block the UI, so the result there is true for a started
        // refresh and the outcome comes through the callback; other threads wait for the worker.
        if (Looper.myLooper() == Looper.getMainLooper()) return true;
        // An interrupted wait or a failed task reads as false.
        try {
            return refresh.get();
        } catch (Exception e) {
            return false;
        }
    }

    public void saveAuthInfo(String refreshToken, String userId, String adobeId, Object unused) {
        ims().saveRefreshToken(refreshToken, userId, adobeId);
    }

    // ---- sign out ----

    public void logout() {
        // Queued on the worker, so a logout waits for any refresh or social sign-in already
        // queued.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                endSession();
            }
        });
    }

    private void endSession() {
        // ims().signOut runs first, then the shared account is removed so other apps can't pick up
        // the signed-out user; the logout notification comes last.
        ims().signOut();
        removeSharedAccount();
        post(AdobeInternalNotificationID.AdobeAuthLogoutNotification, new HashMap<String, Object>());
    }

    // ---- social providers ----

    public void getSocialProviders(final AdobeSocialLoginParams.SocialProvider provider, final IAdobeSocialProviderCallback callback) {
        // Built on the calling thread but bound to the main looper, so the callback runs on the
        // main thread whichever thread asked.
        final android.os.Handler main = new android.os.Handler(Looper.getMainLooper());
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final boolean enabled = ims().isSocialProviderEnabled(provider.name().toLowerCase(Locale.ROOT));
                    synchronized (mSocialProviders) {
                        // Cached before the callback, so isSocialLoginEnabled already returns the
                        // new answer inside onSuccess.
                        mSocialProviders.put(provider, enabled);
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(enabled);
                        }
                    });
                } catch (final AdobeAuthException e) {
                    // A failure leaves any earlier cached answer in place.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        });
    }

    /** The last answer getSocialProviders had for the provider; false before one came. */
    public boolean isSocialLoginEnabled(AdobeSocialLoginParams.SocialProvider provider) {
        synchronized (mSocialProviders) {
            return Boolean.TRUE.equals(mSocialProviders.get(provider));
        }
    }

    // ---- the account shared through Android's AccountManager ----

    public Account getAccountFromAccountManager() {
        if (sAccountType == null || appContext() == null) return null;
        // Several accounts of the type may exist; only the first is used, both here and in
        // removeSharedAccount.
        Account[] accounts = AccountManager.get(appContext()).getAccountsByType(sAccountType);
        return accounts.length > 0 ? accounts[0] : null;
    }

    private void addSharedAccount() {
        AdobeAuthUserProfile profile = ims().getUserProfile();
        // No account type, no profile, or an account already present: nothing is added, so a
        // second sign-in never replaces the first user's account.
        if (sAccountType == null || profile == null || getAccountFromAccountManager() != null) return;
        // The account is named by the profile's e-mail and keeps the refresh token as its
        // password, which initiateSSO reads back.
        AccountManager.get(appContext()).addAccountExplicitly(new Account(profile.getEmail(), sAccountType), ims().getRefreshToken(), null);
    }

    private void removeSharedAccount() {
        Account account = getAccountFromAccountManager();
        if (account != null) AccountManager.get(appContext()).removeAccountExplicitly(account);
    }

    /** Signs in with the account another app of the maker shares, when there is one. */
    public void initiateSSO(final IAuthSSOInitCallback callback) {
        final Account account = getAccountFromAccountManager();
        if (account == null) {
            // Without a shared account the error comes at once on the calling thread; otherwise
            // the callbacks come from the worker.
            callback.error(new AdobeAuthException(AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_USER_INTERACTION_REQUIRED));
            return;
        }
        // The account name serves as both ids, and the token is saved on the calling thread before
        // the refresh is queued.
        ims().saveRefreshToken(AccountManager.get(appContext()).getPassword(account), account.name, account.name);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ims().refreshAccessToken();
                    // Success goes through loginFinished, so the login notification is posted
                    // before callback.complete.
                    loginFinished(null);
                    callback.complete();
                } catch (AdobeAuthException e) {
                    // A failure goes only to the callback: unlike reAuthenticate, no notification
                    // is posted and the session is not ended.
                    callback.error(e);
                }
            }
        });
    }
}
