/*
 * Runs sign searches: it serializes an SASRequest to JSON, posts it through an authorization REST
 * client created once per controller, and parses the reply into an SASResponse. All outcomes go to
 * an optional handler: a parsed result, a parse error, an HTTP error, a network failure or
 * progress. performSignSearch changes the caller's request object before sending it. cancelCalls
 * stops active calls on that same client.
 */
package com.adobe.libs.SearchLibrary.signSearch;

import com.adobe.libs.SearchLibrary.SLAuthorizationRestClient;
import com.adobe.libs.SearchLibrary.SLSearchClient;
import com.adobe.libs.SearchLibrary.SLSearchResponseHandler;
import com.adobe.libs.SearchLibrary.signSearch.request.SASRequest;
import com.adobe.libs.SearchLibrary.signSearch.response.SASResponse;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.dcnetworkingandroid.DCHTTPError;
import com.adobe.libs.dcnetworkingandroid.DCRestClient;
import com.adobe.libs.dcnetworkingandroid.DCRestClientBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * A class to perform sign search queries against the sign search server.
 */
public class SASController {
    /**
     * The client is built when the field is initialised, and it reads the user agent and the X-API
     * client ID from the SLSearchClient singleton at that moment. The singleton's client interface
     * must therefore be set up before any SASController is constructed.
     */
    private SLAuthorizationRestClient mSLAuthorizationRestClient = new SLAuthorizationRestClient(
            new DCRestClientBuilder(SASConstants.getSignSearchBaseURI())
            .setReadWriteTimeOut(-1)
            .setCachePolicy(1)
            .setUserAgent(SLSearchClient.getInstance().getClientInterface().getSearchClientDataModel().getClientUserAgent())
            .setXAPIClientID(SLSearchClient.getInstance().getClientInterface().getSearchClientDataModel().getXAPIClientID())
            .createDCRestClient());

    /**
     * public interface to perform search queries to web API server and hand the results back to the client
     *
     * @param signSearchRequest SASRequest object to encapsulate user's search query
     * @param signSearchResponseHandler response handler to hand back the results of the search query
     */
    public void performSignSearch(SASRequest signSearchRequest, final SLSearchResponseHandler<SASResponse> signSearchResponseHandler) {
        // The base URL is set again on every search, so a change to SASConstants' sign search URI
        // after construction still applies.
        mSLAuthorizationRestClient.setBaseUrl(SASConstants.getSignSearchBaseURI());

        // These steps replace any scopes and fetch fields already on the caller's request with the
        // single scope "sign" and an include of "participant_list.id".
        SASRequest.FetchFields fetchFields = new SASRequest.FetchFields()
                .withIncludes(new ArrayList<>(Collections.singletonList("participant_list.id")));
        signSearchRequest.withListOfScopes(new ArrayList<>(Collections.singletonList("sign")));
        signSearchRequest.withFetchFields(fetchFields);

        HashMap<String, String> headerMap = new HashMap<>();
        Gson gsonSignSearchPostObject = new Gson();
        // A plain Gson instance serializes every non-transient field and ignores @Expose
        // filtering.
        String gsonSignSearchPostObjectString = gsonSignSearchPostObject.toJson(signSearchRequest);

        // The start time is taken just before the request so that the success callback can log the
        // elapsed milliseconds.
        final long startTime = System.currentTimeMillis();
        mSLAuthorizationRestClient.post("", headerMap, gsonSignSearchPostObjectString, new DCRestClient.DCCompletionHandler() {
            @Override
            public void onHttpSuccess(Response<ResponseBody> response,long responseNanoSeconds,boolean isIntermediate) {
                BBLogUtils.logWithTag("SearchLibraryTag", "Time taken for Sign Call : " + String.valueOf(System.currentTimeMillis() - startTime));
                Gson gson_response = new GsonBuilder().create();
                try {
                    // Reading the body can throw IOException and parsing can throw
                    // JsonParseException. Both are logged and reported as error code -1 with a
                    // fixed parse message instead of a result.
                    SASResponse sasResponse = gson_response.fromJson(response.body().string(),SASResponse.class);
                    if (signSearchResponseHandler != null) {
                        signSearchResponseHandler.onSuccess(sasResponse);
                    }
                } catch (IOException | JsonParseException e) {
                    BBLogUtils.logException("SearchLibraryTag", e);
                    if (signSearchResponseHandler != null) {
                        signSearchResponseHandler.onError(-1, "Error in parsing data");
                    }
                }
            }

            // The status code and message from the networking layer are passed through unchanged.
            @Override
            public void onHTTPError(DCHTTPError dcError) {
                if (signSearchResponseHandler != null) {
                    signSearchResponseHandler.onError(dcError.getErrorCode(),dcError.getErrorResponseMessage());
                }
            }

            @Override
            public void onHttpSuccess() {

            }

            // A network failure is reported with code 600 and the "SearchLibraryNetworkError"
            // message.
            @Override
            public void onNetworkFailure() {
                if (signSearchResponseHandler != null) {
                    signSearchResponseHandler.onError(600, "SearchLibraryNetworkError");
                }
            }

            // The bytes sent so far are passed as the first argument of onProgressUpdate, and the
            // total as the second.
            @Override
            public void sendHTTPProgress(long bytesSent, long totalBytes) {
                if (signSearchResponseHandler != null) {
                    signSearchResponseHandler.onProgressUpdate(bytesSent, totalBytes);
                }
            }
        });
    }

    /**
     * This cancels every active call on this controller's client, not only one search.
     */
    public void cancelCalls() {
        mSLAuthorizationRestClient.cancelAllActiveCalls();
    }
}
