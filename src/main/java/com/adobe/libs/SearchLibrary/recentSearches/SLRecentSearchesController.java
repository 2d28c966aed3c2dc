/*
 * Reads, posts and deletes the user's recent searches through the API client's user operations,
 * which it gets from the search client singleton, and reports each outcome to a handler the caller
 * supplies. Every request is asynchronous, and the results come back through the handler
 * callbacks. The fetch sends the etag it last stored and, on success, saves the new etag from the
 * response so the next fetch is conditional. A 304 reply is only logged. Etags are kept in the
 * search preference store under a single key.
 */
package com.adobe.libs.SearchLibrary.recentSearches;

import com.adobe.dcapilibrary.dcapi.DCAPIResponseHandler;
import com.adobe.dcapilibrary.dcapi.DCError;
import com.adobe.dcapilibrary.dcapi.client.user.builder.DCDeleteStateRecentSearchesInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.user.builder.DCGetStateRecentSearchesInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.user.builder.DCPostStateRecentSearchesInitBuilder;
import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.adobe.libs.SearchLibrary.SLSearchClient;
import com.adobe.libs.SearchLibrary.SLSearchPrefStore;
import com.adobe.libs.SearchLibrary.SLSearchResponseHandler;
import com.adobe.libs.SearchLibrary.recentSearches.model.SLRecentSearch;
import com.adobe.libs.SearchLibrary.recentSearches.model.SLRecentSearchList;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

import org.json.JSONException;

public class SLRecentSearchesController implements SLRecentSearchesInterface, SLETagInterface {
    /**
     * Preference key for the etag of the last successful recent-searches fetch. It is shared by
     * getRecentSearches and the two storage methods.
     */
    private static final String RECENT_SEARCHES_ETAG = "recentSearchesEtag";

    @Override
    public void getRecentSearches(final SLSearchResponseHandler<List<SLRecentSearch>> searchResponseHandler) {
        // The request carries the previously stored etag, read through getETagFromStorage, so the
        // server can answer 304 when nothing has changed.
        SLSearchClient.getInstance().getClientInterface().getDCAPIClient().getUserOperations().getStateRecentSearches(SLRecentSearchList.class).call(new DCAPIResponseHandler<SLRecentSearchList>() {
            @Override
            public void onSuccess(SLRecentSearchList slRecentSearchList) {
                String eTag = slRecentSearchList.getHeaders().get("etag");
                // The stored etag is replaced only when the response has an etag header, so a
                // reply without one keeps the earlier value.
                if (eTag != null) {
                    putETagInStorage(RECENT_SEARCHES_ETAG, eTag);
                }
                searchResponseHandler.onSuccess(slRecentSearchList.getRecentSearches());
            }

            @Override
            public void onError(DCError dcError) {
                int errorCode = dcError.getErrorCode();
                // 304: the stored etag is still current
                if (errorCode == 304) {
                    BBLogUtils.logWithTag("SearchLibraryTag", "Got result from etag");
                } else {
                    searchResponseHandler.onError(errorCode, dcError.getErrorResponseMessage());
                }
            }
        }, new DCGetStateRecentSearchesInitBuilder().addETag(getETagFromStorage(RECENT_SEARCHES_ETAG)), null);
    }

    public void cancelCalls() {

    }

    @Override
    public void postRecentSearch(SLRecentSearch search, final SLRecentSearchHandler recentSearchHandler) {
        // Only fields annotated with @Expose are serialized, so any other SLRecentSearch field is
        // left out of the posted JSON.
        GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
        Gson myGson = builder.create();
        String jsonString = myGson.toJson(search);

        // A call in this block declares JSONException. It is reported as error code 603 with a
        // fixed message, so the handler still gets exactly one outcome.
        try {
            SLSearchClient.getInstance().getClientInterface().getDCAPIClient().getUserOperations().postStateRecentSearches().call(new DCAPIResponseHandler<DCAPIBaseResponse>() {
                @Override
                public void onSuccess(DCAPIBaseResponse dcapiBaseResponse) {
                    recentSearchHandler.onSuccess();
                }

                @Override
                public void onError(DCError dcError) {
                    recentSearchHandler.onError(dcError.getErrorCode(), dcError.getErrorResponseMessage());
                }
            }, new DCPostStateRecentSearchesInitBuilder(jsonString, "recent_search_v1.json"), null);

        } catch (JSONException e) {
            recentSearchHandler.onError(603, "Some error in parsing data.");
        }
    }

    @Override
    public void deleteRecentSearches(final SLRecentSearchHandler recentSearchHandler) {
        SLSearchClient.getInstance().getClientInterface().getDCAPIClient().getUserOperations().deleteStateRecentSearches().call(new DCAPIResponseHandler<DCAPIBaseResponse>() {
            @Override
            public void onSuccess(DCAPIBaseResponse dcapiBaseResponse) {
                // A null handler is allowed here, and the result is then dropped; postRecentSearch
                // and getRecentSearches call their handlers without this check.
                if (recentSearchHandler != null) {
                    recentSearchHandler.onSuccess();
                }
            }

            @Override
            public void onError(DCError dcError) {
                if (recentSearchHandler != null) {
                    recentSearchHandler.onError(dcError.getErrorCode(), dcError.getErrorResponseMessage());
                }
            }
        }, new DCDeleteStateRecentSearchesInitBuilder(), null);
    }

    /**
     * Falls back to the store's default value when no etag has been saved under the key yet.
     */
    @Override
    public String getETagFromStorage(String key) {
        return SLSearchPrefStore.getStringFromPrefs(key, "");
    }

    @Override
    public void putETagInStorage(String key, String eTag) {
        SLSearchPrefStore.putStringInPrefs(key, eTag);
    }
}
