/*
 * Keeps named caches, each a bounded access-ordered map in memory plus a folder of serialized
 * entries under the app's cache directory. configureCache must create a cache before other calls
 * on that name have any effect; adds, lookups and removals on an unknown name return false, null
 * or nothing. A lookup tries memory, then disk, and copies a disk hit back into memory. Writes go
 * where the options ask, and each disk write trims the folder to its byte limit. Every public
 * method synchronizes on the shared instance, so the maps, counters and files change under one
 * lock.
 */
package com.adobe.creativesdk.foundation.internal.cache;

import android.content.Context;

import com.adobe.creativesdk.foundation.internal.common.AdobeCommonApplicationContextHolder;
import com.adobe.creativesdk.foundation.internal.utils.Util;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named caches of objects kept per GUID and key, in memory (least recently used first out) and
 * on disk under the app's cache folder, each entry with the time it was added.
 */
public class AdobeCommonCache {
    private static final String TAG = AdobeCommonCache.class.getSimpleName();
    private static final AdobeCommonCache sharedInstance = new AdobeCommonCache();

    /**
     * Pairs the object with the time it was added, in milliseconds; it is written to disk whole,
     * so the wrapped object must be Serializable too.
     */
    private static final class Entry implements Serializable {
        final Object object;
        final long timestamp;

        Entry(Object object, long timestamp) {
            this.object = object;
            this.timestamp = timestamp;
        }
    }

    private static final class Cache {
        final int maxItems;
        final long maxDiskSize;
        final LinkedHashMap<String, Entry> memory;
        /**
         * Counted only by getDataFromGUID; timestamp lookups do not change them.
         */
        int hits;
        int misses;

        Cache(final int maxItems, long maxDiskSize) {
            this.maxItems = maxItems;
            this.maxDiskSize = maxDiskSize;
            // Access order (true) moves a key to the end on every get or put, and
            // removeEldestEntry drops the least recent once size exceeds maxItems. With maxItems
            // 2: put a, put b, get a, put c evicts b.
            memory = new LinkedHashMap<String, Entry>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Entry> eldest) {
                    return size() > maxItems;
                }
            };
        }
    }

    private final Map<String, Cache> caches = new HashMap<>();

    public static AdobeCommonCache getSharedInstance() {
        return sharedInstance;
    }

    /** Creates the named cache, keeping at most maxItems in memory and maxDiskSize bytes on disk. */
    public synchronized void configureCache(String cacheName, int maxItems, long maxDiskSize, EnumSet<AdobeCommonCachePolicies> policies)
            throws AdobeInvalidCacheSettingsException {
        // The policies must include LRU eviction; any other values in the set change nothing in
        // this class.
        if (cacheName == null || cacheName.isEmpty() || maxItems <= 0 || maxDiskSize <= 0
                || policies == null || !policies.contains(AdobeCommonCachePolicies.AdobeCommonCacheEvictionLRU)) {
            throw new AdobeInvalidCacheSettingsException("invalid settings for cache " + cacheName);
        }
        // Configuring an existing name again keeps its first limits and contents and does not
        // throw.
        if (!caches.containsKey(cacheName)) {
            caches.put(cacheName, new Cache(maxItems, maxDiskSize));
        }
    }

    public synchronized boolean doesCacheExist(String cacheName) {
        return caches.containsKey(cacheName);
    }

    /** Removes the cache and its files; false if it did not exist or its files stay. */
    public synchronized boolean removeCache(String cacheName) {
        if (caches.remove(cacheName) == null) {
            return false;
        }
        // Only the files inside the folder are deleted and the folder itself stays; a missing
        // context or folder counts as success.
        File dir = cacheDir(cacheName);
        boolean removed = true;
        File[] files = dir != null ? dir.listFiles() : null;
        if (files != null) {
            for (File file : files) {
                // &= keeps deleting after a failure, so every file is still tried and any single
                // failure makes the result false.
                removed &= file.delete();
            }
        }
        return removed;
    }

    public synchronized void printStatistics(String cacheName) {
        Cache cache = caches.get(cacheName);
        if (cache != null) {
            AdobeLogger.log(Level.DEBUG, TAG, cacheName + ": " + cache.memory.size() + " in memory, " + cache.hits + " hits, " + cache.misses + " misses");
        }
    }

    /** Adds the object; false when the cache does not exist or nothing could keep it. */
    public synchronized boolean addObject(Object object, String guid, String key, EnumSet<AdobeCommonCacheOptions> options, String cacheName) {
        Cache cache = caches.get(cacheName);
        if (cache == null || object == null) {
            return false;
        }
        // The memory copy and the disk copy share this one timestamp.
        Entry entry = new Entry(object, System.currentTimeMillis());
        boolean kept = false;
        // options must not be null, since contains is called on it directly.
        if (options.contains(AdobeCommonCacheOptions.AdobeCommonCacheKeepInMemoryCache)) {
            cache.memory.put(itemKey(guid, key), entry);
            kept = true;
        }
        // A non-Serializable object skips the disk silently; the result is still true if it went
        // into memory.
        if (options.contains(AdobeCommonCacheOptions.AdobeCommonCacheKeepOnDiskCache) && object instanceof Serializable) {
            kept |= writeToDisk(cacheName, cache, guid, key, entry);
        }
        return kept;
    }

    /** The object, looked up where the options allow (memory first), or null. */
    public synchronized Object getDataFromGUID(String guid, String key, EnumSet<AdobeCommonCacheOptions> options, String cacheName) {
        // find searches memory, then disk, whatever options holds.
        Entry entry = find(guid, key, cacheName);
        Cache cache = caches.get(cacheName);
        if (cache != null) {
            if (entry != null) cache.hits++; else cache.misses++;
        }
        return entry != null ? entry.object : null;
    }

    /** When the item was added, or null when it is not cached. */
    public synchronized Date getTimestampForGUID(String guid, String key, String cacheName) {
        // Also goes through find, so it can pull a disk entry into memory and change LRU order,
        // but it counts no hit or miss.
        Entry entry = find(guid, key, cacheName);
        return entry != null ? new Date(entry.timestamp) : null;
    }

    public synchronized void removeItemWithGUID(String guid, String key, String cacheName) {
        Cache cache = caches.get(cacheName);
        if (cache == null) {
            return;
        }
        cache.memory.remove(itemKey(guid, key));
        File file = itemFile(cacheName, guid, key);
        // A file that cannot be deleted is only logged; the memory copy is gone either way.
        if (file != null && file.exists() && !file.delete()) {
            AdobeLogger.log(Level.WARN, TAG, "could not delete " + file);
        }
    }

    private Entry find(String guid, String key, String cacheName) {
        Cache cache = caches.get(cacheName);
        if (cache == null) {
            return null;
        }
        Entry entry = cache.memory.get(itemKey(guid, key));
        if (entry == null) {
            entry = readFromDisk(cacheName, guid, key);
            if (entry != null) {
                // Promoting a disk hit can evict the least recent memory entry; that entry's disk
                // file, if any, stays.
                cache.memory.put(itemKey(guid, key), entry);
            }
        }
        return entry;
    }

    private static String itemKey(String guid, String key) {
        // guid "a" and key "b" give "a/b"; the same string names the memory entry and, hashed, the
        // file.
        return guid + "/" + key;
    }

    private static File cacheDir(String cacheName) {
        Context context = AdobeCommonApplicationContextHolder.getSharedApplicationContextHolder().getApplicationContext();
        return context != null ? new File(new File(context.getCacheDir(), "AdobeCommonCache"), cacheName) : null;
    }

    private static File itemFile(String cacheName, String guid, String key) {
        File dir = cacheDir(cacheName);
        // The file name is the first 40 characters of the item key's SHA-512 hash from Util, so
        // any characters in guid or key give a fixed-length name.
        return dir != null ? new File(dir, Util.getSHA512Hash(itemKey(guid, key)).substring(0, 40)) : null;
    }

    private boolean writeToDisk(String cacheName, Cache cache, String guid, String key, Entry entry) {
        File file = itemFile(cacheName, guid, key);
        // The folder is created on the first write; with no context there is no file, and the
        // write reports false.
        if (file == null || (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs())) {
            return false;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(entry);
        } catch (IOException e) {
            AdobeLogger.log(Level.WARN, TAG, "could not write " + file, e);
            return false;
        }
        // Trimming runs after the write, and it can delete the file just written if that file is
        // the oldest or alone exceeds the limit; exists() reports that case.
        evictFromDisk(cacheName, cache);
        return file.exists();
    }

    /** Deletes the oldest files until the folder fits the cache's disk size. */
    private static void evictFromDisk(String cacheName, Cache cache) {
        File[] files = cacheDir(cacheName).listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        // Oldest first by modification time. With a limit of 100 bytes and files of 60 (oldest),
        // 50 and 30, the 60-byte file goes, leaving 80, and the loop stops.
        java.util.Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (Iterator<File> it = java.util.Arrays.asList(files).iterator(); it.hasNext() && total > cache.maxDiskSize; ) {
            File oldest = it.next();
            // The length is subtracted even if delete fails, so one pass never loops past the
            // listed files.
            total -= oldest.length();
            oldest.delete();
        }
    }

    private static Entry readFromDisk(String cacheName, String guid, String key) {
        File file = itemFile(cacheName, guid, key);
        if (file == null || !file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (Entry) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            AdobeLogger.log(Level.WARN, TAG, "could not read " + file, e);
            return null;
        }
    }
}
