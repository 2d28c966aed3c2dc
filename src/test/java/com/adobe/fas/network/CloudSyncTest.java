package com.adobe.fas.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.adobe.creativesdk.foundation.auth.IAdobeAuthClientCredentials;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIMSEnvironment;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.adobe.creativesdk.foundation.internal.common.AdobeCSDKFoundationInternal;
import com.adobe.fas.extensions.FasServer;
import com.adobe.fas.model.ProfileBody;
import com.adobe.fas.model.auth.User;
import com.adobe.fas.network.repository.ProfileRepository;
import com.adobe.fas.network.repository.UserRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.UUID;

import retrofit2.Response;
import standin.FasApiRoutes;
import standin.ImsRoutes;
import standin.StandInServer;

/** The app's form API through its own clients and repositories, signed in against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudSyncTest {
    private final AdobeAuthIdentityManagementService mIms = AdobeAuthIdentityManagementService.getSharedInstance();

    @Before
    public void signIn() throws Exception {
        StandInServer.start();
        String email = UUID.randomUUID() + "@example.com";
        ImsRoutes.addUser(email, "secret", "Ann Lee");
        AdobeCSDKFoundationInternal.initializeCSDKFoundation(RuntimeEnvironment.getApplication(),
                AdobeAuthIMSEnvironment.AdobeAuthIMSEnvironmentStageUS);
        mIms.setClientCredentials(new IAdobeAuthClientCredentials() {
            public String getClientID() { return "test-client"; }
            public String getClientSecret() { return "test-secret"; }
            public String getRedirectURI() { return "test://path"; }
            public String[] getAdditionalScopesList() { return new String[]{"openid", "AdobeID"}; }
        });
        mIms.signIn(null, email, "secret");
    }

    @After
    public void serverWorksAgain() {
        FasApiRoutes.failWith = 0;
    }

    static <T> T await(LiveData<T> data) throws InterruptedException {
        Object[] value = {null};
        boolean[] arrived = {false};
        data.observeForever(v -> { value[0] = v; arrived[0] = true; });
        for (int i = 0; i < 500 && !arrived[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", arrived[0]);
        @SuppressWarnings("unchecked") T t = (T) value[0];
        return t;
    }

    @Test
    public void theFirstSignInOfAUserIsNewTheNextIsNot() throws Exception {
        assertEquals(Boolean.TRUE, await(new UserRepository().initLiveData()).body().getNew_user());
        assertEquals(Boolean.FALSE, await(new UserRepository().initLiveData()).body().getNew_user());
    }

    @Test
    public void anExpiredTokenGets401AndAFailingServer500WithItsMessage() throws Exception {
        FasApiRoutes.failWith = 500;
        Response<User> failed = await(new UserRepository().initLiveData());
        assertEquals(500, failed.code());
        assertTrue(failed.errorBody().string().contains("the server failed"));

        FasApiRoutes.failWith = 0;
        StandInServer.start().revokeToken(mIms.getAccessToken());
        Response<ProfileBody> refused = await(new ProfileRepository().getLiveData());
        assertEquals(401, refused.code());
        assertNull(refused.body());
    }

    @Test
    public void withTheNetworkDownTheRetryFromTheCacheFailsToo() throws Exception {
        String server = System.getProperty(StandInServer.SETTING);
        System.setProperty(StandInServer.SETTING, "http://127.0.0.1:9");
        try {
            HttpRequest.INSTANCE.setServer(FasServer.STAGE); // the clients are rebuilt for the new server
            Response<User> answer = await(new UserRepository().initLiveData());
            assertEquals(504, answer.code()); // nothing cached to fall back on
            assertNotNull(answer.raw().request().header("Cache-Control"));
        } finally {
            System.setProperty(StandInServer.SETTING, server);
            HttpRequest.INSTANCE.setServer(FasServer.PRODUCTION);
        }
    }
}
