/*
 * Keeps the app's single account state: it wires the CSDK auth manager to the app's server and
 * credentials, answers sign-in, identity, entitlement and subscription questions, and wipes local
 * data on sign-out. Most values live in one private SharedPreferences file reached through
 * getCloudPreferences, while tokens go through the nested cryptor, which encrypts them with an AES
 * key kept wrapped in a separate preferences file. A concrete subclass must be constructed before
 * getInstance is called, and it supplies client credentials, server choice and app identifiers
 * through the abstract methods. isSignedIn is the gate most public methods pass through, and it
 * can call removeAccount when the auth manager and the local signing-in flag disagree, so even a
 * getter may clear state. Server responses enter through updateUserAccountDetails and
 * updateSubscriptionStatus, which rewrite the flags that the entitlement and subscription queries
 * read back.
 */
package com.adobe.libs.services.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeSocialLoginParams;
import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeUXAuthManagerRestricted;
import com.adobe.creativesdk.foundation.adobeinternal.auth.IAdobeSocialProviderCallback;
import com.adobe.creativesdk.foundation.auth.AdobeAuthErrorCode;
import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.auth.IAdobeAuthClientCredentials;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIMSEnvironment;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.adobe.creativesdk.foundation.internal.auth.IAuthSSOInitCallback;
import com.adobe.creativesdk.foundation.internal.common.AdobeCSDKFoundationInternal;
import com.adobe.creativesdk.foundation.internal.notification.AdobeInternalNotificationID;
import com.adobe.creativesdk.foundation.internal.notification.AdobeLocalNotificationCenter;
import com.adobe.creativesdk.foundation.internal.notification.AdobeNotification;
import com.adobe.dcapilibrary.dcapi.DCAPIResponseHandler;
import com.adobe.dcapilibrary.dcapi.DCError;
import com.adobe.dcapilibrary.dcapi.client.user.builder.DCGetUserRequestInitBuilder;
import com.adobe.dcapilibrary.dcapi.model.folder.getSystemFolders.DCSystemsFolderResponse;
import com.adobe.dcapilibrary.dcapi.model.user.getStorageDocumentCloud.DCUserStorageDocumentCloudV1;
import com.adobe.dcapilibrary.dcapi.model.user.getUser.DCGetUserV1Response;
import com.adobe.dcapilibrary.dcapi.model.user.getUser.DCLimitsConversions;
import com.adobe.dcapilibrary.dcapi.model.user.getUser.DCStorageDocumentCloud;
import com.adobe.dcapilibrary.dcapi.model.user.getUser.DCSubscription;
import com.adobe.dcmanalytics.DCMAnalytics;
import com.adobe.libs.buildingblocks.utils.BBFileUtils;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.buildingblocks.utils.BBNetworkUtils;
import com.adobe.libs.buildingblocks.utils.BBSecurityUtils;
import com.adobe.libs.buildingblocks.utils.BBServicesUtils;
import com.adobe.libs.buildingblocks.utils.BBSharedPreferencesUtils;
import com.adobe.libs.buildingblocks.utils.BBUtils;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.adobe.libs.services.SVCloudNetworkManager;
import com.adobe.libs.services.analytics.SVAnalytics;
import com.adobe.libs.services.blueheron.SVBlueHeronCacheManager;
import com.adobe.libs.services.blueheron.SVBlueHeronConnectorAccountManager;
import com.adobe.libs.services.config.SVConfig;
import com.adobe.libs.services.content.SVContext;
import com.adobe.libs.services.utils.SVConstants;
import com.adobe.libs.services.utils.SVDCApiClientHelper;
import com.adobe.libs.services.utils.SVUtils;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Abstract base: each subclass constructor registers itself as the process-wide instance through
 * the protected constructor, and fills in client ID and secret, custom URI, master URI, app IDs
 * and analytics state.
 */
public abstract class SVServicesAccount {

    /**
     * Set by the constructor, so the most recently constructed subclass is the one getInstance
     * returns; it stays null, and getInstance throws, until one exists.
     */
    private static SVServicesAccount sServicesAccount = null;


    //***KEYS***//

    public static final String ACROBAT_DOT_COM_ACCOUNT_DEFAULT_LABEL = "Document Cloud";
    public static final String CREATIVE_CLOUD_DEFAULT_NAME = "ccloud";
    /**
     * Default names for the account and source; getAcrobatDotComName returns the source name
     * below.
     */
    public static final String ACROBAT_DOT_COM_ACCOUNT_DEFAULT_NAME = "root";

    public static final String ACROBAT_DOT_COM_DEFAULT_SOURCE_NAME = "native";

    /**
     * Preferences file holding identity, token, entitlement, subscription and mobile-link values;
     * every getCloudPreferences call opens this file.
     */
    protected static final String SERVICES_CLOUD_PREFERENCES = "com.adobe.libs.services.auth.SVServicesAccount.cloud";
    /**
     * A separate file for the wrapped secret key and its IV, so removing keys from the cloud file
     * leaves the cryptor key untouched; only removeSecretKey and generateRandomKey change it.
     */
    protected static final String CLOUD_SECRET_KEY_PREFERENCES = "com.adobe.libs.services.auth.SVServicesAccount.SVBlueHeronTokensCryptor";

    /**
     * Keys inside the cloud preferences file; removeAccountTokens deletes most of them on
     * sign-out, so a new per-user key added here must also be removed there or it will outlive the
     * account.
     */
    private static final String ROOT_FOLDER_ID_KEY = "root_folder_id_KEY";
    private static final String EXPIRES_IN_KEY = "expires_in_KEY";
    private static final String CLIENT_ID_KEY = "client_id_new_KEY";
    private static final String CLIENT_SECRET_KEY = "client_secret_new_KEY";
    private static final String TOKEN_START_TIME_KEY = "token_start_time_KEY";
    private static final String DOWNLOAD_TOKEN_KEY = "download_token_KEY";
    private static final String EXPORT_LOCALE_KEY = "exportLocale_KEY";

    /**
     * Identity values written together by updateUsersIdentity from the auth profile and read back
     * lazily by the user getters, which fall back to the profile when a value is missing.
     */
    private static final String USER_ADOBEID_KEY = "userAdobeID_KEY";
    private static final String USER_NAME_KEY = "userName_KEY";
    private static final String USER_ID_KEY = "userID_KEY";
    private static final String USER_DISPLAY_NAME_KEY = "userDisplayName_KEY";
    private static final String USER_COUNTRY_CODE_KEY = "userCountryCode_KEY";

    /**
     * Per-service entitlement flags written by updateUserAccountDetails (true when the server
     * reports a non-zero remaining count) and read by isEntitledForService.
     */
    private static final String EXPORT_ENTITLED_KEY = "exportServiceSubscribed_KEY";
    private static final String CREATE_ENTITLED_KEY = "createServiceSubscribed_KEY";
    private static final String COMPRESS_ENTITLED_KEY = "compressServiceSubscribed_KEY";
    private static final String PROTECT_ENTITLED_KEY = "protectServiceSubscribed_KEY";
    private static final String ACROBAT_PRO_ENTITLED_KEY = "acrobatProServiceSubscribed_KEY";
    private static final String ORGANIZE_ENTITLED_KEY = "organizeServiceSubscribed_KEY";
    private static final String COMBINE_ENTITLED_KEY = "combineServiceSubscribed_KEY";
    private static final String AUTO_UPLOAD_FOLDER_ID_KEY = "auto_upload_folder_id_KEY";

    /**
     * Mobile-link settings; the not-allowed timestamp is in milliseconds and uses UNINITIALIZED
     * (-1) when uploading is allowed.
     */
    private static final String USER_MOBILE_LINK_ON = "mobileLinkEnabled_KEY";
    private static final String USER_MOBILE_LINK_UI_VISIBLE = "mobileLinkUIVisible_KEY";
    private static final String USER_MOBILE_LINK_AUTO_UPLOAD_ALLOWED = "mobileLinkAutoUploadAllowed_KEY";
    private static final String USER_MOBILE_LINK_AUTO_UPLOAD_NOT_ALLOWED_TIMESTAMP = "mobileLinkAutoUploadNotAllowedTimestamp_KEY";
    private static final String USER_MOBILE_LINK_CELLULAR_DATA_ENABLED_FOR_UPLOAD = "mobileLinkCellularDataEnabled_KEY";
    /**
     * Derived from the subscription list in updateSubscriptionStatus: a business source taken from
     * one subscription and a comma-separated list of subscription names.
     */
    private static final String BUSINESS_SOURCE = "businessSource";
    private static final String USER_SUBSCRIPTIONS = "userSubscriptions";

    /**
     * Status (active flag) and level (raw level string) per subscription kind;
     * updateSubscriptionStatus writes them and the isSubscription... queries read them.
     */
    private static final String PDF_PACK_SUBSCRIPTION_STATUS_KEY = "pdfPackSubscriptionStatusKey";
    private static final String PDF_PACK_SUBSCRIPTION_LEVEL_KEY = "pdfPackSubscriptionLevelKey";
    private static final String CREATE_PDF_SUBSCRIPTION_STATUS_KEY = "createPDFSubscriptionStatusKey";
    private static final String CREATE_PDF_SUBSCRIPTION_LEVEL_KEY = "createPDFSubscriptionLevelKey";
    /**
     * The leading space is part of the stored key names for the export pair, so changing these
     * strings would stop finding values already saved under them.
     */
    private static final String EXPORT_PDF_SUBSCRIPTION_STATUS_KEY = " exportPDFSubscriptionStatusKey";
    private static final String EXPORT_PDF_SUBSCRIPTION_LEVEL_KEY = " exportPDFSubscriptionLevelKey";
    private static final String ACROBAT_PRO_PACK_SUBSCRIPTION_STATUS_KEY = "acrobatProPackSubscriptionStatusKey";
    private static final String ACROBAT_SEND_SUBSCRIPTION_STATUS_KEY = "acrobatSendSubscriptionStatusKey";
    private static final String ACROBAT_STANDARD_SUBSCRIPTION_STATUS_KEY = "acrobatStandardSubscriptionStatusKey";
    private static final String ACROBAT_SEND_SUBSCRIPTION_LEVEL_KEY = "acrobatSendSubscriptionLevelKey";
    private static final String ACROBAT_STANDARD_SUBSCRIPTION_LEVEL_KEY = "acrobatStandardSubscriptionLevelKey";
    /**
     * Public so callers can read the combine limits directly; updateUserAccountDetails writes them
     * only when the server sends the corresponding limit.
     */
    public static final String COMBINE_PDF_DOCUMENTS_LIMIT_KEY = "combinePDFDocumentsLimitKey";
    public static final String COMBINE_PDF_DOCUMENTS_LIMIT_SIZE_KEY = "combinePDFDocumentsLimitSizeKey";

    /**
     * Stored as a boolean; isEncryptionKeyStatusEnabled reads it with a default of true when
     * absent.
     */
    private static final String ENCRYPTION_KEY_STATUS_ENABLED = "encryptionKeyStatusEnabled";
    /**
     * Holds the random UUID getDeviceID generates when no Android ID hash is available, so the
     * same fallback ID is returned on later calls.
     */
    private static final String RANDOM_UUID = "randomUUID";
    private static final String ACROBAT_DOT_COM_LABEL_KEY = "document_cloud_label_key";
    private static final String ACCOUNT_TYPE_KEY = "accountTypekey";
    private static final String ADOBE_USER_TYPE = "adobeUserType";
    /**
     * Intent extra key under which the continuable observer passes the error code to the
     * continuable activity.
     */
    public static final String CONTINUABLE_KEY = "CONTINUABLE_ERROR";
    public static final String SSO_KEY = "SSO_ERROR";
    public static final String DC_USER = "DC";
    public static final String CC_USER = "CC";
    /**
     * Social sign-in keys live in SOCIAL_SIGN_IN_PREFERENCES, not the cloud file, so they survive
     * removeAccountTokens; the timestamp is in seconds.
     */
    public static final String SOCIAL_SIGN_IN_FACEBOOK_STATUS = "socialSignInFacebookStatus";
    public static final String SOCIAL_SIGN_IN_GOOGLE_STATUS = "socialSignInGoogleStatus";
    public static final String SOCIAL_SIGN_IN_APPLE_STATUS = "socialSignInAppleStatus";
    public static final String SOCIAL_SIGN_IN_UPDATE_STATUS_TIMESTAMP = "socialSignInUpdateStatusTimestamp";

    /**
     * Sentinel for "no timestamp stored"; the same -1 is written back literally in
     * setAutoUploadAllowed.
     */
    private static final int UNINITIALIZED = -1;
    /**
     * Static, so the value is shared across instances; only the setter and getter below touch it.
     */
    private static boolean sSignInScreenShownInClient = true;
    /**
     * Action of the local broadcast sent at the start of removeAccountTokens.
     */
    public static final String BROADCAST_USER_ACCOUNT_REMOVED = "com.adobe.libs.services.auth.SVServicesAccount.userAccountRemoved";
    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms, the window during which
     * isSharedCloudAccessible keeps reporting false after a failure.
     */
    private static final long CCE_ENCRYPTION_ENABLED_CHECK_DURATION = 86400000; // check for encryption enabled after 24 hours, in milliseconds
    /**
     * Wall-clock milliseconds of the first inaccessible report in the current window, or
     * UNINITIALIZED; held per instance, not persisted, so it resets with the process.
     */
    private long mSharedCloudLastAccessibleTimestamp = UNINITIALIZED;

    /**
     * Set while a sign-in is in flight; shouldPerformSharedLogout uses it to avoid logging out a
     * user whose account has not yet reached the account manager.
     */
    private boolean mUserIsSigningIn = false;

    //flag used to control whether a request to get social providers from IMS in flight
    private volatile boolean mSocialSignInStatusCheckInProgress = false;

    /**
     * Level strings are matched case-insensitively by convertLevelStringToSubscriptionLevel; any
     * string other than "free" or "plus" maps to Other.
     */
    public enum SubscriptionLevel {
        Free("free"),
        Plus("plus"),
        Other("other");

        private SubscriptionLevel(String level) {
            this.mLevel = level;
        }

        /**
         * @return The string representation of the subscription level.
         */
        public String getLevelString() {
            return mLevel;
        }

        /**
         * Lowercase level string as sent by the server, compared without regard to case.
         */
        String mLevel;
    }

    /**
     * 60 × 60 × 1000 = 3,600,000 ms; setAutoUploadAllowed ignores changes for this long after a
     * not-allowed value was recorded.
     */
    private static final long MOBILE_LINK_AUTO_UPLOAD_CHECK_DURATION = 3600000; // check for auto upload after 1 hour, in milliseconds
    /**
     * 7 × 24 × 3600 = 604,800 seconds, not milliseconds, because the social sign-in timestamps it
     * is compared with are stored in seconds.
     */
    private static final long WEEKTIME = 7 * 24 * 3600;
    protected static final String JAPANESE_COUNTRY_CODE = "JP";
    /**
     * The shared restricted auth manager; every sign-in, token and profile question ends up here.
     */
    private AdobeUXAuthManagerRestricted mUXAuthManager;
    /**
     * Both observers are created in registerReauthObservers and set back to null by
     * unregisterReauthObservers.
     */
    private SVServicesReauthLoginObserver mReauthLoginClient;
    private SVServicesReauthContinuableObserver mReauthContinuableClient;
    /**
     * Starts as UNKNOWN; trackAction maps it to the sign-in source name sent with every analytics
     * event.
     */
    private SVConstants.SERVICE_AUTH_SIGNIN_TYPE mAuthSignInType;
    private DCMAnalytics mAnalyticsHelper;
    /**
     * Set to true with compareAndSet when the continuable activity is launched, so concurrent
     * notifications open at most one; whoever dismisses the screen must reset it through
     * getIsContinuableScreenShown.
     */
    private AtomicBoolean mContinuableScreenShown;

    /**
     * Static and updated by setIsAppInBackground; the continuable observer uses it only to pick
     * the analytics action name.
     */
    private static boolean sIsAppInBackground; // true if app is in background, false otherwise

    /**
     * Protected so only subclasses can construct; the fields set here are used by almost every
     * method, so the instance must be built before any other call.
     */
    protected SVServicesAccount() {
        mReauthLoginClient = null;
        mReauthContinuableClient = null;
        mUXAuthManager = AdobeUXAuthManagerRestricted.getSharedAuthManagerRestricted();
        mAuthSignInType = SVConstants.SERVICE_AUTH_SIGNIN_TYPE.UNKNOWN;
        mContinuableScreenShown = new AtomicBoolean(false);

        // Publishing the instance here is what makes getInstance work; the nested cryptor and
        // static helpers all go through getInstance.
        sServicesAccount = this;
        mAnalyticsHelper = SVContext.getAnalyticsHelper();
    }

    /**
     * Throws a RuntimeException rather than returning null, so a missing subclass fails at the
     * first call instead of later.
     */
    public static SVServicesAccount getInstance() {
        if (sServicesAccount == null) {
            throw new RuntimeException("Class not derived in the application project");
        }
        return sServicesAccount;
    }

    /**
     * Copies every value from the given preferences into the cloud file using the
     * shared-preferences helper, for moving data stored under an older file.
     */
    public void copyPreferencesToCloudPreferences(SharedPreferences migrationPreferences) {
        SharedPreferences otherPreferences = migrationPreferences;
        SharedPreferences destPreferences = getCloudPreferences();
        BBSharedPreferencesUtils.copySharedPreferences(otherPreferences, destPreferences);
    }

    /**
     * Passes true so the SSO account type is also registered with the auth manager.
     */
    public void initAuthEnvironment() {
        initCSDKAuthEnvironment(true);
    }

    /**
     * Must run before LoginManager is used; removeAccount calls it right before the Facebook
     * logout for that reason.
     */
    public void initialiseFacebookSDK() {
        FacebookSdk.setApplicationId(getInstance().getFacebookAppId());
        FacebookSdk.sdkInitialize(SVContext.getInstance().getAppContext());
    }

    /**
     * Refreshes the cached social-provider flags at most once a week and only while signed out and
     * online; the in-progress flag blocks overlapping requests and every exit path clears it.
     */
    public void checkIfSocialSignInEnabled() {
        if (!this.mSocialSignInStatusCheckInProgress) {
            this.mSocialSignInStatusCheckInProgress = true;
            // isSignedIn is called first, so this check can itself remove the account through
            // shouldPerformSharedLogout.
            if (!isSignedIn() && shouldUpdateSocialProviderList()) {
                boolean isNetworkAvailable = BBNetworkUtils.isNetworkAvailable(SVContext.getInstance().getAppContext());
                if (isNetworkAvailable) {
                    // Only the Facebook provider is queried, but the success callback stores the
                    // state of all three providers as reported by the auth manager.
                    final AdobeSocialLoginParams.SocialProvider socialProvider = AdobeSocialLoginParams.SocialProvider.FACEBOOK;
                    SVServiceIMSLoginActivity.checkIfSocialSignInEnabled(socialProvider, new IAdobeSocialProviderCallback() {
                        @Override
                        public void onSuccess(boolean status) {
                            // Records all provider flags and the timestamp before clearing the
                            // in-progress flag, so a new check that starts right after sees a
                            // fresh timestamp and skips.
                            setSocialSignInPreferences();
                            mSocialSignInStatusCheckInProgress = false;
                            if (status) {
                                SVUtils.logit("social providers are enabled for" + socialProvider);
                            } else {
                                SVUtils.logit("social providers are not enabled for " + socialProvider);
                            }
                        }

                        @Override
                        public void onFailure(AdobeAuthException e) {
                            // On failure no timestamp is stored, so the next call tries again
                            // instead of waiting a week.
                            mSocialSignInStatusCheckInProgress = false;
                            SVUtils.logit("Call for social sign in Enable Failed " + e.getErrorCode() + " for :" + socialProvider);
                        }
                    });
                } else {
                    // Clearing the flag here and in the else below matters: without it, a single
                    // offline or signed-in call would block every later check for the process
                    // lifetime.
                    this.mSocialSignInStatusCheckInProgress = false;
                }
            } else {
                this.mSocialSignInStatusCheckInProgress = false;
            }
        }
    }

    /**
     * Works in seconds. Example: last update 1,000,000 and now 1,604,800 gives 604,800 ≥ WEEKTIME,
     * so true; a missing timestamp (-1) is always true.
     */
    public boolean shouldUpdateSocialProviderList() {
        SharedPreferences prefs = SVContext.getInstance().getAppContext().getSharedPreferences(SOCIAL_SIGN_IN_PREFERENCES, Context.MODE_PRIVATE);
        // The int sentinel -1 is widened to long for getLong, then boxed; the comparison with
        // UNINITIALIZED below unboxes it again.
        Long lastUpdateTimeStamp = prefs.getLong(SOCIAL_SIGN_IN_UPDATE_STATUS_TIMESTAMP, UNINITIALIZED);

        Long currentTimeStamp = System.currentTimeMillis() / 1000;

        return lastUpdateTimeStamp == UNINITIALIZED || currentTimeStamp - lastUpdateTimeStamp >= WEEKTIME;
    }

    /**
     * File for the social sign-in flags and their timestamp, kept apart from the cloud file.
     */
    protected static final String SOCIAL_SIGN_IN_PREFERENCES = "com.adobe.libs.services.auth.SVServicesAccount.socialSignEnabled";

    /**
     * Stores social sign preferences into shared preferences
     */
    public void setSocialSignInPreferences() {
        Context context = SVContext.getInstance().getAppContext();
        SharedPreferences prefs = context.getSharedPreferences(SOCIAL_SIGN_IN_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Seconds, to match shouldUpdateSocialProviderList.
        Long currentTimeStamp = System.currentTimeMillis() / 1000;
        editor.putBoolean(SVServicesAccount.SOCIAL_SIGN_IN_APPLE_STATUS, isSocialLoginEnabled(AdobeSocialLoginParams.SocialProvider.APPLE));
        editor.putBoolean(SVServicesAccount.SOCIAL_SIGN_IN_FACEBOOK_STATUS, isSocialLoginEnabled(AdobeSocialLoginParams.SocialProvider.FACEBOOK));
        editor.putBoolean(SVServicesAccount.SOCIAL_SIGN_IN_GOOGLE_STATUS, isSocialLoginEnabled(AdobeSocialLoginParams.SocialProvider.GOOGLE));
        editor.putLong(SVServicesAccount.SOCIAL_SIGN_IN_UPDATE_STATUS_TIMESTAMP, currentTimeStamp);
        editor.apply();
    }

    /**
     * Reads the flag stored by setSocialSignInPreferences; before any check has succeeded it
     * returns true, so providers are shown until the server says otherwise.
     */
    public boolean getSocialSignInProviderStatus(AdobeSocialLoginParams.SocialProvider socialProvider) {
        Context context = SVContext.getInstance().getAppContext();
        String keyName = null;
        SharedPreferences prefs = context.getSharedPreferences(SOCIAL_SIGN_IN_PREFERENCES, Context.MODE_PRIVATE);
        switch (socialProvider) {
            case FACEBOOK:
                keyName = SOCIAL_SIGN_IN_FACEBOOK_STATUS;
                break;
            case GOOGLE:
                keyName = SOCIAL_SIGN_IN_GOOGLE_STATUS;
                break;
            case APPLE:
                keyName = SOCIAL_SIGN_IN_APPLE_STATUS;
                break;
        }
        return prefs.getBoolean(keyName, true);
    }

    /**
     * Configures the auth library in a fixed order: foundation init with the environment, scopes
     * and extra parameters, environment on the auth manager, then the SSO account type when asked.
     */
    private void initCSDKAuthEnvironment(boolean shouldAddToSSO) {

        BBLogUtils.logFlow("[CSDK][InitCSDKAuthEnvironment] -- begin");


        /**
         * Automatically switch over the to the appropriate auth env
         */
        Context context = SVContext.getInstance().getAppContext();

        // Production unless getMasterURI returns exactly "Stage".
        AdobeAuthIMSEnvironment authIMSEnvironment = AdobeAuthIMSEnvironment.AdobeAuthIMSEnvironmentProductionUS;
        if (isStageServer()) {
            authIMSEnvironment = AdobeAuthIMSEnvironment.AdobeAuthIMSEnvironmentStageUS;
        }

        // Foundation initialization needs the app context, the NGL app ID and the store name from
        // the SKU helper before the auth manager is configured.
        AdobeCSDKFoundationInternal.initializeCSDKFoundation(context, getNGLAppId(),
                SVContext.getSkuHelper().getAppStoreName(), null,
                authIMSEnvironment);

        /**
         * Move over to the latest scopes list.
         */
        String[] scopes;
        // An application context that implements the credentials interface supplies its own
        // scopes; otherwise the three default scopes from getAdditionalScopesList are used.
        if (context instanceof IAdobeAuthClientCredentials)
            scopes = ((IAdobeAuthClientCredentials) context).getAdditionalScopesList();
        else
            scopes = getAdditionalScopesList();

        mUXAuthManager.ignoreCCeScope();

        final JSONObject jsonObject = getAnalyticsStateCodeForSocialSigninInJSON(); // analytics
        // Empty analytics JSON becomes null rather than "{}", so no redirect state is sent when
        // there is nothing to report.
        final String redirectState = jsonObject.length() > 0 ? jsonObject.toString() : null;

        // Sends the device ID (hashed Android ID or stored UUID) and the device model along with
        // the scopes.
        mUXAuthManager.setAdditionalAuthenticationParameters(redirectState, getDeviceID(), Build.MODEL, null, scopes);

        // The environment is set again on the auth manager, using the same stage check as the
        // foundation init above, so both stay on the same server.
        if (isStageServer()) {
            BBLogUtils.logFlow("[CSDK][InitCSDKAuthEnvironment] -- Redirecting to Stage");
            mUXAuthManager.setAuthenticationEnvironment(AdobeAuthIMSEnvironment.AdobeAuthIMSEnvironmentStageUS);

        } else {
            BBLogUtils.logFlow("[CSDK][InitCSDKAuthEnvironment] -- Using Production");
            mUXAuthManager.setAuthenticationEnvironment(AdobeAuthIMSEnvironment.AdobeAuthIMSEnvironmentProductionUS);
        }


        // Only initAuthEnvironment calls this method, and it always passes true.
        if (shouldAddToSSO) {
            BBLogUtils.logFlow("[CSDK][InitCSDKAuthEnvironment] -- adding to SSO");
            AdobeUXAuthManagerRestricted.setAccessGroupAccountType(getSSOAccountType());
        }

        BBLogUtils.logFlow("[CSDK][InitCSDKAuthEnvironment] -- complete");
    }

    /*
     * Return true if we should login to Shared cloud
     */
    public final boolean shouldPerformSharedLogin() {

        //if the CSDK is NOT authenticated but we have an account, we obviously need to login
        // this could be termed a "If SSO logged in"
        return (!mUXAuthManager.isAuthenticated() && mUXAuthManager.getAccountFromAccountManager() != null);
    }


    /**
     * @return true if the CSDK state and the local signing-in state differ, so a shared logout should be performed
     */
    public final boolean shouldPerformSharedLogout() {
        //if the CSDK is authenticated but we have no account, we obviously need to logout
        boolean alsoLoggedInAtSSOLevel = (mUXAuthManager.isAuthenticated() && mUXAuthManager.getAccountFromAccountManager() == null);

        // Keeps the signing-in flag only while the auth manager is authenticated without an
        // account-manager entry; in every other case the flag is cleared.
        setUserSigningIn(mUserIsSigningIn && alsoLoggedInAtSSOLevel);

        // Trace: authenticated with no account (A=true) and not signing in gives true ^ false =
        // true, so log out; A=true while signing in gives false; A=false clears the flag above and
        // gives false.
        boolean logout = (alsoLoggedInAtSSOLevel ^ mUserIsSigningIn);

        if (logout)
            SVUtils.logit("shouldPerformSharedLogout: " + logout);

        return (logout);
    }

    /**
     * Set to true during migration and by initiateServiceAccount; shouldPerformSharedLogout is the
     * only reader.
     */
    public void setUserSigningIn(boolean signingIn) {
        mUserIsSigningIn = signingIn;
    }

    /**
     * Migrates a signed-out user that still has a legacy device token over to the CSDK.
     *
     * @return true if a legacy device token was found and the migration was attempted
     */
    public final boolean migrateExistingUsersToCSDK() {
        // Runs only for a signed-out user who still has a legacy device token: it hands the token
        // to the auth manager when identity is known, or empties local state, and then always
        // starts a refresh.
        boolean isMigration = false;

        BBLogUtils.logFlow("[CSDK][migrateExistingUsersToCSDK] -- begin");
        /**
         * If we are NOT logged in and if the account state is legacy, then it means that we need to do orphan migration.
         */
        if (!isSignedIn()) {
            // Goes through the cryptor, which decrypts and caches the stored token; a decryption
            // failure removes the account tokens and yields null, skipping migration.
            final String refreshToken = SVBlueHeronTokensCryptor.getDeviceToken();

            if (refreshToken != null) {
                //determine if the user otherwise has an account -- orphaned skybox migration path
                if (mUXAuthManager.getAccountFromAccountManager() == null) {

                    // Both the email and the GUID are needed by saveAuthInfo; if either is missing
                    // the local tokens are discarded.
                    String userAdobeID = getCloudPreferences().getString(USER_ADOBEID_KEY, null);
                    String userID = getCloudPreferences().getString(USER_ID_KEY, null);
                    if (userID != null && userAdobeID != null) {

                        BBLogUtils.logFlow("[CSDK][migrateExistingUsersToCSDK] -- migrating " + userAdobeID);
                        // The legacy device token is passed as the refresh token, with the stored
                        // GUID and email, so the auth manager can resume the session.
                        mUXAuthManager.saveAuthInfo(refreshToken, userID, userAdobeID, null);

                        // Marks sign-in in progress so the next isSignedIn call does not
                        // immediately treat the authenticated-but-unregistered state as a logout.
                        setUserSigningIn(true);
                    } else {
                        //handle deplorable state
                        BBLogUtils.logError("[CSDK][migrateExistingUsersToCSDK] -- user Email/AdobeID missing");
                        removeAccountTokens();
                    }
                } else {
                    BBLogUtils.logFlow("[CSDK][migrateExistingUsersToCSDK] -- emptying local state");
                    // An account already exists in the account manager, so only the local legacy
                    // state is removed.
                    removeAccountTokens();
                }

                // Started for both migration and cleanup paths, once a device token was found.
                final SVRefreshAuthenticationAsyncTask svRefreshAuthenticationAsyncTask = new SVRefreshAuthenticationAsyncTask();
                svRefreshAuthenticationAsyncTask.taskExecute();
                isMigration = true;
            }
        }

        BBLogUtils.logFlow("[CSDK][migrateExistingUsersToCSDK] -- " + (isMigration ? "yes" : "no"));
        return (isMigration);
    }


    /**
     * This method marks the initial account information into the configuration for the first time user.
     */
    public void initiateAccount() {

        // Clears old tokens and the secret key, then stores client ID and secret with the
        // auth-info-saved marker, so getActiveClientID reads stored values from now on.
        SVBlueHeronTokensCryptor.saveAuthInfo();
        if (SVConfig.PRE_RC_ONLY) {
            // The return value is ignored; the call exists only for pre-release builds.
            quickTokenExpirationOn(); // only for pre-release builds
        }
        SharedPreferences sharedPrefs = getCloudPreferences();
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // Clears the previous user's download token and expiry so they are not reused.
        editor.remove(DOWNLOAD_TOKEN_KEY);
        editor.remove(EXPIRES_IN_KEY);
        editor.apply();

        // Stores the user's identity details in the preferences
        updateUsersIdentity(mUXAuthManager.getUserProfile());
    }


    /**
     * Set New scopes to required service - reauthenticate to refresh token in order to include new scopes in the token
     *
     * @param newScopes the new scopes to be updated.
     * @return True if the reauthentication is successful.
     */
    public boolean refreshAccountWithNewScopes(String[] newScopes) {
        // Unlike refreshAccount, this does not register the reauth observers, so failures here are
        // seen only if they were registered earlier.
        boolean refreshAccount = false;
        if (isSignedIn()) {
            mUXAuthManager.updateWithNewScopes(newScopes);
            refreshAccount = mUXAuthManager.reAuthenticate();
        }
        return refreshAccount;
    }

    /**
     * Re-authenticates the signed-in account through the CSDK.
     *
     * @return True if the reauthentication was started successfully.
     */
    public final boolean refreshAccount() {
        // Returns false without contacting the server when isSignedIn is false; note that
        // isSignedIn may remove the account first.
        boolean isRefreshed = false;

        BBLogUtils.logFlow("[CSDK][refreshAccount] -- begin");

        if (isSignedIn()) {
            BBLogUtils.logFlow("[CSDK][refreshAccount] -- signed-in user detected");

            // Observers are registered before reAuthenticate so a failure or continuable event
            // posted during the refresh is received.
            registerReauthObservers();

            isRefreshed = mUXAuthManager.reAuthenticate();
        }

        BBLogUtils.logFlow("[CSDK][refreshAccount] -- " + (isRefreshed ? "passed" : "failed"));
        return isRefreshed;
    }


    /**
     * Unregistering first prevents a second registration of the same observer; because unregister
     * nulls both fields, fresh observer objects are always created below.
     */
    public void registerReauthObservers() {
        unregisterReauthObservers();

        if (mReauthLoginClient == null) {
            mReauthLoginClient = new SVServicesReauthLoginObserver();
        }
        if (mReauthContinuableClient == null) {
            mReauthContinuableClient = new SVServicesReauthContinuableObserver();
        }
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().addObserver(AdobeInternalNotificationID.AdobeAuthLoginNotification, mReauthLoginClient);
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().addObserver(AdobeInternalNotificationID.AdobeAuthContiuableEventNotification, mReauthContinuableClient);
    }

    /**
     * Also called from removeAccountTokens, so after sign-out no reauth notification triggers
     * another logout or activity.
     */
    private void unregisterReauthObservers() {
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().removeObserver(AdobeInternalNotificationID.AdobeAuthLoginNotification, mReauthLoginClient);
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().removeObserver(AdobeInternalNotificationID.AdobeAuthContiuableEventNotification, mReauthContinuableClient);
        mReauthLoginClient = null;
        mReauthContinuableClient = null;
    }

    /**
     * Update the user account limits details
     *
     * @param userAccountDetails The new user account details {@link DCGetUserV1Response}
     */
    public void updateUserAccountDetails(DCGetUserV1Response userAccountDetails) {
        // Subscription flags are written first with their own editor; this method then opens a
        // second editor, and its ACROBAT_PRO pack status write replaces any value for that key.
        updateSubscriptionStatus(userAccountDetails);
        SharedPreferences sharedPrefs = getCloudPreferences();
        SharedPreferences.Editor editor = sharedPrefs.edit();
        final DCLimitsConversions userLimitConversion;
        // Entitlements are rewritten only when the response carries conversion limits; otherwise
        // the previous flags stay as they are.
        if (userAccountDetails != null && userAccountDetails.getLimitsConversions() != null) {
            userLimitConversion = userAccountDetails.getLimitsConversions();

            // Several service types share one entitlement key, so the last case to write a key
            // decides its value.
            for (SVConstants.SERVICE_TYPE serviceType : SVConstants.SERVICE_TYPE.values()) {
                int convInfo = 0;
                String entitledKey = null;
                switch (serviceType) {
                    case ADC_SERVICE:
                    case CREATEPDF_STANDALONE:
                    default:
                        break;
                    case EXPORTPDF_SERVICE:
                        convInfo = userLimitConversion.getExportPdfConversions() != null ? userLimitConversion.getExportPdfConversions().getRemaining() : 0;
                        entitledKey = EXPORT_ENTITLED_KEY;
                        break;
                    case CREATEPDF_SERVICE:
                    // Both types read the create-PDF count and write the same create key, so
                    // Acrobat Pro does not get its own entitlement from conversions.
                    case ACROBATPRO_SERVICE:
                        convInfo = userLimitConversion.getCreatePdfConversions() != null ? userLimitConversion.getCreatePdfConversions().getRemaining() : 0;
                        entitledKey = CREATE_ENTITLED_KEY;
                        break;
                    // Compress and protect both read the optimize-operations count but store it
                    // under different keys.
                    case COMPRESSPDF_SERVICE:
                        convInfo = userLimitConversion.getOptimizePdfOps() != null ? userLimitConversion.getOptimizePdfOps().getRemaining() : 0;
                        entitledKey = COMPRESS_ENTITLED_KEY;
                        break;
                    case PROTECTPDF_SERVICE:
                        convInfo = userLimitConversion.getOptimizePdfOps() != null ? userLimitConversion.getOptimizePdfOps().getRemaining() : 0;
                        entitledKey = PROTECT_ENTITLED_KEY;
                        break;
                    case ORGANIZEPDF_SERVICE:
                        convInfo = userLimitConversion.getOrganizePdfConversions() != null ? userLimitConversion.getOrganizePdfConversions().getRemaining() : 0;
                        entitledKey = ORGANIZE_ENTITLED_KEY;
                        break;
                    case COMBINEPDF_SERVICE:
                        // Combine also stores the document-count and file-size limits that
                        // getMaxNumberOfDocumentsAllowedForCombine and
                        // getMaxSizeOfDocumentAllowedForCombine read.
                        convInfo = userLimitConversion.getCombinePdfConversions().getRemaining();
                        if (userLimitConversion.getCombinePdfDocuments() != null) {
                            editor.putInt(COMBINE_PDF_DOCUMENTS_LIMIT_KEY, userLimitConversion.getCombinePdfDocuments().getLimit());
                        }
                        if (userLimitConversion.getCombinePdfMaxFileSize() != null) {
                            editor.putLong(COMBINE_PDF_DOCUMENTS_LIMIT_SIZE_KEY, userLimitConversion.getCombinePdfMaxFileSize().getLimit().intValue());
                        }
                        entitledKey = COMBINE_ENTITLED_KEY;
                        break;
                    case ACROBAT_PREMIUM_SERVICE:
                        break;
                }
                if (entitledKey != null) {
                    // Any non-zero remaining count means entitled: 3 left gives true, 0 or a
                    // missing counter gives false.
                    editor.putBoolean(entitledKey, convInfo == 0 ? false : true);
                }
            }
        }

        // The two false writes are replaced in the same editor by the server's Acrobat Pro value
        // before apply, so only that value is saved.
        if (userAccountDetails != null && userAccountDetails.getLimitsAcrobat() != null) {
            // Set to false initially
            editor.putBoolean(ACROBAT_PRO_ENTITLED_KEY, false);
            editor.putBoolean(ACROBAT_PRO_PACK_SUBSCRIPTION_STATUS_KEY, false);
            Boolean convInfo = userAccountDetails.getLimitsAcrobat().getAcrobatPro();
            editor.putBoolean(ACROBAT_PRO_ENTITLED_KEY, convInfo);
            editor.putBoolean(ACROBAT_PRO_PACK_SUBSCRIPTION_STATUS_KEY, convInfo);
        }

        // True only when the server status string equals the ENABLED enum value; any other status
        // stores false.
        if (userAccountDetails != null && userAccountDetails.getStorageDocumentCloud() != null) {
            editor.putBoolean(ENCRYPTION_KEY_STATUS_ENABLED, TextUtils.equals(userAccountDetails.getStorageDocumentCloud().getEncryptionKeyStatus(), DCStorageDocumentCloud.EncryptionKeyStatus.ENABLED.value()));
        }
        editor.apply();
    }

    /**
     * Removes the account and clears all the local data and
     * logs out from the blue heron and remove any cached documents.
     * <p>
     */
    public void removeAccount() {
        // Runs the external logouts only when the auth manager is authenticated or saved auth info
        // exists; otherwise nothing is cleared.
        BBLogUtils.logFlow("SVServicesAccount: removeAccount");

        if (mUXAuthManager.isAuthenticated() || SVBlueHeronTokensCryptor.useSavedAuthInfo(getCloudPreferences())) {
            mUXAuthManager.logout();
            // The Facebook SDK must be initialized before LoginManager logs out, since this path
            // may run before any sign-in screen did it.
            initialiseFacebookSDK();
            LoginManager.getInstance().logOut();
            SVGoogleLoginController.getSharedInstance().signOutGoogleAccount();
            // Local cleanup comes after all provider logouts, so a failure in a provider logout
            // leaves local tokens in place.
            removeAccountTokens();
        }
    }

    /**
     * Full local sign-out: broadcast, drop tokens and key-specific prefs, wipe the services prefs
     * file and file caches, reset connector accounts, call the subclass hook, then refresh social
     * providers and notify the API client.
     */
    private void removeAccountTokens() {
        BBLogUtils.logFlow("SVServicesAccount: removeAccountTokens");

        Context context = SVContext.getInstance().getAppContext();
        // Listeners get BROADCAST_USER_ACCOUNT_REMOVED through the local broadcast manager, which
        // only reaches receivers in this app process.
        Intent broadcastIntent = new Intent(BROADCAST_USER_ACCOUNT_REMOVED);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.sendBroadcast(broadcastIntent);


        // Removes stored tokens and clears the cryptor's cached plain tokens; the secret key
        // itself is kept.
        SVBlueHeronTokensCryptor.removeTokens();

        SharedPreferences sharedPrefs = getCloudPreferences();
        SharedPreferences.Editor editor = sharedPrefs.edit();

        // Stops reauth notifications from reaching this instance after its tokens are gone.
        unregisterReauthObservers();

        // Client ID and secret are dropped, so useSavedAuthInfo can turn false and
        // getActiveClientID falls back to the configured values.
        editor.remove(CLIENT_ID_KEY);
        editor.remove(CLIENT_SECRET_KEY);
        editor.remove(EXPIRES_IN_KEY);
        editor.remove(TOKEN_START_TIME_KEY);
        editor.remove(DOWNLOAD_TOKEN_KEY);
        editor.remove(ROOT_FOLDER_ID_KEY);
        editor.remove(EXPORT_ENTITLED_KEY);
        editor.remove(CREATE_ENTITLED_KEY);
        editor.remove(COMBINE_ENTITLED_KEY);
        editor.remove(COMPRESS_ENTITLED_KEY);
        editor.remove(ACROBAT_PRO_ENTITLED_KEY);
        // remove the previous user's identity
        editor.remove(USER_ADOBEID_KEY);
        editor.remove(USER_NAME_KEY);
        editor.remove(USER_ID_KEY);
        editor.remove(SVServicesAccount.USER_DISPLAY_NAME_KEY);
        editor.remove(SVServicesAccount.USER_COUNTRY_CODE_KEY);
        // Mobile-link settings belong to the signed-out user and are removed with the identity;
        // the social sign-in file and export locale are not touched.
        editor.remove(AUTO_UPLOAD_FOLDER_ID_KEY);
        editor.remove(USER_MOBILE_LINK_ON);
        editor.remove(USER_MOBILE_LINK_UI_VISIBLE);
        editor.remove(USER_MOBILE_LINK_AUTO_UPLOAD_ALLOWED);
        editor.remove(USER_MOBILE_LINK_AUTO_UPLOAD_NOT_ALLOWED_TIMESTAMP);
        editor.remove(USER_MOBILE_LINK_CELLULAR_DATA_ENABLED_FOR_UPLOAD);
        editor.remove(PDF_PACK_SUBSCRIPTION_STATUS_KEY);
        editor.remove(PDF_PACK_SUBSCRIPTION_LEVEL_KEY);
        editor.remove(ACROBAT_PRO_PACK_SUBSCRIPTION_STATUS_KEY);
        editor.remove(ACROBAT_SEND_SUBSCRIPTION_STATUS_KEY);
        editor.remove(ACROBAT_SEND_SUBSCRIPTION_LEVEL_KEY);
        editor.remove(ACROBAT_STANDARD_SUBSCRIPTION_STATUS_KEY);
        editor.remove(ACROBAT_STANDARD_SUBSCRIPTION_LEVEL_KEY);
        editor.remove(CREATE_PDF_SUBSCRIPTION_STATUS_KEY);
        editor.remove(CREATE_PDF_SUBSCRIPTION_LEVEL_KEY);
        editor.remove(EXPORT_PDF_SUBSCRIPTION_STATUS_KEY);
        editor.remove(EXPORT_PDF_SUBSCRIPTION_LEVEL_KEY);
        editor.remove(ENCRYPTION_KEY_STATUS_ENABLED);

        editor.remove(SVServicesAccount.ACCOUNT_TYPE_KEY);
        editor.remove(ACROBAT_DOT_COM_LABEL_KEY);
        editor.remove(ADOBE_USER_TYPE);
        editor.remove(SVServicesAccount.USER_SUBSCRIPTIONS);
        editor.apply();


        // Remove all values from Services shared prefs
        SharedPreferences spreferences = SVContext.getInstance().getAppContext().getSharedPreferences("com.adobe.libs.services.sharePreferences", Context.MODE_PRIVATE);
        // Clears every key in the separate services preferences file, not just selected ones.
        spreferences.edit().clear().apply();

        /**
         * Clear downloaded cache
         */

        File cacheDir = BBServicesUtils.getAppPrivateInternalDir(context);
        // The same cache folder name is deleted under the private internal dir, the private
        // external dir and the app's own dir, because the cache may exist in any of them.
        if (cacheDir != null) {
            final File dcFileCacheDir = new File(cacheDir, ".Skybox.Cache");
            BBFileUtils.deleteFile(dcFileCacheDir);
        }

        cacheDir = BBServicesUtils.getAppPrivateExternalDir(context);
        if (cacheDir != null) {
            final File dcFileCacheDir = new File(cacheDir, ".Skybox.Cache");
            BBFileUtils.deleteFile(dcFileCacheDir);
        }


        final File cacheInternalDirectory = context.getDir(".Skybox.Cache", Context.MODE_PRIVATE);
        BBFileUtils.deleteFile(cacheInternalDirectory);

        // In-memory and on-disk document cache entries go through the cache manager, separately
        // from the folders above.
        SVBlueHeronCacheManager.getInstance().removeAll();

        SVBlueHeronConnectorAccountManager.getInstance().resetAcrobatDotComAccountOnSignOut();
        SVBlueHeronConnectorAccountManager.getInstance().clearConnectorAccountsList();

        // Subclass hook; runs after local data is gone but before the social check and the
        // API-client notice.
        onAccountRemoved();

        // Now signed out, so the weekly social-provider check can run.
        checkIfSocialSignInEnabled();
        SVDCApiClientHelper.getInstance().getDCAPIClient().notifyUserSignOut();
    }

    /**
     * The same file-cache and connector cleanup as removeAccountTokens, without touching tokens,
     * preferences or observers.
     */
    public void deleteDCCache() {
        Context context = SVContext.getInstance().getAppContext();

        File cacheDir = BBServicesUtils.getAppPrivateInternalDir(context);
        if (cacheDir != null) {
            final File dcFileCacheDir = new File(cacheDir, ".Skybox.Cache");
            BBFileUtils.deleteFile(dcFileCacheDir);
        }

        cacheDir = BBServicesUtils.getAppPrivateExternalDir(context);
        if (cacheDir != null) {
            final File dcFileCacheDir = new File(cacheDir, ".Skybox.Cache");
            BBFileUtils.deleteFile(dcFileCacheDir);
        }


        final File cacheInternalDirectory = context.getDir(".Skybox.Cache", Context.MODE_PRIVATE);
        BBFileUtils.deleteFile(cacheInternalDirectory);

        SVBlueHeronCacheManager.getInstance().removeAll();

        SVBlueHeronConnectorAccountManager.getInstance().resetAcrobatDotComAccountOnSignOut();
        SVBlueHeronConnectorAccountManager.getInstance().clearConnectorAccountsList();
    }

    protected void onAccountRemoved() {
        // Subclasses may override to react to the account removal
    }

    /***** BEGIN: Authentication -- storing and retrieving encrypted tokens **********/


    /**
     * Returns the saved ClientId if auth info was saved, otherwise the configured one
     */
    public String getActiveClientID() {
        // While saved auth info exists, the stored ID wins over the configured one, so a
        // configuration change does not break an existing session.
        final SharedPreferences cloudPreferences = getCloudPreferences();
        String activeClientID = null;

        if (SVBlueHeronTokensCryptor.useSavedAuthInfo(cloudPreferences)) // grab client ID from storage
            activeClientID = cloudPreferences.getString(CLIENT_ID_KEY, null);
        else
            activeClientID = getClientID();
        return activeClientID;
    }

    /**
     * Returns the ClientId configured for the application.
     */
    protected abstract String getClientID();

    /**
     * Returns the CustomURI of the application.
     */
    public abstract String getCustomURI();

    /**
     * Returns the saved ClientSecret if auth info was saved, otherwise the configured one
     */
    public String getActiveClientSecret() {
        // Same rule as getActiveClientID: stored secret while auth info is saved, otherwise the
        // value from the subclass.
        final SharedPreferences cloudPreferences = getCloudPreferences();
        String activeClientSecret = null;
        if (SVBlueHeronTokensCryptor.useSavedAuthInfo(cloudPreferences)) // grab client secret from storage
            activeClientSecret = cloudPreferences.getString(CLIENT_SECRET_KEY, null);
        else // grab client secret from app configuration
            activeClientSecret = getClientSecret();

        return activeClientSecret;
    }

    /**
     * Returns the ClientSecret configured for the application.
     */
    protected abstract String getClientSecret();

    /**
     * Used by initialiseFacebookSDK before every Facebook call.
     */
    public abstract String getFacebookAppId();

    /**
     * This class will encrypt & decrypt the tokens to be stored into the application's shared
     * preferences.
     */
    private static class SVBlueHeronTokensCryptor {
        /**
         * Both entries live in CLOUD_SECRET_KEY_PREFERENCES: the Base64 wrapped key and the Base64
         * IV.
         */
        private static final String CLOUD_SECRET_KEY = "cloudSecretKey";
        private static final String CLOUD_SECRET_IV_KEY = "cloudSecretIVKey";
        // Reverse compatibility: Keep care of the OLD access/refresh token keys
        private static final String ACCESS_TOKEN_OLD_KEY = "access_token_KEY";
        /**
         * Old key names are only ever removed, never read.
         */
        private static final String REFRESH_TOKEN_OLD_KEY = "refresh_token_KEY";

        /**
         * Marks that client credentials were saved by saveAuthInfo, even before any token is
         * stored.
         */
        private static final String USER_AUTH_INFO_SAVED_KEY = "user_auth_info_saved_KEY";

        private static final String ENCRYPTION_ALGORITHM_NAME = "AES";
        /**
         * Key length in bits passed to the key generator.
         */
        private static final int ENCRYPTION_KEY_SIZE_128 = 128;
        /**
         * Keystore alias of the key pair that wraps the AES key; its presence is what marks a
         * stored AES key as encrypted.
         */
        private static final String SECRET_KEY_ALIAS = "acrobatDotComSecretKeyAlias";

        private static final String ACCESS_TOKEN_KEY = "access_token_new_KEY";
        private static final String REFRESH_TOKEN_KEY = "refresh_token_new_KEY";
        private static final String DEVICE_TOKEN_KEY = "device_token_KEY";

        /**
         * Plain-text caches; null means "not loaded yet", so a failed load is retried on the next
         * call.
         */
        private static String sAccessToken = null;
        private static String sDeviceToken = null;
        /**
         * Cached AES key; removeSecretKey resets it so the next getCryptorKey loads or generates
         * again.
         */
        private static SecretKey sCloudSecretKey = null;

        static {
            // Runs on first access to the class and reads the account preferences through
            // getInstance, so a subclass must already exist; an exception here surfaces as
            // ExceptionInInitializerError.
            checkUpdateScenario();
        }

        // The first call to getCryptorKey should be made on an async thread as invokes into the AndroidKeyStore
        // which for some devices can take a few seconds
        private static SecretKey generateRandomKey() throws NoSuchAlgorithmException {
            // Creates a 128-bit AES key and a fresh 16-byte IV, storing only the IV; the caller is
            // responsible for storing the key.
            SecretKey secretKey = BBSecurityUtils.generateKey(ENCRYPTION_ALGORITHM_NAME, ENCRYPTION_KEY_SIZE_128);
            byte[] encodedIV = BBSecurityUtils.generateIVBytes(16);
            String encodedIVString = Base64.encodeToString(encodedIV, Base64.DEFAULT);
            SharedPreferences sharedPrefs = SVContext.getInstance().getAppContext().getSharedPreferences(CLOUD_SECRET_KEY_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();

            editor.putString(CLOUD_SECRET_IV_KEY, encodedIVString);
            editor.apply();
            return secretKey;
        }

        /**
         * Loads the AES key from preferences, unwrapping it with the keystore private key when the
         * alias exists, or generates, wraps if possible and stores a new one; the result is
         * cached.
         */
        private static SecretKey getCryptorKey() throws Exception {
            if (sCloudSecretKey == null) {
                Context context = SVContext.getInstance().getAppContext();
                SharedPreferences sharedPrefs = context.getSharedPreferences(CLOUD_SECRET_KEY_PREFERENCES, Context.MODE_PRIVATE);
                SecretKey returnKey = null;

                if (isCloudSecretKeyPresentInPreferences()) {
                    String decodedKeyString = sharedPrefs.getString(CLOUD_SECRET_KEY, null);
                    SVUtils.logit("SVServicesAccount:getCryptorKey - cloudSecretKey read from preferences");
                    if (decodedKeyString != null) {
                        // The stored string is Base64 of either the wrapped key or the raw key
                        // bytes, depending on whether a keystore key was available when it was
                        // saved.
                        byte[] encodedKey = Base64.decode(decodedKeyString, Base64.DEFAULT);
                        SVUtils.logit("SVServicesAccount:getCryptorKey - cloudSecretKey decoded as read from preferences");

                        // if we still have the key in the keystore, the stored cloudSecretKey is encrypted with it
                        if (BBSecurityUtils.isSecretKeyPresentInKeyStore(SECRET_KEY_ALIAS)) {
                            KeyStore.PrivateKeyEntry privateKeyEntry = BBSecurityUtils.getSecretKeyEntryFromKeyStore(SECRET_KEY_ALIAS);

                            if (privateKeyEntry != null) {
                                SVUtils.logit("SVServicesAccount:getCryptorKey - cloudSecretKey after decoding as read from preferences is encrypted");
                                byte[] decryptedBytes = BBSecurityUtils.decrypt(privateKeyEntry.getPrivateKey(), getCryptorIv(), encodedKey);
                                SVUtils.logit("SVServicesAccount:getCryptorKey - decrypted cloud secret key");
                                encodedKey = decryptedBytes;
                            }
                        }
                        // Whatever bytes remain, unwrapped or raw, become the AES key; if
                        // unwrapping threw, the exception propagates to the caller instead.
                        returnKey = new SecretKeySpec(encodedKey, ENCRYPTION_ALGORITHM_NAME);
                    }
                }

                // we lazy load the key on first request, so it may be either null from already been referenced, or because the first
                // time the application was run so we need to create a new key and store in the preferences.
                if (returnKey == null) {
                    // Although the underlying storage is safe, we can't assume that the device running the application
                    // is rooted or untampered with so it would be good to encrypt key in preferences
                    returnKey = generateRandomKey();
                    // A new key is made only when none could be read; the new IV was already
                    // stored by generateRandomKey.
                    if (returnKey != null) {
                        byte[] encodedKey = returnKey.getEncoded();
                        PublicKey publicKey;
                        // Creates or fetches the keystore key pair; when it yields no public key
                        // the raw key bytes are stored instead.
                        publicKey = BBSecurityUtils.generateKeyForApi19AndAbove(SVContext.getInstance().getAppContext(), SECRET_KEY_ALIAS);
                        if (publicKey != null) {
                            SVUtils.logit("SVServicesAccount:getCryptorKey - encrypting cloud secret key");
                            // getCryptorIv reads the IV just applied by generateRandomKey, since
                            // apply updates the in-memory preferences at once.
                            byte[] encryptedBytes = BBSecurityUtils.encrypt(publicKey, getCryptorIv(), returnKey.getEncoded());
                            SVUtils.logit("SVServicesAccount:getCryptorKey - cloud secret key encrypted");
                            encodedKey = encryptedBytes;
                        }
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putString(CLOUD_SECRET_KEY, Base64.encodeToString(encodedKey, Base64.DEFAULT));
                        editor.apply();
                        // Cached only after the key string has been queued for storage.
                        sCloudSecretKey = returnKey;
                    }
                } else {
                    sCloudSecretKey = returnKey;
                }
            }

            return sCloudSecretKey;
        }

        /**
         * Returns the stored IV, or a built-in default when none is stored; every encrypt and
         * decrypt in this class uses this same IV.
         */
        private static byte[] getCryptorIv() {
            final SharedPreferences cloudPreferences = SVContext.getInstance().getAppContext().getSharedPreferences(CLOUD_SECRET_KEY_PREFERENCES, Context.MODE_PRIVATE);
            String ivEncodedString = cloudPreferences.getString(CLOUD_SECRET_IV_KEY, null);
            byte[] returnIv = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

            if (ivEncodedString != null) // grab IV string from app's preferences
            {
                returnIv = Base64.decode(ivEncodedString, Base64.DEFAULT);
            }

            return returnIv;
        }

        /**
         * True if either the stored key or the keystore alias exists; the token getters decrypt
         * only in that case.
         */
        private static boolean isCloudSecretKeyPresent() {
            return isCloudSecretKeyPresentInPreferences() || BBSecurityUtils.isSecretKeyPresentInKeyStore(SECRET_KEY_ALIAS);
        }

        private static boolean isCloudSecretKeyPresentInPreferences() {
            final SharedPreferences cloudPreferences = SVContext.getInstance().getAppContext().getSharedPreferences(CLOUD_SECRET_KEY_PREFERENCES, Context.MODE_PRIVATE);
            return (cloudPreferences.contains(CLOUD_SECRET_KEY));
        }

        /**
         * Writes already-processed token strings together with the current client ID and secret;
         * does nothing unless both tokens are non-null.
         */
        private static void storeTokens(String accessToken, String deviceToken) {
            if (accessToken != null && deviceToken != null) {

                final SharedPreferences cloudPreferences = SVServicesAccount.getInstance().getCloudPreferences();
                final SharedPreferences.Editor editor = cloudPreferences.edit();
                // Reverse compatibility: drop the old keys
                editor.remove(ACCESS_TOKEN_OLD_KEY);
                editor.remove(DEVICE_TOKEN_KEY);

                editor.putString(DEVICE_TOKEN_KEY, deviceToken);
                editor.putString(ACCESS_TOKEN_KEY, accessToken);
                // Storing the client credentials with the tokens keeps getActiveClientID on these
                // values once useSavedAuthInfo sees the access token.
                editor.putString(CLIENT_ID_KEY, SVServicesAccount.getInstance().getActiveClientID());
                editor.putString(CLIENT_SECRET_KEY, SVServicesAccount.getInstance().getActiveClientSecret());

                editor.apply();
            }
        }

        @SuppressWarnings("TryFinallyCanBeTryWithResources")
        private static void encryptAndStoreTokens(String accessToken, String deviceToken) {
            if (accessToken != null && deviceToken != null) {

                SVUtils.logit("SVServicesAccount:encryptAndStoreTokens - encrypt and store tokens");
                String encryptedAccessToken = accessToken;
                String encryptedDeviceToken = deviceToken;

                try {
                    SecretKey key = getCryptorKey();
                    // Each token is encrypted with the same key and IV and stored as Base64 text.
                    encryptedAccessToken = Base64.encodeToString(BBSecurityUtils.encrypt(key, getCryptorIv(), accessToken.getBytes()), Base64.DEFAULT);
                    SVUtils.logit("Access token encrypted");
                    encryptedDeviceToken = Base64.encodeToString(BBSecurityUtils.encrypt(key, getCryptorIv(), deviceToken.getBytes()), Base64.DEFAULT);
                    SVUtils.logit("Device token encrypted");
                } catch (Exception ex) {
                    // Removing the key after a failure means the token getters, which decrypt only
                    // when a key is present, will read these plain values correctly.
                    removeSecretKey();
                    SVUtils.logit("SVServicesAccount:encryptAndStoreTokens " + ex.getMessage());
                    // encryption failed, store the plain tokens
                    encryptedAccessToken = accessToken;
                    encryptedDeviceToken = deviceToken;
                } finally {
                    storeTokens(encryptedAccessToken, encryptedDeviceToken);
                }

                // cache the plain tokens
                sAccessToken = accessToken;
                sDeviceToken = deviceToken;
            }
        }

        /**
         * Returns the access token from the app data, decrypted if a secret key is present.
         *
         * @return Access token.
         */
        private static String getAccessToken() {

            // Loaded once per process; when no key is present the stored string is taken as plain
            // text, which matches the fallback in encryptAndStoreTokens.
            if (sAccessToken == null) {
                final SVServicesAccount validationAccessClass = SVServicesAccount.getInstance();
                final SharedPreferences cloudPreferences = validationAccessClass.getCloudPreferences();

                String clearAccessToken = null;
                String encryptedAccessToken = cloudPreferences.getString(ACCESS_TOKEN_KEY, null);

                // Decryption is attempted only when a token is stored and a key exists in
                // preferences or the keystore.
                if (encryptedAccessToken != null && isCloudSecretKeyPresent()) {
                    try {
                        byte[] encryptedBytes = Base64.decode(encryptedAccessToken.getBytes(), Base64.DEFAULT);
                        byte[] decryptedBytes = BBSecurityUtils.decrypt(getCryptorKey(), getCryptorIv(), encryptedBytes);
                        clearAccessToken = new String(decryptedBytes);
                    } catch (Exception ex) {
                        // On failure the whole account is cleared so the user signs in again; the
                        // cached value stays null.
                        BBLogUtils.logException("SVServicesAccount:getAccessToken ", ex);
                        // decryption failed, so we remove them so that the user can login again.
                        validationAccessClass.removeAccountTokens();
                    }
                } else {
                    clearAccessToken = encryptedAccessToken;
                }
                sAccessToken = clearAccessToken;
            }
            return sAccessToken;
        }

        /**
         * Returns the device token from the app data, decrypted if a secret key is present.
         *
         * @return device token
         */
        private static String getDeviceToken() {
            // Same lazy load and decrypt-or-plain rule as getAccessToken, using the device token
            // key.
            if (sDeviceToken == null) {

                final SVServicesAccount validationAccessClass = SVServicesAccount.getInstance();
                final SharedPreferences cloudPreferences = validationAccessClass.getCloudPreferences();

                String clearDeviceToken = null;
                String encryptedDeviceAccessToken = cloudPreferences.getString(DEVICE_TOKEN_KEY, null);

                if (encryptedDeviceAccessToken != null && isCloudSecretKeyPresent()) {
                    try {
                        byte[] encryptedBytes = Base64.decode(encryptedDeviceAccessToken.getBytes(), Base64.DEFAULT);
                        byte[] decryptedBytes = BBSecurityUtils.decrypt(getCryptorKey(), getCryptorIv(), encryptedBytes);
                        clearDeviceToken = new String(decryptedBytes);
                    } catch (Exception ex) {
                        // A device token that cannot be decrypted also clears the account,
                        // including the access token.
                        BBLogUtils.logException("SVServicesAccount:getDeviceToken ", ex);
                        //Decryption Failed: Logging out the user so that next login will fix the issue.
                        validationAccessClass.removeAccountTokens();
                    }
                } else {
                    clearDeviceToken = encryptedDeviceAccessToken;
                }
                sDeviceToken = clearDeviceToken;
            }
            return sDeviceToken;
        }

        // Reverse compatibility: re-encrypt tokens stored without a keystore-protected key
        private static void checkUpdateScenario() {

            // Loading both tokens here also fills the static caches, so the plain values survive
            // the removals below.
            String accessToken = getAccessToken();
            String deviceToken = getDeviceToken();

            // No set of tokens have been yet stored. User is not signed in
            if (accessToken == null) {
                // With no access token there is nothing to migrate or re-encrypt.
                return;
            }

            boolean hasCurrentKey = false;

            // if we have old preferences, then not only do we need to remove the old preferences, but we
            // need to purge the keys from the key store.
            if (isCloudSecretKeyPresentInPreferences()) {
                // A stored AES key without its keystore wrapping key is discarded along with the
                // stored tokens; the plain values held in the local variables are kept.
                if (!BBSecurityUtils.isSecretKeyPresentInKeyStore(SECRET_KEY_ALIAS)) {
                    SVUtils.logit("SVServicesAccount:checkUpdateScenario - secret key present in prefs but not encrypted");
                    // destroy the key, it is no longer encrypted
                    removeTokens();
                    removeSecretKey();
                } else {
                    hasCurrentKey = true;
                }
            }

            // Re-encrypts under a new key unless a keystore-wrapped key is in place. Example:
            // tokens stored in plain text after a failure leave no stored key, so hasCurrentKey is
            // false and they are encrypted now.
            if (!hasCurrentKey && deviceToken != null) {
                encryptAndStoreTokens(accessToken, deviceToken);
            }
        }

        /**
         * Starts a new sign-in from a clean slate: tokens and key are removed, then client
         * credentials and the saved-auth marker are written.
         */
        private static void saveAuthInfo() {
            SVUtils.logit("SVServicesAccount:saveAuthInfo - clear old prefs + store client info");
            // clear out old tokens
            removeTokens();

            // drop the key so a new one gets generated
            removeSecretKey();

            // Store the client info
            final SVServicesAccount validationAccessClass = SVServicesAccount.getInstance();
            final SharedPreferences.Editor editor = validationAccessClass.getCloudPreferences().edit();
            // getActiveClientID is called after removeTokens, so without a stored access token it
            // falls back to the configured client ID unless the saved-auth marker is still
            // present.
            editor.putString(CLIENT_ID_KEY, validationAccessClass.getActiveClientID());
            editor.putString(CLIENT_SECRET_KEY, validationAccessClass.getActiveClientSecret());
            editor.putBoolean(USER_AUTH_INFO_SAVED_KEY, true);
            editor.apply();
        }

        private static boolean useSavedAuthInfo(SharedPreferences cloudPrefs) {
            // True once either an access token or the saved-auth marker exists; removeTokens
            // removes both.
            return (cloudPrefs.contains(ACCESS_TOKEN_KEY)
                    || cloudPrefs.contains(USER_AUTH_INFO_SAVED_KEY)
            );
        }

        /**
         * Removes all the token data from the app data instance storage.
         */
        private static void removeTokens() {
            //remove token data for upgrade scenarios
            final SharedPreferences cloudPrefs = SVServicesAccount.getInstance().getCloudPreferences();
            // Removes both current and old key names so no earlier format survives.
            final SharedPreferences.Editor editor = cloudPrefs.edit();
            editor.remove(ACCESS_TOKEN_KEY);
            editor.remove(ACCESS_TOKEN_OLD_KEY);
            editor.remove(REFRESH_TOKEN_KEY);
            editor.remove(REFRESH_TOKEN_OLD_KEY);
            editor.remove(DEVICE_TOKEN_KEY);
            editor.remove(USER_AUTH_INFO_SAVED_KEY);
            editor.apply();

            // Clears the caches too, otherwise getters would keep returning removed tokens.
            sAccessToken = null;
            sDeviceToken = null;
        }

        /**
         * Removes the stored key and IV, then the keystore entry, and drops the cached key, so the
         * next getCryptorKey creates a new key and IV.
         */
        private static void removeSecretKey() {
            final SharedPreferences cloudPreferences = SVContext.getInstance().getAppContext().getSharedPreferences(CLOUD_SECRET_KEY_PREFERENCES, Context.MODE_PRIVATE);

            final SharedPreferences.Editor editor = cloudPreferences.edit();
            editor.remove(CLOUD_SECRET_KEY);
            editor.remove(CLOUD_SECRET_IV_KEY);
            editor.apply();

            try {
                // Keystore errors are swallowed so the preference cleanup above still counts.
                BBSecurityUtils.removeKeyFromKeyStore(SECRET_KEY_ALIAS);
            } catch (Exception ex) {
                // nothing to do here, but some Androids have an unstable keystore so we may throw
            }
            sCloudSecretKey = null;
        }
    }

    /***** END: Authentication -- storing and retrieving encrypted tokens **********/


    public SVConstants.SERVICE_AUTH_SIGNIN_TYPE getSignInType() {
        // Returns UNKNOWN until setSignInType is called.
        return mAuthSignInType;
    }

    public void setSignInType(SVConstants.SERVICE_AUTH_SIGNIN_TYPE signInType) {
        mAuthSignInType = signInType;
    }

    private String getSSOAccountType() {
        // Fixed account type registered with the auth manager for SSO when initCSDKAuthEnvironment
        // is asked to add it.
        return "com.adobe.creativesdk.foundation.auth.adobeID.DC";
    }

    /**
     * @return the source name of the Acrobat.com account.
     */
    public String getAcrobatDotComName() {
        // Always returns the constant "native" source name, not the account label.
        return ACROBAT_DOT_COM_DEFAULT_SOURCE_NAME;
    }


    /**
     * Return the new scopes required to be added in the CSDK when creating account.
     *
     * @return Array of new scopes used by CSDK to identify the features assoicated
     */
    public String[] getAdditionalScopesList() {
        // Yields three scopes from the comma-separated string.
        String[] additionalScopesList = "AdobeID,openid,skybox".split(",");
        return additionalScopesList;
    }


    /**
     * @return the shared preferences holding the cloud account data
     */
    private SharedPreferences getCloudPreferences() {
        // Opened on every call; the framework returns the same cached SharedPreferences object for
        // the same name.
        return SVContext.getInstance().getAppContext().getSharedPreferences(SERVICES_CLOUD_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * @return True if the user is logged in, false otherwise.
     */
    public boolean isSignedIn() {
        // Read before shouldPerformSharedLogout runs, but that call can still make this method
        // return false and remove the account.
        final boolean isAuthenticated = mUXAuthManager.isAuthenticated();

        if (shouldPerformSharedLogout()) {
            // Any public method that checks isSignedIn can therefore trigger a full sign-out.
            removeAccount();
            return (false);
        }

        return (isAuthenticated);
    }

    public void initiateSSO(IAuthSSOInitCallback ssoInitCallback) {
        mUXAuthManager.initiateSSO(ssoInitCallback);
    }

    /**
     * @return String representing the Access Token, if the account is currently logged in.
     */
    public String getAccessToken() {
        // Comes from the auth manager, not from the cryptor's stored tokens.
        String accessToken = null;
        if (isSignedIn()) {
            accessToken = mUXAuthManager.getAccessToken();
        }
        return accessToken;
    }

    /**
     * @return String representing the login User's 2-letter country code.
     */
    public String getCountryCode() {
        // Lookup order: stored code, then the auth profile (which also refreshes all stored
        // identity values), then a background user fetch.
        final SharedPreferences cloudPreferences = getCloudPreferences();
        String countryCode = cloudPreferences.getString(USER_COUNTRY_CODE_KEY, null);
        if (countryCode == null) {
            AdobeAuthUserProfile userProfile = mUXAuthManager.getUserProfile();
            if (null != userProfile) {
                updateUsersIdentity(userProfile);
                countryCode = userProfile.getCountryCode();
            }
        }
        if (countryCode == null) {
            // The background fetch stores the country code for later calls; this call does not
            // wait for it.
            updateUserInfoInBackground();
            countryCode = USER_COUNTRY_CODE_KEY;
        }

        return countryCode;
    }


    /**
     * @return String representing the login User's adobe ID.
     */
    public String getUserAdobeID() {
        // Returns null when signed out; otherwise the stored email, or the profile email after
        // storing the whole profile.
        String userAdobeIDToReturn = null;

        if (isSignedIn()) {
            final SharedPreferences cloudPreferences = getCloudPreferences();
            final String userAdobeID = cloudPreferences.getString(USER_ADOBEID_KEY, null);
            if (userAdobeID == null) {
                AdobeAuthUserProfile userProfile = mUXAuthManager.getUserProfile();
                if (null != userProfile) {
                    updateUsersIdentity(userProfile);
                    userAdobeIDToReturn = userProfile.getEmail();
                }
            } else
                userAdobeIDToReturn = userAdobeID;
        }

        return userAdobeIDToReturn;
    }

    /**
     * @return String representing the login User's Adobe ID GUID (internal representation)
     */
    public String getUserID() {
        // Same pattern as getUserAdobeID but for the GUID, which the profile exposes as
        // getAdobeID.
        String userAdobeIDToReturn = null;

        if (isSignedIn()) {
            final SharedPreferences cloudPreferences = getCloudPreferences();
            final String userID = cloudPreferences.getString(USER_ID_KEY, null);
            if (userID == null) {
                AdobeAuthUserProfile userProfile = mUXAuthManager.getUserProfile();
                if (null != userProfile) {
                    updateUsersIdentity(userProfile);
                    userAdobeIDToReturn = userProfile.getAdobeID();
                }
            } else
                userAdobeIDToReturn = userID;
        }
        return userAdobeIDToReturn;
    }

    /**
     * @return String representing the login User's Name. (appends the Japanese name-suffix for Japanese users if 'appendJapaneseSuffix' is true)
     */
    public String getUserNameWithCountryConstraint(boolean appendJapaneseSuffix) {
        // Uses the display name from preferences or the profile; without one it starts a
        // background fetch and returns the legacy stored user name, which may be null.
        String userNameToReturn = null;

        if (isSignedIn()) {
            final SharedPreferences cloudPreferences = getCloudPreferences();
            String userDisplayName = cloudPreferences.getString(USER_DISPLAY_NAME_KEY, null);
            if (userDisplayName == null) {
                AdobeAuthUserProfile userProfile = mUXAuthManager.getUserProfile();
                if (null != userProfile) {
                    updateUsersIdentity(userProfile);
                    userDisplayName = userProfile.getDisplayName();
                }
            }

            if (userDisplayName != null) {
                userNameToReturn = userDisplayName;
                // append the Japanese honorific for Japanese users
                if (appendJapaneseSuffix) {
                    // getCountryCode may start a background fetch when no code is known.
                    String countryCode = getCountryCode();
                    // Case-insensitive: "jp" and "JP" both get the suffix.
                    if (countryCode.equalsIgnoreCase(JAPANESE_COUNTRY_CODE)) {
                        userNameToReturn = getJapaneseDisplayName(userNameToReturn);

                    }

                }
            } else {
                // fetch the user details in the background for the next call
                updateUserInfoInBackground();
                // A name written under the legacy key is returned until updateUserInfo stores a
                // display name and removes it.
                userNameToReturn = cloudPreferences.getString(USER_NAME_KEY, null);
            }
        }


        return userNameToReturn;
    }

    /**
     * @return String representing the login User's Name.
     */
    public String getUserName() {
        return getUserNameWithCountryConstraint(false);
    }

    /**
     * Appends the suffix directly with no separator.
     */
    private String getJapaneseDisplayName(String dispName) {
        String jpSuffix = getJapaneseNameSuffix();
        return (dispName + jpSuffix);
    }

    // Japanese honorific suffix, U+3055 U+3093
    private String getJapaneseNameSuffix() {
        // Each hex string is parsed into a code point and cast to one char, giving a two-character
        // suffix.
        return Character.toString((char) Integer.parseInt("3055", 16)) + Character.toString((char) Integer.parseInt("3093", 16));
    }
    //------ Entitlements and local Billing

    /**
     * Checks whether all expected entitlement info is in the key set of shared preferences
     *
     * @return true if all entitlements info is in the key set, and false otherwise.
     */
    public boolean hasEntitlementInfoInKeySet() {

        // Checks only these five keys, so protect and organize flags are not required for a true
        // result.
        final SharedPreferences cloudPreferences = getCloudPreferences();

        return (cloudPreferences.contains(EXPORT_ENTITLED_KEY) &&
                cloudPreferences.contains(CREATE_ENTITLED_KEY) &&
                cloudPreferences.contains(ACROBAT_PRO_ENTITLED_KEY) &&
                cloudPreferences.contains(COMBINE_ENTITLED_KEY) &&
                cloudPreferences.contains(COMPRESS_ENTITLED_KEY));
    }

    /**
     * check if the user is entitled to use the specified service.
     *
     * @param serviceType the SERVICE_TYPE of the service being checked
     * @return Returns true if entitled, and false otherwise.
     */
    public boolean isEntitledForService(final SVConstants.SERVICE_TYPE serviceType) {
        // Returns false when signed out; otherwise reads the flag for the service, with a missing
        // flag meaning false.
        boolean isEntitledForService = false;

        if (getInstance().isSignedIn()) {
            final SharedPreferences cloudPreferences = getCloudPreferences();

            switch (serviceType) {
                case EXPORTPDF_SERVICE:
                    isEntitledForService = cloudPreferences.getBoolean(EXPORT_ENTITLED_KEY, false);
                    break;
                case CREATEPDF_SERVICE:
                // The standalone create type shares the create flag with the regular create
                // service.
                case CREATEPDF_STANDALONE:
                    isEntitledForService = cloudPreferences.getBoolean(CREATE_ENTITLED_KEY, false);
                    break;
                case COMPRESSPDF_SERVICE:
                    isEntitledForService = cloudPreferences.getBoolean(COMPRESS_ENTITLED_KEY, false);
                    break;
                case PROTECTPDF_SERVICE:
                    isEntitledForService = cloudPreferences.getBoolean(PROTECT_ENTITLED_KEY, false);
                    break;
                case ORGANIZEPDF_SERVICE:
                    isEntitledForService = cloudPreferences.getBoolean(ORGANIZE_ENTITLED_KEY, false);
                    break;
                case ACROBATPRO_SERVICE:
                    isEntitledForService = cloudPreferences.getBoolean(ACROBAT_PRO_ENTITLED_KEY, false);
                    break;
                case COMBINEPDF_SERVICE:
                    isEntitledForService = cloudPreferences.getBoolean(COMBINE_ENTITLED_KEY, false);
                    break;
                case ADC_SERVICE:
                    // This service needs no entitlement check.
                    isEntitledForService = true;
                    break;
                case ACROBAT_PREMIUM_SERVICE:
                    // Premium comes from subscription data rather than a conversion flag.
                    isEntitledForService = isSubscriptionAvailableForService(SVConstants.SERVICES_VARIANTS.ACROBAT_PREMIUM_SUBSCRIPTION);
                    break;
                default:
                    break;
            }
        }

        return isEntitledForService;
    }

    /**
     * 12 documents when signed out or when no limit has been stored yet.
     */
    public int getMaxNumberOfDocumentsAllowedForCombine() {
        if (getInstance().isSignedIn()) {
            final SharedPreferences cloudPreferences = getCloudPreferences();

            return cloudPreferences.getInt(COMBINE_PDF_DOCUMENTS_LIMIT_KEY, 12);
        }
        return 12;
    }

    /**
     * Signed out gives Long.MAX_VALUE, while signed in without a stored limit gives 0.
     */
    public long getMaxSizeOfDocumentAllowedForCombine() {
        if (getInstance().isSignedIn()) {
            final SharedPreferences cloudPreferences = getCloudPreferences();
            return cloudPreferences.getLong(COMBINE_PDF_DOCUMENTS_LIMIT_SIZE_KEY, 0);
        }
        return Long.MAX_VALUE;
    }

    /**
     * One entry per server subscription: enum name used for sorting, name used in the subscription
     * string, and its business source.
     */
    static private class USER_SUBSCRIPTION_DETAILS {
        final SVConstants.SUBSCRIPTION_NAME mSubscriptionName;
        final String mServiceName;
        final String mBizSource;

        USER_SUBSCRIPTION_DETAILS(SVConstants.SUBSCRIPTION_NAME subscriptionName, String serviceName, String bizSource) {
            mSubscriptionName = subscriptionName;
            mServiceName = serviceName;
            mBizSource = bizSource;
        }
    }

    /**
     * @return String equivalent of the businessSource of the user subscription.
     */
    public String getBusinessSourceValue() {
        // May be null when no subscription list has been processed or the first sorted
        // subscription had no source.
        String bizSource = null;
        final SharedPreferences cloudPreferences = getCloudPreferences();
        bizSource = cloudPreferences.getString(BUSINESS_SOURCE, null);
        return bizSource;
    }

    /**
     * @return comma separated names of the user's subscriptions.
     */
    public String getUserSubscriptions() {
        String subscriptions = null;
        final SharedPreferences cloudPreferences = getCloudPreferences();
        // Comma-separated names in the order set by updateSubscriptionStatus, or null before any
        // update.
        subscriptions = cloudPreferences.getString(USER_SUBSCRIPTIONS, null);
        return subscriptions;
    }

    /**
     * check if the user has a subscription covering the specified service variant.
     *
     * @param serviceType the SERVICES_VARIANTS being checked
     * @return Returns true if subscribed, and false otherwise.
     */
    public boolean isSubscriptionAvailableForService(final SVConstants.SERVICES_VARIANTS serviceType) {
        // Higher tiers imply lower ones: export and create are covered by their own plan, the PDF
        // pack, Standard or Pro; the PDF pack by itself, Standard or Pro; Pro and Standard only by
        // themselves.
        boolean isEntitledForService = false;

        if (getInstance().isSignedIn()) {
            final SharedPreferences cloudPreferences = getCloudPreferences();

            switch (serviceType) {
                case EXPORT_PDF_SUBSCRIPTION:

                    isEntitledForService = cloudPreferences.getBoolean(EXPORT_PDF_SUBSCRIPTION_STATUS_KEY, false)
                            || cloudPreferences.getBoolean(PDF_PACK_SUBSCRIPTION_STATUS_KEY, false)
                            || cloudPreferences.getBoolean(ACROBAT_STANDARD_SUBSCRIPTION_STATUS_KEY, false)
                            || cloudPreferences.getBoolean(ACROBAT_PRO_PACK_SUBSCRIPTION_STATUS_KEY, false);
                    break;
                case CREATE_PDF_SUBSCRIPTION:
                    isEntitledForService = cloudPreferences.getBoolean(CREATE_PDF_SUBSCRIPTION_STATUS_KEY, false)
                            || cloudPreferences.getBoolean(PDF_PACK_SUBSCRIPTION_STATUS_KEY, false)
                            || cloudPreferences.getBoolean(ACROBAT_STANDARD_SUBSCRIPTION_STATUS_KEY, false)
                            || cloudPreferences.getBoolean(ACROBAT_PRO_PACK_SUBSCRIPTION_STATUS_KEY, false);
                    break;
                case ACROBAT_PRO_SUBSCRIPTION:
                    isEntitledForService = cloudPreferences.getBoolean(ACROBAT_PRO_PACK_SUBSCRIPTION_STATUS_KEY, false);
                    break;
                case ACROBAT_STANDARD_SUBSCRIPTION:
                    isEntitledForService = cloudPreferences.getBoolean(ACROBAT_STANDARD_SUBSCRIPTION_STATUS_KEY, false);
                    break;
                case ACROBAT_SEND_SUBSCRIPTION:
                    isEntitledForService = cloudPreferences.getBoolean(ACROBAT_SEND_SUBSCRIPTION_STATUS_KEY, false);
                    break;
                case PDF_PACK_SUBSCRIPTION:
                    isEntitledForService = cloudPreferences.getBoolean(PDF_PACK_SUBSCRIPTION_STATUS_KEY, false)
                            || cloudPreferences.getBoolean(ACROBAT_STANDARD_SUBSCRIPTION_STATUS_KEY, false)
                            || cloudPreferences.getBoolean(ACROBAT_PRO_PACK_SUBSCRIPTION_STATUS_KEY, false);
                    break;
                case ADC_SUBSCRIPTION:
                    isEntitledForService = true;
                    break;
                case ACROBAT_PREMIUM_SUBSCRIPTION:
                    // Premium is a PDF pack at the Plus level, or any Standard or Pro plan.
                    // Example: pack active with level "plus" gives true; pack active with "free"
                    // and no Standard or Pro gives false.
                    if (cloudPreferences.getBoolean(PDF_PACK_SUBSCRIPTION_STATUS_KEY, false)) {
                        String levelString = cloudPreferences.getString(PDF_PACK_SUBSCRIPTION_LEVEL_KEY, "");
                        SubscriptionLevel subscriptionLevel = convertLevelStringToSubscriptionLevel(levelString);
                        isEntitledForService = (subscriptionLevel == SubscriptionLevel.Plus);
                    }
                    isEntitledForService = isEntitledForService || cloudPreferences.getBoolean(ACROBAT_STANDARD_SUBSCRIPTION_STATUS_KEY, false)
                            || cloudPreferences.getBoolean(ACROBAT_PRO_PACK_SUBSCRIPTION_STATUS_KEY, false);
                    break;
                default:
                    break;
            }
        }

        return isEntitledForService;
    }

    /**
     * Does not check sign-in; a missing level string becomes "" and maps to Other, as does any
     * variant without a level key.
     */
    public SubscriptionLevel getServiceLevelForService(final SVConstants.SERVICES_VARIANTS serviceType) {
        SubscriptionLevel level = SubscriptionLevel.Other;
        String levelString = "";
        final SharedPreferences cloudPreferences = getCloudPreferences();

        switch (serviceType) {
            case EXPORT_PDF_SUBSCRIPTION:
                levelString = cloudPreferences.getString(EXPORT_PDF_SUBSCRIPTION_LEVEL_KEY, "");
                level = convertLevelStringToSubscriptionLevel(levelString);
                break;
            case CREATE_PDF_SUBSCRIPTION:
                levelString = cloudPreferences.getString(CREATE_PDF_SUBSCRIPTION_LEVEL_KEY, "");
                level = convertLevelStringToSubscriptionLevel(levelString);
                break;
            case PDF_PACK_SUBSCRIPTION:
            case ACROBAT_PREMIUM_SUBSCRIPTION:
                levelString = cloudPreferences.getString(PDF_PACK_SUBSCRIPTION_LEVEL_KEY, "");
                level = convertLevelStringToSubscriptionLevel(levelString);
                break;
            case ACROBAT_STANDARD_SUBSCRIPTION:
                levelString = cloudPreferences.getString(ACROBAT_STANDARD_SUBSCRIPTION_LEVEL_KEY, "");
                level = convertLevelStringToSubscriptionLevel(levelString);
                break;
            case ACROBAT_SEND_SUBSCRIPTION:
                levelString = cloudPreferences.getString(ACROBAT_SEND_SUBSCRIPTION_LEVEL_KEY, "");
                level = convertLevelStringToSubscriptionLevel(levelString);
                break;
            default:
                break;
        }

        return level;
    }

    /**
     * Case-insensitive: "PLUS" gives Plus, "free" gives Free, and "", "other" or any unknown text
     * gives Other.
     */
    private SubscriptionLevel convertLevelStringToSubscriptionLevel(String levelString) {
        SubscriptionLevel level = SubscriptionLevel.Other;
        if (SubscriptionLevel.Free.getLevelString().equalsIgnoreCase(levelString)) {
            level = SubscriptionLevel.Free;
        } else if (SubscriptionLevel.Plus.getLevelString().equalsIgnoreCase(levelString)) {
            level = SubscriptionLevel.Plus;
        }

        return level;
    }

    /**
     * Unlike isSubscriptionAvailableForService, each variant counts only its own status, with the
     * PDF pack split by level between the pack and premium.
     */
    public boolean isSubscriptionExplicitlyAvailableForService(final SVConstants.SERVICES_VARIANTS serviceType) {
        boolean isEntitledForService = false;

        if (getInstance().isSignedIn()) {
            final SharedPreferences cloudPreferences = getCloudPreferences();

            switch (serviceType) {
                case EXPORT_PDF_SUBSCRIPTION:
                    isEntitledForService = cloudPreferences.getBoolean(EXPORT_PDF_SUBSCRIPTION_STATUS_KEY, false);
                    break;
                case CREATE_PDF_SUBSCRIPTION:
                    isEntitledForService = cloudPreferences.getBoolean(CREATE_PDF_SUBSCRIPTION_STATUS_KEY, false);
                    break;
                case ACROBAT_PRO_SUBSCRIPTION:
                    isEntitledForService = cloudPreferences.getBoolean(ACROBAT_PRO_PACK_SUBSCRIPTION_STATUS_KEY, false);
                    break;
                case ACROBAT_STANDARD_SUBSCRIPTION:
                    isEntitledForService = cloudPreferences.getBoolean(ACROBAT_STANDARD_SUBSCRIPTION_STATUS_KEY, false);
                    break;
                case ACROBAT_SEND_SUBSCRIPTION:
                    isEntitledForService = cloudPreferences.getBoolean(ACROBAT_SEND_SUBSCRIPTION_STATUS_KEY, false);
                    break;
                case PDF_PACK_SUBSCRIPTION:
                    // only an explicit pdf pack that is not the Plus level
                    if (cloudPreferences.getBoolean(PDF_PACK_SUBSCRIPTION_STATUS_KEY, false)) {
                        String levelString = cloudPreferences.getString(PDF_PACK_SUBSCRIPTION_LEVEL_KEY, "");
                        SubscriptionLevel subscriptionLevel = convertLevelStringToSubscriptionLevel(levelString);
                        // A PDF pack at Plus level counts as premium, not as an explicit pack.
                        isEntitledForService = (subscriptionLevel != SubscriptionLevel.Plus);
                    }
                    break;
                case ADC_SUBSCRIPTION:
                    isEntitledForService = true;
                    break;
                case ACROBAT_PREMIUM_SUBSCRIPTION:
                    if (cloudPreferences.getBoolean(PDF_PACK_SUBSCRIPTION_STATUS_KEY, false)) {
                        String levelString = cloudPreferences.getString(PDF_PACK_SUBSCRIPTION_LEVEL_KEY, "");
                        SubscriptionLevel subscriptionLevel = convertLevelStringToSubscriptionLevel(levelString);
                        isEntitledForService = (subscriptionLevel == SubscriptionLevel.Plus);
                    }
                    break;
                default:
                    break;
            }
        }

        return isEntitledForService;
    }

    /**
     * Return a list of subscriptions which the user needs to cancel manually under edge case overlaps
     *
     * @param serviceType the service the user is about to get
     * @return the subscriptions needing cancellation
     */
    private ArrayList<SVConstants.SERVICES_VARIANTS> getSubscriptionNeedingCancellation(SVConstants.SERVICE_TYPE serviceType) {
        // Lists the explicit subscriptions that overlap the service about to be bought; empty when
        // signed out or for services not handled below.
        ArrayList<SVConstants.SERVICES_VARIANTS> subscriptionNeedingCancellation = new ArrayList<SVConstants.SERVICES_VARIANTS>();

        if (isSignedIn()) {
            switch (serviceType) {
                case CREATEPDF_SERVICE:
                    // Example for create: explicit export and create give [EXPORT, CREATE];
                    // neither with Send active gives [SEND].
                    if (isSubscriptionExplicitlyAvailableForService(SVConstants.SERVICES_VARIANTS.CREATE_PDF_SUBSCRIPTION) ||
                            isSubscriptionExplicitlyAvailableForService(SVConstants.SERVICES_VARIANTS.EXPORT_PDF_SUBSCRIPTION)) {
                        // If export or create is available
                        if (isSubscriptionExplicitlyAvailableForService(SVConstants.SERVICES_VARIANTS.EXPORT_PDF_SUBSCRIPTION))
                            subscriptionNeedingCancellation.add(SVConstants.SERVICES_VARIANTS.EXPORT_PDF_SUBSCRIPTION);

                        if (isSubscriptionExplicitlyAvailableForService(SVConstants.SERVICES_VARIANTS.CREATE_PDF_SUBSCRIPTION))
                            subscriptionNeedingCancellation.add(SVConstants.SERVICES_VARIANTS.CREATE_PDF_SUBSCRIPTION);
                    } else {
                        if (isSubscriptionExplicitlyAvailableForService(SVConstants.SERVICES_VARIANTS.ACROBAT_SEND_SUBSCRIPTION))
                            subscriptionNeedingCancellation.add(SVConstants.SERVICES_VARIANTS.ACROBAT_SEND_SUBSCRIPTION);
                    }

                    break;
                case ACROBATPRO_SERVICE:
                    // First match wins in this order: Standard, premium, PDF pack, then
                    // export/create, then Send, so at most one tier is listed except that export
                    // and create can both appear.
                    if (isSubscriptionExplicitlyAvailableForService(SVConstants.SERVICES_VARIANTS.ACROBAT_STANDARD_SUBSCRIPTION)) {
                        subscriptionNeedingCancellation.add(SVConstants.SERVICES_VARIANTS.ACROBAT_STANDARD_SUBSCRIPTION);
                    } else if (isSubscriptionExplicitlyAvailableForService(SVConstants.SERVICES_VARIANTS.ACROBAT_PREMIUM_SUBSCRIPTION)) {
                        subscriptionNeedingCancellation.add(SVConstants.SERVICES_VARIANTS.ACROBAT_PREMIUM_SUBSCRIPTION);
                    } else if (isSubscriptionExplicitlyAvailableForService(SVConstants.SERVICES_VARIANTS.PDF_PACK_SUBSCRIPTION)) {
                        subscriptionNeedingCancellation.add(SVConstants.SERVICES_VARIANTS.PDF_PACK_SUBSCRIPTION);
                    } else if (isSubscriptionExplicitlyAvailableForService(SVConstants.SERVICES_VARIANTS.CREATE_PDF_SUBSCRIPTION) ||
                            isSubscriptionExplicitlyAvailableForService(SVConstants.SERVICES_VARIANTS.EXPORT_PDF_SUBSCRIPTION)) {
                        // If export or create is available

                        if (isSubscriptionExplicitlyAvailableForService(SVConstants.SERVICES_VARIANTS.EXPORT_PDF_SUBSCRIPTION))
                            subscriptionNeedingCancellation.add(SVConstants.SERVICES_VARIANTS.EXPORT_PDF_SUBSCRIPTION);

                        if (isSubscriptionExplicitlyAvailableForService(SVConstants.SERVICES_VARIANTS.CREATE_PDF_SUBSCRIPTION))
                            subscriptionNeedingCancellation.add(SVConstants.SERVICES_VARIANTS.CREATE_PDF_SUBSCRIPTION);
                    } else {
                        if (isSubscriptionExplicitlyAvailableForService(SVConstants.SERVICES_VARIANTS.ACROBAT_SEND_SUBSCRIPTION))
                            subscriptionNeedingCancellation.add(SVConstants.SERVICES_VARIANTS.ACROBAT_SEND_SUBSCRIPTION);
                    }

                    break;
                case ACROBAT_PREMIUM_SERVICE:
                    // Same ladder as the Pro case, starting at the PDF pack.
                    if (isSubscriptionExplicitlyAvailableForService(SVConstants.SERVICES_VARIANTS.PDF_PACK_SUBSCRIPTION))
                        subscriptionNeedingCancellation.add(SVConstants.SERVICES_VARIANTS.PDF_PACK_SUBSCRIPTION);
                    else if (isSubscriptionExplicitlyAvailableForService(SVConstants.SERVICES_VARIANTS.CREATE_PDF_SUBSCRIPTION) ||
                            isSubscriptionExplicitlyAvailableForService(SVConstants.SERVICES_VARIANTS.EXPORT_PDF_SUBSCRIPTION)) {
                        // If export or create is available

                        if (isSubscriptionExplicitlyAvailableForService(SVConstants.SERVICES_VARIANTS.EXPORT_PDF_SUBSCRIPTION))
                            subscriptionNeedingCancellation.add(SVConstants.SERVICES_VARIANTS.EXPORT_PDF_SUBSCRIPTION);

                        if (isSubscriptionExplicitlyAvailableForService(SVConstants.SERVICES_VARIANTS.CREATE_PDF_SUBSCRIPTION))
                            subscriptionNeedingCancellation.add(SVConstants.SERVICES_VARIANTS.CREATE_PDF_SUBSCRIPTION);
                    } else {
                        if (isSubscriptionExplicitlyAvailableForService(SVConstants.SERVICES_VARIANTS.ACROBAT_SEND_SUBSCRIPTION))
                            subscriptionNeedingCancellation.add(SVConstants.SERVICES_VARIANTS.ACROBAT_SEND_SUBSCRIPTION);
                    }

                    break;
            }
        }

        return (subscriptionNeedingCancellation);
    }

    public ArrayList<SVConstants.SERVICES_VARIANTS> getSubscriptionNeedingCancellation(SVConstants.SERVICES_VARIANTS serviceVariant) {

        // Delegates by the service type carried in the variant, so variants sharing a type give
        // the same list.
        return (getSubscriptionNeedingCancellation(serviceVariant.mServiceType));
    }

    /**
     * @return String representing the stored download token for file download.
     */
    public String getDownloadToken() {
        // Returns null until setDownloadToken stores one; initiateAccount and removeAccountTokens
        // remove it.
        final SharedPreferences cloudPreferences = getCloudPreferences();
        final String downloadToken = cloudPreferences.getString(DOWNLOAD_TOKEN_KEY, null);
        return downloadToken;
    }

    /**
     * Get token
     */
    public String getDeviceToken() {
        // Comes from the identity service, not from the cryptor's stored device token.
        return (AdobeAuthIdentityManagementService.getSharedInstance().getDeviceToken());
    }

    /**
     * @return device ID for service requests in string format
     */
    public String getDeviceID() {
        // Prefers the hash of the Android ID; only when that is null is a random UUID created once
        // and stored, so the fallback stays stable across calls.
        String deviceID = null;
        deviceID = BBUtils.getHashOfAndroidID(SVContext.getInstance().getAppContext());
        SVUtils.logit("Hash of AndroidID = " + deviceID);
        if (deviceID == null) {
            final SharedPreferences cloudPreferences = getCloudPreferences();
            deviceID = cloudPreferences.getString(RANDOM_UUID, null);
            if (deviceID == null) {
                final UUID randomUUID = UUID.randomUUID();
                deviceID = randomUUID.toString();
                final SharedPreferences sharedPrefs = getCloudPreferences();
                final SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(RANDOM_UUID, deviceID);
                editor.apply();
            }
        }
        SVUtils.logit("deviceID = " + deviceID);
        return deviceID;
    }

    /**
     * @return String representing the cached, logged in user's root folder
     */
    public String getAcrobatDotComRootFolderID() {
        // Null until setSystemFoldersID stores it; removed on sign-out.
        final SharedPreferences cloudPreferences = getCloudPreferences();
        final String rootFolderID = cloudPreferences.getString(ROOT_FOLDER_ID_KEY, null);
        return rootFolderID;
    }

    /**
     * Get the Acrobat dot com Label.
     *
     * @return PRODUCT LABEL.
     */
    public String getAcrobatDotComLabel() {
        final SharedPreferences cloudPreferences = getCloudPreferences();
        // Falls back to the default label, which is also used after sign-out since the key is
        // removed there.
        return cloudPreferences.getString(ACROBAT_DOT_COM_LABEL_KEY, ACROBAT_DOT_COM_ACCOUNT_DEFAULT_LABEL);
    }

    /**
     * Get the stored Adobe user type.
     *
     * @return user type
     */
    public String getAdobeUserType() {
        final SharedPreferences cloudPreferences = getCloudPreferences();
        // Empty string, not null, when nothing is stored.
        return cloudPreferences.getString(ADOBE_USER_TYPE, "");
    }

    public void setDownloadToken(final String downloadToken) {
        final SharedPreferences cloudPreferences = getCloudPreferences();
        final SharedPreferences.Editor editor = cloudPreferences.edit();
        editor.putString(DOWNLOAD_TOKEN_KEY, downloadToken);
        editor.apply();
    }

    public void setSystemFoldersID(final DCSystemsFolderResponse systemFolder) {
        final SharedPreferences cloudPreferences = getCloudPreferences();
        final SharedPreferences.Editor editor = cloudPreferences.edit();
        // Stores the folder ID of the document-cloud root from the system-folders response.
        editor.putString(ROOT_FOLDER_ID_KEY, systemFolder.getRoots().getDocumentCloud().getFolderId());
        editor.apply();
    }

    /**
     * Access the "export locale" of the currently logged in account, "en-US" if none was stored.
     *
     * @return a simple {@link String representing the locale required } e.g "en-US", "de-CH", etc.
     */
    public String getExportLocale() {
        final SharedPreferences cloudPreferences = getCloudPreferences();
        // Defaults to "en-US"; the key is not removed on sign-out.
        return cloudPreferences.getString(EXPORT_LOCALE_KEY, "en-US");
    }

    /**
     * Set the "export locale" of the currently logged in account.
     *
     * @param exportLocale a simple {@link String representing the locale } e.g "en-US", "de-CH", etc.
     */
    public void setExportLocale(String exportLocale) {
        final SharedPreferences cloudPreferences = getCloudPreferences();
        final SharedPreferences.Editor editor = cloudPreferences.edit();
        editor.putString(EXPORT_LOCALE_KEY, exportLocale);
        editor.apply();
    }

    /**
     * Returns account type (ADOBEID, FEDERATED, ENTERPRISE, UNKNOWN) for signed in user else returns null
     */
    public String getUserAccountTypeInfo() {
        // Returns the stored type name, or maps the profile's account type: "type1" to ADOBEID,
        // "type2" to ENTERPRISE, "type3" to FEDERATED, anything else to UNKNOWN; null when signed
        // out with nothing stored.
        String userAccountType = null;

        final SharedPreferences cloudPreferences = getCloudPreferences();
        userAccountType = cloudPreferences.getString(ACCOUNT_TYPE_KEY, null);
        if (userAccountType == null) {
            AdobeAuthUserProfile userProfile = mUXAuthManager.getUserProfile();
            if (null != userProfile) {
                // Storing the profile also stores the mapped type, so the next call takes the fast
                // path.
                updateUsersIdentity(userProfile);
                String accountType = userProfile.getAccountType();
                switch (accountType) {
                    case "type1":
                        accountType = SVConstants.ACCOUNT_TYPE.ADOBEID.name();
                        break;
                    case "type2":
                        accountType = SVConstants.ACCOUNT_TYPE.ENTERPRISE.name();
                        break;
                    case "type3":
                        accountType = SVConstants.ACCOUNT_TYPE.FEDERATED.name();
                        break;
                    default:
                        accountType = SVConstants.ACCOUNT_TYPE.UNKNOWN.name();
                        break;
                }
                userAccountType = accountType;
            }
        }

        return userAccountType;
    }

    /**
     * Update account type for signed in user
     */
    private void updateUserAccountTypeInfo(String accountType) {
        if (accountType != null) {
            SharedPreferences cloudPreferences = getCloudPreferences();
            SharedPreferences.Editor editor = cloudPreferences.edit();

            // The same mapping as getUserAccountTypeInfo, kept in step so stored and computed
            // values match.
            if (accountType.equals("type1")) {
                editor.putString(ACCOUNT_TYPE_KEY, SVConstants.ACCOUNT_TYPE.ADOBEID.name());
            } else if (accountType.equals("type2")) {
                editor.putString(ACCOUNT_TYPE_KEY, SVConstants.ACCOUNT_TYPE.ENTERPRISE.name());
            } else if (accountType.equals("type3")) {
                editor.putString(ACCOUNT_TYPE_KEY, SVConstants.ACCOUNT_TYPE.FEDERATED.name());
            } else
                editor.putString(ACCOUNT_TYPE_KEY, SVConstants.ACCOUNT_TYPE.UNKNOWN.name());
            editor.apply();

        }
    }


    public boolean canPurchaseService(final SVConstants.SERVICES_VARIANTS serviceType) {
        boolean canPurchase;
        String userAccountTypeInfo = getUserAccountTypeInfo();
        // True only when the account type resolves to the ADOBEID name.
        canPurchase = userAccountTypeInfo.equals(SVConstants.ACCOUNT_TYPE.ADOBEID.name());
        return canPurchase;
    }

    public boolean isEncryptionKeyStatusEnabled() {
        final SharedPreferences cloudPreferences = getCloudPreferences();
        // Defaults to true when the server status has never been stored.
        return cloudPreferences.getBoolean(ENCRYPTION_KEY_STATUS_ENABLED, true);
    }

    /**
     * Update the encryption key status of the user's document cloud storage
     *
     * @param dcStorageAcrobatDotCom
     */
    public void updateEncryptionKeyStatus(final DCUserStorageDocumentCloudV1 dcStorageAcrobatDotCom) {
        if (isSignedIn() && dcStorageAcrobatDotCom != null) {
            final SharedPreferences cloudPreferences = getCloudPreferences();
            final SharedPreferences.Editor editor = cloudPreferences.edit();

            // Compares against the literal "enabled"; any other status, including null, stores
            // false.
            editor.putBoolean(ENCRYPTION_KEY_STATUS_ENABLED, TextUtils.equals(dcStorageAcrobatDotCom.getEncryptionKeyStatus(), "enabled"));
            editor.apply();
        }
    }

    /**
     * Update user subscription status including business source
     * MUST be called after every user info API call
     *
     * @param userAccountDetails
     */
    public void updateSubscriptionStatus(final DCGetUserV1Response userAccountDetails) {
        // Rebuilds subscription flags, levels, the business source and the subscription string
        // from the server list; a response without subscriptions leaves everything as it was.
        if (userAccountDetails != null && userAccountDetails.getSubscriptions() != null) {
            final SharedPreferences cloudPreferences = getCloudPreferences();
            final SharedPreferences.Editor editor = cloudPreferences.edit();
            List<DCSubscription> subscriptions = userAccountDetails.getSubscriptions().getSubscriptions();

            // reset the statuses before applying the current subscriptions
            editor.putBoolean(PDF_PACK_SUBSCRIPTION_STATUS_KEY, false);
            editor.putBoolean(CREATE_PDF_SUBSCRIPTION_STATUS_KEY, false);
            editor.putBoolean(EXPORT_PDF_SUBSCRIPTION_STATUS_KEY, false);
            editor.putBoolean(ACROBAT_SEND_SUBSCRIPTION_STATUS_KEY, false);
            editor.putBoolean(ACROBAT_STANDARD_SUBSCRIPTION_STATUS_KEY, false);


            // A null string value removes the key when applied, so both derived values are empty
            // until recomputed below.
            editor.putString(BUSINESS_SOURCE, null);
            editor.putString(USER_SUBSCRIPTIONS, null);

            ArrayList<USER_SUBSCRIPTION_DETAILS> arrayListOfSvcs = new ArrayList<>(subscriptions.size());

            for (DCSubscription subscription : subscriptions) {
                String subscriptionName = subscription.getName();
                String subscriptionLevel = subscription.getLevel();
                String bizSource = subscription.getBizSource();

                // Any level except Free counts as active, including "other" and unknown strings.
                boolean subscriptionIsActive = (convertLevelStringToSubscriptionLevel(subscriptionLevel) != SubscriptionLevel.Free);
                String levelKey = null;
                String statusKey = null;

                SVConstants.SUBSCRIPTION_NAME tmpSvcName = SVConstants.SUBSCRIPTION_NAME.UNDEFINED;
                // A PDF pack at Plus level is recorded under the premium name and enum, though its
                // status and level still go to the PDF pack keys.
                if (subscriptionName.equals(SVConstants.SERVICES_VARIANTS.PDF_PACK_SUBSCRIPTION.mName)) {
                    tmpSvcName = SVConstants.SUBSCRIPTION_NAME.PDF_PACK;

                    levelKey = PDF_PACK_SUBSCRIPTION_LEVEL_KEY;
                    statusKey = PDF_PACK_SUBSCRIPTION_STATUS_KEY;

                    //** NOTE ** We map Premium to PLUS
                    if (convertLevelStringToSubscriptionLevel(subscriptionLevel) == SubscriptionLevel.Plus) {
                        tmpSvcName = SVConstants.SUBSCRIPTION_NAME.ACROBAT_PREMIUM;
                        subscriptionName = SVConstants.SERVICES_VARIANTS.ACROBAT_PREMIUM_SUBSCRIPTION.mName;
                    }

                } else if (subscriptionName.equals(SVConstants.SERVICES_VARIANTS.CREATE_PDF_SUBSCRIPTION.mName)) {
                    levelKey = CREATE_PDF_SUBSCRIPTION_LEVEL_KEY;
                    statusKey = CREATE_PDF_SUBSCRIPTION_STATUS_KEY;
                } else if (subscriptionName.equals(SVConstants.SERVICES_VARIANTS.EXPORT_PDF_SUBSCRIPTION.mName)) {
                    levelKey = EXPORT_PDF_SUBSCRIPTION_LEVEL_KEY;
                    statusKey = EXPORT_PDF_SUBSCRIPTION_STATUS_KEY;
                    tmpSvcName = SVConstants.SUBSCRIPTION_NAME.EXPORT_PDF;
                } else if (subscriptionName.equals(SVConstants.SERVICES_VARIANTS.ACROBAT_SEND_SUBSCRIPTION.mName)) {
                    levelKey = ACROBAT_SEND_SUBSCRIPTION_LEVEL_KEY;
                    statusKey = ACROBAT_SEND_SUBSCRIPTION_STATUS_KEY;
                } else if (subscriptionName.equals(SVConstants.SERVICES_VARIANTS.ACROBAT_STANDARD_SUBSCRIPTION.mName)) {
                    levelKey = ACROBAT_STANDARD_SUBSCRIPTION_LEVEL_KEY;
                    statusKey = ACROBAT_STANDARD_SUBSCRIPTION_STATUS_KEY;
                } else if (subscriptionName.equals(SVConstants.SERVICES_VARIANTS.ACROBAT_PRO_SUBSCRIPTION.mName)) {
                    // only to store data in arrList
                    tmpSvcName = SVConstants.SUBSCRIPTION_NAME.ACROBAT_PRO;
                } else if (subscriptionName.equals(SVConstants.SUBSCRIPTION_NAME.FILES.mSubscriptionName)) {
                    tmpSvcName = SVConstants.SUBSCRIPTION_NAME.FILES;
                }

                // Only known plans update status and level; unknown names still enter the list
                // under UNDEFINED.
                if (statusKey != null) {
                    editor.putBoolean(statusKey, subscriptionIsActive);
                    editor.putString(levelKey, subscriptionLevel);
                }

                arrayListOfSvcs.add(new USER_SUBSCRIPTION_DETAILS(tmpSvcName, subscriptionName, bizSource));
            }

            // Sorts by enum declaration order of the subscription names, so the first entry, and
            // thus the business source, follows that order, not the server's.
            Collections.sort(arrayListOfSvcs, (l, r) -> (l.mSubscriptionName.compareTo(r.mSubscriptionName)));

            String subscriptionString = "";

            for (USER_SUBSCRIPTION_DETAILS svc : arrayListOfSvcs) {
                if (!TextUtils.isEmpty(subscriptionString))
                    subscriptionString += ",";

                // Example: sorted entries A then B give "A,B"; the comma is added only after the
                // first name.
                subscriptionString += svc.mServiceName;
            }
            // Business source is taken from the first sorted entry, or null for an empty list.
            editor.putString(BUSINESS_SOURCE, arrayListOfSvcs.isEmpty() ? null : arrayListOfSvcs.get(0).mBizSource);
            editor.putString(USER_SUBSCRIPTIONS, subscriptionString);
            editor.apply();
        }
    }

    private void updateUserInfoInBackground() {

        // Asks only for the identity field; errors are ignored, so callers keep their fallback
        // values until a later fetch succeeds.
        SVDCApiClientHelper.getInstance().getDCAPIClient().getUserOperations().getUser().call(new DCAPIResponseHandler<DCGetUserV1Response>() {
            @Override
            public void onSuccess(DCGetUserV1Response responseObject) {
                updateUserInfo(responseObject);
            }

            @Override
            public void onError(DCError dcError) {

            }
        }, new DCGetUserRequestInitBuilder(SVServicesAccount.GET_USER_IDENTITY_FIELD), null);
    }

    /**
     * Stores the display name and country code from the user's identity.
     *
     * @param userInfo
     */
    private synchronized void updateUserInfo(DCGetUserV1Response userInfo) {
        // Synchronized so two overlapping fetch callbacks do not interleave their edits; any
        // exception, such as a response without identity, is logged and nothing is stored.
        try {

            SharedPreferences cloudPreferences = getCloudPreferences();

            SharedPreferences.Editor editor = cloudPreferences.edit();

            String userDisplayName = userInfo.getIdentity().getDisplayName();

            if (userDisplayName != null) {

                editor.putString(USER_DISPLAY_NAME_KEY, userDisplayName);
                // Once a display name is stored, the legacy user name is removed so
                // getUserNameWithCountryConstraint stops using it.
                editor.remove(USER_NAME_KEY);

            }


            String userCountry = userInfo.getIdentity().getCountryCode();
            if (userCountry != null) {
                editor.putString(USER_COUNTRY_CODE_KEY, userCountry);
            }


            editor.apply();
        } catch (Exception ex) {
            BBLogUtils.logException("error while extracting USER_DISPLAY_NAME_KEY from JSON", ex);

        }
    }


    ///identity fields
    private static final String GET_USER_IDENTITY_FIELD = "identity";

    /**
     * Replaces all identity values at once from the profile, then stores the mapped account type;
     * a null profile changes nothing.
     */
    private void updateUsersIdentity(AdobeAuthUserProfile userProfile) {
        if (null != userProfile) {
            SharedPreferences cloudPreferences = getCloudPreferences();
            SharedPreferences.Editor editor = cloudPreferences.edit();
            editor.remove(USER_ADOBEID_KEY);
            editor.remove(USER_DISPLAY_NAME_KEY);
            editor.remove(USER_COUNTRY_CODE_KEY);
            editor.remove(USER_ID_KEY);
            editor.remove(ACCOUNT_TYPE_KEY);

            editor.putString(USER_ADOBEID_KEY, userProfile.getEmail());
            editor.putString(USER_DISPLAY_NAME_KEY, userProfile.getDisplayName());
            editor.putString(USER_COUNTRY_CODE_KEY, userProfile.getCountryCode());
            editor.putString(USER_ID_KEY, userProfile.getAdobeID());
            editor.apply();

            updateUserAccountTypeInfo(userProfile.getAccountType());
        }
    }

    /**
     * False for 24 h after a recorded failure. Example: failure at t, check at t + 3,600,000 ms
     * gives false; at t + 86,400,001 ms gives true.
     */
    public boolean isSharedCloudAccessible() {
        boolean accessible = true;
        Date curDate = new Date();
        long curTime = curDate.getTime();
        if (mSharedCloudLastAccessibleTimestamp != UNINITIALIZED && (curTime - mSharedCloudLastAccessibleTimestamp <= CCE_ENCRYPTION_ENABLED_CHECK_DURATION))
            accessible = false;
        return accessible;
    }

    public void setSharedCloudAccessible(boolean accessible) {
        Date curDate = new Date();
        long curTime = curDate.getTime();
        // A failure starts a new window only if none is open or the last one expired, so repeated
        // failures do not extend it; any success clears it.
        if (((mSharedCloudLastAccessibleTimestamp == UNINITIALIZED) || (curTime - mSharedCloudLastAccessibleTimestamp > CCE_ENCRYPTION_ENABLED_CHECK_DURATION)) && !accessible) {
            SVUtils.logit("mSharedCloudLastAccessibleTimestamp set to " + curTime);
            mSharedCloudLastAccessibleTimestamp = curTime;
        } else if (accessible) {
            SVUtils.logit("mSharedCloudLastAccessibleTimestamp set to " + UNINITIALIZED);
            mSharedCloudLastAccessibleTimestamp = UNINITIALIZED;
        }
    }

    // use timer to enable auto upload
    public boolean setAutoUploadAllowed(boolean allowed) {
        // first check if the user is signed in; if not, return false
        if (getInstance().isSignedIn()) {
            // Returns true only when the value was written; signed out, or within one hour of a
            // not-allowed write, it returns false and changes nothing.
            SVUtils.logit("setAutoUploadAllowed called with allowed as " + allowed);
            // check if previous check was done less than MOBILE_LINK_AUTO_UPLOAD_CHECK_DURATION
            SharedPreferences cloudPreferences = getCloudPreferences();
            long autoUploadNotAllowedTimestamp = cloudPreferences.getLong(USER_MOBILE_LINK_AUTO_UPLOAD_NOT_ALLOWED_TIMESTAMP, UNINITIALIZED);
            Date curDate = new Date();
            long curTime = curDate.getTime();
            // Example: not-allowed recorded at 10,000,000 ms, call at 12,000,000 gives 2,000,000 ≤
            // 3,600,000, so ignored; at 13,700,000 it is written.
            if ((autoUploadNotAllowedTimestamp == UNINITIALIZED) || (curTime - autoUploadNotAllowedTimestamp > MOBILE_LINK_AUTO_UPLOAD_CHECK_DURATION)) {
                SVUtils.logit("setAutoUploadAllowed setting auto_upload preference to " + allowed);
                SharedPreferences.Editor editor = getCloudPreferences().edit();
                editor.putBoolean(USER_MOBILE_LINK_AUTO_UPLOAD_ALLOWED, allowed);
                // Allowing clears the timestamp (-1 equals UNINITIALIZED), so a later refusal is
                // accepted at once; refusing records now and starts the one-hour lock.
                editor.putLong(USER_MOBILE_LINK_AUTO_UPLOAD_NOT_ALLOWED_TIMESTAMP, allowed ? -1 : curTime);
                editor.apply();
                return true;
            }
        }
        return false;
    }

    public void setAutoUploadAllowedToFalseFor503Error() {
        // only when the user is signed in
        if (getInstance().isSignedIn()) {
            SVUtils.logit("setAutoUploadAllowedToFalseFor503Error set to false");

            SharedPreferences.Editor editor = getCloudPreferences().edit();
            // Sets not-allowed without recording a timestamp, so it neither starts nor respects
            // the one-hour lock.
            editor.putBoolean(USER_MOBILE_LINK_AUTO_UPLOAD_ALLOWED, false);
            editor.apply();
        }
    }

    public void setMobileLinkOn(boolean isMobileLinkOn) {
        // only when the user is signed in
        if (getInstance().isSignedIn()) {
            SharedPreferences.Editor editor = getCloudPreferences().edit();
            // Written only while signed in; the value is removed on sign-out.
            editor.putBoolean(USER_MOBILE_LINK_ON, isMobileLinkOn);
            editor.apply();
        }
    }

    public boolean isMobileLinkUIVisible() {
        // Reads without a sign-in check, defaulting to false.
        return getCloudPreferences().getBoolean(USER_MOBILE_LINK_UI_VISIBLE, false);
    }

    public void setMobileLinkUIVisible(boolean isVisible) {
        // only when the user is signed in
        if (getInstance().isSignedIn()) {
            SharedPreferences.Editor editor = getCloudPreferences().edit();
            editor.putBoolean(USER_MOBILE_LINK_UI_VISIBLE, isVisible);
            editor.apply();
        }
    }

    public boolean isCellularDataForAutoUploadEnabled() {
        return getCloudPreferences().getBoolean(USER_MOBILE_LINK_CELLULAR_DATA_ENABLED_FOR_UPLOAD, false);
    }

    public void setCellularDataEnabled(boolean isEnabled) {
        // No sign-in check here, unlike the other mobile-link setters.
        SharedPreferences.Editor editor = getCloudPreferences().edit();
        editor.putBoolean(USER_MOBILE_LINK_CELLULAR_DATA_ENABLED_FOR_UPLOAD, isEnabled);
        editor.apply();
    }

    /**
     * Check if should switch over to Stage Servers
     *
     * @return True if stage-servers are used.
     */
    public boolean isStageServer() {
        // Case-sensitive exact match with "Stage"; any other master URI means production.
        String masterURI = getMasterURI();
        return masterURI.equals("Stage");
    }

    public abstract String getMasterURI();

    /**
     * Stub for app to quick token expiraton
     *
     * @return the setting of the new service_expire/
     */
    public abstract boolean quickTokenExpirationOn();


    public abstract void showReviewTermsUseDialog(AppCompatActivity context);

    /**
     * Initialize the context for the the given services account.
     * <br>
     * This method must be called before calling any services APIs.
     *
     */
    public void initiateServiceAccount(boolean init) throws IOException, ServiceThrottledException {

        // The sign-in flag must be set before isSignedIn so an authenticated user not yet in the
        // account manager is not logged out here.
        setUserSigningIn(init);

        if (isSignedIn()) {
            // Saves the auth info, clears the download token and stores the identity, then
            // refreshes subscription status.
            initiateAccount();
            SVUtils.updateSubscriptionStatus();
        }
    }

    /**
     * Broadcast that a user account has been added.
     */
    public void sendUpdateUserAccountHasAdded() {
        // Listeners must register for this exact action string.
        Intent broadcastIntent = new Intent("com.adobe.libs.services.auth.SVInitiateServicesAccountAsyncTask.userAccountAdded");
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(SVContext.getInstance().getAppContext());
        manager.sendBroadcast(broadcastIntent);
    }

    public boolean isSocialLoginEnabled(final AdobeSocialLoginParams.SocialProvider socialProviderType) {
        // Asks the auth manager directly; setSocialSignInPreferences stores these answers.
        return mUXAuthManager.isSocialLoginEnabled(socialProviderType);
    }

    /**
     * @return Google client id to be used by the auth manager for signing in with google.
     */
    public abstract String getGoogleAndroidClientId();

    public String getGooglePlayStorePublicKey() {
        // Default is empty; subclasses override to supply a key.
        return "";
    }

    /**
     * Adds the sign-in source to the context data, builds "state:subSection:action" from the
     * non-null parts, and sends it if an analytics helper exists.
     */
    public void trackAction(final String actionName, final String stateName, final String subSection, HashMap<String, Object> contextData) {
        if (contextData == null) {
            contextData = new HashMap<>();
        }
        SVConstants.SERVICE_AUTH_SIGNIN_TYPE signInSource = SVServicesAccount.getInstance().getSignInType();

        String signInSourceName = SVConstants.SERVICE_AUTH_SIGNIN_TYPE.UNKNOWN.toString();
        // IMS and IMS sign-up both report as "Adobe"; UNKNOWN keeps the enum's string form.
        switch (signInSource) {
            case IMS:
            case IMS_SIGNUP:
                signInSourceName = "Adobe";
                break;
            case APPLE:
                signInSourceName = "Apple";
                break;
            case FACEBOOK:
                signInSourceName = "Facebook";
                break;
            case GOOGLE:
                signInSourceName = "Google";
                break;
            case UNKNOWN:
            default:
                break;
        }
        contextData.put("adb.user.attribute.susisource", signInSourceName);

        String fullActionName = "";

        // Example: state "Home", subSection "Menu", action "Tap" gives "Home:Menu:Tap"; with a
        // null subSection it gives "Home:Tap".
        if (stateName != null)
            fullActionName += (stateName + ":");

        if (subSection != null)
            fullActionName += (subSection + ":");

        if (actionName != null)
            fullActionName += actionName;


        // The helper was taken from the context at construction and may be null, in which case
        // nothing is sent.
        if (mAnalyticsHelper != null) {
            mAnalyticsHelper.trackEvent(fullActionName, contextData);
        }

    }


    /**
     * Static flag shared by every instance; no other code here reads it.
     */
    public void setSignInScreenShownInClient(boolean bool) {
        sSignInScreenShownInClient = bool;
    }

    public boolean getSignInScreenShownInClient() {
        return sSignInScreenShownInClient;
    }

    public abstract JSONObject getAnalyticsStateCodeForSocialSigninInJSON();

    protected abstract String getNGLAppId();

    /**
     * Returns the flag itself, not a copy, so callers reset the continuable screen state through
     * it.
     */
    public AtomicBoolean getIsContinuableScreenShown() {
        return this.mContinuableScreenShown;
    }

    public boolean isEditPDFAllowed() {
        // Either the Pro entitlement or a premium-level subscription allows editing.
        return isEntitledForService(SVConstants.SERVICE_TYPE.ACROBATPRO_SERVICE) || isSubscriptionAvailableForService(SVConstants.SERVICES_VARIANTS.ACROBAT_PREMIUM_SUBSCRIPTION);
    }

    public AdobeUXAuthManagerRestricted getUXAuthManager() {
        return mUXAuthManager;
    }

    public void setIsAppInBackground(boolean isAppInBackground) {
        sIsAppInBackground = isAppInBackground;
    }

    public boolean getIsAppInBackground() {
        return sIsAppInBackground;
    }

    /**
     * Handles continuable auth events: age, terms or email verification open the continuable
     * activity once; other continuable errors start a reauthentication; anything else removes the
     * account.
     */
    private class SVServicesReauthContinuableObserver implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            AdobeNotification notification = (AdobeNotification) data;
            // Only notifications carrying an "Error" entry are handled; the value is cast to the
            // auth exception type.
            if (notification.getInfo() != null && notification.getInfo().get("Error") != null) {
                final AdobeAuthException exp = (AdobeAuthException) notification.getInfo().get("Error");
                BBLogUtils.logError("Received continuable event from CSDK " + exp.getDescription());

                if (exp.getErrorCode() == AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_AGE_VERIFICATION ||
                        exp.getErrorCode() == AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_UPDATED_TOU ||
                        exp.getErrorCode() == AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_EMAIL_VERIFICATION) {

                    // If continuable activity is on screen, do nothing
                    if (!getIsContinuableScreenShown().compareAndSet(false, true)) {
                        // compareAndSet failed, so the screen is already shown and this event is
                        // dropped.
                        return;
                    }

                    if (getIsAppInBackground()) {
                        SVAnalytics.getInstance().trackAction("TOU Accept needed:Background", "TOU", null, null);
                    } else {
                        SVAnalytics.getInstance().trackAction("TOU Accept needed", "TOU", null, null);
                    }

                    // Posted to the main looper with a 1 ms delay so the activity starts from the
                    // main thread, whatever thread delivered the notification.
                    Handler h1 = new Handler(Looper.getMainLooper());
                    h1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final Intent activityIntent = new Intent(SVContext.getInstance().getAppContext(), SVServiceIMSContinuableActivity.class);
                            activityIntent.putExtra(CONTINUABLE_KEY, exp.getErrorCode().toString());
                            // NEW_TASK is needed because the activity is started from the
                            // application context, not from an activity.
                            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            SVContext.getInstance().getAppContext().startActivity(activityIntent);
                        }
                    }, 1);
                } else {
                    // try refreshing the token again
                    if (AdobeUXAuthManagerRestricted.getSharedAuthManagerRestricted().isContinuableError(exp.getErrorCode())) {
                        // A continuable error that is not one of the three screen cases retries by
                        // reauthenticating in a background task.
                        SVCloudNetworkManager.SVReAuthenticateAccountAsyncTask obj = new SVCloudNetworkManager.SVReAuthenticateAccountAsyncTask();
                        obj.taskExecute();
                    } else
                        SVServicesAccount.getInstance().removeAccount();
                }
            }
        }
    }

    /**
     * Watches login notifications and clears local tokens only when the error says user
     * interaction is required; other login errors are ignored.
     */
    private class SVServicesReauthLoginObserver implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            AdobeNotification notification = (AdobeNotification) data;
            if (notification.getInfo() != null && notification.getInfo().get("Error") != null) {
                AdobeAuthException e = (AdobeAuthException) notification.getInfo().get("Error");
                if (e != null) {
                    // Check to see if user needs to interact with login screen again (ex: 3rd party token expires - access token refresh fails forever)
                    if (e.getErrorCode() == AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_USER_INTERACTION_REQUIRED) {
                        BBLogUtils.logError("Access Token permanently dead, CSDK performing emergency logout");
                        // Clears local state without calling the auth manager's logout, unlike
                        // removeAccount.
                        removeAccountTokens();
                    }
                }
            }
        }
    }
}
