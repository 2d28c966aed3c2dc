/*
 * Android account authenticator that keeps a single Adobe ID account and stores its token as the
 * AccountManager password. addAccount and getAuthToken serve only callers whose uid, read from the
 * options bundle, is signed with the same certificate as this app. addAccount replaces or reuses
 * the first existing account of the hard-coded type and then writes the new token. getAuthToken
 * returns that stored password together with a shared AES key and this app's uid. The remaining
 * operations return null or a fixed false, and user-facing toasts are posted to the main thread.
 */
package com.adobe.creativesdk.foundation.internal.auth.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.adobe.creativesdk.foundation.auth.R;
import com.adobe.creativesdk.foundation.internal.auth.AdobeCSDKAuthSharedDeviceTokenAESKeyMgr;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCipherException;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

public class AdobeCSDKAdobeIDAuthenticatorCC extends AbstractAccountAuthenticator {
    public static final String ADOBEID_AUTHENTICATOR_ADDACCOUNT_DUETO_SIGNUP_REQUEST = "adbAuth_addaccount_signup_force";
    /**
     * The add-account request must supply both this key and the user name key; the user name key's
     * value is the same literal that addAccount tests directly.
     */
    public static final String ADOBEID_AUTHENTICATOR_ADD_ACCOUNT_AUTHTOKEN = "adbAuth_authtoken";
    public static final String ADOBEID_AUTHENTICATOR_ADD_ACCOUNT_USERNAME = "adbAuth_adobeId";
    private static final String ADOBEID_AUTHENTICATOR_AUTH_TOKEN = "adbIdauthtoken_key";
    public static final String ADOBEID_AUTHENTICATOR_DEVICE_TOKEN_SHARED_AES_KEY = "adbAuth_device_token_aes_key";
    public static final String ADOBEID_AUTHENTICATOR_REMOVE_ACCOUNT_EXPLICITLY_REQUEST = "adbAuth_removeaccount";
    public static final String ADOBEID_AUTHENTICATOR_UID = "adbAuth_authenticator_uid";
    private boolean _shouldAllowAccountRemovalInNextCall = false;
    private Handler handler;
    private final Context mContext;

    public AdobeCSDKAdobeIDAuthenticatorCC(Context context) {
        super(context);
        this.mContext = context;
        // The handler is bound to the main looper whatever thread builds the authenticator, so
        // showToast can be called from binder threads.
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Compares the signing certificates of this app's uid and the caller's uid; any result other
     * than SIGNATURE_MATCH, such as no match or an unknown uid, yields false.
     */
    private boolean doesCallerUidSignatureMatchWithThisAuthenticator(int callingUid) {
        return this.mContext.getPackageManager().checkSignatures(this.mContext.getApplicationInfo().uid, callingUid) == PackageManager.SIGNATURE_MATCH;
    }

    /**
     * Null options, or options without an int under "callerUid" (read as -1), are rejected before
     * any signature check.
     */
    private boolean checkCallerPermission(Bundle options) {
        if (options == null) {
            return false;
        }
        int uId = options.getInt("callerUid", -1);
        return uId != -1 ? doesCallerUidSignatureMatchWithThisAuthenticator(uId) : false;
    }

    private void initializeDeviceTokenSharedAESKey() throws AdobeCipherException {
        AdobeCSDKAuthSharedDeviceTokenAESKeyMgr.getInstance().initializeDeviceTokenAES(this.mContext);
    }

    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        Account account;
        LogText("in addAccount : Trying adding account ");
        Bundle resultBundle = new Bundle();
        // Both the user name and the token must be present.
        if (!checkCallerPermission(options) || options == null || !options.containsKey("adbAuth_adobeId") || !options.containsKey(ADOBEID_AUTHENTICATOR_ADD_ACCOUNT_AUTHTOKEN)) {
            LogText("in addAccount : Permission Denied Or Bad Request - FAIL ");
            // A rejected request does not throw: it returns a bundle with ERROR_CODE_CANCELED and
            // no account, and it also shows a toast.
            resultBundle.putInt("errorCode", AccountManager.ERROR_CODE_CANCELED);
            showToast(this.mContext.getResources().getString(R.string.adobe_csdk_account_operation_not_supported));
        } else {
            String accountName = options.getString(ADOBEID_AUTHENTICATOR_ADD_ACCOUNT_USERNAME);
            String authToken = options.getString(ADOBEID_AUTHENTICATOR_ADD_ACCOUNT_AUTHTOKEN);
            account = new Account(accountName, accountType);
            boolean needToAddAccountExplicitely = true;
            AccountManager accountManager = AccountManager.get(this.mContext);
            Account[] existingAccounts = accountManager.getAccountsByType("com.adobe.creativesdk.foundation.auth.adobeID.CC");
            if (existingAccounts != null && existingAccounts.length > 0) {
                LogText("in addAccount : more than one account - remove the existing one");
                if (accountName.equalsIgnoreCase(existingAccounts[0].name)) {
                    LogText("in addAccount : existing one same as the new one - so just udpate");
                    account = existingAccounts[0];
                    needToAddAccountExplicitely = false;
                } else {
                    removeAdobeIDAccount(existingAccounts[0]);
                }
            }
            if (needToAddAccountExplicitely) {
                LogText("in addAccount : everything Ok . adding account to Account Manager " + accountName);
                // addAccountExplicitly runs inside the log argument, so it still happens even
                // though LogText does nothing; deleting this log line would stop the account from
                // being added. The account is created without a password, and the token is set on
                // the next step.
                LogText("in addAccount : Adding Account Manager  returned " + Boolean.toString(accountManager.addAccountExplicitly(account, null, null)));
            }
            // Despite the method name, the token goes into the account's AccountManager password,
            // not into SharedPreferences; this is also the case for a reused account.
            storeAuthTokenInPreference(account, authToken);
            // These are the standard AccountManager result keys for account name, account type and
            // auth token.
            resultBundle.putString("authAccount", accountName);
            resultBundle.putString("accountType", accountType);
            resultBundle.putString("authtoken", authToken);
        }
        return resultBundle;
    }

    /**
     * Toast needs a looper thread, so the message is posted to the main handler rather than shown
     * on the calling binder thread.
     */
    private void showToast(final String message) {
        this.handler.post(new Runnable() {
            public void run() {
                Toast.makeText(AdobeCSDKAdobeIDAuthenticatorCC.this.mContext, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The stored token is cleared before the asynchronous removeAccount call, which has no
     * callback. Any exception is logged and swallowed, so addAccount goes on to add the new
     * account either way.
     */
    private void removeAdobeIDAccount(Account account) {
        LogText("in getAuthToken : Remove AdobeId account request - removing the account");
        this._shouldAllowAccountRemovalInNextCall = true;
        try {
            removeAuthTokenInPreference(account);
            AccountManager.get(this.mContext).removeAccount(account, null, null);
        } catch (Exception e) {
            AdobeLogger.log(Level.ERROR, e.getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    private String getAuthTokenFromPreference(Account account) {
        return AccountManager.get(this.mContext).getPassword(account);
    }

    /**
     * Clearing the password makes getAuthTokenFromPreference return nothing, so a later
     * getAuthToken for this account answers ERROR_CODE_BAD_AUTHENTICATION.
     */
    private void removeAuthTokenInPreference(Account account) {
        AccountManager accountManager = AccountManager.get(this.mContext);
        accountManager.invalidateAuthToken(account.type, null);
        accountManager.setPassword(account, null);
    }

    private void storeAuthTokenInPreference(Account account, String authToken) {
        AccountManager.get(this.mContext).setPassword(account, authToken);
    }

    private SharedPreferences getSharedPreference() {
        return this.mContext.getSharedPreferences("adobeIdAuthenticator_data", Context.MODE_PRIVATE);
    }

    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
        return null;
    }

    /**
     * The same label is returned whatever authTokenType is requested.
     */
    public String getAuthTokenLabel(String authTokenType) {
        return this.mContext.getResources().getString(R.string.adobe_csdk_id_authenticator_accesslabel);
    }

    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        return null;
    }

    /**
     * Every feature query is answered false under the standard boolean-result key, with no check
     * of the account or the feature list.
     */
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
        Bundle resultBundle = new Bundle();
        resultBundle.putBoolean("booleanResult", false);
        return resultBundle;
    }

    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        LogText("in getAuthToken : fetch token");
        boolean isCallerUidValid = checkCallerPermission(options);
        // Only the "AdobeID access" token type is served. When both
        // checks fail, the caller-uid message wins.
        if (!isCallerUidValid || !authTokenType.equals("AdobeID access")) {
            LogText("in getAuthToken : FAILING due to permission check");
            Bundle failBundle = new Bundle();
            // Permission or type failures return ERROR_CODE_BAD_ARGUMENTS plus a reason under the
            // standard error-message key, instead of throwing.
            failBundle.putInt("errorCode", AccountManager.ERROR_CODE_BAD_ARGUMENTS);
            String errorReason = "invalid authTokenType";
            if (!isCallerUidValid) {
                errorReason = "caller UID Different";
            }
            failBundle.putString("errorMessage", errorReason);
            return failBundle;
        } else {
            // The token is the password written by addAccount; a null or empty value produces a
            // bundle with only ERROR_CODE_BAD_AUTHENTICATION.
            String authToken = getAuthTokenFromPreference(account);
            Bundle resultBundle = new Bundle();
            LogText("in getAuthToken : Try getting authtoken from preference");
            if (TextUtils.isEmpty(authToken)) {
                LogText("in getAuthToken : auth Token not present in preference");
                resultBundle.putInt("errorCode", AccountManager.ERROR_CODE_BAD_AUTHENTICATION);
            } else {
                LogText("in getAuthToken : seems to have a Valid Token");
                resultBundle.putString("authAccount", account.name);
                resultBundle.putString("accountType", account.type);
                resultBundle.putString("authtoken", authToken);
                // Besides the standard keys, the result carries the singleton's shared
                // device-token AES key and this app's uid, under literals equal to the two public
                // key constants.
                resultBundle.putString("adbAuth_device_token_aes_key", AdobeCSDKAuthSharedDeviceTokenAESKeyMgr.getInstance().getDeviceTokenSharedAESKey());
                resultBundle.putInt("adbAuth_authenticator_uid", this.mContext.getApplicationInfo().uid);
            }
            return resultBundle;
        }
    }

    /**
     * The body is empty, so calls produce no output, although their arguments are still evaluated.
     */
    public static void LogText(String text) {
    }
}
