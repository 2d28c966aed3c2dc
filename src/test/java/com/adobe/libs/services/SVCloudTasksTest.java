/*
 * Signs a user in through the Creative SDK's sign-in screen in setUp, then runs the services
 * library's cloud tasks as that user. The tests cover whole and block uploads with a download of
 * each, the file listing, the modified date, the subscription lookup, a quota refusal, a block
 * upload whose connection drops, and the Google sign-in client. setUp registers SVContext and adds
 * the user only once per process, configures the SDK for stage US with test credentials, starts
 * login from a plain host activity, and fills the sign-in form found by hint or text. The upload,
 * uploadResult and download helpers wrap the async tasks in callbacks that fill AtomicReferences,
 * and await pumps the main looper until they are set. Tests that change server behaviour restore
 * it in a finally block, so the tests that follow see the normal routes and quota.
 */
package com.adobe.libs.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeUXAuthManagerRestricted;
import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionLauncher;
import com.adobe.creativesdk.foundation.auth.IAdobeAuthClientCredentials;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIMSEnvironment;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthSignInActivity;
import com.adobe.creativesdk.foundation.internal.common.AdobeCSDKFoundationInternal;
import com.adobe.dcapilibrary.dcapi.client.assets.body.uploadAsset.DCOptions;
import com.adobe.fas.network.service.FasUploadAssetAsync;
import com.adobe.fas.network.service.blockupload.FasBlockUploadApi;
import com.adobe.libs.services.asynctask.SVBlueHeronFileDownloadAsyncTask;
import com.adobe.libs.services.asynctask.SVBlueHeronFileEntry;
import com.adobe.libs.services.asynctask.SVBlueHeronLoadFileListAsyncTask;
import com.adobe.libs.services.asynctask.SVBlueHeronUploadAssetAsyncTask;
import com.adobe.libs.services.auth.SVGoogleLoginController;
import com.adobe.libs.services.auth.SVServiceGoogleLoginActivity;
import com.adobe.libs.services.auth.SVServicesAccount;
import com.adobe.libs.services.blockUpload.SVBlockUploadAPI;
import com.adobe.libs.services.content.SVContext;
import com.adobe.libs.services.utils.SVConstants;
import com.adobe.libs.services.utils.SVUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.ImsRoutes;
import standin.StandInServer;

/** The services' cloud tasks for a user signed in through the SDK's sign-in screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SVCloudTasksTest {
    /**
     * Static, so the user is added to the IMS routes once per JVM although setUp runs before every
     * test.
     */
    private static boolean sUserAdded;
    private Application mApp;

    /** The account the app derives (its only subclass is the app's); the stage environment. */
    private static final class Account extends SVServicesAccount {
        /**
         * This client id and secret match the ones given to the identity management service in
         * setUp.
         */
        @Override protected String getClientID() { return "test-client"; }
        @Override public String getCustomURI() { return null; }
        @Override protected String getClientSecret() { return "test-secret"; }
        @Override public String getFacebookAppId() { return ""; }
        @Override public String getMasterURI() { return "Stage"; }
        @Override public boolean quickTokenExpirationOn() { return false; }
        @Override public void showReviewTermsUseDialog(AppCompatActivity context) { }
        @Override public String getGoogleAndroidClientId() { return "test-google-client"; }
        @Override public JSONObject getAnalyticsStateCodeForSocialSigninInJSON() { return new JSONObject(); }
        @Override protected String getNGLAppId() { return "FillAndSign"; }
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        mApp = RuntimeEnvironment.getApplication();
        // a device with room for the cloud cache (Robolectric's file system reports none free)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        try {
            // Registration is attempted before each test; the RuntimeException from a repeated
            // registration is swallowed.
            SVContext.register(mApp, "FillAndSign", "FillAndSign test", null, null);
        } catch (RuntimeException alreadyRegistered) {
            // once per process, as in the app
        }
        // the app registers the services library once per process, and its account data stays with that registration
        String email = "cloud-user@example.com";
        if (!sUserAdded) {
            ImsRoutes.addUser(email, "secret", "Cloud User");
            sUserAdded = true;
        }
        // Sets up the SDK for the stage US environment before the credentials and the login below.
        AdobeCSDKFoundationInternal.initializeCSDKFoundation(mApp, AdobeAuthIMSEnvironment.AdobeAuthIMSEnvironmentStageUS);
        AdobeAuthIdentityManagementService.getSharedInstance().setClientCredentials(new IAdobeAuthClientCredentials() {
            public String getClientID() { return "test-client"; }
            public String getClientSecret() { return "test-secret"; }
            public String getRedirectURI() { return "test://path"; }
            public String[] getAdditionalScopesList() { return new String[]{"openid", "AdobeID"}; }
        });
        new Account().setUserSigningIn(true); // as the app's account does when it starts
        // A bare activity serves as the login host. The login records a start of the sign-in
        // screen for a result, with request code 1001, which is read back next.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AdobeUXAuthManagerRestricted.getSharedAuthManagerRestricted().login(
                new AdobeAuthSessionLauncher.Builder().withActivity(host).withRequestCode(1001).build());
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        // Robolectric does not launch the recorded intent, so the sign-in screen is built from it
        // here.
        AdobeAuthSignInActivity screen = Robolectric.buildActivity(AdobeAuthSignInActivity.class, started).setup().get();
        View root = screen.findViewById(android.R.id.content);
        find(root, EditText.class, "Email address").setText(email);
        find(root, EditText.class, "Password").setText("secret");
        find(root, Button.class, "Sign in").performClick();
        // The screen finishes once sign-in completes; the account must then report itself signed
        // in.
        await(screen::isFinishing);
        assertTrue(SVServicesAccount.getInstance().isSignedIn());
    }

    /**
     * Depth-first search in child order that returns the first view of the given type whose hint
     * or text equals the given string, or null if none matches. Any type matched must be a
     * TextView, since the view is cast to one; EditText and Button both are.
     */
    private static <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text.equals(String.valueOf(((TextView) v).getHint())) || text.equals(((TextView) v).getText().toString())))
            return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 3000 rounds of idle plus 10 ms, about thirty seconds, before the final check fails
        // with "timed out".
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private File file(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding Random with the size makes the content depend only on the size. The two
        // dropped-upload rounds therefore write identical bytes to the same file name.
        new Random(size).nextBytes(bytes);
        File f = new File(mApp.getCacheDir(), name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    /** Uploads as the app's upload job does, and gives the asset id the cloud gave the file. */
    private String upload(File f) throws Exception {
        AtomicReference<String> assetId = new AtomicReference<>();
        AtomicReference<String> failure = new AtomicReference<>();
        new FasUploadAssetAsync(mApp, f.getAbsolutePath(), false, DCOptions.Persistence.PERMANENT, null,
                new SVBlueHeronUploadAssetAsyncTask.SVBlueHeronUploadAssetCallback() {
                    @Override public void onSuccess(SVBlueHeronFileEntry entry) { assetId.set(entry.getAssetID()); }
                    // The failure is stored as result, status and code joined by spaces, so a
                    // failed upload shows all three in the null assertion below.
                    @Override public void onFailure(SVConstants.CLOUD_TASK_RESULT result, int status, String code) { failure.set(result + " " + status + " " + code); }
                    @Override public void onCancelled() { failure.set("cancelled"); }
                    @Override public void onPreExecute() { }
                    @Override public void onProgressUpdate(int progress) { }
                    @Override public void onAutoUploadComplete(String path, String id, SVConstants.CLOUD_TASK_RESULT result, int status, String code) { }
                }, new FasBlockUploadApi()).taskExecute();
        // Ends on success or failure; a cancelled upload also sets the failure holder.
        await(() -> assetId.get() != null || failure.get() != null);
        assertEquals(null, failure.get());
        return assetId.get();
    }

    /** Uploads as the app's upload job does, through the given block upload, and gives how the upload ended. */
    private SVConstants.CLOUD_TASK_RESULT uploadResult(File f, SVBlockUploadAPI api) throws Exception {
        AtomicReference<SVConstants.CLOUD_TASK_RESULT> result = new AtomicReference<>();
        new FasUploadAssetAsync(mApp, f.getAbsolutePath(), false, DCOptions.Persistence.PERMANENT, null,
                new SVBlueHeronUploadAssetAsyncTask.SVBlueHeronUploadAssetCallback() {
                    // Success maps to SUCCESS and a failure to its own result. A cancelled upload
                    // leaves the holder empty, so await fails with a timeout.
                    @Override public void onSuccess(SVBlueHeronFileEntry entry) { result.set(SVConstants.CLOUD_TASK_RESULT.SUCCESS); }
                    @Override public void onFailure(SVConstants.CLOUD_TASK_RESULT failure, int status, String code) { result.set(failure); }
                    @Override public void onCancelled() { }
                    @Override public void onPreExecute() { }
                    @Override public void onProgressUpdate(int progress) { }
                    @Override public void onAutoUploadComplete(String path, String id, SVConstants.CLOUD_TASK_RESULT r, int status, String code) { }
                }, api).taskExecute();
        await(() -> result.get() != null);
        return result.get();
    }

    private byte[] download(String assetId, File into) throws Exception {
        AtomicReference<SVBlueHeronFileEntry> done = new AtomicReference<>();
        AtomicReference<String> failure = new AtomicReference<>();
        new SVBlueHeronFileDownloadAsyncTask(mApp, assetId, into.getAbsolutePath(), 0, true, null,
                new SVBlueHeronFileDownloadAsyncTask.SVBlueHeronFileDownloadCallback() {
                    @Override public void onPreExecute() { }
                    @Override public void onSuccess(SVBlueHeronFileEntry entry) { done.set(entry); }
                    // Any failure or cancellation fills the failure holder, so the assertion below
                    // reports it.
                    @Override public void onFailure(String id, String path, SVConstants.CLOUD_TASK_RESULT result, int status, String code) { failure.set(result + " " + status + " " + code); }
                    @Override public void onCancelled() { failure.set("cancelled"); }
                    @Override public void onProgressUpdate(int crumbs, int progress) { }
                }).taskExecute();
        await(() -> done.get() != null || failure.get() != null);
        assertEquals(null, failure.get());
        // Reads the file at the path the finished entry reports.
        return Files.readAllBytes(new File(done.get().getFilePath()).toPath());
    }

    @Test
    public void aSmallFileGoesAsOneUploadALargeOneInBlocksAndBothComeBackWhole() throws Exception {
        File small = file("small.pdf", 2000);
        // 6 * 1024 * 1024 + 123 is 6,291,579 bytes, against 2000 for the small file.
        File large = file("large.pdf", 6 * 1024 * 1024 + 123);

        String smallId = upload(small);
        String largeId = upload(large);

        // Each download goes into its own subdirectory, so the two files cannot overwrite each
        // other.
        assertArrayEquals(Files.readAllBytes(small.toPath()), download(smallId, new File(mApp.getFilesDir(), "a/small.pdf")));
        assertArrayEquals(Files.readAllBytes(large.toPath()), download(largeId, new File(mApp.getFilesDir(), "b/large.pdf")));
    }

    @Test
    public void theFileListAndTheMetadataShowWhatTheUserUploaded() throws Exception {
        // One minute of slack allows for the server's clock differing from the device's.
        long before = System.currentTimeMillis() - 60000;
        String assetId = upload(file("listed.pdf", 1500));
        assertTrue(SVUtils.getModifiedDateFromCloud(assetId) >= before);
        AtomicReference<List<SVBlueHeronFileEntry>> listed = new AtomicReference<>();
        AtomicReference<Boolean> finished = new AtomicReference<>();
        // Lists the root path "/" under the account's root folder id. onProgressUpdate may be
        // called more than once; the latest list is kept.
        new SVBlueHeronLoadFileListAsyncTask(mApp, "/", SVServicesAccount.getInstance().getAcrobatDotComRootFolderID(),
                new SVBlueHeronLoadFileListAsyncTask.SVBlueHeronLoadFileListCallback() {
                    @Override public void onPreExecute() { }
                    @Override public void onProgressUpdate(List<SVBlueHeronFileEntry> entries) { listed.set(entries); }
                    @Override public void onFailure() { finished.set(false); }
                    @Override public void onFinish(List<Pair<SVBlueHeronFileEntry, SVBlueHeronFileEntry>> renamed) { finished.set(true); }
                    @Override public void onCancelled() { }
                }).taskExecute();
        await(() -> finished.get() != null);
        assertTrue(finished.get());
        // The list checked is the one last reported by onProgressUpdate.
        assertTrue(listed.get().stream().anyMatch(entry -> entry.getFileName().equals("listed.pdf")));
    }

    @Test
    public void theUserLookupStoresTheFreePlansLimitsAndNoEntitlement() throws Exception {
        // Called on the test thread, and the account is asserted right after, so the test relies
        // on the lookup having stored its results before it returns.
        SVUtils.updateSubscriptionStatus();

        SVServicesAccount account = SVServicesAccount.getInstance();
        // The free plan allows combining 20 documents and grants neither entitlement checked
        // below.
        assertEquals(20, account.getMaxNumberOfDocumentsAllowedForCombine());
        assertFalse(account.isEntitledForService(SVConstants.SERVICE_TYPE.EXPORTPDF_SERVICE));
        assertFalse(account.isEntitledForService(SVConstants.SERVICE_TYPE.ACROBATPRO_SERVICE));
    }

    @Test
    public void anUploadBeyondAFullQuotaEndsInQuotaExceeded() throws Exception {
        // Setting the quota to 0 bytes leaves no room for any upload by this user.
        HttpURLConnection quota = (HttpURLConnection) new URL(System.getProperty("standin.server") + "/standin/dcapi/quota?bytes=0").openConnection();
        quota.setRequestMethod("POST");
        quota.setRequestProperty("Authorization", "Bearer " + SVServicesAccount.getInstance().getAccessToken());
        assertEquals(200, quota.getResponseCode());
        try {
            // A 1000-byte upload against a zero quota must end in QUOTA_EXCEEDED.
            assertEquals(SVConstants.CLOUD_TASK_RESULT.QUOTA_EXCEEDED, uploadResult(file("full.pdf", 1000), new FasBlockUploadApi()));
        } finally {
            // A POST with no bytes parameter resets the quota. It runs in finally so the tests
            // that follow can upload even if the assertion failed.
            HttpURLConnection reset = (HttpURLConnection) new URL(System.getProperty("standin.server") + "/standin/dcapi/quota").openConnection();
            reset.setRequestMethod("POST");
            reset.setRequestProperty("Authorization", "Bearer " + SVServicesAccount.getInstance().getAccessToken());
            assertEquals(200, reset.getResponseCode());
        }
    }

    @Test
    public void aBlockUploadWhoseConnectionDropsFailsAndLeavesNoUploadThreadRunning() throws Exception {
        StandInServer server = StandInServer.start();
        // The current handler is saved so the route can be restored after the test.
        StandInServer.Handler putBlock = server.handler("PUT /uploads/*");
        server.route("PUT /uploads/*", ex -> ex.http.close()); // the connection drops before any answer
        // Threads alive before the uploads, so threads started by them can be told apart.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        try {
            // Both the base SVBlockUploadAPI and FasBlockUploadApi, which the array type shows to
            // be a subclass of it, are tried.
            for (SVBlockUploadAPI api : new SVBlockUploadAPI[]{new SVBlockUploadAPI(), new FasBlockUploadApi()}) {
                // Any result other than SUCCESS passes.
                assertFalse(uploadResult(file("dropped.pdf", 6 * 1024 * 1024), api) == SVConstants.CLOUD_TASK_RESULT.SUCCESS);
            }
        } finally {
            server.route("PUT /uploads/*", putBlock);
        }
        // the block upload's pool ends with it: no thread it started still waits for work with no time limit
        await(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> !before.contains(t.getKey())
                && Arrays.stream(t.getValue()).anyMatch(frame -> frame.toString().contains("LinkedBlockingQueue.take"))));
    }

    @Test
    public void aNewGoogleSignInScreenGetsAClientOfItsOwn() throws Exception {
        // The first screen is created and fully destroyed before the second is built.
        Robolectric.buildActivity(SVServiceGoogleLoginActivity.class).setup().pause().stop().destroy();
        SVServiceGoogleLoginActivity second = Robolectric.buildActivity(SVServiceGoogleLoginActivity.class).setup().get();

        // The client must be tied to the second screen, not to the destroyed first one.
        assertSame(second, SVGoogleLoginController.getSharedInstance().createGoogleApiClient(second).getContext());
    }
}
