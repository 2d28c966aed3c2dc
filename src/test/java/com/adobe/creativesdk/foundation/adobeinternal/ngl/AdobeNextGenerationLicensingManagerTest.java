/*
 * Checks the licensing manager's profile lookup against the server that StandInServer.start()
 * runs. A signed-in user is refused, and the refusal is cached with a positive refresh interval
 * and served from the cache when the network isn't forced. A cached entry whose licence has
 * expired is ignored, and a signed-out user gets a server error. checkLicence turns the
 * asynchronous callbacks into a blocking call, and each test sets who is signed in first.
 */
package com.adobe.creativesdk.foundation.adobeinternal.ngl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.adobe.creativesdk.foundation.SignedInUser;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIMSEnvironment;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthKeychain;
import com.adobe.creativesdk.foundation.internal.cache.AdobeCommonCache;
import com.adobe.creativesdk.foundation.internal.cache.AdobeCommonCacheOptions;
import com.adobe.creativesdk.foundation.internal.common.AdobeCSDKFoundationInternal;
import com.adobe.creativesdk.foundation.internal.ngl.AdobeNextGenerationLicensingErrorCode;
import com.adobe.creativesdk.foundation.internal.ngl.AdobeNextGenerationLicensingException;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.paywall.PayWallController;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.EnumSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** The licence check asks the licensing stand-in, which refuses; the refusal is cached until it expires. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdobeNextGenerationLicensingManagerTest {
    /**
     * Used both to initialise the SDK and as the app id of every profile request.
     */
    private static final String NGL_APP_ID = "FillSign1";
    private StandInServer server;
    /**
     * A single slot the callbacks write into, since a lambda can't assign a local variable; each
     * checkLicence call overwrites it.
     */
    private final Object[] answer = new Object[1];

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        AdobeCSDKFoundationInternal.initializeCSDKFoundation(RuntimeEnvironment.getApplication(), NGL_APP_ID,
                PayWallController.AppStoreName.ANDROID, null, AdobeAuthIMSEnvironment.AdobeAuthIMSEnvironmentProductionUS);
    }


    /**
     * Blocks until either callback fires, then returns what it got, either a result or an
     * AdobeCSDKException, and leaves the cast to the caller. Passing false for forceNetwork lets a
     * cached answer serve, as the first test relies on.
     */
    private Object checkLicence(boolean forceNetwork) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        AdobeNextGenerationLicensingManager.getSharedNextGenerationLicensingManager().getNGLProfileStatus(NGL_APP_ID, null, forceNetwork,
                result -> { answer[0] = result; done.countDown(); },
                (AdobeCSDKException error) -> { answer[0] = error; done.countDown(); }, null);
        // A callback that never fires fails the test after 20 seconds instead of hanging it.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return answer[0];
    }

    @Test
    public void licenceIsRefusedAndTheRefusalIsCachedUntilItExpires() throws Exception {
        SignedInUser.signIn("ngl-user@example.com");
        AdobeNGLProfileResult result = (AdobeNGLProfileResult) checkLicence(true);
        assertEquals(AdobeNextGenerationLicensingManager.ProfileStatus.AdobeNextGenerationProfileStatusDenied, result.getProfileStatus());

        // The refusal must now be in the cache, with a refresh interval above zero.
        JSONObject cached = AdobeNextGenerationLicensingManager.getSharedNextGenerationLicensingManager().getValidNGLEntitlementFromCache();
        assertNotNull(cached);
        assertEquals("PROFILE_DENIED", cached.getJSONObject("mobileProfile").getString("profileStatus"));
        assertTrue(cached.getJSONObject("mobileProfile").getJSONObject("controlProfile")
                .getJSONObject("cacheRefreshControl").getLong("appRefreshInterval") > 0);
        // asked again without forcing, the cached refusal answers
        server.revokeToken(AdobeAuthKeychain.getSharedKeychain().findKey("AccessToken"));
        // The access token was revoked above, so a request to the server couldn't succeed here; a
        // Denied answer therefore came from the cache.
        result = (AdobeNGLProfileResult) checkLicence(false);
        assertEquals(AdobeNextGenerationLicensingManager.ProfileStatus.AdobeNextGenerationProfileStatusDenied, result.getProfileStatus());
    }

    @Test
    public void anExpiredLicenceInTheCacheIsNotHonoured() throws Exception {
        SignedInUser.signIn("expired-user@example.com");
        // The answer is discarded; the cache entry is replaced below.
        checkLicence(true);
        // A profile marked available, with a refresh interval of 86,400,000 ms (24 hours) but a
        // licence expiry one second before now.
        JSONObject available = new JSONObject("{\"mobileProfile\":{\"profileStatus\":\"PROFILE_AVAILABLE\","
                + "\"controlProfile\":{\"cacheRefreshControl\":{\"appRefreshInterval\":86400000}},"
                + "\"relationshipProfile\":[{\"licenseExpiryTimestamp\":" + (System.currentTimeMillis() - 1000) + "}]}}");
        // Kept in memory under the signed-in user's id, with the key and cache name that
        // getValidNGLEntitlementFromCache is expected to read.
        AdobeCommonCache.getSharedInstance().addObject(available.toString(), AdobeAuthKeychain.getSharedKeychain().getAdobeID(), "profile",
                EnumSet.of(AdobeCommonCacheOptions.AdobeCommonCacheKeepInMemoryCache), "com.adobe.cc.ngl");

        // Only the expired licence can reject this entry, so null shows that expiry is checked,
        // not just the refresh interval.
        assertNull(AdobeNextGenerationLicensingManager.getSharedNextGenerationLicensingManager().getValidNGLEntitlementFromCache());
    }

    @Test
    public void aSignedOutUserIsRefusedByTheServer() throws Exception {
        // The user is signed out before the forced check, so the error must come from the server,
        // with HTTP status 401 wrapped in the licensing exception.
        AdobeAuthIdentityManagementService.getSharedInstance().signOut();
        Object error = checkLicence(true);
        assertTrue(error instanceof AdobeNextGenerationLicensingException);
        assertEquals(AdobeNextGenerationLicensingErrorCode.ErrorFromNGLServer, ((AdobeNextGenerationLicensingException) error).getErrorCode());
        assertEquals(401, ((AdobeNextGenerationLicensingException) error).getNetworkException().getStatusCode().intValue());
    }
}
