/*
 * Builds and sends HTTP requests for a fixed set of cloud file-service endpoints through one
 * lazily created instance. The constructor registers each API_LIST value in mApiMap with a
 * base-URI type, an HTTP method, a boolean flag and request headers. getHttpRequest combines that
 * entry with the base URIs from getBaseURIs and a relative path from getApiUriEndpoint, then adds
 * a bearer token when the entry asks for one. The base URIs are fetched once from the master URI
 * that getMasterUri chooses, checked, and cached in private SharedPreferences. That cache is the
 * state the methods share until invalidateBaseURI clears it, and executeAPI passes the finished
 * request to SVCloudNetworkManager.
 */
package com.adobe.libs.services.blueheron;

import android.content.Context;
import android.content.SharedPreferences;

import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.adobe.libs.services.SVCloudNetworkManager;
import com.adobe.libs.services.SVGetAccessTokenTask;
import com.adobe.libs.services.auth.SVServicesAccount;
import com.adobe.libs.services.content.SVContext;
import com.adobe.libs.services.utils.SVConstants;
import com.adobe.libs.services.utils.SVUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to call blue heron APIs
 * This class is initialized to have a single instance across the application
 *
 * Single API call : executeAPI(api_link param1, param2 etc..)
 * Single, exclusive map for all APIs : API_LIST
 *
 * If baseURI is not populated, then it will first populate the base URIs, then execute the functionality
 */

public class SVBlueHeronAPI
{
    /**
     * Created on first use by getInstance and kept for the life of the process, so every caller
     * shares one mApiMap.
     */
    static private SVBlueHeronAPI sInstance = null;

    /**
     * Filled once in the constructor and only read after that. getHttpRequest, getMethodType and
     * requiresAccessToken all look up their entry here, and registerAPIs adds an entry for each of
     * the 34 API_LIST values.
     */
    private Map<API_LIST, SVBlueHeronAPICall> mApiMap = new HashMap<>();

    /**
     * The two Accept values differ only in their version suffix. registerAPIs uses version 2 only
     * for GET_SYSTEM_FOLDERS.
     */
    private static final String ACCEPT_HEADER_VALUE = "application/vnd.adobe.skybox+json;version=1";
    private static final String ACCEPT_HEADER_VALUE_VERSION2 = "application/vnd.adobe.skybox+json;version=2";

    /**
     * Registered only as a Content-Type header. Each entry that registers it also registers the
     * version-1 Accept value.
     */
    private static final String CONTENT_TYPE_HEADER_VALUE = "application/vnd.adobe.skybox+json;version=1; charset=UTF-8";

    /**
     * These are not taken from the server response. populateBaseURIs stores one of them as the
     * COLORADO_DISCOVERY base URI, and picks the dev value only when the account's master URI name
     * is "Stage".
     */
    private static final String MASTER_URI_DC_API_STAGE = "https://dc-api-dev.adobe.io";
    private static final String MASTER_URI_DC_API_PROD = "https://dc-api.adobe.io";

    /**
     * getMasterUri picks one of these from the account's master URI name, which must be exactly
     * "Prod", "Stage" or "Test". Any other name falls back to production.
     */
    private static final String MASTER_URI_PRODUCTION = "https://files.acrobat.com/api";
    private static final String MASTER_URI_TEST = "https://files.test.dexilab.acrobat.com/api";
    private static final String MASTER_URI_STAGE = "https://files.stage.acrobat.com/api";

    /**
     * The keys of mApiMap. Every value has a path case in getApiUriEndpoint except the three
     * COLORADO_ call values. Those fall to the default case and get an empty path, because
     * getHttpRequest replaces their URI instead.
     */
    public enum API_LIST
    {
        GET_ROOT, GET_SYSTEM_FOLDERS, GET_FOLDERS_ID, GET_SESSION_DOWNLOAD_TOKEN, GET_ASSETS_ID, GET_USER_ME, POST_ASSETS,
        PUT_ASSETS_ID, POST_FOLDERS_ID, DELETE_ASSETS_ID, GET_ASSETS_ID_METADATA_KEY, GET_USERS_ME_QUOTAS_STORAGE, POST_SEARCH,
        PUT_ASSETS_ID_METADATA_KEY, DELETE_FOLDERS_ID, PUT_FOLDERS_ID_METADATA_KEY, POST_UNMANAGED, GET_ROOTED, PUT_ROOTED, PUT_SHARING,
        GET_SHARING, GET_COHORTS, SEND_LINK, CONNECTOR_UI_HELPERS, GET_USERS_ME_IDENTITY, POST_BATCH_METADATA, GET_RENDITION_ID_CLASS_MANAGED,
        DISCOVERY_API, COLORADO_API_CALL, COLORADO_STATUS_REQUEST, COLORADO_UBER_VERSION_CALL, GET_USER_ME_LIMITS, FIND_UPLOAD_FOLDER,
        INSTANT_PUBLIC_LINK
    }

    /**
     * Chooses which cached base URI a request starts from. The name() of each value is also the
     * SharedPreferences key that base URI is stored and read under, so renaming a value changes
     * the cache key.
     */
    public enum BASE_URI_TYPE
    {
        API, DOWNLOAD, UPLOAD, IMS, USERS, SEND, CONNECTORS_UI_HELPERS, RENDITION, COLORADO_DISCOVERY
    }

    /**
     * Synchronized so that two threads arriving first at the same time cannot each build an
     * instance with its own map.
     */
    synchronized public static SVBlueHeronAPI getInstance()
    {
        if(sInstance == null)
            sInstance = new SVBlueHeronAPI();
        return sInstance;
    }

    private SVBlueHeronAPI()
    {
        //All API functionalities are defined here with correct content type, accept headers
        registerAPIs();
    }

    /**
     * Each entry gets a base-URI type, a method, a boolean flag and a header list. The flag is
     * false only for GET_ASSETS_ID, GET_COHORTS and CONNECTOR_UI_HELPERS.
     */
    private void registerAPIs()
    {
        // One list is reused for every entry and cleared before each one, so every entry's headers
        // are built starting from an empty list.
        List<NameValuePair> headers = new ArrayList<>();

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        mApiMap.put(API_LIST.GET_ROOT, new SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE.API, SVConstants.HTTP_METHOD_TYPE.GET, true, headers));

        //SYSTEM FOLDER API
        headers.clear();
        // This is the only entry that asks for version 2 of the Accept media type.
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE_VERSION2));
        mApiMap.put(API_LIST.GET_SYSTEM_FOLDERS, new SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE.API, SVConstants.HTTP_METHOD_TYPE.GET, true, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        mApiMap.put(API_LIST.GET_USER_ME, new SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE.API, SVConstants.HTTP_METHOD_TYPE.GET, true, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        mApiMap.put(API_LIST.GET_FOLDERS_ID, new SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE.API, SVConstants.HTTP_METHOD_TYPE.GET, true, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        mApiMap.put(API_LIST.GET_SESSION_DOWNLOAD_TOKEN, new SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE.API, SVConstants.HTTP_METHOD_TYPE.GET, true, headers));

        // No headers are added, so this DOWNLOAD-based entry is registered with an empty header
        // list.
        headers.clear();
        mApiMap.put(API_LIST.GET_ASSETS_ID, new SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE.DOWNLOAD, SVConstants.HTTP_METHOD_TYPE.GET, false, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        mApiMap.put(API_LIST.POST_ASSETS, new SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE.UPLOAD, SVConstants.HTTP_METHOD_TYPE.POST, true, headers));

        headers.clear();
        // This is the only UPLOAD-based entry registered without an Accept header.
        mApiMap.put(API_LIST.PUT_ASSETS_ID, new SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE.UPLOAD, SVConstants.HTTP_METHOD_TYPE.PUT, true, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        // POST and PUT entries that send this Content-Type are registered against the API base
        // URI.
        headers.add(new BasicNameValuePair("Content-Type", CONTENT_TYPE_HEADER_VALUE));
        mApiMap.put(API_LIST.POST_FOLDERS_ID, new SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE.API, SVConstants.HTTP_METHOD_TYPE.POST, true, headers));

        headers.clear();
        mApiMap.put(API_LIST.DELETE_ASSETS_ID, new SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE.API, SVConstants.HTTP_METHOD_TYPE.DELETE, true, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        mApiMap.put(API_LIST.GET_ASSETS_ID_METADATA_KEY, new SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE.API, SVConstants.HTTP_METHOD_TYPE.GET, true, headers));

        headers.clear();
        // Built on the RENDITION base URI, and registered without Accept or Content-Type headers.
        mApiMap.put(API_LIST.GET_RENDITION_ID_CLASS_MANAGED, new SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE.RENDITION, SVConstants.HTTP_METHOD_TYPE.GET, true, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        mApiMap.put(API_LIST.GET_USERS_ME_QUOTAS_STORAGE, new SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE.API, SVConstants.HTTP_METHOD_TYPE.GET, true, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        headers.add(new BasicNameValuePair("Content-Type", CONTENT_TYPE_HEADER_VALUE));
        mApiMap.put(API_LIST.POST_SEARCH, new SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE.API, SVConstants.HTTP_METHOD_TYPE.POST, true, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        headers.add(new BasicNameValuePair("Content-Type", CONTENT_TYPE_HEADER_VALUE));
        mApiMap.put(API_LIST.PUT_ASSETS_ID_METADATA_KEY, new SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE.API, SVConstants.HTTP_METHOD_TYPE.PUT, true, headers));

        headers.clear();
        mApiMap.put(API_LIST.DELETE_FOLDERS_ID, new SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE.API, SVConstants.HTTP_METHOD_TYPE.DELETE, true, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        headers.add(new BasicNameValuePair("Content-Type", CONTENT_TYPE_HEADER_VALUE));
        mApiMap.put(API_LIST.PUT_FOLDERS_ID_METADATA_KEY, new SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE.API, SVConstants.HTTP_METHOD_TYPE.PUT, true, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        mApiMap.put(API_LIST.POST_UNMANAGED, new SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE.UPLOAD, SVConstants.HTTP_METHOD_TYPE.POST, true, headers));


        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        mApiMap.put(API_LIST.GET_ROOTED, new SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE.API, SVConstants.HTTP_METHOD_TYPE.GET, true, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        headers.add(new BasicNameValuePair("Content-Type", CONTENT_TYPE_HEADER_VALUE));
        mApiMap.put(API_LIST.PUT_ROOTED, new SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE.API, SVConstants.HTTP_METHOD_TYPE.PUT, true, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        headers.add(new BasicNameValuePair("Content-Type", CONTENT_TYPE_HEADER_VALUE));
        mApiMap.put(API_LIST.PUT_SHARING, new SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE.API, SVConstants.HTTP_METHOD_TYPE.PUT, true, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        mApiMap.put(API_LIST.GET_SHARING, new SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE.API, SVConstants.HTTP_METHOD_TYPE.GET, true, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        // GET_COHORTS and CONNECTOR_UI_HELPERS use their own base-URI types and are registered
        // with the flag set to false.
        mApiMap.put(API_LIST.GET_COHORTS, new SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE.USERS, SVConstants.HTTP_METHOD_TYPE.GET, false, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        mApiMap.put(API_LIST.SEND_LINK, new SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE.SEND, SVConstants.HTTP_METHOD_TYPE.POST, true, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        mApiMap.put(API_LIST.CONNECTOR_UI_HELPERS, new SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE.CONNECTORS_UI_HELPERS, SVConstants.HTTP_METHOD_TYPE.GET, false, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        mApiMap.put(API_LIST.GET_USERS_ME_IDENTITY, new SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE.USERS, SVConstants.HTTP_METHOD_TYPE.GET, true, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        headers.add(new BasicNameValuePair("Content-Type", CONTENT_TYPE_HEADER_VALUE));
        mApiMap.put(API_LIST.POST_BATCH_METADATA, new SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE.API, SVConstants.HTTP_METHOD_TYPE.POST, true, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        // Starts from the COLORADO_DISCOVERY base URI, which populateBaseURIs fills from a
        // constant rather than from the fetched response.
        mApiMap.put(API_LIST.DISCOVERY_API, new SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE.COLORADO_DISCOVERY, SVConstants.HTTP_METHOD_TYPE.GET, true, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        headers.add(new BasicNameValuePair("Content-Type", CONTENT_TYPE_HEADER_VALUE));
        // The three Colorado entries are registered against the API base URI, but getHttpRequest
        // then overwrites their URI with one passed in the parameters.
        mApiMap.put(API_LIST.COLORADO_API_CALL, new SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE.API, SVConstants.HTTP_METHOD_TYPE.POST, true, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        headers.add(new BasicNameValuePair("Content-Type", CONTENT_TYPE_HEADER_VALUE));
        mApiMap.put(API_LIST.COLORADO_STATUS_REQUEST, new SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE.API, SVConstants.HTTP_METHOD_TYPE.GET, true, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        headers.add(new BasicNameValuePair("Content-Type", CONTENT_TYPE_HEADER_VALUE));
        mApiMap.put(API_LIST.COLORADO_UBER_VERSION_CALL, new SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE.API, SVConstants.HTTP_METHOD_TYPE.GET, true, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        // This and the two entries after it use the SEND base URI, the same base that SEND_LINK
        // uses.
        mApiMap.put(API_LIST.GET_USER_ME_LIMITS, new SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE.SEND, SVConstants.HTTP_METHOD_TYPE.GET, true, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        mApiMap.put(API_LIST.FIND_UPLOAD_FOLDER, new SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE.SEND, SVConstants.HTTP_METHOD_TYPE.POST, true, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        mApiMap.put(API_LIST.INSTANT_PUBLIC_LINK, new SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE.SEND, SVConstants.HTTP_METHOD_TYPE.POST, true, headers));

    }

    /**
     * Returns the relative path for an API, built from the varargs in the order each case expects.
     * SVUtils.checkAssert is given the expected count for each case. Parameters are concatenated
     * as given, without URL encoding. For example, GET_ASSETS_ID_METADATA_KEY with ("a1", "k")
     * gives "assets/a1/metadata/k".
     */
    public static String getApiUriEndpoint(API_LIST api, String... param)
    {
        int paramSize = param.length;

        // Stays empty for any value without a case, such as the Colorado calls. getHttpRequest
        // then leaves the base URI unchanged.
        String apiUriPostfix = "";
        switch(api)
        {
        case GET_ROOT:
        {
            SVUtils.checkAssert(paramSize == 0, "paramSize is not zero");
            apiUriPostfix = "root";
            break;
        }
        case GET_SYSTEM_FOLDERS:
        {
            SVUtils.checkAssert(paramSize == 0, "paramSize is not zero");
            apiUriPostfix = "system_folders";
            break;
        }
        case GET_USER_ME:
        {
            SVUtils.checkAssert(paramSize == 0, "paramSize is not zero");
            apiUriPostfix = "users/me";
            break;
        }
        case GET_FOLDERS_ID:
        {
            SVUtils.checkAssert(paramSize == 1, "paramSize is not one");
            // Adds a fixed metadata query to the folder path. For example, "f1" gives
            // "folders/f1?metadata=name,content_type,object_type,size,modified,shared,source".
            apiUriPostfix = "folders/" + param[0] + "?metadata=name,content_type,object_type,size,modified,shared,source";
            break;
        }
        case GET_SESSION_DOWNLOAD_TOKEN:
        {
            SVUtils.checkAssert(paramSize == 0, "paramSize is not one");
            apiUriPostfix = "session/download_token";
            break;
        }
        // These three share one path and differ only in the method their mApiMap entries use.
        case GET_ASSETS_ID:
        case PUT_ASSETS_ID:
        case DELETE_ASSETS_ID:
        {
            SVUtils.checkAssert(paramSize == 1, "paramSize is not one");
            apiUriPostfix = "assets/" + param[0];
            break;
        }
        case GET_RENDITION_ID_CLASS_MANAGED:
        {
            SVUtils.checkAssert(paramSize==3,"paramSize is not three");
            // The parameter order differs from the path order. For example, ("id7", "cls", "r")
            // gives "r/id7/cls".
            apiUriPostfix = param[2]+"/"+param[0]+"/"+param[1];
            break;
        }
        case POST_ASSETS:
        {
            SVUtils.checkAssert(paramSize == 0, "paramSize is not zero");
            apiUriPostfix = "assets";
            break;
        }

        // POST_FOLDERS_ID and DELETE_FOLDERS_ID use "folders/<id>" with no query, unlike
        // GET_FOLDERS_ID.
        case POST_FOLDERS_ID:
        case DELETE_FOLDERS_ID:
        {
            SVUtils.checkAssert(paramSize == 1, "paramSize is not one");
            apiUriPostfix = "folders/" + param[0];
            break;
        }
        case GET_ASSETS_ID_METADATA_KEY:
        case PUT_ASSETS_ID_METADATA_KEY:
        {
            SVUtils.checkAssert(paramSize == 2, "paramSize is not two");
            apiUriPostfix = "assets/" + param[0] + "/metadata/" + param[1];
            break;
        }
        case GET_USERS_ME_QUOTAS_STORAGE:
        {
            SVUtils.checkAssert(paramSize == 0, "paramSize is not zero");
            apiUriPostfix = "users/me/quotas/storage";
            break;
        }
        case POST_SEARCH:
        {
            SVUtils.checkAssert(paramSize == 0, "paramSize is not zero");
            apiUriPostfix = "search";
            break;
        }
        case PUT_FOLDERS_ID_METADATA_KEY:
        {
            SVUtils.checkAssert(paramSize == 2, "paramSize is not two");
            apiUriPostfix = "folders/" + param[0] + "/metadata/" + param[1];
            break;
        }
        case POST_UNMANAGED:
        {
            SVUtils.checkAssert(paramSize == 0, "paramSize is not zero");
            apiUriPostfix = "unmanaged";
            break;
        }
        case GET_ROOTED:
        case PUT_ROOTED:
        {
            SVUtils.checkAssert(paramSize == 1, "paramSize is not one");
            apiUriPostfix = "assets/" + param[0] + "/rooted";
            break;
        }
        case PUT_SHARING:
        case GET_SHARING:
        {
            SVUtils.checkAssert(paramSize == 1, "paramSize is not one");
            apiUriPostfix = "assets/" + param[0] + "/sharing";
            break;
        }
        case GET_COHORTS:
        {
            SVUtils.checkAssert(paramSize == 1, "paramSize is not one");
            apiUriPostfix = "users/anon/cohorts";
            break;
        }
        case SEND_LINK:
        {
            SVUtils.checkAssert(paramSize == 1, "paramSize is not one");
            apiUriPostfix = "parcels";
            break;
        }
        case CONNECTOR_UI_HELPERS:
        {
            SVUtils.checkAssert(paramSize == 0, "paramSize is not zero");
            apiUriPostfix = "ui_helpers/connectors";
            break;
        }
        case GET_USERS_ME_IDENTITY:
        {
            SVUtils.checkAssert(paramSize == 0, "paramSize is not zero");
            apiUriPostfix = "users/me/identity";
            break;
        }
        case POST_BATCH_METADATA:
        {
            SVUtils.checkAssert(paramSize == 0, "paramSize is not zero");
            apiUriPostfix = "batch/metadata";
            break;
        }
        case DISCOVERY_API:
        {
            SVUtils.checkAssert(paramSize == 0, "paramSize is not zero");
            // Unlike the other paths, this one begins with a slash. It is appended to the
            // COLORADO_DISCOVERY base, and populateBaseURIs stores that base from a constant that
            // has no trailing slash.
            apiUriPostfix = "/discovery";
            break;
        }
        case GET_USER_ME_LIMITS:
        {
            SVUtils.checkAssert(paramSize == 0, "paramSize is not zero");
            apiUriPostfix = "users/me/limits";
            break;
        }
        case FIND_UPLOAD_FOLDER:
        {
            SVUtils.checkAssert(paramSize == 0, "paramSize is not zero");
            apiUriPostfix = "find_upload_folder";
            break;
        }
        case INSTANT_PUBLIC_LINK:
        {
            SVUtils.checkAssert(paramSize == 0, "paramSize is not zero");
            apiUriPostfix = "invitation/publicLink";
            break;
        }
        // Reached by COLORADO_API_CALL, COLORADO_STATUS_REQUEST and COLORADO_UBER_VERSION_CALL,
        // which have no case here.
        default:
            break;
        }
        return apiUriPostfix;
    }

    /** Returns an HTTPRequestBase with base URI followed by the API. This API is not executable.
     *
     * @param api Blue Heron API
     * @param param Parameters for the API
     * @return HttpRequestBase with endpoint corresponding to the API and HTTP method type (GET/PUT/POST etc)
     * @throws IOException if the access token is required but missing
     */
    public HttpRequestBase getHttpRequest(API_LIST api, String... param) throws IOException, ServiceThrottledException
    {
        // May make a network call on first use, and throws IOException if the base URI fetch or
        // its checks fail. The result comes from the SharedPreferences cache after that.
        SVBlueHeronBaseUriResponse baseUriResponse = getBaseURIs();

        // The registered entry sets the method, headers and base URI for its type. The path and
        // token have not been added yet.
        HttpRequestBase httpreq = mApiMap.get(api).getHttpRequest(baseUriResponse);
        // Computed for every API, including the Colorado calls, which ignore it because their path
        // is empty.
        String uriApiPostfix = getApiUriEndpoint(api, param);

        // Colorado calls use the URI passed in the parameters instead of the base URI
        if(api == API_LIST.COLORADO_API_CALL)
        {
            // COLORADO_API_CALL expects at least three parameters, with the full target URI in the
            // third. The base URI is discarded.
            URI uri = URI.create(param[2]);
            httpreq.setURI(uri);
        }
        else if(api == API_LIST.COLORADO_UBER_VERSION_CALL)
        {
            // COLORADO_UBER_VERSION_CALL takes its full URI from the first parameter.
            URI uri = URI.create(param[0]);
            httpreq.setURI(uri);
        }
        else if(api == API_LIST.COLORADO_STATUS_REQUEST)
        {
            // The first parameter gets "/status" appended. For example, "X/job9" becomes
            // "X/job9/status".
            String param0 = param[0] + "/status";
            URI uri = URI.create(param0);
            httpreq.setURI(uri);
        } else if(uriApiPostfix != null && uriApiPostfix.length() > 0)
        {
            try
            {
                // The path is joined directly to the base URI text with no separator added. For
                // example, base B and path "assets/a1" give B + "assets/a1".
                httpreq.setURI(new URI(httpreq.getURI() + uriApiPostfix));
            }
            catch(URISyntaxException e)
            {
                // On a syntax error, the request keeps the bare base URI, and the error is only
                // printed.
                e.printStackTrace();
            }
        }

        // Checked after the URI is final. When the entry requires a token and none is available,
        // an IOException is thrown, so no request is returned for that API.
        if(requiresAccessToken(api))
        {
            String accessToken = SVGetAccessTokenTask.INSTANCE.getAccessToken();
            if(accessToken != null)
                httpreq.setHeader("Authorization", "Bearer " + accessToken);
            else
                throw new IOException("Access token is null : cannot execute API " + api);
        }

        return httpreq;
    }

    /**
     * Executes the API with the corresponding parameters.
     */
    public JSONObject executeAPI(API_LIST api, String... param) throws IOException, ServiceThrottledException
    {
        // Builds the request and executes it with the method type from the same mApiMap entry,
        // then returns the parsed JSON response.
        return SVCloudNetworkManager.executeHttpRequest(getHttpRequest(api, param), getMethodType(api));
    }

    public SVConstants.HTTP_METHOD_TYPE getMethodType(API_LIST api)
    {
        return mApiMap.get(api).getMethodType();
    }

    public boolean requiresAccessToken(API_LIST api)
    {
        return mApiMap.get(api).requiresAcessToken();
    }

    /**
     * Synchronized so that concurrent first callers do not fetch base URIs twice.
     * invalidateBaseURI uses the same lock, so a clear cannot interleave with a fetch or a cache
     * read.
     */
    public synchronized SVBlueHeronBaseUriResponse getBaseURIs() throws IOException, ServiceThrottledException
    {
        SVBlueHeronBaseUriResponse baseUriResponse = null;

        // The cache counts as filled when the IMS key exists. populateBaseURIs writes that key
        // first.
        if(isBaseURIPopulated() == false)
        {
            String urlString = getMasterUri();
            urlString += "/base_uris";
            // The base_uris request carries the client id and user agent from SVContext, but no
            // Authorization header.
            HttpRequestBase httpReq = new HttpGet(urlString);
            httpReq.addHeader("Accept", ACCEPT_HEADER_VALUE);
            httpReq.addHeader("x-api-client-id", SVContext.getServerApiClientId());
            httpReq.addHeader("User-Agent", SVContext.getServerApiUserAgent());


            JSONObject jsonObject = SVCloudNetworkManager.executeHttpRequest(httpReq, SVConstants.HTTP_METHOD_TYPE.GET);

            //Prefs will be updated in the populateBaseURIs function
            populateBaseURIs(jsonObject);

            Gson gson = new Gson();

            try
            {
                // Parses the whole response into the response type. If Gson raises
                // JsonSyntaxException, the error is logged and null is returned, even though the
                // preferences were already written.
                baseUriResponse = gson.fromJson(String.valueOf(jsonObject), SVBlueHeronBaseUriResponse.class);
            }
            catch(JsonSyntaxException jse)
            {
                BBLogUtils.logError(jse.getMessage());
            }
        }
        else
        {
            // Rebuilt from the cache on every call. A key that was never stored gives a null
            // field.
            baseUriResponse = new SVBlueHeronBaseUriResponse();

            SharedPreferences baseURIPreferences = getBaseURIPreferences();
            baseUriResponse.setApi(baseURIPreferences.getString(BASE_URI_TYPE.API.name(), null));
            baseUriResponse.setIms(baseURIPreferences.getString(BASE_URI_TYPE.IMS.name(), null));
            baseUriResponse.setUsers(baseURIPreferences.getString(BASE_URI_TYPE.USERS.name(), null));
            baseUriResponse.setDownload(baseURIPreferences.getString(BASE_URI_TYPE.DOWNLOAD.name(), null));
            baseUriResponse.setUpload(baseURIPreferences.getString(BASE_URI_TYPE.UPLOAD.name(), null));
            baseUriResponse.setSendApi(baseURIPreferences.getString(BASE_URI_TYPE.SEND.name(), null));
            baseUriResponse.setRendition(baseURIPreferences.getString(BASE_URI_TYPE.RENDITION.name(), null));
            baseUriResponse.setUiHelpers(baseURIPreferences.getString(BASE_URI_TYPE.CONNECTORS_UI_HELPERS.name(), null));
            baseUriResponse.setColoradoDiscovery(baseURIPreferences.getString(BASE_URI_TYPE.COLORADO_DISCOVERY.name(), null));
        }
        return baseUriResponse;
    }

    /**
     * Resolves in this order: the account's custom URI, then the "standin.server" system property
     * with "/api" appended, then the constant mapped from the account's master URI name.
     */
    private static String getMasterUri()
    {
        String masterUri = SVServicesAccount.getInstance().getCustomURI();
        // a local stand-in server, when one is set, takes the place of the named environments
        if(masterUri == null && System.getProperty("standin.server") != null)
        {
            masterUri = System.getProperty("standin.server") + "/api";
        }
        if(masterUri == null)
        {
            masterUri = SVServicesAccount.getInstance().getMasterURI();

            // The comparisons are case sensitive. For example, "stage" matches none of them and
            // falls through to the production URI.
            if(masterUri.equals("Prod"))
            {
                masterUri = MASTER_URI_PRODUCTION;
            }
            else if(masterUri.equals("Stage"))
            {
                masterUri = MASTER_URI_STAGE;
            }
            else if(masterUri.equals("Test"))
            {
                masterUri = MASTER_URI_TEST;
            }
            else
            {
                masterUri = MASTER_URI_PRODUCTION;
            }
        }
        return masterUri;
    }

    /**
     * Requires all eight keys, because JSONObject.getString throws JSONException for a missing
     * key, and that becomes an IOException. Nothing is written unless the response passes the
     * check below.
     */
    private void populateBaseURIs(JSONObject result) throws IOException
    {
        try
        {
            String ims = result.getString("ims");
            String api = result.getString("api");
            String download = result.getString("download");
            String upload = result.getString("upload");
            String users = result.getString("users");
            String send = result.getString("send_api");
            String connectorsUiHelpers = result.getString("ui_helpers");
            String rendition = result.getString("rendition");

            // Used here only to choose the discovery base URI.
            String masterUri = SVServicesAccount.getInstance().getMasterURI();

            // Uses the same two sources that take precedence in getMasterUri. When either is set,
            // the HTTPS check is skipped.
            boolean isCustomProvided = SVServicesAccount.getInstance().getCustomURI() != null || System.getProperty("standin.server") != null;

            // Seven of the eight URIs must pass SVUtils.isHttpsURI. The rendition URI is stored
            // without that check.
            if(isCustomProvided || (SVUtils.isHttpsURI(ims) && SVUtils.isHttpsURI(api) && SVUtils.isHttpsURI(download) && SVUtils.isHttpsURI(upload) && SVUtils.isHttpsURI(users) && SVUtils.isHttpsURI(send)
                    && SVUtils.isHttpsURI(connectorsUiHelpers)))
            {
                SharedPreferences baseURIPrefs = getBaseURIPreferences();
                addStringToSharedPreferencesSynchronously(baseURIPrefs, BASE_URI_TYPE.IMS.name(), ims);
                addStringToSharedPreferencesSynchronously(baseURIPrefs, BASE_URI_TYPE.API.name(), api);
                addStringToSharedPreferencesSynchronously(baseURIPrefs, BASE_URI_TYPE.DOWNLOAD.name(), download);
                addStringToSharedPreferencesSynchronously(baseURIPrefs, BASE_URI_TYPE.UPLOAD.name(), upload);
                addStringToSharedPreferencesSynchronously(baseURIPrefs, BASE_URI_TYPE.USERS.name(), users);
                addStringToSharedPreferencesSynchronously(baseURIPrefs, BASE_URI_TYPE.SEND.name(), send);
                addStringToSharedPreferencesSynchronously(baseURIPrefs, BASE_URI_TYPE.CONNECTORS_UI_HELPERS.name(), connectorsUiHelpers);
                addStringToSharedPreferencesSynchronously(baseURIPrefs, BASE_URI_TYPE.RENDITION.name(), rendition);

                // Discovery uses the production endpoint, or the dev endpoint on stage
                addStringToSharedPreferencesSynchronously(baseURIPrefs, BASE_URI_TYPE.COLORADO_DISCOVERY.name(), MASTER_URI_DC_API_PROD);
                if(masterUri.equals("Stage"))
                {
                    addStringToSharedPreferencesSynchronously(baseURIPrefs, BASE_URI_TYPE.COLORADO_DISCOVERY.name(), MASTER_URI_DC_API_STAGE);
                }


            }
            else
            {
                // Thrown with no message. Because nothing was written, isBaseURIPopulated stays
                // false and the next getBaseURIs call fetches again.
                throw new IOException();
            }

        }
        catch(JSONException je)
        {
            // A malformed or incomplete response is reported to callers as an IOException with no
            // message.
            throw new IOException();
        }
    }

    /**
     * Adds 'value' under the 'name' key to the 'shPrefs' SharedPreferences.
     */
    private void addStringToSharedPreferencesSynchronously(final SharedPreferences shPrefs, final String name, final String value)
    {
        final SharedPreferences.Editor editor = shPrefs.edit();
        editor.putString(name, value);
        editor.apply();
    }

    /**
     * Reads only the cache, so it returns null for a type whose URI has not been stored, without
     * fetching.
     */
    public String getBaseURI(BASE_URI_TYPE type)
    {
        return getBaseURIPreferences().getString(type.name(), null);
    }

    /**
     * Only the IMS key is tested, so the other keys are assumed to be present whenever it is.
     */
    public boolean isBaseURIPopulated()
    {
        return getBaseURIPreferences().contains(BASE_URI_TYPE.IMS.name());
    }

    /**
     * Removes every key, including the discovery URI, so the next getBaseURIs call fetches and
     * validates a fresh set.
     */
    public synchronized void invalidateBaseURI()
    {
        getBaseURIPreferences().edit().clear().apply();
    }

    /**
     * Every read and write of the base URI cache goes through this one private preferences file
     * from the app context held by SVContext.
     */
    private static SharedPreferences getBaseURIPreferences()
    {
        return SVContext.getInstance().getAppContext().getSharedPreferences("com.adobe.libs.services.baseUriPreferences", Context.MODE_PRIVATE);
    }
}
