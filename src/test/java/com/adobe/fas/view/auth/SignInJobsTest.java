package com.adobe.fas.view.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.adobe.libs.services.auth.SVServiceIMSContinuableActivity;
import com.adobe.fas.DataStorage.FASDocStore;
import com.adobe.fas.model.Form;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.adobe.fas.auth.FasAccountManager;
import com.adobe.fas.view.custom.GifImageView;
import com.adobe.fas.analytics.UserDataConsent;
import com.adobe.fas.extensions.SharedPreferenceExtKt;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Parcelable;

import androidx.fragment.app.DialogFragment;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import android.app.AlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import standin.ImsRoutes;
import standin.StandInServer;

/** Signing in from FASHome as a user does: the promo, the SDK's sign-in screen, the stand-in IMS, back to home. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON) // the app starts in each test as in a new process (NewProcess)
public class SignInJobsTest {

    /**
     * Most tests sign in as the user registered here; a test that needs another user adds its own.
     */
    @Before
    public void setUp() throws Exception {
        com.adobe.fas.NewProcess.reset();
        StandInServer.start();
        ImsRoutes.addUser("ann@example.com", "secret", "Ann Lee");
    }

    /**
     * Checks the condition before every round, so a condition that already holds costs only the
     * final idle.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms of looper time plus a 10 ms sleep; running out does not
        // fail, so the caller's next assertion reports it.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10)); // the main looper's clock moves on too
            Thread.sleep(10);
        }
        // One last idle runs whatever the met condition posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first view, depth first, of the given type whose hint or text equals text; null
     * when none does.
     */
    private static <T extends View> T find(View v, Class<T> type, String text) {
        // The cast to TextView means type must be TextView or one of its subclasses, or a type
        // match throws ClassCastException.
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
        // A one-element array, because the lambda below can only write to an effectively final
        // local.
        Intent[] opened = {null};
        await(() -> {
            Intent next;
            // Drains the app's queue of started intents and drops every one that is not the SDK
            // sign-in screen; the drain runs inside await, so starts that come later are still
            // found.
            while (opened[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (AdobeAuthSignInActivity.class.getName().equals(next.getComponent().getClassName())) opened[0] = next;
            }
            return opened[0] != null;
        });
        // Built with the captured intent, so the screen runs in the mode the app asked for.
        return Robolectric.buildActivity(AdobeAuthSignInActivity.class, opened[0]).setup().get();
    }

    /** The SDK's sign-in screen the app opened, filled in and sent. */
    private static AdobeAuthSignInActivity signInOnSdkScreen(String email, String password) throws Exception {
        // The fields are found by their hints and the button by its label; the screen is returned
        // so callers can look for messages on it.
        AdobeAuthSignInActivity screen = sdkScreen();
        View root = screen.findViewById(android.R.id.content);
        find(root, EditText.class, "Email address").setText(email);
        find(root, EditText.class, "Password").setText(password);
        find(root, Button.class, "Sign in").performClick();
        return screen;
    }

    /** FASHome started as Android starts it; it opens the promo for result 5001. */
    private static FASHome startHome() {
        FASHome home = Robolectric.buildActivity(FASHome.class).setup().get();
        // The promo start that home posts has happened once the looper is idle.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The promo FASHome opened, signed in with an Adobe ID, and its result handed back to FASHome. */
    private static LaunchActivity signInFromThePromo(FASHome home, String email, String password) throws Exception {
        // get rather than peek takes the intent off the queue.
        org.robolectric.shadows.ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginBaseActivity.LOGIN_REQUEST_CODE, opened.requestCode);
        LaunchActivity promo = Robolectric.buildActivity(LaunchActivity.class, opened.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // This link opens the SDK's email and password screen.
        find(promo.findViewById(android.R.id.content), TextView.class, "Sign in or sign up with your account").performClick();
        signInOnSdkScreen(email, password);
        // The promo finishes once the sign-in is through, and only then are its result code and
        // data set.
        await(promo::isFinishing);
        // Hands the promo's result to home, as the system would.
        shadowOf(home).receiveResult(opened.intent, shadowOf(promo).getResultCode(), shadowOf(promo).getResultIntent());
        return promo;
    }

    @Test
    public void signInWithAnAdobeIdFromTheLaunchPromo() throws Exception {
        FASHome home = startHome();
        // peek leaves the intent queued for signInFromThePromo to take.
        org.robolectric.shadows.ShadowActivity.IntentForResult opened = shadowOf(home).peekNextStartedActivityForResult();
        LaunchActivity shown = Robolectric.buildActivity(LaunchActivity.class, opened.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GifImageView signature = shown.findViewById(R.id.givAnimatedSignature);
        // The animation must have a drawable loaded; the Google button must be shown as well.
        assertNotNull(signature.getDrawable());
        assertNotNull(find(shown.findViewById(android.R.id.content), Button.class, "Sign in with Google"));

        LaunchActivity promo = signInFromThePromo(home, "ann@example.com", "secret");
        assertEquals(Activity.RESULT_OK, shadowOf(promo).getResultCode());
        // the token validated and the user initialised on the server, the data-usage notice comes first, once
        await(() -> home.getSupportFragmentManager().findFragmentByTag("AdobeDataUsageNotice") != null);
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("AdobeDataUsageNotice")).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns false now that the notice has been seen, so the notice does not show a second
        // time.
        assertTrue(!UserDataConsent.INSTANCE.launchNoticeDialogIfNeeded(home, null));
        // then "store your profile online?": turning it on syncs the profile and opens it
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The store-online question follows the notice; accepting it turns on online sync and
        // opens the user-info fragment.
        assertEquals(home.getString(R.string.store_profile_online), shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SharedPreferenceExtKt.isOnlineSyncEnabled(home));
        assertNotNull(home.findViewById(R.id.fragUserInfo));

        // back on the home, the overflow shows who is signed in and offers to sign out
        home.onBackPressed();
        // A second of looper time lets the profile panel close before the overflow menu is used.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        shadowOf(home).clickMenuItem(R.id.action_overflow);
        View overflow = shadowOf(home.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Ann Lee", ((TextView) overflow.findViewById(R.id.tvDisplayName)).getText().toString());
        assertEquals(home.getString(R.string.signout), ((Button) overflow.findViewById(R.id.btnLogin)).getText().toString());
        shadowOf(home).clickMenuItem(R.id.action_overflow); // and closes it again
    }

    @Test
    public void aNewAccountIsCreatedFromTheSignInScreenAndEndsSignedInOnTheHome() throws Exception {
        FASHome home = startHome();
        org.robolectric.shadows.ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        LaunchActivity promo = Robolectric.buildActivity(LaunchActivity.class, opened.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        find(promo.findViewById(android.R.id.content), TextView.class, "Sign in or sign up with your account").performClick();
        View root = sdkScreen().findViewById(android.R.id.content);
        // Switches the same SDK screen to its sign-up form; the fields below are found on it by
        // hint.
        find(root, Button.class, "New here? Create an account").performClick();
        find(root, EditText.class, "First name").setText("Di");
        find(root, EditText.class, "Last name").setText("Ruiz");
        find(root, EditText.class, "Email address").setText("di@example.com");
        find(root, EditText.class, "Password").setText("pw");
        find(root, Button.class, "Create account").performClick();
        await(promo::isFinishing);
        // Creating the account signs in as well, so the promo ends with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(promo).getResultCode());
        shadowOf(home).receiveResult(opened.intent, shadowOf(promo).getResultCode(), shadowOf(promo).getResultIntent());
        await(() -> home.getSupportFragmentManager().findFragmentByTag("AdobeDataUsageNotice") != null);
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("AdobeDataUsageNotice"));
        // The display name is the first and last names joined by a space.
        assertEquals("Di Ruiz", FasAccountManager.getDisplayName());
        assertEquals("di@example.com", FasAccountManager.getEmail());
    }

    @Test
    public void aStepThatEndedOnTheServerShowsTheServersMessage() throws Exception {
        ImsRoutes.addUser("tess@example.com", "secret", "Tess");
        // Holds this user at a terms step when they sign in.
        ImsRoutes.requireStep("tess@example.com", "tou_required");
        LoginActivity login = openForLogin(LoginActivity.class);
        // Starts the SDK sign-in directly from the account manager, not from a button on the login
        // screen.
        FasAccountManager.INSTANCE.imsLogin(login.getApplicationContext());
        View root = signInOnSdkScreen("tess@example.com", "secret").findViewById(android.R.id.content);
        // The Continue button shows the server stopped the sign-in at the terms step.
        await(() -> find(root, Button.class, "Continue") != null);
        // Expiring the step before Continue makes the server turn down the continuation.
        ImsRoutes.expireSteps();
        find(root, Button.class, "Continue").performClick();
        await(() -> find(root, TextView.class, "This step has expired; sign in again.") != null);
        assertNotNull(find(root, TextView.class, "This step has expired; sign in again."));
        // The sign-in does not complete after that failure.
        assertTrue(!FasAccountManager.isAuthenticated());
    }

    /** The promo or sign-in screen a FASHome-like host opened for result 5001. */
    private static <T extends Activity> T openForLogin(Class<T> screen) {
        // A plain Activity serves as host, so only the screen under test runs its own code.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        home.startActivityForResult(new Intent(home, screen), LoginBaseActivity.LOGIN_REQUEST_CODE);
        // The started intent is taken from the host's queue and its activity is built and set up
        // by hand.
        T opened = Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "night")
    public void atNightTheSignInScreenBindsItsNightLayoutWithTheSameControls() throws Exception {
        LoginActivity login = openForLogin(LoginActivity.class);
        View root = login.findViewById(android.R.id.content);
        // The night qualifier picks the night resources; the content's first child must have the
        // night background colour.
        assertEquals(login.getColor(R.color.login_night_background),
                ((android.graphics.drawable.ColorDrawable) ((ViewGroup) root).getChildAt(0).getBackground()).getColor());
        assertNotNull(find(root, Button.class, "Sign in with Facebook"));
        // The same controls work in night mode: the link leads through to a full sign-in.
        find(root, TextView.class, "Sign in or sign up with your account").performClick();
        signInOnSdkScreen("ann@example.com", "secret");
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void signInWithApple() throws Exception {
        LoginActivity login = openForLogin(LoginActivity.class);
        // The Apple button also opens the SDK's sign-in screen; the assertion below checks that
        // screen shows the provider's label.
        find(login.findViewById(android.R.id.content), Button.class, "Sign in with Apple").performClick();
        AdobeAuthSignInActivity screen = signInOnSdkScreen("cy@icloud.example", "apple-pw");
        assertNotNull(find(screen.findViewById(android.R.id.content), TextView.class, "Sign in with Apple"));
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The account takes the email typed on that screen.
        assertEquals("cy@icloud.example", FasAccountManager.getEmail());
    }

    /** The device's Play services app, signed with Google's certificate (the one the library ships and checks). */
    private static void installPlayServices() throws Exception {
        // Reflection reads a static array from the Play services library and a getBytes method;
        // element 0, passed through getBytes, gives the certificate bytes.
        Field certs = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
        Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
        certs.setAccessible(true);
        bytes.setAccessible(true);
        Signature google = new Signature((byte[]) bytes.invoke(((Object[]) certs.get(null))[0]));
        // The same certificate signs both packages, which are installed enabled.
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo app = new PackageInfo();
            app.packageName = name;
            app.versionCode = 20_000_000;
            app.signatures = new Signature[]{google};
            app.applicationInfo = new ApplicationInfo();
            app.applicationInfo.packageName = name;
            app.applicationInfo.enabled = true;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        }
    }

    /**
     * Builds the provider's reply from the request it was given, so a reply can use what the
     * request carried; it may throw.
     */
    interface Answer {
        Intent to(Intent request) throws Exception;
    }

    /** The provider's own sign-in screen, which the promo opened for result, answers as the provider does. */
    private static void providerAnswers(Activity promo, Class<?> screen, Answer answer) throws Exception {
        // One-element array so the lambda can store the captured start.
        org.robolectric.shadows.ShadowActivity.IntentForResult[] opened = {null};
        await(() -> (opened[0] = shadowOf(promo).getNextStartedActivityForResult()) != null);
        // Fails if the promo opened any screen other than the expected provider's.
        assertEquals(screen.getName(), opened[0].intent.getComponent().getClassName());
        // RESULT_OK and the answer are delivered to the promo as that screen's result.
        shadowOf(promo).receiveResult(opened[0].intent, Activity.RESULT_OK, answer.to(opened[0].intent));
    }

    @Test
    public void signInWithGoogleHandsItsIdTokenToTheAuthSdk() throws Exception {
        // The Google sign-in checks this installed Play services package before it opens its
        // screen.
        installPlayServices();
        LaunchActivity promo = openForLogin(LaunchActivity.class);
        find(promo.findViewById(android.R.id.content), Button.class, "Sign in with Google").performClick();
        String claims = "{\"sub\":\"g-42\",\"email\":\"gail@gmail.example\",\"name\":\"Gail\"}";
        // Three dot-separated parts; only the middle one carries content, the claims in URL-safe
        // Base64 without padding. The display name asserted below appears only in these claims.
        String idToken = "h." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".s";
        // Google's screen returns the chosen account, here in the library's own stored form
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-42\",\"tokenId\":\"" + idToken
                + "\",\"email\":\"gail@gmail.example\",\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600)
                + "\",\"obfuscatedIdentifier\":\"g42\",\"grantedScopes\":[\"email\"]}");
        // The reply puts the account under the googleSignInAccount extra.
        providerAnswers(promo, SignInHubActivity.class, request -> new Intent().putExtra("googleSignInAccount", account));
        await(promo::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(promo).getResultCode());
        // The asserted name can only have come from the ID token, which shows the token reached
        // the auth SDK.
        assertEquals("Gail", FasAccountManager.getDisplayName());
    }

    @Test
    public void signInWithFacebookHandsItsAccessTokenToTheAuthSdk() throws Exception {
        LaunchActivity promo = openForLogin(LaunchActivity.class);
        find(promo.findViewById(android.R.id.content), Button.class, "Sign in with Facebook").performClick();
        providerAnswers(promo, FacebookActivity.class, login -> {
            // Facebook's screen returns its login result for the request it was given
            Object request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
            AccessToken token = new AccessToken("fb-7", FacebookSdk.getApplicationId(), "7", Arrays.asList("public_profile", "email"),
                    null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
            // The token result is made with the private factory through reflection, taking the
            // request's own runtime class as its parameter type.
            Method result = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
            result.setAccessible(true);
            // Returned under the result key, next to the request key read above.
            return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, token));
        });
        await(promo::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(promo).getResultCode());
        // The expected email contains the token string passed as the first constructor argument.
        assertEquals("fb-7@facebook.example", FasAccountManager.getEmail());
    }

    @Test
    public void aCancelledSignInLeavesThePromoOpenAndIdle() throws Exception {
        LaunchActivity promo = openForLogin(LaunchActivity.class);
        View root = promo.findViewById(android.R.id.content);
        find(root, TextView.class, "Sign in or sign up with your account").performClick();
        AdobeAuthSignInActivity screen = sdkScreen();
        // The view model marks a sign-in in progress while the SDK screen is open.
        assertEquals(Boolean.TRUE, promo.getLoginControlStateViewModel().isDoingLogin().getValue());

        // Backing out of the SDK screen stands for a cancelled sign-in.
        screen.onBackPressed();
        await(() -> Boolean.FALSE.equals(promo.getLoginControlStateViewModel().isDoingLogin().getValue()));
        assertEquals(Boolean.FALSE, promo.getLoginControlStateViewModel().isDoingLogin().getValue());
        // Cancelling leaves the promo open and the user signed out; it is not treated as a failure
        // that closes the promo.
        assertTrue(!promo.isFinishing() && !FasAccountManager.isAuthenticated());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndATermsStepIsContinuedBeforeSigningIn() throws Exception {
        // With the terms step set, even the right password stops short of signing in.
        ImsRoutes.requireStep("ann@example.com", "tou_required");
        LaunchActivity promo = openForLogin(LaunchActivity.class);
        find(promo.findViewById(android.R.id.content), TextView.class, "Sign in or sign up with your account").performClick();
        AdobeAuthSignInActivity screen = signInOnSdkScreen("ann@example.com", "wrong");
        View root = screen.findViewById(android.R.id.content);
        // A wrong password leaves the SDK screen up with the server's message shown.
        await(() -> find(root, TextView.class, "The email address or password is incorrect.") != null);
        assertNotNull(find(root, TextView.class, "The email address or password is incorrect."));
        assertTrue(!screen.isFinishing() && !FasAccountManager.isAuthenticated());

        // the right password: the server holds the account at its new terms, the screen shows that step
        find(root, EditText.class, "Password").setText("secret");
        find(root, Button.class, "Sign in").performClick();
        // With the right password the server holds the account at the terms step, which shows as a
        // Continue button.
        await(() -> find(root, Button.class, "Continue") != null);
        // No account until Continue is pressed.
        assertTrue(!screen.isFinishing() && !FasAccountManager.isAuthenticated());
        find(root, Button.class, "Continue").performClick();
        await(promo::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(promo).getResultCode());
        assertEquals("Ann Lee", FasAccountManager.getDisplayName());
    }

    /** After sign-in on FASHome: the data-usage notice dismissed, the profile stored online, back on the home. */
    private static void storeTheProfileOnline(FASHome home) throws Exception {
        // The order matters: the store-online dialog only appears after the notice is dismissed.
        await(() -> home.getSupportFragmentManager().findFragmentByTag("AdobeDataUsageNotice") != null);
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("AdobeDataUsageNotice")).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting turns on online sync, and the back press below closes the profile panel that
        // opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The one-second idle gives the panel time to close before the overflow menu is used.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void signOutFromTheOverflowClearsTheAccountsDataAndResetsTheLaunchCounter() throws Exception {
        FASHome home = startHome();
        signInFromThePromo(home, "ann@example.com", "secret");
        storeTheProfileOnline(home);
        // what the account left on this device: a cached online form and the synced signature
        FASDocStore store = FASDocStore.getInstance(home);
        // Seeds an online form in the store and a signature asset id, both of which sign-out must
        // clear.
        store.createOrUpdateFromForm(new Form(null, "asset-1", "Lease.pdf", "form-1", "2026-12-01T10:00:00", "form"), new HashMap<>());
        SharedPreferenceExtKt.setSignatureAssetId(home, "sig-1");
        // One sign-in from the promo leaves the launch count at 1, so the 0 asserted after
        // sign-out shows a reset.
        assertEquals(1, SharedPreferenceExtKt.getLaunchScreenCount(home));

        shadowOf(home).clickMenuItem(R.id.action_overflow);
        // Inside the overflow, the login button works as sign out while a user is signed in.
        shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnLogin).performClick();
        await(() -> !FasAccountManager.isAuthenticated());
        // Sign-out clears the session, the refresh token, the cached online form, the signature id
        // and the online-sync flag.
        assertTrue(!FasAccountManager.isAuthenticated());
        assertNull(AdobeAuthIdentityManagementService.getSharedInstance().getRefreshToken());
        assertNull(store.getMetaDataByTitleAndOnlineTag("Lease", true));
        assertNull(SharedPreferenceExtKt.getSignatureAssetId(home));
        assertTrue(!SharedPreferenceExtKt.isOnlineSyncEnabled(home));
        assertEquals(0, SharedPreferenceExtKt.getLaunchScreenCount(home));
    }

    @Test
    public void aSessionEndedOnTheServerSignsOutOnTheHomeAndOffersSignInAgain() throws Exception {
        LoginActivity login = openForLogin(LoginActivity.class);
        // Signs in without FASHome, so home starts below with a session already in place.
        FasAccountManager.INSTANCE.imsLogin(login.getApplicationContext());
        signInOnSdkScreen("ann@example.com", "secret");
        await(login::isFinishing);
        FASHome home = startHome();
        // Raises the launch count so that its reset to 0 below can be seen.
        SharedPreferenceExtKt.increaseLaunchScreenCount(home);
        // Clears the queue, so only activities started from here on are looked for.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        ImsRoutes.revokeRefreshTokens("ann@example.com"); // e.g. the password changed elsewhere
        // A refresh with the refresh tokens revoked ends the session; the callback does nothing.
        FasAccountManager.INSTANCE.refreshAccessToken(unit -> kotlin.Unit.INSTANCE);
        // The app starts LoginActivity to offer a sign-in again.
        Intent signIn = started(new java.util.ArrayList<>(), LoginActivity.class);
        assertNotNull(signIn);
        assertTrue(!FasAccountManager.isAuthenticated());
        // The ended session also resets the launch count.
        assertEquals(0, SharedPreferenceExtKt.getLaunchScreenCount(home));
    }

    /** An activity of the given type started anywhere in the app (waiting for it); the others seen are kept. */
    private static Intent started(java.util.List<Intent> seen, Class<?> type) throws Exception {
        // One-element array so the lambda can store the match.
        Intent[] found = {null};
        await(() -> {
            // Moves every queued start into seen, so intents not matched now stay for a later
            // call.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) seen.add(next);
            // The first intent of the given type in seen is the match; the rest stay in order.
            for (Intent i : seen) if (found[0] == null && i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            return found[0] != null;
        });
        // Removing the match lets a second call for the same type find the next one.
        seen.remove(found[0]);
        return found[0];
    }

    @Test
    public void termsChangedOnTheServerAreReviewedAndAcceptedFromTheHome() throws Exception {
        LoginActivity login = openForLogin(LoginActivity.class);
        FasAccountManager.INSTANCE.imsLogin(login.getApplicationContext());
        signInOnSdkScreen("ann@example.com", "secret");
        await(login::isFinishing);
        FASHome home = startHome();
        // Clears the queue so only starts caused by the refresh are seen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // new terms of use: the next token refresh is held at that step
        ImsRoutes.requireStep("ann@example.com", "tou_required");
        // With the terms step set, this refresh is held at that step.
        FasAccountManager.INSTANCE.refreshAccessToken(unit -> kotlin.Unit.INSTANCE);
        // Both starts may land in any order; seen keeps whichever is not asked for first.
        java.util.List<Intent> seen = new java.util.ArrayList<>();
        // The SDK screen started by home's session helper must be in continuable mode.
        Intent homeStep = started(seen, AdobeAuthSignInActivity.class);
        Intent reviewIntent = started(seen, SVServiceIMSContinuableActivity.class);
        // the home's session helper opens the SDK's step, and the services account its own review screen
        assertEquals(AdobeAuthSignInActivity.MODE_CONTINUABLE, homeStep.getStringExtra(AdobeAuthSignInActivity.EXTRA_MODE));

        // The review screen shows the terms dialog once it is built and the looper has idled.
        SVServiceIMSContinuableActivity review = Robolectric.buildActivity(SVServiceIMSContinuableActivity.class, reviewIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.tou_confirm_dialog_title), shadowOf(terms).getTitle().toString());
        // Accepting the terms starts one more SDK screen for the step.
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A second search for the same type returns this new start, since started removed the
        // first one from seen.
        Intent step = started(seen, AdobeAuthSignInActivity.class);
        AdobeAuthSignInActivity screen = Robolectric.buildActivity(AdobeAuthSignInActivity.class, step).setup().get();
        find(screen.findViewById(android.R.id.content), Button.class, "Continue").performClick();
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The step's OK result is handed to the review screen, which then finishes with the user
        // signed in again.
        shadowOf(review).receiveResult(step, Activity.RESULT_OK, null);
        assertTrue(review.isFinishing() && FasAccountManager.isAuthenticated());
    }
}
