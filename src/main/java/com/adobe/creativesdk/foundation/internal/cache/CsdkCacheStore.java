/*
 * Gives static store and fetch calls over the shared AdobeCommonCache for strings, maps, arrays
 * and bitmaps, each kept in a named cache passed as guid. Every call first runs
 * performRequiredChecks, which configures that named cache once, records the outcome, and confirms
 * the cache exists. Strings, maps and arrays are filed under mGuid, the Adobe ID read when a cache
 * was last configured, while bitmaps go under COMMON_GUID. Map and array reads turn the cache's
 * callback into a blocking call that waits up to five seconds, and cleanUp removes every
 * configured cache so later calls configure them again.
 */
package com.adobe.creativesdk.foundation.internal.cache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.adobe.creativesdk.foundation.internal.utils.ICleanupObserver;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class CsdkCacheStore implements ICleanupObserver {
    /**
     * Cache name to configuration outcome; a true entry skips configureCache, while a false entry
     * lets the next call try again.
     */
    private static Map<String, Boolean> mCacheConfiguredInfoMap = new HashMap<String, Boolean>();
    /**
     * Set on each successful configuration to the signed-in Adobe ID and used as the item group
     * for strings, maps and arrays.
     */
    private static String mGuid;
    /**
     * Null until a configuration succeeds; afterwards it asks for items to be kept both in memory
     * and on disk.
     */
    private static EnumSet<AdobeCommonCacheOptions> mOptions;
    private static String mHelpXJson;
    /**
     * Bitmap group that does not depend on the signed-in Adobe ID.
     */
    private static final String COMMON_GUID = "AdobePhoto";

    public static void storeMapLocally(Map map, String guid, String key) {
        if (performRequiredChecks(guid)) {
            try {
                // The result is only logged, so callers cannot tell whether the map was written.
                if (!AdobeCommonCache.getSharedInstance().addDictionary(map, mGuid, key, mOptions, guid)) {
                    Log.e("storeMapLocally", "Couldn't store map on disc");
                } else {
                    Log.i("storeMapLocally", "stored map on disc successfully");
                }
            } catch (ConcurrentModificationException exp) {
                Log.e("storeMapLocally", "ConcurrentModificationException");
            }
        }
    }

    public static void storeBitmapLocally(Bitmap bitmap, String guid, String key) {
        // containsItem runs before performRequiredChecks, so an existing bitmap under this key is
        // never rewritten and the checks are skipped for it.
        if (!AdobeCommonCache.getSharedInstance().containsItem(COMMON_GUID, key, guid) && performRequiredChecks(guid)) {
            if (!AdobeCommonCache.getSharedInstance().addImage(bitmap, COMMON_GUID, key, mOptions, guid)) {
                Log.e("storeBitmapLocally", "Couldn't store bitmap on disc");
            } else {
                Log.i("storeBitmapLocally", "stored bitmap on disc successfully");
            }
        }
    }

    /* This method will store any json string data in cache */
    public static void storeDataLocally(String data, String guid, String key) {
        if (performRequiredChecks(guid)) {
            AdobeCommonCache.getSharedInstance().addObject(data, mGuid, key, mOptions, guid);
            // Besides the cache, a string stored under the HELPX key is also held in mHelpXJson.
            if(CsdkStringConstants.HELPX.equals(key)){
                mHelpXJson=data;
            }
            Log.i("StoreDataInCache", "stored data on disc successfully");
        }
    }

    public static void storeArrayLocally(ArrayList list, String guid, String key) {
        if (performRequiredChecks(guid)) {
            if (!AdobeCommonCache.getSharedInstance().addArray(list, mGuid, key, mOptions, guid)) {
                Log.e("storeArrayLocally", "Couldn't store list on disc");
            } else {
                Log.i("storeArrayLocally", "stored list on disc successfully");
            }
        }
    }

    /* This method will get any json string data stored in cache */
    public static String getDataFromLocalCache(String guid, final String key) {
        String outData = null;

        if (performRequiredChecks(guid)) {
            // Gives null whenever the checks fail.
            outData = (String) AdobeCommonCache.getSharedInstance().getDataFromGUID(mGuid, key, mOptions, guid);
        }
        return outData;
    }

    /* This method will get any map stored in cache */
    public static Map getMapFromLocalCache(String guid, final String key) {

        // Holds the result and a done flag shared between the callback and the waiting caller,
        // always read or written under the lock.
        class CacheMap {
            Map mMap;
            boolean mDone;

            void setMap(Map map) {
                this.mMap = map;
            }

            Map getMap() {
                return mMap;
            }
        }

        if (performRequiredChecks(guid)) {

            // The callback must not be posted to this thread, which blocks below until it runs,
            // so null is passed to the cache.
            final Handler fferHandler = null;

            // The lock and condition let the callback wake the caller that waits below.
            final ReentrantLock lock = new ReentrantLock();
            final Condition condition = lock.newCondition();
            final CacheMap cacheMap = new CacheMap();

            AdobeCommonCacheHandler<Map<String, Object>> handleOnHit = new AdobeCommonCacheHandler<Map<String, Object>>() {
                public void onHit(Map<String, Object> result, AdobeCommonCacheHitLocation hitLocation) {
                    lock.lock();
                    cacheMap.setMap(result);
                    cacheMap.mDone = true;
                    condition.signal();
                    lock.unlock();
                }

                // Marks done without setting a map, so the caller returns null.
                public void onMiss() {
                    lock.lock();
                    Log.i("getMapFromLocalCache", "key: " + key + " not found in map stored on disk");
                    cacheMap.mDone = true;
                    condition.signal();
                    lock.unlock();
                }
            };
            // The lock is taken before the request so that a callback on another thread cannot
            // signal before await starts; the lock is reentrant, so a callback on this same thread
            // still gets in, and mDone then skips the wait.
            lock.lock();
            // A false return means no callback is expected, so the wait is skipped and null is
            // returned.
            if (AdobeCommonCache.getSharedInstance().getDictionaryFromGUID(mGuid, key, mOptions, guid, handleOnHit, fferHandler)) {
                try {
                    if (!cacheMap.mDone) {
                        // After five seconds without a signal the wait ends and the map is still
                        // null.
                        condition.await(5L, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    Log.e(CsdkCacheStore.class.getName(), "error: " + e.getMessage());
                }
            }
            lock.unlock();
            // Null on a miss, on a timeout, or when the request was refused.
            return cacheMap.getMap();
        }
        return null;
    }

    /* This method will get any bitmap stored in cache */
    public static boolean getBitmapFromLocalCache(String guid, String key, AdobeCommonCacheHandler<Bitmap> handleOnHit) {

        if (performRequiredChecks(guid)) {
            // new Handler() throws on a thread without a Looper; the cache then gets a null
            // handler.
            Handler handler = null;
            try {
                handler = new Handler();
            } catch (Exception e) {
                handler = null;
            }
            return AdobeCommonCache.getSharedInstance().getImageFromGUID(COMMON_GUID, key, mOptions, guid, handleOnHit, handler);
        }
        return false;
    }

    /* This method will get any array stored in cache */
    public static ArrayList getArrayFromLocalCache(String guid, final String key) {

        if (performRequiredChecks(guid)) {

            // The callback must not be posted to this thread, which blocks below until it runs,
            // so null is passed to the cache.
            final Handler fferHandler = null;

            final ReentrantLock lock = new ReentrantLock();
            final Condition condition = lock.newCondition();
            // Unlike the map read, a miss or timeout returns this empty list; null comes back only
            // when the checks fail.
            final ArrayList resultList = new ArrayList();
            // A one-element array so the anonymous callback can set the flag.
            final boolean[] done = {false};

            AdobeCommonCacheHandler<ArrayList> handleOnHit = new AdobeCommonCacheHandler<ArrayList>() {
                public void onHit(ArrayList result, AdobeCommonCacheHitLocation hitLocation) {
                    lock.lock();
                    resultList.addAll(result);
                    done[0] = true;
                    condition.signal();
                    lock.unlock();
                }

                public void onMiss() {
                    lock.lock();
                    Log.i("getArrayFromLocalCache", "key: " + key + " not found in array stored on disk");
                    done[0] = true;
                    condition.signal();
                    lock.unlock();
                }
            };
            lock.lock();
            if (AdobeCommonCache.getSharedInstance().getArrayFromGUID(mGuid, key, mOptions, guid, handleOnHit, fferHandler)) {
                try {
                    if (!done[0]) {
                        condition.await(5L, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    Log.e(CsdkCacheStore.class.getName(), "error: " + e.getMessage());
                }
            }
            lock.unlock();
            return resultList;
        }
        return null;
    }

    private static boolean configureCacheAndSetOptions(String guid) {
        boolean result = false;
        // containsKey comes first because unboxing the null that get gives for an absent name
        // would throw.
        if (mCacheConfiguredInfoMap != null && mCacheConfiguredInfoMap.containsKey(guid) && mCacheConfiguredInfoMap.get(guid)) {
            Log.i(CsdkCacheStore.class.getSimpleName(), "cache: " + guid + " is already configured");
            return true;
        }
        EnumSet policies = EnumSet.of(AdobeCommonCachePolicies.AdobeCommonCacheEvictionLRU);
        try {
            // Uses LRU eviction and a limit of 128 * 1024 * 1024 = 134,217,728 bytes.
            AdobeCommonCache.getSharedInstance().configureCache(guid, 100, 128L * 1024L * 1024L, policies);
            result = true;
        } catch (AdobeInvalidCacheSettingsException e) {
            result = false;
            Log.e("StoreDataInCache", "failed with error: " + e.getMessage());
        }
        if (result) {
            // Each newly configured cache resets mGuid to the current Adobe ID.
            mGuid = AdobeAuthManager.sharedAuthManager().getAdobeID();
            mOptions = EnumSet.of(AdobeCommonCacheOptions.AdobeCommonCacheKeepInMemoryCache, AdobeCommonCacheOptions.AdobeCommonCacheKeepOnDiskCache);
        }
        if (mCacheConfiguredInfoMap != null) {
            // A failure is recorded too, but since only true short-circuits, it is retried on the
            // next call.
            mCacheConfiguredInfoMap.put(guid, result);
        }
        return result;
    }

    /**
     * Returns true only when the cache is configured and reported to exist.
     */
    private static boolean performRequiredChecks(String guid) {
        if (configureCacheAndSetOptions(guid)) {
            Log.i("getDataFromLocalCache", "cache configured successfully");
        } else {
            Log.e("getDataFromLocalCache", "Could not configure cache.");
            return false;
        }

        // Check if cache exists.
        if (!AdobeCommonCache.getSharedInstance().doesCacheExist(guid)) {
            Log.e("getDataFromLocalCache", "cache: " + guid + " doesn't exist");
            return false;
        }
        return true;
    }

    @Override
    public void cleanUp() {
        if (mCacheConfiguredInfoMap == null)
            return;

        // Only names recorded in the map are removed, including ones whose configuration failed;
        // mGuid and mOptions keep their values.
        for (String cacheName : mCacheConfiguredInfoMap.keySet()) {
            AdobeCommonCache.getSharedInstance().removeCache(cacheName);
        }
        mCacheConfiguredInfoMap.clear();
    }
}
