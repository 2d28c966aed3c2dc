/*
 * Sends a universal search request to a server whose address is looked up first. performUSSQuery
 * asks the client's DC API client for the search URI; on success it prepares the shared REST
 * client, serialises the request with Gson and posts it with fixed headers to that base URI,
 * passing the caller's completion handler straight through. The REST client is created on the
 * first success and reused afterwards with its base URL updated, and cancelCalls acts on that same
 * client.
 */
package com.adobe.libs.SearchLibrary.uss;

import com.adobe.dcapilibrary.dcapi.DCAPIResponseHandler;
import com.adobe.dcapilibrary.dcapi.DCError;
import com.adobe.libs.SearchLibrary.SLAuthorizationRestClient;
import com.adobe.libs.SearchLibrary.SLSearchClient;
import com.adobe.libs.SearchLibrary.uss.request.USSSearchRequest;
import com.adobe.libs.dcnetworkingandroid.DCHTTPError;
import com.adobe.libs.dcnetworkingandroid.DCJavaHTTPSession;
import com.adobe.libs.dcnetworkingandroid.DCRestClient;
import com.adobe.libs.dcnetworkingandroid.DCRestClientBuilder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class USSController
{
    private List<DCJavaHTTPSession.DCCallContext> mCallContextList = new ArrayList<>();
    
    private SLAuthorizationRestClient mSLAuthorizationRestClient;
    
    public void performUSSQuery(USSSearchRequest searchRequest, final DCRestClient.DCCompletionHandler completionHandler)
    {
        DCAPIResponseHandler<String> getDCSearchURIResponseHandler = new DCAPIResponseHandler<String>()
        {
            @Override
            public void onSuccess(String result)
            {
                // A null or empty URI ends the flow here without calling the completion handler,
                // so the caller gets neither a response nor an error.
                if(result!=null && result.length()!=0)
                {
                    // Ensures the base ends with a slash, for example a URI ending in "search"
                    // becomes one ending in "search/", before it is used as the client base.
                    if(!result.endsWith("/"))
                        result = result + "/";

                    // Built only once; later queries keep the first client's timeout, cache,
                    // user-agent and client-id settings and change only the base URL.
                    if (mSLAuthorizationRestClient == null)
                        mSLAuthorizationRestClient = new SLAuthorizationRestClient(new DCRestClientBuilder(result).setReadWriteTimeOut(-1)
                                .setCachePolicy(1)
                                .setUserAgent(SLSearchClient.getInstance().getClientInterface().getSearchClientDataModel().getClientUserAgent())
                                .setXAPIClientID(SLSearchClient.getInstance().getClientInterface().getSearchClientDataModel().getXAPIClientID()).createDCRestClient());
                    else {
                        mSLAuthorizationRestClient.setBaseUrl(result);
                    }
                    
                    HashMap headersMap = getHeadersMapForUSS();
                    String searchRequestParamsBody = new Gson().toJson(searchRequest);
                    // The empty path posts to the base URI itself.
                    mSLAuthorizationRestClient.post("", headersMap, searchRequestParamsBody, completionHandler);
                }
            }
            @Override
            public void onError(DCError error)
            {
                // A failed URI lookup is turned into an HTTP error with the same code and message,
                // so the caller handles lookup and request failures through onHTTPError alike.
                DCHTTPError httpError = new DCHTTPError(error.getErrorCode(), error.getErrorResponseMessage());
                completionHandler.onHTTPError(httpError);
            }
        };
        SLSearchClient.getInstance().getClientInterface().getDCAPIClient().getDCSearchUri(getDCSearchURIResponseHandler);
    }
    
    /**
     * Does nothing before the first successful URI lookup, because the REST client is only created
     * there.
     */
    public void cancelCalls()
    {
        if(mSLAuthorizationRestClient!=null)
            mSLAuthorizationRestClient.cancelAllActiveCalls();
    }

    /**
     * A new map is built on each call, so the API key is read fresh from the client data model for
     * every query.
     */
    private HashMap<String, String> getHeadersMapForUSS() {
        HashMap headerMap = new HashMap<String, String>();

        headerMap.put("content-type", "application/vnd.adobe.search-request+json");
        headerMap.put("x-api-key", SLSearchClient.getInstance().getClientInterface().getSearchClientDataModel().getClientID());
        headerMap.put("x-product", "Acrobat mobile");
        headerMap.put("x-product-location", "main search input");

        return headerMap;
    }


}
