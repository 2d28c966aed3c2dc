package com.adobe.fas.view.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthSignInActivity;
import com.adobe.fas.Home.FASHome;
import com.adobe.fas.R;
import com.adobe.fas.auth.FasAccountManager;
import com.adobe.fas.view.custom.GifImageView;
import com.adobe.fas.analytics.UserDataConsent;
import com.adobe.fas.extensions.SharedPreferenceExtKt;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import standin.ImsRoutes;
import standin.StandInServer;

/** Signing in from FASHome as a user does: the promo, the SDK's sign-in screen, the stand-in IMS, back to home. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON) // the app starts in each test as in a new process (NewProcess)
public class SignInJobsTest {

    @Before
    public void setUp() throws Exception {
        com.adobe.fas.NewProcess.reset();
        StandInServer.start();
        ImsRoutes.addUser("ann@example.com", "secret", "Ann Lee");
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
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

    /** The SDK's sign-in screen, once the app has opened it. */
    private static AdobeAuthSignInActivity sdkScreen() throws Exception {
        Intent[] opened = {null};
        await(() -> {
            Intent next;
            while (opened[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (AdobeAuthSignInActivity.class.getName().equals(next.getComponent().getClassName())) opened[0] = next;
            }
            return opened[0] != null;
        });
        return Robolectric.buildActivity(AdobeAuthSignInActivity.class, opened[0]).setup().get();
    }

    /** The SDK's sign-in screen the app opened, filled in and sent. */
    private static AdobeAuthSignInActivity signInOnSdkScreen(String email, String password) throws Exception {
        AdobeAuthSignInActivity screen = sdkScreen();
        View root = screen.findViewById(android.R.id.content);
        find(root, EditText.class, "Email address").setText(email);
        find(root, EditText.class, "Password").setText(password);
        find(root, Button.class, "Sign in").performClick();
        return screen;
    }

    @Test
    public void signInWithAnAdobeIdFromTheLaunchPromo() throws Exception {
        // FASHome opens the promo for result 5001
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        home.startActivityForResult(new Intent(home, LaunchActivity.class), LoginBaseActivity.LOGIN_REQUEST_CODE);
        Intent promoIntent = shadowOf(home).getNextStartedActivityForResult().intent;

        LaunchActivity promo = Robolectric.buildActivity(LaunchActivity.class, promoIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GifImageView signature = promo.findViewById(R.id.givAnimatedSignature);
        assertNotNull(signature.getDrawable());
        View root = promo.findViewById(android.R.id.content);
        assertNotNull(find(root, Button.class, "Sign in with Google"));
        find(root, TextView.class, "Sign in or sign up with your account").performClick();

        AdobeAuthSignInActivity sdkScreen = signInOnSdkScreen("ann@example.com", "secret");
        await(promo::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(promo).getResultCode());
        assertTrue(sdkScreen.isFinishing());
        assertTrue(FasAccountManager.isAuthenticated());
        assertEquals("Ann Lee", FasAccountManager.getDisplayName());
    }

    /** The promo or sign-in screen a FASHome-like host opened for result 5001. */
    private static <T extends Activity> T openForLogin(Class<T> screen) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        home.startActivityForResult(new Intent(home, screen), LoginBaseActivity.LOGIN_REQUEST_CODE);
        T opened = Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    @Test
    public void signUpOpensTheSdkSignUpPageAndEndsSignedIn() throws Exception {
        LoginActivity login = openForLogin(LoginActivity.class);
        FasAccountManager.INSTANCE.imsSignUp(login.getApplicationContext());
        AdobeAuthSignInActivity screen = sdkScreen();
        View root = screen.findViewById(android.R.id.content);
        find(root, EditText.class, "First name").setText("Bo");
        find(root, EditText.class, "Last name").setText("Ng");
        find(root, EditText.class, "Email address").setText("bo@example.com");
        find(root, EditText.class, "Password").setText("pw");
        find(root, Button.class, "Create account").performClick();
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("Bo Ng", FasAccountManager.getDisplayName());
        assertEquals("bo@example.com", FasAccountManager.getEmail());
    }

    @Test
    public void signInWithApple() throws Exception {
        LoginActivity login = openForLogin(LoginActivity.class);
        find(login.findViewById(android.R.id.content), Button.class, "Sign in with Apple").performClick();
        AdobeAuthSignInActivity screen = signInOnSdkScreen("cy@icloud.example", "apple-pw");
        assertNotNull(find(screen.findViewById(android.R.id.content), TextView.class, "Sign in with Apple"));
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("cy@icloud.example", FasAccountManager.getEmail());
    }

    @Test
    public void aCancelledSignInLeavesThePromoOpenAndIdle() throws Exception {
        LaunchActivity promo = openForLogin(LaunchActivity.class);
        View root = promo.findViewById(android.R.id.content);
        find(root, TextView.class, "Sign in or sign up with your account").performClick();
        AdobeAuthSignInActivity screen = sdkScreen();
        assertEquals(Boolean.TRUE, promo.getLoginControlStateViewModel().isDoingLogin().getValue());

        screen.onBackPressed();
        await(() -> Boolean.FALSE.equals(promo.getLoginControlStateViewModel().isDoingLogin().getValue()));
        assertEquals(Boolean.FALSE, promo.getLoginControlStateViewModel().isDoingLogin().getValue());
        assertTrue(!promo.isFinishing() && !FasAccountManager.isAuthenticated());
    }

    @Test
    public void theDataUsageNoticeShowsOnceAfterSignIn() throws Exception {
        LoginActivity login = openForLogin(LoginActivity.class);
        FasAccountManager.INSTANCE.imsLogin(login.getApplicationContext());
        signInOnSdkScreen("ann@example.com", "secret");
        await(login::isFinishing);

        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        boolean[] dismissed = {false};
        assertTrue(UserDataConsent.INSTANCE.launchNoticeDialogIfNeeded(home, () -> { dismissed[0] = true; return kotlin.Unit.INSTANCE; }));
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("AdobeDataUsageNotice")).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dismissed[0]);
        assertTrue(!UserDataConsent.INSTANCE.launchNoticeDialogIfNeeded(home, null));
    }

    @Test
    public void signOutEndsTheSessionAndResetsTheLaunchCounter() throws Exception {
        LoginActivity login = openForLogin(LoginActivity.class);
        FasAccountManager.INSTANCE.imsLogin(login.getApplicationContext());
        signInOnSdkScreen("ann@example.com", "secret");
        await(login::isFinishing);
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SharedPreferenceExtKt.increaseLaunchScreenCount(home);
        FasAccountManager.logout(home, false);
        await(() -> !FasAccountManager.isAuthenticated());
        assertTrue(!FasAccountManager.isAuthenticated());
        assertEquals(0, SharedPreferenceExtKt.getLaunchScreenCount(home));
    }
}
