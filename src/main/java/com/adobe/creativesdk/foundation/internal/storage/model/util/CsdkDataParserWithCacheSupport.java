/*
 * Caches raw HTTP responses for storage directories, photo catalogs, collections, asset lists,
 * asset counts and DCX manifests in a local key/value store, and turns either a cached copy or a
 * fresh response into model objects that it hands to callbacks. Each store method saves the body
 * and status code under a key built from the target object, and the matching read method rebuilds
 * exactly that key, so the two key formats must stay in step. When shouldUseCache is set, each
 * read method loads the cached map on a helper thread and waits for it, and falls back to the
 * passed response when nothing is cached. It then branches on the status code and reports through
 * the supplied success or error callback.
 */
package com.adobe.creativesdk.foundation.internal.storage.model.util;

import android.util.Log;

import androidx.core.util.Pair;

import com.adobe.creativesdk.foundation.IAdobeGenericCompletionCallback;
import com.adobe.creativesdk.foundation.IAdobeGenericErrorCallback;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloud;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXException;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXManifest;
import com.adobe.creativesdk.foundation.internal.cache.CacheMap;
import com.adobe.creativesdk.foundation.internal.cache.CsdkCacheStore;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpResponse;
import com.adobe.creativesdk.foundation.internal.storage.model.resources.AdobeStoragePagingMode;
import com.adobe.creativesdk.foundation.internal.storage.model.resources.AdobeStorageResourceCollection;
import com.adobe.creativesdk.foundation.internal.storage.model.services.AdobeStorageSession;
import com.adobe.creativesdk.foundation.internal.storage.model.services.IAdobeStorageCollectionRequestCompletionHandler;
import com.adobe.creativesdk.foundation.internal.storage.photo.AdobePhotoAssetInternal;
import com.adobe.creativesdk.foundation.internal.storage.photo.AdobePhotoCollectionInternal;
import com.adobe.creativesdk.foundation.internal.storage.photo.AdobePhotoSession;
import com.adobe.creativesdk.foundation.internal.util.AdobePhotoErrUtils;
import com.adobe.creativesdk.foundation.internal.util.AdobePhotoUtils;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;
import com.adobe.creativesdk.foundation.storage.AdobeAssetErrorCode;
import com.adobe.creativesdk.foundation.storage.AdobeAssetException;
import com.adobe.creativesdk.foundation.storage.AdobeAssetPackage;
import com.adobe.creativesdk.foundation.storage.AdobePhotoAsset;
import com.adobe.creativesdk.foundation.storage.AdobePhotoCatalog;
import com.adobe.creativesdk.foundation.storage.AdobePhotoCollection;
import com.adobe.creativesdk.foundation.storage.AdobePhotoErrorCode;
import com.adobe.creativesdk.foundation.storage.AdobePhotoException;
import com.adobe.creativesdk.foundation.storage.AdobePhotoPage;
import com.adobe.creativesdk.foundation.storage.IAdobePhotoAssetsListRequestCompletionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members and one process-wide flag; the stored maps live in CsdkCacheStore, split
 * between two store names, one for work files and one for photo data.
 */
public class CsdkDataParserWithCacheSupport {

    /**
     * Log tag used when the wait for a cache-reading thread fails or a parse error is logged.
     */
    private static final  String T = CsdkDataParserWithCacheSupport.class.getSimpleName();
    /**
     * Process-wide switch that is off until setEnableCaching(true) is called. None of the methods
     * here read it: each takes its own shouldUseCache argument, so the caller decides whether to
     * consult isCachingEnabled and pass the result in.
     */
    private static boolean enableCaching = false;

    /**
     * The field is static, so this changes the flag for every caller in the process.
     */
    public static void setEnableCaching(boolean enableCaching) {
        CsdkDataParserWithCacheSupport.enableCaching = enableCaching;
    }

    public static boolean isCachingEnabled() {
        return enableCaching;
    }

    /**
     * Saves a directory listing response so that getDirectory can later rebuild the collection
     * from it. It does nothing when either argument is null.
     */
    public static void storeGetDirectoryData(final AdobeStorageResourceCollection dir, final AdobeNetworkHttpResponse response) {

        // The key is the href with every slash removed, followed by the percent-encoded query. For
        // example, href "/files/dir/" becomes "filesdir" before the query is appended.
        // getDirectory, storeDcxManifestData and loadDCXManifest build the key the same way.
        final String mapKey = (dir != null) ? (dir.href.toString().replace("/", "") + dir.getPercentEncodedQuery()) : null;

        if (response != null && mapKey != null) {
            String nextPageStartIndex = null;

            // The server reports where the next page of children starts in this header. Only its
            // first value is kept, and when the header is absent the stored start index stays
            // null.
            if (response.getHeaders() != null && response.getHeaders().containsKey("x-children-next-start")) {
                List<String> nextChildList = response.getHeaders().get("x-children-next-start");
                String nextChild = nextChildList.get(0);
                nextPageStartIndex = nextChild;
            }

            // These three entry names are the ones the read methods look up. The status code is
            // stored as text, so readers must parse it back into a number.
            Map<String, String> responseDataMap = new HashMap<>();
            responseDataMap.put("response.data.key", response.getDataString());
            responseDataMap.put("response.status.code.key", String.valueOf(response.getStatusCode()));
            responseDataMap.put("response.status.start.index.key", nextPageStartIndex);
            // "com.adobe.cc.work.files" is the store that getDirectory and loadDCXManifest read
            // from.
            CsdkCacheStore.storeMapLocally(responseDataMap, "com.adobe.cc.work.files", mapKey);
        }
    }

    /**
     * The key is the catalog type's toString value, which is the same key that listCatalogsOfType
     * reads.
     */
    public static void storePhotoCatalogInfo(AdobePhotoCatalog.AdobePhotoCatalogType catalogType, AdobeNetworkHttpResponse response) {
        String mapKey = (catalogType != null ) ? catalogType.toString() : null;
        if (response != null && mapKey != null) {
            storeResponseMap(response, mapKey, "com.adobe.cc.photo");
        }
    }

    /**
     * The key "catalog" plus the GUID matches the one listCollectionsInPhotoCatalog reads.
     */
    public static void storeCollectionsInPhotoCatalogInfo(AdobePhotoCatalog catalog, AdobeNetworkHttpResponse response) {
        String mapKey  = (catalog != null) ? ("catalog" + catalog.getGUID()) : null;
        if(response!=null && mapKey!=null)
        {
            storeResponseMap(response, mapKey, "com.adobe.cc.photo");
        }
    }

    /**
     * The limit is part of the key, so responses for different page sizes are cached apart. For
     * example, GUID "abc" with limit 50 gives "collectionabcgetAssetsWithLimit50", as
     * listAssetsInPhotoCollection expects.
     */
    public static void storeAssetsInPhotoCollection(AdobePhotoCollection collection, int limit, AdobeNetworkHttpResponse response) {
        String mapKey = (collection != null) ? ("collection" + collection.getGUID() + "getAssetsWithLimit" + limit) : null;
        if (response != null && mapKey != null) {
            storeResponseMap(response, mapKey, "com.adobe.cc.photo");
        }
    }

    /**
     * Same scheme as for collections but with a "catalog" prefix, matching listAssetsInCatalog.
     */
    public static void storeAssetsInPhotoCatalog(AdobePhotoCatalog catalog, int limit, AdobeNetworkHttpResponse response) {
        String mapKey = (catalog != null) ? ("catalog" + catalog.getGUID() + "getAssetsWithLimit" + limit) : null;
        if (response != null && mapKey != null) {
            storeResponseMap(response, mapKey, "com.adobe.cc.photo");
        }
    }

    /**
     * The key is "collection", the GUID and "AssetCount", the key that getAssetCountInCollection
     * reads.
     */
    public static void storeAssetsCountOfPhotoCollection(AdobePhotoCollection collection, AdobeNetworkHttpResponse response) {
        String mapKey = (collection != null) ? ("collection" + collection.getGUID() + "AssetCount") : null;
        if (response != null && mapKey != null) {
            storeResponseMap(response, mapKey, "com.adobe.cc.photo");
        }
    }

    /**
     * The key is "catalog", the GUID and "AssetCount", matching getAssetCountInCatalog.
     */
    public static void storeAssetsCountOfPhotoCatalog(AdobePhotoCatalog catalog, AdobeNetworkHttpResponse response) {
        String mapKey = (catalog != null) ? ("catalog" + catalog.getGUID() + "AssetCount") : null;
        if (response != null && mapKey != null) {
            storeResponseMap(response, mapKey, "com.adobe.cc.photo");
        }
    }

    /**
     * Uses the same key scheme and work-files store as storeGetDirectoryData, but stores no
     * next-page entry. loadDCXManifest reads from this key.
     */
    public static void storeDcxManifestData(final AdobeStorageResourceCollection dir, final AdobeNetworkHttpResponse response) {

        final String mapKey = (dir != null) ? (dir.href.toString().replace("/", "") + dir.getPercentEncodedQuery()) : null;
        if (response != null && mapKey != null) {
            storeResponseMap(response, mapKey, "com.adobe.cc.work.files");
        }
    }

    /**
     * Fills coll from the cached listing or from response and reports the collection through
     * completionHandler. coll and completionHandler must not be null, because both are used
     * without a check.
     */
    public static void getDirectory(final AdobeStorageResourceCollection coll,
                                    final AdobeStoragePagingMode paging,
                                    final IAdobeStorageCollectionRequestCompletionHandler completionHandler,
                                    final AdobeNetworkHttpResponse response, boolean shouldUseCache) {

        // Must produce the same string as storeGetDirectoryData, or cached listings are never
        // found.
        final String mapKey = coll.href.toString().replace("/", "") + coll.getPercentEncodedQuery();
        String responseData = null;
        // The status starts at 404, so if there is neither a cache hit nor a response, the method
        // falls through to the error branch.
        int responseStatusCode = 404;
        String nextPageStartIndex = null;
        Map responseDataMap = null;

        if (shouldUseCache) {
            final CacheMap map = new CacheMap();
            // The cache lookup runs on a separate thread, and the calling thread blocks in join
            // until it ends. The lookup therefore stays synchronous for the caller. CacheMap
            // carries the result out of the anonymous Runnable, which can only capture final
            // variables.
            Thread cacheThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Map map1 = CsdkCacheStore.getMapFromLocalCache("com.adobe.cc.work.files", mapKey);
                    map.setMap(map1);
                }
            });
            cacheThread.start();
            try {
                // After a normal join, the helper thread's write to map is visible here. If the
                // wait is interrupted, the error is only logged and getMap may still return null,
                // which leads to the network response being used.
                cacheThread.join();
            } catch (Exception e) {
                Log.e(T, e.getMessage());
            }
            responseDataMap = map.getMap();
        }


        // An empty or missing cached map counts as a miss. A cache hit takes priority over
        // response even when response is non-null.
        if (shouldUseCache && responseDataMap != null && responseDataMap.size() > 0) {
            responseData = (String) responseDataMap.get("response.data.key");
            // Integer.valueOf throws NumberFormatException if the cached status entry is missing
            // or not numeric.
            responseStatusCode = Integer.valueOf((String) responseDataMap.get("response.status.code.key"));
            nextPageStartIndex = (String) responseDataMap.get("response.status.start.index.key");
        } else if (response != null) {
            responseData = response.getDataString();
            responseStatusCode = response.getStatusCode();

            if (response.getHeaders() != null && response.getHeaders().containsKey("x-children-next-start")) {
                List<String> nextChildList = response.getHeaders().get("x-children-next-start");
                String nextChild = nextChildList.get(0);
                nextPageStartIndex = nextChild;
            }
        }

        // 304 means the listing is unchanged, so coll is reported as it stands, without parsing
        // and without touching its next start index.
        if (responseStatusCode == 200 || responseStatusCode == 304) {
            if (responseStatusCode != 304) {
                try {
                    // In AdobeStorageNextPageAppend mode, the new children are added to the
                    // existing ones. In any other mode, the data is passed with false. The next
                    // start index is set only after the parse succeeds.
                    coll.updateFromData(responseData, paging == AdobeStoragePagingMode.AdobeStorageNextPageAppend);
                    coll.setNextStartIndex(nextPageStartIndex);
                    completionHandler.onComplete(coll);
                } catch (ParsingDataException e) {
                    AdobeLogger.log(Level.ERROR, "", "", e);
                    completionHandler.onError(e.getError());
                }
            } else {
                completionHandler.onComplete(coll);
            }
        } else {
            // Any other status, including the default 404, is turned into an asset error by
            // AdobeStorageSession from the live response.
            completionHandler.onError(AdobeStorageSession.getAssetErrorFromResponse(response));
        }
    }


    /**
     * Builds the list of photo catalogs from the cached or live response and reports it through
     * completionCallback. If the list is empty, it instead asks the session to create a Lightroom
     * catalog.
     */
    public static void listCatalogsOfType(final AdobePhotoCatalog.AdobePhotoCatalogType type,
                                          final AdobeCloud cloud,
                                          final IAdobeGenericCompletionCallback<ArrayList<AdobePhotoCatalog>> completionCallback,
                                          final IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback, final AdobePhotoSession session, AdobeNetworkHttpResponse response, boolean shouldUseCache) {

        // type must not be null; its toString value is the key written by storePhotoCatalogInfo.
        final String mapKey = type.toString();
        Map responseDataMap = null;

        if (shouldUseCache) {
            // Same blocking helper-thread cache read as in getDirectory, but against the photo
            // store.
            final CacheMap map = new CacheMap();
            Thread cacheThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Map map1 = CsdkCacheStore.getMapFromLocalCache("com.adobe.cc.photo", mapKey);
                    map.setMap(map1);
                }
            });

            cacheThread.start();
            try {
                cacheThread.join();
            } catch (Exception e) {
                Log.e(T, e.getMessage());
            }
            responseDataMap = map.getMap();
        }

        String responseData = null;
        int responseStatusCode = 404;

        // On a cache hit, the cached status decides the outcome even if a live response was also
        // passed in.
        if (shouldUseCache && responseDataMap != null && responseDataMap.size() > 0) {
            responseData = (String) responseDataMap.get("response.data.key");
            responseStatusCode = Integer.valueOf((String) responseDataMap.get("response.status.code.key"));
        } else if (response != null) {
            responseData = response.getDataString();
            responseStatusCode = response.getStatusCode();
        }

        JSONObject json = null;
        JSONArray resources;
        AdobePhotoException error = null;
        ArrayList<AdobePhotoCatalog> catalogs = new ArrayList<>();

        if (responseStatusCode == 200) {
            try {
                // A parse failure leaves json null, so the branch below replaces this error with
                // ADOBE_PHOTO_ERROR_MISSING_JSON_DATA.
                json = AdobePhotoUtils.JSONObjectWithData(responseData);
            } catch (AdobePhotoException e) {
                error = e;
            }

            if (json != null) {
                // optJSONArray yields null when "resources" is absent or not an array. In that
                // case no catalogs are built, and completionCallback receives an empty list.
                resources = json.optJSONArray("resources");
                if (null != resources) {
                    // if there are no catalogs, create a new lightroom catalog
                    if (0 == resources.length()) {
                        // The created catalog has the name "lightroom" and the Lightroom type,
                        // while type is passed separately to createCatalog. Both callbacks are
                        // handed to the session, so the outcome is reported from there.
                        session.createCatalog(new AdobePhotoCatalog("lightroom", null, cloud, AdobePhotoCatalog.AdobePhotoCatalogType.AdobePhotoCatalogTypeLightroom),
                                type,
                                new IAdobeGenericCompletionCallback<AdobePhotoCatalog>() {
                                    @Override
                                    public void onCompletion(AdobePhotoCatalog catalog) {
                                        ArrayList<AdobePhotoCatalog> catalogs = new ArrayList<>();
                                        catalogs.add(catalog);

                                        completionCallback.onCompletion(catalogs);
                                    }
                                },
                                errorCallback);
                        // The return keeps the final block from also calling completionCallback
                        // with the empty list.
                        return;
                    }

                    // Every catalog gets the same "base" string. optString gives an empty string
                    // when it is absent.
                    String base = json.optString("base");

                    for (int i = 0; i < resources.length(); i++) {
                        // Entries that are not JSON objects come back as null and are skipped.
                        JSONObject resourceData = resources.optJSONObject(i);

                        if (null != resourceData) {

                            AdobePhotoCatalog catalog = new AdobePhotoCatalog(null, null, cloud);

                            // This check runs once per resource. The first failure reports an
                            // error and abandons the catalogs already built.
                            if (null == session.getService() || null == session.getService().getBaseURL()) {
                                errorCallback.onError(new AdobePhotoException(AdobePhotoErrorCode.ADOBE_PHOTO_ERROR_UNEXPECTED_RESPONSE));
                                return;
                            }

                            catalog.setBaseHref(base);

                            boolean updated = false;
                            try {
                                // A resource that fails to parse, or that updateFromDictionary
                                // rejects by returning false, is left out. It is logged at debug
                                // level and is not treated as an error.
                                updated = catalog.updateFromDictionary(resourceData);
                            } catch (AdobePhotoException e) {
                                AdobeLogger.log(Level.DEBUG, "AdobePhotoSession.listCatalogsOfType", e.getMessage(), e);

                            }

                            if (updated) {
                                catalogs.add(catalog);
                            }
                        }
                    }
                }
            } else {
                // Covers both a body that failed to parse and a null body.
                error = new AdobePhotoException(AdobePhotoErrorCode.ADOBE_PHOTO_ERROR_MISSING_JSON_DATA);
            }
        } else {
            // Without a live response, for example on a cache hit with a non-200 status or when
            // nothing was passed, a generic unexpected-response error carrying status 404 is
            // built.
            if (response != null)
                error = AdobePhotoSession.getPhotoErrorFromResponse(response);
            else
                error = AdobePhotoErrUtils.createPhotoError(AdobePhotoErrorCode.ADOBE_PHOTO_ERROR_UNEXPECTED_RESPONSE, null, null, 404, null);
        }

        // Exactly one of the two callbacks is called on every path that reaches this point.
        if (null == error) {
            completionCallback.onCompletion(catalogs);
        } else {
            errorCallback.onError(error);
        }

    }
    /**
     * Passes the collections of a catalog to the callback.
     */
    public static  void listCollectionsInPhotoCatalog(final AdobePhotoCatalog catalog, final AdobeCloud cloud,
                                        final IAdobeGenericCompletionCallback<ArrayList<AdobePhotoCollection>> callback,
                                        final IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback,
                                        final AdobePhotoSession session,
                                        AdobeNetworkHttpResponse response,
                                        boolean shouldUseCache) {

        // catalog must not be null; the key matches storeCollectionsInPhotoCatalogInfo.
        final String mapKey = "catalog" + catalog.getGUID();
        ArrayList<AdobePhotoCollection> collections = new ArrayList<>();
        Exception error = null;
        Map responseDataMap = null;

        if (shouldUseCache) {
            // Blocking helper-thread read from the photo store, as in the other list methods.
            final CacheMap map = new CacheMap();
            Thread cacheThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Map map1 = CsdkCacheStore.getMapFromLocalCache("com.adobe.cc.photo", mapKey);
                    map.setMap(map1);
                }
            });
            cacheThread.start();
            try {
                cacheThread.join();
            } catch (Exception e) {
                Log.e(T, e.getMessage());
            }
            responseDataMap = map.getMap();
        }

        // The default of 404 also feeds the Lightroom test below, so a call with no cache hit and
        // no response can end in success with an empty list.
        int responseStatusCode = 404;
        String responseData = null;

        if (shouldUseCache && responseDataMap != null && responseDataMap.size() > 0) {
            responseData = (String) responseDataMap.get("response.data.key");
            responseStatusCode = Integer.valueOf((String) responseDataMap.get("response.status.code.key"));
        } else if (response != null) {
            responseData = response.getDataString();
            responseStatusCode = response.getStatusCode();
        }

        if (responseStatusCode == 200) {
            JSONObject json = null;
            JSONArray jsonResources;
            try {
                // A parse failure sets error and leaves json null, so the error callback is
                // called.
                json = AdobePhotoUtils.JSONObjectWithData(responseData);
                error = null;
            } catch (AdobePhotoException e) {
                error = e;
            }

            if (null != json) {
                try {
                    // getJSONArray and getJSONObject throw JSONException when "resources" or an
                    // entry is missing or has the wrong type. That exception is only logged, and
                    // the callback still gets the collections built before it.
                    jsonResources = json.getJSONArray("resources");
                    int i;
                    for (i = 0; i < jsonResources.length(); i++) {
                        JSONObject resource = jsonResources.getJSONObject(i);
                        if (null != resource) {
                            // Each collection gets the same cloud and base href.
                            // updateFromDictionary links it to catalog and decides whether it is
                            // kept.
                            AdobePhotoCollectionInternal collection = new AdobePhotoCollectionInternal();
                            collection.setCloud(cloud);
                            collection.setBaseHref(json.optString("base"));

                            boolean updated = false;
                            try {
                                // A rejected or failing entry is skipped with a debug log, as in
                                // listCatalogsOfType.
                                updated = collection.updateFromDictionary(resource, catalog);
                            } catch (AdobePhotoException e) {
                                AdobeLogger.log(Level.DEBUG, "AdobePhotoSession.listCollectionsInPhotoCatalog", e.getMessage(), e);
                            }

                            if (updated) {
                                collections.add(collection);
                            }
                        }
                    }
                } catch (JSONException e) {
                    AdobeLogger.log(Level.ERROR, "", "", e);
                }

            }
        } else {
            // if this is an LR catalog and it has not been successfully synced, then the 404 is
            // valid.
            if (!(catalog.getType() == AdobePhotoCatalog.AdobePhotoCatalogType.AdobePhotoCatalogTypeLightroom) ||
                    ((catalog.isInSync()) || (responseStatusCode != 404))) {
                // The error is built only when the Lightroom exemption above does not apply. For
                // example, a Lightroom catalog that is not in sync with status 404 gets no error
                // and receives an empty list, while the same catalog with status 500 does get one.
                if (response != null)
                    error = AdobePhotoSession.getPhotoErrorFromResponse(response);
                else
                    error = AdobePhotoErrUtils.createPhotoError(AdobePhotoErrorCode.ADOBE_PHOTO_ERROR_UNEXPECTED_RESPONSE, null, null, 404, null);
            }
        }

        if (null == error) {
            callback.onCompletion(collections);
        } else {
            // The cast holds because every assignment to error here stores an AdobePhotoException.
            errorCallback.onError((AdobePhotoException) error);
        }
    }

    /**
     * Builds one page of assets for a collection, with the links to the previous and next page,
     * and reports them through completionHandler. Cache lookup, link parsing, asset building and
     * error creation are delegated to the private helpers at the bottom.
     */
    public static void listAssetsInPhotoCollection(AdobePhotoCollection collection, int limit,
                                                   AdobeCloud cloud,
                                                   IAdobePhotoAssetsListRequestCompletionHandler completionHandler,
                                                   IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback,
                                                   AdobePhotoSession session,
                                                   AdobeNetworkHttpResponse response,
                                                   boolean shouldUseCache) {
        // The limit is part of the key, so it must equal the limit given to
        // storeAssetsInPhotoCollection for a cache hit.
        final String mapKey = "collection" + collection.getGUID() + "getAssetsWithLimit" + limit;
        Map responseDataMap = populateResponseMapFromCache(shouldUseCache, mapKey);

        String responseData = null;
        int responseStatusCode = 404;

        if (shouldUseCache && responseDataMap != null && responseDataMap.size() > 0) {
            responseData = (String) responseDataMap.get("response.data.key");
            // Unlike the other read methods, a missing cached status string is tolerated here and
            // leaves the status at 404.
            String statusCode = (String) responseDataMap.get("response.status.code.key");
            if (statusCode != null) {
                responseStatusCode = Integer.parseInt(statusCode);
            }
        } else if (response != null) {
            responseData = response.getDataString();
            responseStatusCode = response.getStatusCode();
        }

        AdobePhotoPage previousPage = null;
        AdobePhotoPage nextPage = null;
        ArrayList<AdobePhotoAsset> assets = new ArrayList<>();
        JSONObject json;

        AdobeCSDKException error = null;

        try {
            if (responseStatusCode == 200) {
                // The links are parsed before the assets, so an exception from parseNavigationLink
                // stops the method before any asset is built.
                json = AdobePhotoUtils.JSONObjectWithData(responseData);

                Pair<AdobePhotoPage, AdobePhotoPage> sl = parseLinks(json, session);
                previousPage = sl.first;
                nextPage = sl.second;

                addAssets(json, assets, collection, cloud);
            } else {
                // createException falls back to a generic 404 photo error when there is no live
                // response.
                error = createException(response);
            }
        } catch (JSONException e) {
            // A JSON structure error is logged but not reported as an error, so the handler
            // receives the pages and assets gathered before the failure.
            error = null;
            AdobeLogger.log(Level.ERROR, T, e.getMessage(), e);
        } catch (AdobeCSDKException e) {
            // Covers parse failures from JSONObjectWithData and failures from parseNavigationLink
            // or updateFromDictionary. An error in one asset therefore discards the whole page.
            error = e;
        }

        if (null == error) {
            completionHandler.onCompletion(assets, previousPage, nextPage);
        } else {
            errorCallback.onError(error);
        }
    }

    /**
     * Catalog counterpart of listAssetsInPhotoCollection. Its link and asset parsing is written
     * inline instead of using parseLinks and addAssets. The assets it builds are tied to the
     * catalog rather than to a collection.
     */
    public static  void listAssetsInCatalog(final AdobePhotoCatalog catalog, int limit,
                                            AdobeCloud cloud,
                                            final IAdobePhotoAssetsListRequestCompletionHandler completionHandler,
                                            final IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback,
                                            final AdobePhotoSession session,
                                            AdobeNetworkHttpResponse response,
                                            boolean shouldUseCache) {
        // use the cached data for mapKey if present, else the given response

        final String mapKey = "catalog" + catalog.getGUID() + "getAssetsWithLimit" + limit;
        // The key used for this lookup must equal the one built by storeAssetsInPhotoCatalog.
        Map responseDataMap = null;

        if (shouldUseCache) {
              final CacheMap map = new CacheMap();
            // Same blocking helper-thread read from the photo store as in the other methods.
            Thread cacheThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Map map1 = CsdkCacheStore.getMapFromLocalCache("com.adobe.cc.photo", mapKey);
                    map.setMap(map1);
                }
            });
            cacheThread.start();
            try {
                cacheThread.join();
            } catch (Exception e) {
                Log.e(T, e.getMessage());
            }
            responseDataMap = map.getMap();
        }

        String responseData = null;
        int responseStatusCode = 404;

        if (shouldUseCache && responseDataMap != null && responseDataMap.size() > 0) {
            responseData = (String) responseDataMap.get("response.data.key");
            responseStatusCode = Integer.valueOf((String) responseDataMap.get("response.status.code.key"));
        } else if (response != null) {
            responseData = response.getDataString();
            responseStatusCode = response.getStatusCode();
        }

        JSONObject json;
        AdobeCSDKException error = null;

        ArrayList<AdobePhotoAsset> assets = new ArrayList<>();
        AdobePhotoPage previous = null;
        AdobePhotoPage next = null;

        if (responseStatusCode == 200) {
            try {
                json = AdobePhotoUtils.JSONObjectWithData(responseData);
            } catch (AdobePhotoException e) {
                json = null;
                error = e;
            }

            if (null != json) {
                try {
                    if (json.has("links")) {

                        // getJSONObject throws JSONException if "links", "prev" or "next" is
                        // present but not an object. That exception lands in the catch below,
                        // where it is logged, and the page is reported with the results gathered
                        // so far.
                        JSONObject links = json.getJSONObject("links");
                        if (null != links) {
                            if (links.has("prev") && links.getJSONObject("prev") != null &&
                                    links.getJSONObject("prev").has("href")) {
                                // parseNavigationLink turns the href into a page descriptor. An
                                // AdobeCSDKException from it becomes the reported error.
                                previous = session.parseNavigationLink(links.getJSONObject("prev").getString("href"));
                            }

                            if (links.has("next") && links.getJSONObject("next") != null &&
                                    links.getJSONObject("next").has("href")) {
                                next = session.parseNavigationLink(links.getJSONObject("next").getString("href"));
                            }
                        }
                    }

                    if (json.has("resources")) {
                        JSONArray resources = json.getJSONArray("resources");

                        if (null != resources) {
                            for (int i = 0; i < resources.length(); i++) {
                                JSONObject resource = resources.getJSONObject(i);
                                if (null != resource) {
                                    // No collection is given to the asset, so it is linked only to
                                    // catalog through updateFromDictionary.
                                    AdobePhotoAssetInternal asset = new AdobePhotoAssetInternal(null);
                                    asset.setCloud(cloud);
                                    asset.setBaseHref(json.optString("base"));

                                    boolean updated = false;
                                    // An exception from this call ends the loop and is reported as
                                    // the error, discarding the assets already built.
                                    updated = asset.updateFromDictionary(resource, catalog);

                                    if (updated) {
                                        assets.add(asset);
                                    }
                                }
                            }
                        }

                    }
                } catch (JSONException e) {
                    error = null;
                    AdobeLogger.log(Level.ERROR, "", "", e);
                } catch (AdobeCSDKException e) {
                    error = e;
                }
            }
        } else {
            // Every non-200 status is reported as an error here; there is no Lightroom exemption
            // as in getAssetCountInCatalog.
            error = AdobePhotoSession.getPhotoErrorFromResponse(response);
        }

        if (null == error) {
            completionHandler.onCompletion(assets, previous, next);
        } else {
            errorCallback.onError(error);
        }
    }

    /**
     * Reads the "total_count" of a collection from the cached or live response and passes it to
     * callback. The count can be null.
     */
    public static void getAssetCountInCollection(final AdobePhotoCollection collection,
                                                 final IAdobeGenericCompletionCallback<Integer> callback,
                                                 final IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback,
                                                 AdobeNetworkHttpResponse response,
                                                 boolean shouldUseCache) {
        // The key must match storeAssetsCountOfPhotoCollection.
        final String mapKey = "collection" + collection.getGUID() + "AssetCount";
        Integer assetCount = null;
        Map responseDataMap = null;

        if (shouldUseCache) {
            final CacheMap map = new CacheMap();
            // Blocking helper-thread read from the photo store.
            Thread cacheThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Map map1 = CsdkCacheStore.getMapFromLocalCache("com.adobe.cc.photo", mapKey);
                    map.setMap(map1);
                }
            });
            cacheThread.start();
            try {
                cacheThread.join();
            } catch (Exception e) {
                Log.e(T, e.getMessage());
            }
            responseDataMap = map.getMap();
        }

        String responseData = null;
        int responseStatusCode = 404;

        if (shouldUseCache && responseDataMap != null && responseDataMap.size() > 0) {
            responseData = (String) responseDataMap.get("response.data.key");
            responseStatusCode = Integer.valueOf((String) responseDataMap.get("response.status.code.key"));
        } else if (response != null) {
            responseData = response.getDataString();
            responseStatusCode = response.getStatusCode();
        }

        JSONObject json;
        AdobePhotoException error;

        if (responseStatusCode == 200) {
            try {
                json = AdobePhotoUtils.JSONObjectWithData(responseData);
                error = null;
            } catch (AdobePhotoException e) {
                json = null;
                error = e;
            }

            if (null != json) {
                try {
                    // getInt throws when "total_count" is missing or not numeric. The exception is
                    // only logged, so callback then receives null rather than an error.
                    assetCount = json.getInt("total_count");
                } catch (JSONException e) {
                    AdobeLogger.log(Level.ERROR, "", "", e);
                }
            }
        } else {
            // With no live response, a generic unexpected-response error carrying status 404 is
            // built instead.
            if (response != null)
                error = AdobePhotoSession.getPhotoErrorFromResponse(response);
            else
                error = AdobePhotoErrUtils.createPhotoError(AdobePhotoErrorCode.ADOBE_PHOTO_ERROR_UNEXPECTED_RESPONSE, null, null, 404, null);
        }

        if (null == error) {
            callback.onCompletion(assetCount);
        } else {
            errorCallback.onError(error);
        }
    }

    /**
     * Catalog version of getAssetCountInCollection. It differs in two ways: a missing count gives
     * 0, and a non-synced Lightroom catalog's 404 is not treated as an error.
     */
    public static void getAssetCountInCatalog(final AdobePhotoCatalog catalog,
                                              final IAdobeGenericCompletionCallback<Integer> callback,
                                              final IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback,
                                              AdobeNetworkHttpResponse response,
                                              boolean shouldUseCache) {
        // The key must match storeAssetsCountOfPhotoCatalog.
        final String mapKey = "catalog" + catalog.getGUID() + "AssetCount";
        Integer assetCount = null;
        Map responseDataMap = null;

        if (shouldUseCache) {
            final CacheMap map = new CacheMap();
            // Blocking helper-thread read from the photo store.
            Thread cacheThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Map map1 = CsdkCacheStore.getMapFromLocalCache("com.adobe.cc.photo", mapKey);
                    map.setMap(map1);
                }
            });
            cacheThread.start();
            try {
                cacheThread.join();
            } catch (Exception e) {
                Log.e(T, e.getMessage());
            }
            responseDataMap = map.getMap();
        }

        String responseData = null;
        int responseStatusCode = 404;

        if (shouldUseCache && responseDataMap != null && responseDataMap.size() > 0) {
            responseData = (String) responseDataMap.get("response.data.key");
            responseStatusCode = Integer.valueOf((String) responseDataMap.get("response.status.code.key"));
        } else if (response != null) {
            responseData = response.getDataString();
            responseStatusCode = response.getStatusCode();
        }

        JSONObject json;
        AdobePhotoException error = null;

        if (responseStatusCode == 200) {
            try {
                json = AdobePhotoUtils.JSONObjectWithData(responseData);
                error = null;
            } catch (AdobePhotoException e) {
                json = null;
                error = e;
            }

            if (null != json) {
                // optInt returns 0 when "total_count" is absent or not a number, so the callback
                // always gets a number whenever the body parses.
                assetCount = json.optInt("total_count");
            }
        } else {
            // if this is an LR catalog and it has not been successfully synced, then the 404 is
            // valid.
            if (!(catalog.getType() == AdobePhotoCatalog.AdobePhotoCatalogType.AdobePhotoCatalogTypeLightroom) ||
                    ((catalog.isInSync()) || (responseStatusCode != 404)))
                error = AdobePhotoSession.getPhotoErrorFromResponse(response);
        }

        // On the Lightroom exemption, error stays null and callback receives a null count, because
        // assetCount was never set.
        if (null == error) {
            callback.onCompletion(assetCount);
        } else {
            errorCallback.onError(error);
        }
    }

    /**
     * Loads the DCX manifest of an asset package from the cached or live response, copies its
     * composite id and name onto the package, and passes the manifest to callback.
     */
    @SuppressWarnings("unchecked")
    public static void loadDCXManifest(final AdobeAssetPackage assetPackage,
                                       final IAdobeGenericCompletionCallback<AdobeDCXManifest> callback,
                                       final IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback,
                                       AdobeNetworkHttpResponse response, boolean shouldUseCache) {
        AdobeDCXManifest retManifest = null;

        AdobeStorageResourceCollection dir = assetPackage.resourceCollection();
        // A package without a resource collection ends the call here, and neither callback is
        // invoked.
        if (null == dir) {
            return;
        }

        // This is the key scheme storeDcxManifestData writes with; it is also shared with the
        // directory listings.
        final String mapKey = dir.href.toString().replace("/", "") + dir.getPercentEncodedQuery();
        String responseData = null;
        int responseStatusCode = 404;
        Map responseDataMap = null;

        if (shouldUseCache) {
            final CacheMap map = new CacheMap();
            // Blocking helper-thread read from the work-files store.
            Thread cacheThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Map map1 = CsdkCacheStore.getMapFromLocalCache("com.adobe.cc.work.files", mapKey);
                    map.setMap(map1);
                }
            });
            cacheThread.start();
            try {
                cacheThread.join();
            } catch (Exception e) {
                Log.e(T, e.getMessage());
            }
            responseDataMap = map.getMap();
        }

        if (shouldUseCache && responseDataMap != null && responseDataMap.size() > 0) {
            responseData = (String) responseDataMap.get("response.data.key");
            responseStatusCode = Integer.valueOf((String) responseDataMap.get("response.status.code.key"));
        } else if (response != null) {
            responseData = (String) response.getDataString();
            responseStatusCode = response.getStatusCode();
        }

        switch (responseStatusCode) {

            // 404 is read as a package with no manifest. The error callback gets a file-read
            // failure with an empty info map. The formatted message is logged only when there is
            // no error callback.
            case 404:
                String format = "The requested manifest for package %s not found. This is most likely due to an empty asset package (no manifest).";
                String message = String.format(format, assetPackage != null ? assetPackage.getDescription() : "");
                if (errorCallback != null) {
                    HashMap info = new HashMap();

                    AdobeAssetException e = new AdobeAssetException(AdobeAssetErrorCode.AdobeAssetErrorFileReadFailure, info);

                    errorCallback.onError(e);
                } else {
                    AdobeLogger.log(Level.ERROR, "AdobeAssetPackage.loadDCXManifest", message);
                }
                break;
            // Every status other than 404, including other error codes, is handed to the manifest
            // parser. A body that cannot be parsed is reported through the AdobeDCXException
            // branch.
            default:
                try {

                    retManifest = new AdobeDCXManifest(responseData);

                    if (null != assetPackage) {
                        // The package takes its GUID from the manifest's composite id and its name
                        // from the manifest, before callback is called.
                        assetPackage.setGUID(retManifest.getCompositeId());
                        assetPackage.setName(retManifest.getName());
                    }

                    if (callback != null)
                        callback.onCompletion(retManifest);

                } catch (AdobeDCXException e) {
                    errorCallback.onError(e);
                }
        }
    }


    /**
     * Shared writer for every store method except storeGetDirectoryData. It saves only the body
     * and status code, with no next-page entry, under the given store name and key.
     */
    private static void storeResponseMap(AdobeNetworkHttpResponse response, String mapKey, String csdkCacheValue) {
        Map<String, String> responseDataMap = new HashMap<>();
        responseDataMap.put("response.data.key", response.getDataString());
        responseDataMap.put("response.status.code.key", String.valueOf(response.getStatusCode()));
        CsdkCacheStore.storeMapLocally(responseDataMap, csdkCacheValue, mapKey);
    }

    /**
     * Returns the previous and next pages as a pair, with null for any link that is absent. It
     * throws JSONException when "links", "prev" or "next" is not an object, and passes on any
     * failure from parseNavigationLink.
     */
    private static Pair<AdobePhotoPage, AdobePhotoPage> parseLinks(JSONObject json, AdobePhotoSession session) throws JSONException, AdobeCSDKException {
        AdobePhotoPage previousPage = null;
        AdobePhotoPage nextPage = null;

        if (json.has("links")) {
            JSONObject links = json.getJSONObject("links");
            if (null != links) {
                if (links.has("prev") && links.getJSONObject("prev") != null &&
                        links.getJSONObject("prev").has("href")) {
                    // Only the href string is used from each link; session turns it into an
                    // AdobePhotoPage.
                    previousPage = session.parseNavigationLink(links.getJSONObject("prev").getString("href"));
                }

                if (links.has("next") && links.getJSONObject("next") != null &&
                        links.getJSONObject("next").has("href")) {
                    nextPage = session.parseNavigationLink(links.getJSONObject("next").getString("href"));
                }
            }
        }
        return new Pair<>(previousPage, nextPage);
    }

    /**
     * Returns null when caching is off. Otherwise it returns whatever the photo store holds for
     * mapKey, which may be null or empty. The lookup runs on a helper thread that this thread
     * waits for.
     */
    private static Map populateResponseMapFromCache(boolean shouldUseCache, final String mapKey) {
        Map responseDataMap = null;
        if (shouldUseCache) {
            final CacheMap map = new CacheMap();
            Thread cacheThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Map map1 = CsdkCacheStore.getMapFromLocalCache("com.adobe.cc.photo", mapKey);
                    map.setMap(map1);
                }
            });
            cacheThread.start();
            try {
                cacheThread.join();
            } catch (Exception e) {
                // An interrupted wait is only logged, and the map read afterwards may still be
                // null.
                AdobeLogger.log(Level.ERROR, T, e.getMessage());
            }
            responseDataMap = map.getMap();
        }
        return responseDataMap;
    }

    private static void addAssets(JSONObject json, ArrayList<AdobePhotoAsset> assets,
                                  AdobePhotoCollection collection,
                                  AdobeCloud cloud) throws AdobePhotoException {
        // Missing "resources", a non-array value or non-object entries are all skipped silently;
        // each asset belongs to collection and takes its catalog from collection.getCatalog().
        if (json.has("resources")) {
            JSONArray jsonResources = json.optJSONArray("resources");
            if (null != jsonResources) {
                int i;
                for (i = 0; i < jsonResources.length(); i++) {
                    JSONObject resource = jsonResources.optJSONObject(i);
                    if (null != resource) {
                        AdobePhotoAssetInternal asset = new AdobePhotoAssetInternal(collection);
                        asset.setCloud(cloud);
                        asset.setBaseHref(json.optString("base"));

                        boolean updated = false;
                        // Entries that updateFromDictionary rejects are left out, but an
                        // AdobePhotoException here aborts the loop and propagates to the caller.
                        updated = asset.updateFromDictionary(resource, collection.getCatalog());

                        if (updated) {
                            assets.add(asset);
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the live response when there is one. Otherwise it builds a generic unexpected-response
     * photo error carrying status 404.
     */
    private static AdobeCSDKException createException(AdobeNetworkHttpResponse response) {
        AdobeCSDKException error;
        if (response != null) {
            error = AdobePhotoSession.getPhotoErrorFromResponse(response);
        } else {
            error = AdobePhotoErrUtils.createPhotoError(AdobePhotoErrorCode.ADOBE_PHOTO_ERROR_UNEXPECTED_RESPONSE, null, null, 404, null);
        }
        return error;
    }

}
