package com.adobe.creativesdk.foundation.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeAuthSocialSessionLauncher;
import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeGoogleLoginParams;
import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeUXAuthManagerRestricted;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIMSEnvironment;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthSignInActivity;
import com.adobe.creativesdk.foundation.internal.common.AdobeCSDKFoundationInternal;
import com.adobe.creativesdk.foundation.paywall.PayWallData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ImsRoutes;
import standin.StandInServer;

/** The SDK's own sign-in screen against the stand-in IMS: the rules the app's sign-in jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdobeAuthSignInTest {
    private final AdobeUXAuthManagerRestricted mAuth = AdobeUXAuthManagerRestricted.getSharedAuthManagerRestricted();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        ImsRoutes.addUser("ann@example.com", "secret", "Ann Lee");
        AdobeCSDKFoundationInternal.initializeCSDKFoundation(RuntimeEnvironment.getApplication(),
                AdobeAuthIMSEnvironment.AdobeAuthIMSEnvironmentStageUS);
        AdobeAuthIdentityManagementService.getSharedInstance().setClientCredentials(new IAdobeAuthClientCredentials() {
            public String getClientID() { return "test-client"; }
            public String getClientSecret() { return "test-secret"; }
            public String getRedirectURI() { return "test://path"; }
            public String[] getAdditionalScopesList() { return new String[]{"openid", "AdobeID"}; }
        });
    }

    private ActivityController<AdobeAuthSignInActivity> openSignIn() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        mAuth.login(new AdobeAuthSessionLauncher.Builder().withActivity(host).withRequestCode(1001).build());
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(AdobeAuthSignInActivity.class, started).setup();
    }

    private static <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text.equals(String.valueOf(((TextView) v).getHint())) || text.equals(((TextView) v).getText().toString())))
            return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void signIn(Activity screen, String email, String password) {
        View root = screen.findViewById(android.R.id.content);
        find(root, EditText.class, "Email address").setText(email);
        find(root, EditText.class, "Password").setText(password);
        find(root, Button.class, "Sign in").performClick();
    }

    @Test
    public void signingInStoresTheUsersTokensAndProfile() throws Exception {
        AdobeAuthSignInActivity screen = openSignIn().get();
        signIn(screen, "ann@example.com", "secret");
        await(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(mAuth.isAuthenticated());
        assertTrue(mAuth.hasValidAccessToken());
        assertEquals("Ann Lee", mAuth.getUserProfile().getDisplayName());
        assertEquals("ann@example.com", mAuth.getUserProfile().getEmail());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndBackingOutCancels() throws Exception {
        AdobeAuthSignInActivity screen = openSignIn().get();
        signIn(screen, "ann@example.com", "wrong");
        View root = screen.findViewById(android.R.id.content);
        await(() -> find(root, TextView.class, "The email address or password is incorrect.") != null);

        assertTrue(find(root, TextView.class, "The email address or password is incorrect.") != null);
        assertFalse(screen.isFinishing());
        assertFalse(mAuth.isAuthenticated());

        screen.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void aPendingTermsStepIsShownAndContinuingItSignsIn() throws Exception {
        ImsRoutes.addUser("tom@example.com", "secret", "Tom");
        ImsRoutes.requireStep("tom@example.com", "tou_required");
        AdobeAuthSignInActivity screen = openSignIn().get();
        signIn(screen, "tom@example.com", "secret");
        View root = screen.findViewById(android.R.id.content);
        await(() -> find(root, Button.class, "Continue") != null);
        assertFalse(mAuth.isAuthenticated());

        find(root, Button.class, "Continue").performClick();
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Tom", mAuth.getUserProfile().getDisplayName());
    }

    @Test
    public void aGoogleTokenSignsInAndAnEndedSessionReportsLoggedOut() throws Exception {
        String claims = "{\"sub\":\"g-42\",\"email\":\"gail@gmail.example\",\"name\":\"Gail\"}";
        String idToken = "h." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".s";
        List<AdobeAuthSessionHelper.AdobeAuthStatus> statuses = new ArrayList<>();
        AdobeAuthSessionHelper helper = new AdobeAuthSessionHelper(new AdobeAuthSessionHelper.IAdobeAuthStatusCallback() {
            public void call(AdobeAuthSessionHelper.AdobeAuthStatus status, AdobeAuthException e) { statuses.add(status); }
            public void call(PayWallData payWallData) { }
        });
        helper.onResume();

        mAuth.socialLogin(new AdobeAuthSocialSessionLauncher.Builder().withContext(RuntimeEnvironment.getApplication())
                .withSocialLoginParams(new AdobeGoogleLoginParams(idToken)).withRequestCode(2001).build());
        await(() -> !statuses.isEmpty());
        assertEquals(AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLoggedIn, statuses.get(0));
        assertEquals("gail@gmail.example", mAuth.getUserProfile().getEmail());

        // the server ends the session: the next refresh cannot continue it, and the SDK signs out
        ImsRoutes.revokeRefreshTokens("gail@gmail.example");
        assertTrue(mAuth.reAuthenticate());
        await(() -> statuses.contains(AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLoggedOut));
        assertFalse(mAuth.isAuthenticated());
        helper.onPause();
    }
}
