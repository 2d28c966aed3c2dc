/*
 * Runs universal search queries and asset metadata lookups over HTTP for one product name and a
 * fixed list of data sources. A search builds a JSON body from the query, paging values, MIME
 * types, any stored sort and filter options and the data-source scope. It then POSTs that body to
 * the stage or production search endpoint, chosen from the current identity environment. The
 * response is parsed into per-source result lists, and alphabetical ordering is applied locally
 * instead of by the server. Metadata lookups issue GET requests and pass the raw JSON string back
 * to the caller. setAdditionalRequestParameters must be called before performSearch for its
 * options to reach the request.
 */
package com.adobe.creativesdk.foundation.internal.UniversalSearch.Network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudEndpoint;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudServiceSession;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudServiceType;
import com.adobe.creativesdk.foundation.internal.UniversalSearch.Enums.SearchDataSource;
import com.adobe.creativesdk.foundation.internal.UniversalSearch.Enums.SearchMetaDataResultType;
import com.adobe.creativesdk.foundation.internal.UniversalSearch.Enums.SearchSortOrder;
import com.adobe.creativesdk.foundation.internal.UniversalSearch.Enums.SearchSortOrderBy;
import com.adobe.creativesdk.foundation.internal.UniversalSearch.Errors.AdobeSearchCallException;
import com.adobe.creativesdk.foundation.internal.UniversalSearch.Models.SearchData;
import com.adobe.creativesdk.foundation.internal.UniversalSearch.ParseModule.SearchResultsDataHolder;
import com.adobe.creativesdk.foundation.internal.UniversalSearch.ParseModule.SearchResultsParser;
import com.adobe.creativesdk.foundation.internal.UniversalSearch.Utils.SearchResultParseUtil;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIMSEnvironment;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpRequest;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpRequestMethod;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpResponse;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpService;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpTaskHandle;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkRequestPriority;
import com.adobe.creativesdk.foundation.internal.net.IAdobeNetworkCompletionHandler;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;
import com.adobe.creativesdk.foundation.network.AdobeNetworkException;
import com.adobe.creativesdk.foundation.storage.AdobeAssetMimeTypes;
import com.adobe.creativesdk.foundation.storage.AdobeCreativeCloudAssetType;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.Charsets;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdobeSearchSession extends AdobeCloudServiceSession {

    private static final String T = AdobeSearchSession.class.getSimpleName();
    private static String mEtag;
    /**
     * Fair lock, held only while analyzeResponse reads and logs the status code.
     */
    private final Lock mMutex = new ReentrantLock(true);
    private AdobeNetworkHttpService mHttpService;
    /**
     * Rebuilt by constructRequestBody on every search and then read and edited by performSearch,
     * so one search's build and send use the same object.
     */
    private JSONObject requestJsonObject;
    /**
     * Each entry's toString value is sent in the request's scope array.
     */
    private ArrayList<SearchDataSource> searchDataSourcesList;

    private String xProduct;
    private static final String METHOD_TYPE_POST = "POST";
    private static final String SEARCH_ENPOINT_STAGE = "https://adobesearch-stage.adobe.io/universal-search/v2/search";
    private static final String SEARCH_ENPOINT_PROD = "https://adobesearch.adobe.io/universal-search/v2/search";

    /**
     * Optional sort and filter options that persist across searches until
     * setAdditionalRequestParameters replaces them.
     */
    private JSONObject additionalRequestParameters;

    private AdobeSearchSession(final AdobeCloudEndpoint endpoint, String xProduct, ArrayList<SearchDataSource> mSearchDataSources) {
        super(endpoint);
        this.xProduct = xProduct;
        this.searchDataSourcesList = mSearchDataSources;
    }

    /**
     * Returns null when the product name is null or empty or the data-source list is null or
     * empty; otherwise the endpoint is resolved from the current environment.
     */
    public static AdobeSearchSession getSession(String xProduct, ArrayList<SearchDataSource> mSearchDataSources) {
        if (xProduct == null || xProduct.equals("") || mSearchDataSources == null || mSearchDataSources.size() == 0) {
            android.util.Log.e(T, "Invalid input to create a SearchSession");
            return null;
        }
        AdobeSearchSession session = new AdobeSearchSession(getServiceEndpoint(), xProduct, mSearchDataSources);
        session.xProduct = xProduct;
        session.searchDataSourcesList = mSearchDataSources;
        return session;
    }

    /**
     * Rewrites the scope key on every call, so the scope always reflects searchDataSourcesList; it
     * creates the request object if none exists yet.
     */
    private void addDataSourcesToRequest() {
        if (requestJsonObject == null){
            requestJsonObject = new JSONObject();
        }
        final JSONArray dataSources = new JSONArray();
        for (int i = 0; i < searchDataSourcesList.size(); i++) {
            dataSources.put(searchDataSourcesList.get(i).toString());
        }
        try {
            requestJsonObject.put("scope", dataSources);
        } catch (JSONException exption) {
            android.util.Log.e(T, "Error in Adding Data sources to request : " + exption.getMessage());
        }
        return;
    }

    /**
     * An environment other than stage or production gives a null URL string, which fails URL
     * construction; the failure is logged and the endpoint is left null.
     */
    static private AdobeCloudEndpoint getServiceEndpoint() {
        AdobeCloudEndpoint endpoint = null;
        try {
            endpoint = new AdobeCloudEndpoint(null, new URL(getServiceEndpointURL()), AdobeCloudServiceType.AdobeCloudServiceTypeEntitlement);
        } catch (MalformedURLException exception) {
            AdobeLogger.log(Level.DEBUG, T, exception.getMessage());
        }
        return endpoint;
    }

    static private String getServiceEndpointURL() {
        String selectedUrl = null;
        // Only the stage and production US environments map to an endpoint; any other environment
        // logs an error and returns null.
        switch (AdobeAuthIdentityManagementService.getSharedInstance().getEnvironment()) {
            case AdobeAuthIMSEnvironmentStageUS:
                selectedUrl = SEARCH_ENPOINT_STAGE;
                break;
            case AdobeAuthIMSEnvironmentProductionUS:
                selectedUrl = SEARCH_ENPOINT_PROD;
                break;
            default:
                android.util.Log.e(T, "An undefined authentication endpoint has been specified.");
        }
        return selectedUrl;
    }

    /**
     * Only logs the status: 200 is silent, 304 is logged as info and anything else as an error; it
     * never changes control flow.
     */
    private void analyzeResponse(AdobeNetworkHttpResponse response) {
        mMutex.lock();
        int responseStatusCode = response.getStatusCode();

        switch  (responseStatusCode) {
            case 200:
                break;
            case 304:
                Log.i(T, "statusCode: " + responseStatusCode);
                break;
            default:
                Log.e(T, "error: " + responseStatusCode);
        }

        mMutex.unlock();
    }

    /**
     * Replaces any earlier options as a whole; a null argument leaves its key out, and extensions
     * and asset types are sent as JSON arrays.
     */
    public void setAdditionalRequestParameters(SearchSortOrder order, SearchSortOrderBy orderBy, ArrayList<String> extensionsList, ArrayList<AdobeCreativeCloudAssetType> ccAssetTypes){
        try{
            additionalRequestParameters = new JSONObject();

            if(orderBy != null)
                additionalRequestParameters.put("sort_orderby",orderBy.toString());

            if(order != null)
                additionalRequestParameters.put("sort_order",order.toString());

            if(extensionsList != null){
                JSONArray arrayExtensions = new JSONArray();
                for(int i=0;i<extensionsList.size(); i++)
                    arrayExtensions.put(extensionsList.get(i).toString());
                additionalRequestParameters.put("file_name_extension", arrayExtensions);
            }
            if(ccAssetTypes != null){
                JSONArray arrayAssetTypes = new JSONArray();
                for(int i=0; i<ccAssetTypes.size();i++)
                    arrayAssetTypes.put(ccAssetTypes.get(i).getCcAssetType());
                additionalRequestParameters.put("creative_cloud_asset_type", arrayAssetTypes);
            }
        }catch(JSONException exception){
            android.util.Log.e(T, exception.getMessage());
        }
    }

    /**
     * Copies every stored option into the request body; it relies on constructRequestBody having
     * already created requestJsonObject.
     */
    private void addAdditionalParameters(){

        if(additionalRequestParameters != null){
            Iterator<?> keys = additionalRequestParameters.keys();
            while( keys.hasNext() ) {
                String key = (String) keys.next();
                try {
                    requestJsonObject.put(key, additionalRequestParameters.get(key));
                }catch (JSONException exception){
                    android.util.Log.e(T, "Error in adding the optional RequestParameters");
                }
            }
        }
        return;
    }

    /**
     * Adds a hints array holding one object that sets creative_cloud_rendition_v2 to true.
     */
    private void addHintJsonObject(JSONObject requestJsonObject) {
        try {
            JSONArray jsonObject=new JSONArray();
            JSONObject hintObject=new JSONObject();

            hintObject.put("creative_cloud_rendition_v2", true);
            jsonObject.put(hintObject);
            requestJsonObject.put("hints",jsonObject);
        } catch (JSONException exception) {
            Log.e(T, "addHintJsonObject Error: " + exception.getMessage());
        }
    }

    private boolean isEmpty(String data) {
        if (data == null || data.length() == 0)
            return true;
        else
            return false;
    }

    /**
     * Builds the whole body from scratch; for example, query "cat", start 0, limit 250 and one
     * MIME type yield q "cat", locale en_US, start_index 0, limit 100, the hints array, a one-item
     * type array, then the stored options and the scope.
     */
    private void constructRequestBody(String searchQuery, int start_index, int limit,ArrayList<AdobeAssetMimeTypes> fileTypes) {
        try {
            requestJsonObject = new JSONObject();

            // An empty or null query leaves out q entirely rather than sending an empty string.
            if (searchQuery != null && !searchQuery.equals("")) {
                requestJsonObject.put("q", searchQuery);
            }
            requestJsonObject.put("locale", "en_US");
            requestJsonObject.put("start_index", start_index);
            // Requests are capped at 100 results, so a limit of 250 is sent as 100, while smaller
            // limits pass through unchanged.
            if(limit>100){
                limit = 100;
            }
            requestJsonObject.put("limit", limit);
            addHintJsonObject(requestJsonObject);

            if(fileTypes != null){
                final JSONArray typesJSONArray= new JSONArray();
                for(int i=0;i<fileTypes.size();i++){
                    typesJSONArray.put(fileTypes.get(i).getMimeType());
                }
                requestJsonObject.put("type",typesJSONArray);
            }
            // Stored options are added after the base keys and the scope is added last, so the
            // scope always matches the session's data sources.
            addAdditionalParameters();
            addDataSourcesToRequest();
        } catch (JSONException e) {
            android.util.Log.e(T, "Error in constructing request Body : " + e.getMessage());
        }
    }

    /**
     * hasNextPage is updated only when parsing yields a holder. Otherwise it keeps its previous
     * value and null is returned.
     */
    private Map<SearchDataSource, ArrayList<SearchData>> getListOfAssets(int start_index, int limit, String resultsJson){
        SearchResultsParser resultsParser = new SearchResultsParser(resultsJson);
        SearchResultsDataHolder resultsDataHolder = resultsParser.parseSearchResponse();
        if (resultsDataHolder != null) {
            // Whether more results exist is judged from the parsed holder and the requested start
            // index; the limit is not passed in.
            hasNextPage = resultsDataHolder.hasNextSetOfResults(start_index);
            return resultsDataHolder.getAssetsDataSourceMap();
        }
        return null;
    }

    /**
     * Starts as true, so a caller can ask for the first page before any search has run.
     */
    private boolean hasNextPage = true;

    public boolean hasNextPage(){
        return hasNextPage;
    }

    private Map<SearchDataSource, ArrayList<AdobeSearchCallException>> getListOfErrors(String errorJson){

        return SearchResultParseUtil.getListOfErrors(errorJson);
    }

    /**
     * A null callback or a missing service makes this return without a request and without
     * notifying anyone.
     */
    public void performSearch(final String searchQuery, final int start_index, final int limit,
                              ArrayList<AdobeAssetMimeTypes> fileTypes,
                              final SearchOperationCallback searchOperationCallback) {
        if (searchOperationCallback == null) {
            return;
        }

        AdobeNetworkHttpService service = getService();
        if (service == null){
            return;
        }
        constructRequestBody(searchQuery, start_index, limit, fileTypes);
        if (requestJsonObject == null) {
            searchOperationCallback.onError(null);
        }
        boolean sortByAlphabeticalOrderFlag = false;

        SearchSortOrder order = SearchSortOrder.ASCENDING;
        try {
            // Each getString call throws when its key is absent, so the local alphabetical path
            // needs both sort_orderby and sort_order set; otherwise the exception is printed and
            // both keys go to the server unchanged.
            String orderBy = requestJsonObject.getString("sort_orderby");
            order = SearchSortOrder.ASCENDING;
            String tempOrder = requestJsonObject.getString("sort_order");
            // For alphabetical ordering both sort keys are stripped from the body, and results are
            // sorted on the client, ascending unless the stored order names DESCENDING.
            if (orderBy != null && SearchSortOrderBy.ALPHABETICAL.equalsName(orderBy)) {
                requestJsonObject.remove("sort_orderby");
                requestJsonObject.remove("sort_order");
                sortByAlphabeticalOrderFlag = true;
                if (tempOrder != null && SearchSortOrder.DESCENDING.equalsName(tempOrder)) {
                    order = SearchSortOrder.DESCENDING;
                }
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        final boolean finalSortByAlphabeticalOrder = sortByAlphabeticalOrderFlag;
        final SearchSortOrder searchSortOrder = order;
        SearchSessionResponseCallback callback = new SearchSessionResponseCallback() {
            @Override
            public void onComplete(AdobeNetworkHttpResponse response) {
                analyzeResponse(response);
                String strData = response.getDataString();
                // A null map means the response could not be parsed into a holder, and the caller
                // then gets onError with no details.
                Map<SearchDataSource, ArrayList<SearchData>> searchResultsMap = getListOfAssets(start_index, limit, strData);
                if (searchResultsMap == null) {
                    searchOperationCallback.onError(null);
                    return;
                }
                // Local sorting runs only when alphabetical ordering was removed from the request
                // above.
                if (finalSortByAlphabeticalOrder) {
                    searchResultsMap = SearchResultParseUtil.sortByName(searchResultsMap,searchSortOrder);
               }
                searchOperationCallback.onSuccess(searchResultsMap);
            }

            @Override
            public void onError(AdobeNetworkException exception) {
                android.util.Log.e(T, "performSearch onComplete Error: " + exception.getMessage());
                // The failed response is read from the exception's data under the key Response,
                // and its body is parsed into errors per data source; when that body is null, the
                // callback is not invoked.
                AdobeNetworkHttpResponse errorResponse = (AdobeNetworkHttpResponse) exception.getData().get("Response");
                String strData = errorResponse.getDataString();
                if (strData != null) {
                    searchOperationCallback.onError(getListOfErrors(strData));
                }
            }
        };

        // The body is serialised only after the sort keys have been removed, so the server never
        // sees alphabetical ordering.
        AdobeNetworkHttpRequest request = makeServerRequest(AdobeNetworkHttpRequestMethod.AdobeNetworkHttpRequestMethodPOST, requestJsonObject.toString());

        getResponse(request, callback);
    }


    /**
     * Returns null for an empty body or for any method other than GET or POST; POST sends the JSON
     * as UTF-8 bytes with a search-request content type.
     */
    private AdobeNetworkHttpRequest makeServerRequest(AdobeNetworkHttpRequestMethod method, String jsonBody) {

        boolean isEmptyBody = isEmpty(jsonBody);
        if (isEmptyBody) {
            Log.e(T, "makeServerRequest No Data to post");
            return null;
        }

        URL url = null;

        try {
            // The URL is the base URL of the session's service endpoint; a parse failure is logged
            // and leaves url null.
            url = new URI(getService().getBaseURL().toString()).toURL();
        } catch (URISyntaxException e) {
            Log.e(T, "URI Syntax Exception: " + e.getMessage());
        } catch (MalformedURLException e) {
            Log.e(T, "Malformed URL Exception: " + e.getMessage());
        }

        AdobeNetworkHttpRequest request = new AdobeNetworkHttpRequest();
        request.setUrl(url);
        request.setRequestMethod(method);
        // The product name set at session creation is sent in x-Product on every search request,
        // along with a fixed location header.
        request.getRequestProperties().put("x-Product", xProduct);
        request.getRequestProperties().put("x-Product-Location", "Main Search");

        switch (method) {
            case AdobeNetworkHttpRequestMethodGET:
                break;
            case AdobeNetworkHttpRequestMethodPOST:
                byte[] bytes = jsonBody.getBytes(Charsets.UTF_8);
                request.setBody(bytes);
                request.setRequestProperty("Content-Type", "application/vnd.adobe.search-request+json");
                break;
            default:
                return null;
        }
        return request;
    }

    /**
     * A handler tied to the main looper is passed along with the request, and both outcomes are
     * forwarded unchanged to responseCallback.
     */
    private AdobeNetworkHttpTaskHandle getResponse(AdobeNetworkHttpRequest request, final SearchSessionResponseCallback responseCallback) {
        Handler handler = null;
        try {
            handler = new Handler(Looper.getMainLooper());
        } catch (Exception exception) {
            Log.e(T, "getResponse" + exception.getMessage());
        }

        IAdobeNetworkCompletionHandler responseHandler = new IAdobeNetworkCompletionHandler() {
            @Override
            public void onSuccess(AdobeNetworkHttpResponse response) {
                responseCallback.onComplete(response);
            }

            @Override
            public void onError(AdobeNetworkException exception) {
                responseCallback.onError(exception);
            }
        };
        return getService().getResponseForDataRequest(request, AdobeNetworkRequestPriority.NORMAL, responseHandler, handler);
    }

    /**
     * Fetches the metadata of a searched asset according to its result type.
     * @param assetHref
     */
    public void fetchSearchedAssetMetadata(URI assetHref, final com.adobe.creativesdk.foundation.internal.UniversalSearch.Callbacks.SearchOperationCallback callback, SearchMetaDataResultType type) {
        // File results go through the metadata-href rewrite; folders and resource collections use
        // their href as-is, and any other type fails at once.
        switch (type) {
            case SearchMetaDataResultTypeFile:
                fetchFileMetaData(assetHref, callback);
                break;
            case  SearchMetaDataResultTypeFolder:
            case   SearchMetaDataResultTypeResourceCollection:
                fetchFolderMetaData(assetHref, callback);
                break;
            default:
                callback.onError();
                break;
        }
    }



    // Drops "/content" from the href and appends "/:metadata"
    private void fetchFileMetaData(URI assetHref, final com.adobe.creativesdk.foundation.internal.UniversalSearch.Callbacks.SearchOperationCallback callback) {
        // The href must contain /content followed by more text; for example,
        // /assets/content/photo.png splits into /assets and /photo.png, giving
        // /assets/photo.png/:metadata.
        String urlString = assetHref.toString();
        String[] urlSplit = urlString.split("/content");
        String metaHrefStr = urlSplit[0] + urlSplit[1] + "/:metadata";
        URI metaHref = null;
        try {
            metaHref = new URI(metaHrefStr);
        } catch (URISyntaxException exception) {
            Log.e(T, "fetchFileMetaData Error: " + exception.getMessage());
        }

        AdobeNetworkHttpRequest request = new AdobeNetworkHttpRequest();
        try {
            request.setUrl(metaHref.toURL());
        } catch (MalformedURLException exception) {
            Log.e(T, "fetchFileMetaData Error: " + exception.getMessage());
        }
        request.setRequestMethod(AdobeNetworkHttpRequestMethod.AdobeNetworkHttpRequestMethodGET);
        getResponse(request, getResponseCallback(callback));
    }

    /**
     * The folder href is requested directly with GET, with no path rewrite.
     */
    private void fetchFolderMetaData(URI assetHref, final com.adobe.creativesdk.foundation.internal.UniversalSearch.Callbacks.SearchOperationCallback callback) {
        AdobeNetworkHttpRequest request = new AdobeNetworkHttpRequest();
        try {
            request.setUrl(assetHref.toURL());
        } catch (MalformedURLException exception) {
            Log.e(T, "fetchFolderMetaData Error: " + exception.getMessage());
        }
        request.setRequestMethod(AdobeNetworkHttpRequestMethod.AdobeNetworkHttpRequestMethodGET);
        getResponse(request, getResponseCallback(callback));

    }

    /**
     * Adapts a network response for metadata callers: success passes the raw response body string,
     * and any network error becomes an onError call without the exception.
     */
    private SearchSessionResponseCallback getResponseCallback(final com.adobe.creativesdk.foundation.internal.UniversalSearch.Callbacks.SearchOperationCallback callback) {
        SearchSessionResponseCallback responseCallback = new SearchSessionResponseCallback() {
            @Override
            public void onComplete(AdobeNetworkHttpResponse response) {
                String resultJson = response.getDataString();
                callback.onSuccess(resultJson);
            }

            @Override
            public void onError(AdobeNetworkException exception) {
                callback.onError();
            }
        };

        return responseCallback;
    }
}
