/*
 * Holds static configuration for the services library: build flags, plus the cloud cache location
 * and size limit kept in a private SharedPreferences file. Reading the location has a side effect.
 * When the SD card is chosen but external storage is not mounted, it rewrites both the location
 * and a recomputed size limit, then returns internal. All preference access goes through
 * SVContext's app context, so SVContext.register must have run first, because getInstance throws
 * otherwise.
 */
package com.adobe.libs.services.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.adobe.libs.buildingblocks.config.BBConfig;
import com.adobe.libs.buildingblocks.utils.BBServicesUtils;
import com.adobe.libs.buildingblocks.utils.BBServicesUtils.CacheLocationValue;
import com.adobe.libs.buildingblocks.utils.BBStorageUtils;
import com.adobe.libs.services.content.SVContext;

public final class SVConfig
{
    private SVConfig()
    {
    }

    public static final boolean PRE_RC_ONLY = BBConfig.isPreRC();

    private static final String SERVICES_SHARED_PREFERENCES = "com.adobe.libs.services.config.cache.preferences";

    public static final boolean GOOGLE_WALLET_TESTING_ENABLED = false;

    public static void setCloudCacheLocationPreference(CacheLocationValue cacheLocationValue,
            boolean changeCacheSizeLimit, long cacheSizeLimit)
    {
        final SharedPreferences sharedPref = SVContext.getInstance().getAppContext().
                getSharedPreferences(SERVICES_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPref.edit();
        // Stored as the enum's toString and read back with fromString, so those two must
        // round-trip.
        editor.putString("cacheLocationKey", cacheLocationValue.toString());
        editor.apply();
        // The size limit is written only on request, so changing the location alone leaves the
        // stored limit as it was.
        if (changeCacheSizeLimit) {
            setCurrentCacheSizeLimit(cacheSizeLimit);
        }
    }

    public static CacheLocationValue getCloudCacheLocationPreference()
    {
        final SharedPreferences sharedPref = SVContext.getInstance().getAppContext().
                getSharedPreferences(SERVICES_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        final String cacheLocationStr = sharedPref.getString("cacheLocationKey",
                BBServicesUtils.CacheLocationValue.CACHE_LOCATION_INTERNAL_VALUE.toString());
        final CacheLocationValue cacheLocationValue = BBServicesUtils.CacheLocationValue.fromString(cacheLocationStr);
        // Only the SD-card choice is checked against the mount state; an internal choice is
        // returned as stored.
        if (cacheLocationValue == CacheLocationValue.CACHE_LOCATION_SDCARD_VALUE &&
                !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The limit is computed from internal storage because the location is being switched
            // to internal.
            final long cacheSizeLimit = calcuateCacheSizeLimit(true);
            setCloudCacheLocationPreference(CacheLocationValue.CACHE_LOCATION_INTERNAL_VALUE, true, cacheSizeLimit);
            return CacheLocationValue.CACHE_LOCATION_INTERNAL_VALUE;
        } else {
            return cacheLocationValue;
        }
    }

    public static long getCurrentCacheSizeLimit()
    {
        final SharedPreferences sharedPref = SVContext.getInstance().getAppContext()
                .getSharedPreferences(SERVICES_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // Falls back to 100 MB (104857600 bytes) when no limit has ever been stored.
        return sharedPref.getLong("cacheSizeLimit", 100 * 1024 * 1024);
    }

    /**
     * Private, so the limit changes only through setCloudCacheLocationPreference.
     */
    private static void setCurrentCacheSizeLimit(long cacheSizeLimit)
    {
        final SharedPreferences sharedPref = SVContext.getInstance().getAppContext().
                getSharedPreferences(SERVICES_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("cacheSizeLimit", cacheSizeLimit);
        editor.apply();
    }

    /**
     * Set the cache size limit to half of the available disk space.
     * Min limit is set to 10MB, max limit is 100MB.
     */
    public static long calcuateCacheSizeLimit(final boolean isInternal) {
        long availableSize;
        double cacheSizeLimit;
        if (isInternal) {
            availableSize = BBStorageUtils.getAvailableDeviceInternalStorage();
        } else {
            availableSize = BBStorageUtils.getAvailableDeviceExternalStorage();
        }
        // With 50 MB free, the limit is 25 MB. With 1 GB free, half is 512 MB, which is clamped to
        // 104857600 (100 MB). With 8 MB free, half is 4 MB, which is raised to 10485760 (10 MB).
        cacheSizeLimit = availableSize * 0.5;
        // The cast to long before clamping drops any fractional byte from the halving.
        cacheSizeLimit = Math.max(Math.min((long) cacheSizeLimit, 104857600L), 10485760L);
        return (long)cacheSizeLimit;
    }

    public static boolean isGoogleWalletTestingEnabledOrPreRC() {
        // True on pre-RC builds even though the testing flag itself is the constant false.
        return PRE_RC_ONLY || isGoogleWalletTestingEnabled();
    }

    public static boolean isGoogleWalletTestingEnabled(){
         return  GOOGLE_WALLET_TESTING_ENABLED;
    }
}
