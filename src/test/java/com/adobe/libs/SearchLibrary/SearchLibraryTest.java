/*
 * Runs the search library's repositories as one fresh user against the HTTP server that
 * StandInServer starts. The four tests cover a USS search over an uploaded document, saving,
 * listing and clearing recent searches, resending a recent search the server refused, and an
 * offline agreement listing served from the local store. setUp builds a DCAPIClient for a new
 * token and registers the SLSearchClient singleton with a callback that hands back that token and
 * client. Repository work finishes on background tasks whose callbacks are posted to the main
 * looper. Each test therefore pumps the Robolectric main looper through await or settle until its
 * AtomicReference holders are filled.
 */
package com.adobe.libs.SearchLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.adobe.dcapilibrary.DCAPIClientTest;
import com.adobe.dcapilibrary.dcapi.client.DCAPIClient;
import com.adobe.dcapilibrary.dcapi.client.assets.body.uploadAsset.DCAssetUploadFormParameterOptions;
import com.adobe.dcapilibrary.dcapi.client.assets.body.uploadAsset.DCOptions;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCUploadAssetInitBuilder;
import com.adobe.libs.SearchLibrary.recentSearches.SLRecentSearchHandler;
import com.adobe.libs.SearchLibrary.recentSearches.model.SLRecentSearch;
import com.adobe.libs.SearchLibrary.recentSearches.repository.SLRecentSearchesRepository;
import com.adobe.libs.SearchLibrary.signSearch.database.queries.SASInsertAgreementListAsyncTask;
import com.adobe.libs.SearchLibrary.signSearch.repository.SASRepository;
import com.adobe.libs.SearchLibrary.signSearch.request.SASRequest;
import com.adobe.libs.SearchLibrary.signSearch.response.SASResponse;
import com.adobe.libs.SearchLibrary.signSearch.response.SASSignAgreement;
import com.adobe.libs.SearchLibrary.uss.USSClientModel;
import com.adobe.libs.SearchLibrary.uss.response.USSResultSet;
import com.adobe.libs.SearchLibrary.uss.repository.USSSearchRepository;
import com.adobe.libs.SearchLibrary.uss.ussCloudSearch.response.USSDCSearchResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The search library's USS search and its own stores, registered as the app registers it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchLibraryTest {
    /**
     * Built in setUp for the new user. The registered callback returns this field, and the upload
     * test calls it directly, so the upload and the search act as the same user.
     */
    private DCAPIClient mDCAPIClient;
    /**
     * Kept so that recentSearchesOnServer can send the same Bearer token the repositories get
     * through the registered callback.
     */
    private String mToken;

    @Before
    public void setUp() throws Exception {
        StandInServer server = StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // System.nanoTime gives a different email on each setUp call, so each test signs in as a
        // user of its own.
        String token = server.issueToken("search-user-" + System.nanoTime() + "@example.com");
        mToken = token;
        mDCAPIClient = DCAPIClientTest.newClient(context, token);
        // The repositories below are built with no arguments; this registration supplies the
        // token, the DCAPIClient and the client data model they use.
        SLSearchClient.getInstance().registerWithUSSLibrary(context, new SLSearchClient.USSClientInterface() {
            // The listener is answered at once on the calling thread, with no fetch.
            @Override public void getAccessToken(SLAccessTokenFetchListener listener) { listener.onFetchAccessToken(token); }
            @Override public DCAPIClient getDCAPIClient() { return mDCAPIClient; }
            @Override public SLSearchClientDataModel getSearchClientDataModel() {
                return new SLSearchClientDataModel(SLSearchClient.ClientEnvironments.PRODUCTION, "FillAndSign", null, "test", "FillAndSign");
            }
        });
    }

    /** Runs the main looper until the background tasks and their callbacks have given the answer. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is ten seconds of wall-clock time. It is checked before each round, so a
        // condition that never becomes true fails with "timed out" instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The callbacks that fill the holders run only when the main looper is idled. The
            // sleep gives the background threads time to post them.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Lets the calls already started finish (the repository does not report them). */
    private static void settle() throws InterruptedException {
        // The wait is fixed at 50 rounds of idle plus 10 ms, so about half a second, because no
        // callback signals when these calls end.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Adapts a handler to two holders. Success stores the value, and each later success overwrites
     * it. An error stores the code and the message joined by a space: code 600 with message
     * SearchLibraryNetworkError becomes "600 SearchLibraryNetworkError", as the offline test
     * expects.
     */
    private static <T> SLSearchResponseHandler<T> into(AtomicReference<T> result, AtomicReference<String> error) {
        return new SLSearchResponseHandler<T>() {
            @Override public void onSuccess(T value) { result.set(value); }
            @Override public void onError(int code, String message) { error.set(code + " " + message); }
            @Override public void onProgressUpdate(long read, long total) { }
        };
    }

    @Test
    public void ussSearchFindsTheUploadedDocumentInTheUsersCloud() throws Exception {
        File pdf = File.createTempFile("tax", ".pdf");
        // The file holds only a PDF header line and a few words, which is enough content for an
        // upload.
        Files.write(pdf.toPath(), "%PDF-1.4 tax form".getBytes());
        // callSync returns only after the upload call ends, so the document is in the user's cloud
        // before the search starts.
        mDCAPIClient.getAssetOperations().upload().callSync(new DCUploadAssetInitBuilder("Tax form.pdf", pdf.getAbsolutePath(), "application/pdf")
                .withOptionFormParameters(new DCAssetUploadFormParameterOptions().withOptions(new DCOptions().withName("Tax form.pdf"))), null);

        AtomicReference<List<USSResultSet>> result = new AtomicReference<>();
        AtomicReference<String> error = new AtomicReference<>();
        // The search covers the single scope "document_cloud", returns at most 200 results and
        // uses the query "tax". The first result set below is therefore the one for that scope.
        USSClientModel model = new USSClientModel.USSClientBuilder(new String[]{"document_cloud"}).setLimit(200).setQuery("tax").build();
        new USSSearchRepository().performUSSSearch(model, into(result, error));
        // The wait ends on either outcome, so a failed search shows up in the next assertion as
        // its code and message rather than as a timeout.
        await(() -> result.get() != null || error.get() != null);

        assertEquals(null, error.get());
        USSResultSet<?> documents = result.get().get(0);
        assertEquals("document_cloud", documents.getName());
        // The user is new and uploaded one file, so exactly one hit is expected.
        assertEquals(1, documents.getItems().size());
        assertEquals("Tax form.pdf", ((USSDCSearchResult) documents.getItems().get(0)).getAssetName());
    }

    @Test
    public void recentSearchesAreSavedListedAndCleared() throws Exception {
        SLRecentSearchesRepository repository = new SLRecentSearchesRepository();
        SLRecentSearch search = new SLRecentSearch();
        search.setUssPacket(new SLRecentSearch.UssPacket("invoice", Collections.singletonList("document_cloud")));
        search.setCreateDate(System.currentTimeMillis());
        repository.postRecentSearch(search, true, null);
        // BooleanSupplier cannot throw checked exceptions, so an I/O failure while reading the
        // server's state is rethrown unchecked and ends the test.
        await(() -> {
            try {
                return recentSearchesOnServer().contains("invoice");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The post's remaining work is allowed to finish here so that it does not overlap the
        // listing below.
        settle();

        AtomicReference<List<SLRecentSearch>> listed = new AtomicReference<>();
        AtomicReference<String> error = new AtomicReference<>();
        repository.getRecentSearches(into(listed, error), true);
        // The handler can be called more than once, and each call replaces the held list. The wait
        // holds until the latest list is non-empty and starts with an entry whose query type is
        // ONLINE.
        await(() -> listed.get() != null && !listed.get().isEmpty() && listed.get().get(0).getQueryType() == SLRecentSearch.QUERY_TYPES.ONLINE);
        assertEquals("invoice", listed.get().get(0).getUssPacket().getQ());
        settle();

        // Holds true on success and false on error. The wait only needs either one; the empty
        // listing afterwards is what the test checks.
        AtomicReference<Boolean> cleared = new AtomicReference<>();
        repository.deleteRecentSearches(new SLRecentSearchHandler() {
            @Override public void onSuccess() { cleared.set(true); }
            @Override public void onError(int code, String message) { cleared.set(false); }
        }, true);
        await(() -> cleared.get() != null);
        settle();
        AtomicReference<List<SLRecentSearch>> after = new AtomicReference<>();
        repository.getRecentSearches(into(after, error), true);
        await(() -> after.get() != null);
        assertTrue(after.get().isEmpty());
    }

    /** The user's recent searches as the stand-in server holds them. */
    private String recentSearchesOnServer() throws Exception {
        // Returns the raw response body. The callers only test whether it contains "invoice"; they
        // never parse it.
        HttpURLConnection get = (HttpURLConnection) new URL(System.getProperty(StandInServer.SETTING) + "/user/state/recent_searches").openConnection();
        get.setRequestProperty("Authorization", "Bearer " + mToken);
        // getInputStream throws on an HTTP error status. Inside an await condition, that error
        // ends the test through the RuntimeException wrapper.
        try (InputStream in = get.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aRecentSearchTheServerRefusedIsSentAgainOnTheNextListing() throws Exception {
        SLRecentSearchesRepository repository = new SLRecentSearchesRepository();
        AtomicReference<List<SLRecentSearch>> listed = new AtomicReference<>();
        AtomicReference<String> error = new AtomicReference<>();
        // This first listing completes before any throttle is set.
        repository.getRecentSearches(into(listed, error), true);
        await(() -> listed.get() != null);

        // A POST to this path with seconds=1 asks the server to refuse calls for one second. The
        // 200 status confirms the setting was taken.
        HttpURLConnection throttle = (HttpURLConnection) new URL(System.getProperty(StandInServer.SETTING) + "/standin/dcapi/throttle?seconds=1").openConnection();
        throttle.setRequestMethod("POST");
        assertEquals(200, throttle.getResponseCode());
        SLRecentSearch search = new SLRecentSearch();
        search.setUssPacket(new SLRecentSearch.UssPacket("invoice", Collections.singletonList("document_cloud")));
        search.setCreateDate(System.currentTimeMillis());
        repository.postRecentSearch(search, true, null);
        settle();
        // Sleeping 1100 ms outlasts the one-second throttle, and the settle rounds around it let
        // any retry happen. The assertion that follows shows the refused post was not resent on
        // its own.
        Thread.sleep(1100);
        settle();
        assertFalse(recentSearchesOnServer().contains("invoice"));

        // The same holders are reused, and the wait looks only at the server. The pass condition
        // is that this listing resends the refused search.
        repository.getRecentSearches(into(listed, error), true);
        await(() -> {
            try {
                return recentSearchesOnServer().contains("invoice");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void signListingOfflineServesTheStoredAgreementsWithTheNetworkError() throws Exception {
        SASInsertAgreementListAsyncTask stored = new SASInsertAgreementListAsyncTask(Arrays.asList(
                new SASSignAgreement("agr-1", "Lease", "OUT_FOR_SIGNATURE", "2026-12-01T10:00:00Z", new ArrayList<>())));
        stored.taskExecute();
        // Waits for the insert to finish, so the agreement is in the local store before the
        // network is switched off and the listing starts.
        stored.get();
        // A null active network info makes the connectivity service report no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        AtomicReference<SASResponse> listed = new AtomicReference<>();
        AtomicReference<String> error = new AtomicReference<>();
        // Both callbacks are expected here: onError with the network error, and onSuccess with the
        // stored agreements.
        new SASRepository().fetchDocumentListing(new SASRequest().withQuery("lease"), into(listed, error));
        await(() -> listed.get() != null);
        assertEquals("600 SearchLibraryNetworkError", error.get());
        SASResponse.SASResultSet agreements = listed.get().getResultSets().get(0);
        // The single stored agreement is the only hit.
        assertEquals(1, agreements.getTotalHits());
        assertEquals("Lease", agreements.getItems().get(0).getName());
    }
}
