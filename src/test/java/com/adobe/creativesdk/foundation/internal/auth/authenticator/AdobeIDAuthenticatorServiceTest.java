/*
 * Binds AdobeCSDKAdobeIDAuthenticatorServiceDC through its onBind binder and calls it through the
 * IAccountAuthenticator interface, as AccountManager does. The checks are that addAccount stores
 * the Adobe ID and token from the options, and that getAuthToken returns the token when the
 * options carry the caller's uid. Without a uid, getAuthToken answers with an error instead. The
 * response object stores every answer in result, so each assertion reads result after its call.
 * bind grants ACCOUNT_MANAGER and binds a new service before each test.
 */
package com.adobe.creativesdk.foundation.internal.auth.authenticator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The account authenticator service, bound as AccountManager binds it: it keeps the account and its token for trusted callers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdobeIDAuthenticatorServiceTest {
    /**
     * Account type for the DC service; the account is added and looked up under this type.
     */
    private static final String TYPE = "com.adobe.creativesdk.foundation.auth.adobeID.DC";
    private IAccountAuthenticator authenticator;
    private Bundle result;

    /**
     * Holds the last answer in result. onError turns a failure into a bundle under KEY_ERROR_CODE,
     * so failures delivered that way are read from the same bundle as successes.
     */
    private final IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
        @Override public void onResult(Bundle value) { result = value; }
        @Override public void onRequestContinued() { }
        @Override public void onError(int errorCode, String errorMessage) {
            result = new Bundle();
            result.putInt(AccountManager.KEY_ERROR_CODE, errorCode);
        }
    };

    @Before
    public void bind() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        AdobeCSDKAdobeIDAuthenticatorServiceDC service = Robolectric.buildService(AdobeCSDKAdobeIDAuthenticatorServiceDC.class).create().get();
        // The intent action is the one used to bind account authenticators. asInterface wraps the
        // returned binder so that calls go through the AIDL interface.
        authenticator = IAccountAuthenticator.Stub.asInterface(service.onBind(new Intent("android.accounts.AccountAuthenticator")));
    }

    /**
     * Puts a uid under the callerUid key, the option the service compares with its own uid.
     */
    private static Bundle caller(int uid) {
        Bundle options = new Bundle();
        options.putInt("callerUid", uid);
        return options;
    }

    @Test
    public void addsTheAccountAndHandsItsTokenToATrustedCallerOnly() throws Exception {
        // The test's own uid makes the caller the same app as the service.
        Bundle add = caller(Process.myUid());
        add.putString("adbAuth_adobeId", "signer@example.com");
        add.putString("adbAuth_authtoken", "token-123");
        // The service takes the account name from adbAuth_adobeId and the token from
        // adbAuth_authtoken.
        authenticator.addAccount(response, TYPE, null, null, add);
        assertEquals("signer@example.com", result.getString(AccountManager.KEY_ACCOUNT_NAME));
        Account account = new Account("signer@example.com", TYPE);
        assertEquals(1, AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType(TYPE).length);

        authenticator.getAuthToken(response, account, "AdobeID access", caller(Process.myUid()));
        assertEquals("token-123", result.getString(AccountManager.KEY_AUTHTOKEN));

        // a caller that AccountManager did not vouch for (no caller uid; Robolectric's checkSignatures matches every uid)
        authenticator.getAuthToken(response, account, "AdobeID access", new Bundle());
        assertEquals(7, result.getInt(AccountManager.KEY_ERROR_CODE));
        assertEquals("caller UID Different", result.getString(AccountManager.KEY_ERROR_MESSAGE));
    }
}
