/*
 * Supplies the service discovery document, which maps resource keys to API entries with URIs. It
 * uses three sources in order: an in-memory copy, a copy in shared preferences, and a GET to the
 * "discovery" endpoint. A copy is usable only if it has resources and at least an hour left before
 * its expiry, so fetchDiscoveryResponse moves to the next source whenever a copy is missing or
 * stale. Server responses are parsed with Gson, get their URI parameters appended as query
 * templates, and are written back to the preference store before being kept in memory. The
 * instance is a lazily created singleton, and refreshes are serialized on the class lock.
 */
package com.adobe.dcapilibrary.dcapi.core;

import android.content.Context;

import com.adobe.dcapilibrary.dcapi.DCAPIConstants;
import com.adobe.dcapilibrary.dcapi.DCAPIDiscoveryResponsePrefStore;
import com.adobe.dcapilibrary.dcapi.client.DCAPIClient;
import com.adobe.dcapilibrary.dcapi.model.discovery.discover.DCAPIDiscoveryResponse;
import com.adobe.dcapilibrary.dcapi.model.discovery.discover.DCAPIObject;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.dcnetworkingandroid.DCRequest;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class DCDiscoveryAPI {

    //refresh cache if it has less than 1 hour till it gets expired
    private static final int DCAPI_REFRESH_THRESHOLD = 60 * 60;
    /**
     * Created on first use in getInstance and never reset. clearDiscoveryResponseCache clears only
     * the cached document.
     */
    private static DCDiscoveryAPI mDCDiscoveryAPI = null;
    /**
     * HTTP 429. A discovery failure with this code is raised as ServiceThrottledException instead
     * of IOException.
     */
    public static final int SERVICE_THROTTLED_ERROR_CODE = 429;
    /**
     * In-memory document shared by all callers. It is replaced under the class lock and set to
     * null by clearDiscoveryResponseCache.
     */
    private DCAPIDiscoveryResponse mDCAPIDiscoveryResponse;

    public static DCDiscoveryAPI getInstance() {
        if (mDCDiscoveryAPI == null) {
            synchronized (DCDiscoveryAPI.class) {
                // Checked again inside the lock so that two threads racing here construct only one
                // instance.
                if (mDCDiscoveryAPI == null) {
                    mDCDiscoveryAPI = new DCDiscoveryAPI();
                }
            }
        }
        return mDCDiscoveryAPI;
    }

    private DCDiscoveryAPI() {
    }

    public DCAPIDiscoveryResponse fetchDiscoveryResponse(Context context, DCAPIClient.ClientEnvironments envType, DCAuthorizationRestClient dcRestClient) throws IOException, ServiceThrottledException {
        // A quick check runs without the lock first. The second check under the lock stops a
        // thread that was waiting from repeating a fetch another thread has just finished.
        if (!isDiscoveryResponseValid(mDCAPIDiscoveryResponse)) {
            synchronized (DCDiscoveryAPI.class) {
                if (!isDiscoveryResponseValid(mDCAPIDiscoveryResponse)) {
                    // Preferences are tried before the network. If the server fetch throws, the
                    // field keeps the stale or null stored copy read here.
                    mDCAPIDiscoveryResponse = getCachedDiscoveryResponse(context);
                    if (!isDiscoveryResponseValid(mDCAPIDiscoveryResponse)) {
                        mDCAPIDiscoveryResponse = fetchDiscoveryResponseFromServer(context, envType, dcRestClient);
                    }
                }
            }
        }
        return mDCAPIDiscoveryResponse;
    }

    private DCAPIDiscoveryResponse fetchDiscoveryResponseFromServer(Context context, DCAPIClient.ClientEnvironments envType, DCAuthorizationRestClient dcRestClient) throws IOException, ServiceThrottledException {
        BBLogUtils.logWithTag("DCAPILibraryTag", "start fetching discovery response");
        DCAPIDiscoveryResponse dcapiDiscoveryResponse;
        DCRequest request = getDCRequestForDiscovery(envType);
        try {
            // Passes no output headers and no progress handler, and does not require the complete
            // response. The Authorization header is added by the authorization client.
            Response<ResponseBody> response = dcRestClient.invokeRequestSynchronously(
                    request, null, false, null);
            dcapiDiscoveryResponse = convertToDCDiscoveryPojo(response);
            // Requires both a successful HTTP response and a usable document. A successful body
            // that expires within the hour counts as a failure and is not cached.
            if (response.isSuccessful() && isDiscoveryResponseValid(dcapiDiscoveryResponse)) {
                updateCacheForItems(context, dcapiDiscoveryResponse);
                return dcapiDiscoveryResponse;
            } else {
                String errorMsg = "";
                // The response code here comes from the parsed object, which
                // convertToDCDiscoveryPojo copied from the HTTP response, so it equals
                // response.code().
                if (!dcapiDiscoveryResponse.isSuccessful() && dcapiDiscoveryResponse.getResponseCode() == SERVICE_THROTTLED_ERROR_CODE) {
                    if (response.errorBody() != null) {
                        errorMsg = response.errorBody().string();
                    }
                    BBLogUtils.logWithTag("DCAPILibraryTag", "discovery call failed with code = " + response.code() + " :error message = " + errorMsg);
                    throw new ServiceThrottledException("discovery call failed with code = " + response.code() + " :error message = " + errorMsg, dcapiDiscoveryResponse.getRetryAfterHeader());
                }
                if (response.errorBody() != null) {
                    errorMsg = response.errorBody().string();
                }
                BBLogUtils.logWithTag("DCAPILibraryTag", "discovery call failed with code = " + response.code() + " :error message = " + errorMsg);
                throw new IOException("discovery call failed with code = " + response.code() + " :error message = " + errorMsg);
            }
        } catch (ServiceThrottledException e) {
            BBLogUtils.logException("DCAPILibraryTag", e);
            throw new ServiceThrottledException("discovery call failed with ServiceThrottledException", e, e.getRetryAfterHeader());
        } catch (Exception e) {
            BBLogUtils.logException("DCAPILibraryTag", e);
            throw new IOException("discovery call failed", e);
        }
    }

    /**
     * To reduce discovery call to server, we are caching the discovery response in shared
     * preferences
     */
    private DCAPIDiscoveryResponse getCachedDiscoveryResponse(Context context) {
        return DCAPIDiscoveryResponsePrefStore.getDiscoveryResponseFromPrefs(context);
    }

    /**
     * check to see if discovery saved previously is still valid
     */
    private boolean isDiscoveryResponseValid(DCAPIDiscoveryResponse dcapiDiscoveryResponse) {
        if (dcapiDiscoveryResponse == null || dcapiDiscoveryResponse.getResources() == null) {
            BBLogUtils.logWithTag("DCAPILibraryTag", "Error in reading from cache");
            return false;
        } else {
            Timestamp tsTemp = new Timestamp(System.currentTimeMillis());
            // Expiry is compared in seconds since the epoch. Example: with now at 1,000,000 s, an
            // expiry of 1,003,599 is below 1,003,600 and is refreshed, while 1,003,600 or later is
            // kept.
            long currentSeconds = tsTemp.getTime() / 1000;
            if (dcapiDiscoveryResponse.getExpiry() < (currentSeconds + DCAPI_REFRESH_THRESHOLD)) {
                BBLogUtils.logWithTag("DCAPILibraryTag", "Old response saved in DCAPI cache");
                return false;
            } else {
                return true;
            }
        }
    }

    private DCRequest getDCRequestForDiscovery(DCAPIClient.ClientEnvironments envType) {
        HashMap<String, String> requestHeader = new HashMap<>();
        requestHeader.put("Accept", DCAPIConstants.getDiscoveryApiAcceptHeader(envType));
        DCRequest request = new DCRequest();
        // A relative path. The base URI comes from the DCRestClient set up in
        // DCAuthorizationRestClient.
        request.mUrl = "discovery";
        request.mHttpResquestName = "GET";
        request.mRequestHeaders = requestHeader;
        return request;
    }

    /**
     * parse discovery response to POJO if it is in JSON format
     */

    private DCAPIDiscoveryResponse convertToDCDiscoveryPojo(Response<ResponseBody> response) throws IOException {
        // When the body is null, this empty object still receives the code, headers and success
        // flag below, so the caller can tell a throttled reply from other failures.
        DCAPIDiscoveryResponse dcapiDiscoveryResponse = new DCAPIDiscoveryResponse();
        ResponseBody response_body = response.body();

        if (response_body != null) {
            String jsonString = response_body.string();
            GsonBuilder builder = new GsonBuilder();
            builder.enableComplexMapKeySerialization();
            // Lenient mode lets slightly malformed JSON still parse instead of throwing.
            Gson gson = builder.setLenient().create();
            dcapiDiscoveryResponse = gson.fromJson(jsonString, DCAPIDiscoveryResponse.class);
            // The raw JSON is kept next to the parsed fields.
            dcapiDiscoveryResponse.setBody(jsonString);
        }
        dcapiDiscoveryResponse.setHeaders(response.headers());
        dcapiDiscoveryResponse.setResponseCode(response.code());
        dcapiDiscoveryResponse.setResponseMessage(response.message());
        dcapiDiscoveryResponse.setSuccessful(response.isSuccessful());
        return dcapiDiscoveryResponse;
    }

    private void updateCacheForItems(Context context, DCAPIDiscoveryResponse dcapiDiscoveryResponse) {
        // URIs are rewritten before saving, so the stored copy already has the query templates.
        // The caller keeps this same object in memory, so that copy is rewritten too.
        addQueryParameters(dcapiDiscoveryResponse);
        DCAPIDiscoveryResponsePrefStore.putDiscoveryResponseInPrefs(context, dcapiDiscoveryResponse);

    }

    /**
     * Appends all the URI parameters defined in the json object as query parameters to the uri itself,
     * unless the uri already has a query or path template.
     */

    private void addQueryParameters(DCAPIDiscoveryResponse body) {
        // Resources are a map from API key to a map of DCAPIObject entries. Values are cast
        // without checks, so any other shape throws ClassCastException, which
        // fetchDiscoveryResponseFromServer turns into an IOException.
        Set<?> set = body.getResources().keySet();
        for (Object o : set) {
            String apiKey = (String) o;
            Map dcapiEntries = (Map) body.getResources().get(apiKey);
            Set<? extends Map.Entry<?, ?>> entrySet = dcapiEntries.entrySet();
            for (Map.Entry<?, ?> entry : entrySet) {
                Object o1 = entry.getValue();
                DCAPIObject dcapiObject = (DCAPIObject) o1;
                // Skips URIs that already hold a query template "{?" or a path template "{/". A
                // URI rewritten once is therefore not extended again.
                if (dcapiObject.getUriParameters() != null
                        && !dcapiObject.getUriParameters().isEmpty()
                        && !dcapiObject.getUri().contains("{?")
                        && !dcapiObject.getUri().contains("{/")) {
                    StringBuilder uriParam = new StringBuilder("{?");
                    List<DCAPIObject.UriParameter> uriParameters = dcapiObject.getUriParameters();
                    for (DCAPIObject.UriParameter uriparams : uriParameters) {
                        uriParam.append(uriparams.name + ",");
                    }
                    // Removes the trailing comma, and the non-empty check above ensures there is
                    // one to remove. Example: uri /a with parameters x and y becomes /a{?x,y}.
                    uriParam.deleteCharAt(uriParam.length() - 1);
                    uriParam.append("}");
                    dcapiObject.uri = dcapiObject.uri + uriParam.toString();
                }

            }
        }
    }

    /**
     * Clears both the stored copy and the in-memory one, so the next fetchDiscoveryResponse goes
     * to the server.
     */
    public void clearDiscoveryResponseCache(Context context) {
        DCAPIDiscoveryResponsePrefStore.clearDiscoveryResponseFromSharedPrefs(context);
        mDCAPIDiscoveryResponse = null;
    }
}
