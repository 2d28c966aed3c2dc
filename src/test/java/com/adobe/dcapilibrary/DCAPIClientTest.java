/*
 * Exercises DCAPIClient against the local server from StandInServer. Discovery documents stored in
 * preferences through DCAPIDiscoveryResponsePrefStore decide which URIs and operations the client
 * uses. setUp starts the server, issues a token from it and builds a client with that token,
 * calling notifyUserSignOut on the client before each test and again after it. Tests that need a
 * given discovery document store it before their first call, and the others let the client fetch
 * one from the server. A test that throttles the server waits out the throttle window before it
 * ends.
 */
package com.adobe.dcapilibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.adobe.dcapilibrary.dcapi.DCAPIDiscoveryResponsePrefStore;
import com.adobe.dcapilibrary.dcapi.client.DCAPIClient;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCAssetGetMetaDataInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCAssetRenditionDirectInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.folders.body.putMetdataField.DCFolderPutMetadataFieldBody;
import com.adobe.dcapilibrary.dcapi.client.folders.builder.DCFolderPutMetaDataKeyInitBuilder;
import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.adobe.dcapilibrary.dcapi.model.discovery.discover.DCAPIDiscoveryResponse;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

/** The DC API client's discovery rules and error paths, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DCAPIClientTest {
    private StandInServer mServer;
    private DCAPIClient mClient;
    private Context mContext;

    /** The client as a caller builds it: a signed-in user's token, the production environment. */
    public static DCAPIClient newClient(Context context, String token) {
        return new DCAPIClient(new DCAPIClient.DCAPIClientInterface() {
            @Override public String getClientId() { return "FillAndSign"; }
            @Override public String getAccessToken() { return token; }
            @Override public DCAPIClient.ClientEnvironments getEnvironment() { return DCAPIClient.ClientEnvironments.PRODUCTION; }
            @Override public Context getContext() { return context; }
            @Override public String getUserAgent() { return "FillAndSign test"; }
            @Override public String getXAPIClientID() { return "FillAndSign"; }
        });
    }

    @Before
    public void setUp() throws Exception {
        mServer = StandInServer.start();
        mContext = RuntimeEnvironment.getApplication();
        // The access token the client sends is one the server issued itself through issueToken.
        mClient = newClient(mContext, mServer.issueToken("dcapi-user@example.com"));
        mClient.notifyUserSignOut();
    }

    @After
    public void tearDown() {
        mClient.notifyUserSignOut();
    }

    @Test
    public void anExpiredDiscoveryDocumentIsFetchedAgain() throws Exception {
        // expiry is in seconds since the epoch, so now/1000 - 60 is one minute in the past; for
        // example, 1,000,000,000,000 ms gives 999,999,940. The stored folder_uri points at a host
        // that must not appear in the result.
        DCAPIDiscoveryResponse expired = new Gson().fromJson("{\"expiry\":" + (System.currentTimeMillis() / 1000 - 60)
                + ",\"templates\":{\"folder_uri\":\"https://expired.invalid/folders/{folder_id}\"},\"resources\":{}}", DCAPIDiscoveryResponse.class);
        DCAPIDiscoveryResponsePrefStore.putDiscoveryResponseInPrefs(mContext, expired);

        String uri = mClient.getDCFolderUri("f1");

        // The URI comes from a freshly fetched document, whose folder template resolves to the
        // server URL held in the system property StandInServer.SETTING followed by /folders/f1.
        assertEquals(System.getProperty(StandInServer.SETTING) + "/folders/f1", uri);
        DCAPIDiscoveryResponse stored = DCAPIDiscoveryResponsePrefStore.getDiscoveryResponseFromPrefs(mContext);
        // The fetched document replaced the expired one in preferences and expires at least an
        // hour from now.
        assertTrue(stored.getExpiry() >= System.currentTimeMillis() / 1000 + 3600);
    }

    @Test
    public void aThrottledDiscoveryGivesServiceThrottledExceptionWithItsRetryTime() throws Exception {
        // Asks the server, through its control endpoint, to throttle for 1 second; a 200 confirms
        // that the setting took effect.
        HttpURLConnection throttle = (HttpURLConnection) new URL(System.getProperty(StandInServer.SETTING) + "/standin/dcapi/throttle?seconds=1").openConnection();
        throttle.setRequestMethod("POST");
        assertEquals(200, throttle.getResponseCode());
        try {
            // getDCAssetUri needs discovery, which the server now throttles.
            mClient.getDCAssetUri("a1");
            fail("a throttled discovery must not give a URI");
        } catch (ServiceThrottledException e) {
            // The exception carries the Retry-After value exactly as the string the server sent.
            assertEquals("1", e.getRetryAfterHeader());
        } finally {
            // Sleeping past the 1 s window keeps the throttle from reaching the next test's
            // discovery.
            Thread.sleep(1100);
        }
    }

    @Test
    public void anOperationTheDiscoveryDocumentLacksGivesError605() throws Exception {
        // The discovery document in use has no rendition_direct entry, and callSync reports this
        // as a response with code 605 rather than throwing.
        DCAPIBaseResponse response = mClient.getAssetOperations().rendition_direct().callSync(new DCAssetRenditionDirectInitBuilder("a1"), null);

        assertFalse(response.isSuccessful());
        assertEquals(605, response.getResponseCode());
    }

    @Test
    public void aSuccessWithAnEmptyBodyGivesASuccessfulResponse() throws Exception {
        // The route answers 200 with an empty body, and the response must still count as
        // successful.
        mServer.route("GET /standin/empty-body/metadata", ex -> ex.send(200, ""));

        DCAPIBaseResponse response = mClient.getAssetOperations().getMetadata()
                .callSync(new DCAssetGetMetaDataInitBuilder(mServer.url() + "/standin/empty-body"), null);

        assertTrue(response.isSuccessful());
        assertEquals(200, response.getResponseCode());
    }

    @Test
    public void aFolderMetadataFieldGoesWithItsBodysContentTypeAndNoBareKeyAsAccept() throws Exception {
        String type = "application/vnd.adobe.dc+json";
        // Stores a discovery document valid for an hour whose put_metadata_field operation maps
        // folder_metadata_field_v1.json to the type above; the {+folder_uri} part of the template
        // expands to the folder URL without escaping.
        DCAPIDiscoveryResponsePrefStore.putDiscoveryResponseInPrefs(mContext, new Gson().fromJson("{\"expiry\":" + (System.currentTimeMillis() / 1000 + 3600)
                + ",\"templates\":{},\"resources\":{\"folders\":{\"put_metadata_field\":{\"http_method\":\"PUT\",\"uri\":\"{+folder_uri}/metadata/{fields}\","
                + "\"content_type\":{\"folder_metadata_field_v1.json\":\"" + type + "\"}}}}}", DCAPIDiscoveryResponse.class));
        AtomicReference<String> sent = new AtomicReference<>();
        mServer.route("PUT /standin/folder/metadata/favourite", ex -> {
            // Records both headers, and a header absent from the request reads as null, which is
            // what the assert expects for Accept.
            sent.set(ex.header("Content-Type") + " | " + ex.header("Accept"));
            ex.send(204, "");
        });

        DCAPIBaseResponse response = mClient.getFolderOperations().putMetaDataField().callSync(new DCFolderPutMetaDataKeyInitBuilder(
                new DCFolderPutMetadataFieldBody(), mServer.url() + "/standin/folder", DCFolderPutMetaDataKeyInitBuilder.FIELDS.FAVOURITE), null);

        assertTrue(response.isSuccessful());
        // Content-Type is the mapped type and no Accept header went out, so the key of the
        // content_type map was not sent as Accept.
        assertEquals(type + " | null", sent.get());
    }
}
