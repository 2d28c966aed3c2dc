/*
 * Keeps a local cache of downloaded cloud documents whose metadata (asset ID, file path, download
 * and updated modified dates, last viewed page, bookmarks, favourite flag, type) lives in rows of
 * a Room database reached through a lazily created singleton. updateCache inserts or updates a row
 * through updateEntry, then evicts rows in the order fetchEntity returns them until size() fits
 * SVConfig's cache limit. checkAndPurgeCache runs the same eviction before a download and also
 * keeps free device storage in mind. Registered clients can veto eviction and can mark assets as
 * in transition, which changes both purging and isFileDirty. upgradeCacheToDB moves entries from a
 * legacy SharedPreferences store into the database and then clears that store.
 */
package com.adobe.libs.services.blueheron;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.adobe.libs.buildingblocks.utils.BBFileUtils;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.buildingblocks.utils.BBServicesUtils;
import com.adobe.libs.services.config.SVConfig;
import com.adobe.libs.services.content.SVContext;
import com.adobe.libs.services.database.SVDatabase;
import com.adobe.libs.services.database.entity.SVBlueHeronEntity;
import com.adobe.libs.services.utils.SVConstants;
import com.adobe.libs.services.utils.SVUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SVBlueHeronCacheManager
{
    /**
     * Name of the legacy SharedPreferences file that upgradeCacheToDB reads and then empties.
     */
    public static final String OLD_CLOUD_CACHE_SHARED_PREFERENCES = "com.adobe.libs.services.blueheron.SVBlueHeronCacheManager.cloudcache";
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes, subtracted from free device storage in
     * checkAndPurgeCache before that storage is compared with the requested file size.
     */
    public static final long CACHE_STORAGE_FREE_SIZE_LIMIT = 50 * 1024 * 1024; // 50MB of device storage always left free
    public static final String BROADCAST_ASSET_ID_CHANGED = "com.adobe.libs.services.blueheron.SVBlueHeronCacheManager.assedIdUpdatedForAFile";
    public static final String LOW_MEMORY_ERROR_STR = "low memory";

    /**
     * Key prefixes of the legacy preferences store; getKey appends an entry index to each prefix,
     * so one cached document used one key per prefix, all sharing the same index.
     */
    private enum OLD_KEY_TYPE
    {
        FILE_PATH,
        ASSET_ID,
        MODIFIED_DATE_AT_DOWNLOAD,
        UPDATED_MODIFIED_DATE,
        LAST_VIEWED_PAGE_NUM,
        BOOKMARKS_LIST,
        IS_ROOTED
    }

    /**
     * Lazily created singleton, published through double-checked locking in getInstance.
     */
    private static volatile SVBlueHeronCacheManager sCloudCacheManager = null;
    /**
     * Shared database handle. Most public methods reassign it from getBlueHeronInstance, which
     * returns this same object after the first call. The private helpers that read it directly
     * rely on a caller having set it first.
     */
    private static volatile SVDatabase sCacheInstance = null;

    /**
     * Creates the Room database on first use from the application context held by SVContext. It
     * locks on the SVDatabase class so that concurrent first calls build only one instance.
     */
    private static SVDatabase getBlueHeronInstance()
    {
        if (null == sCacheInstance)
        {
            synchronized (SVDatabase.class)
            {
                if (null == sCacheInstance)
                {
                    // Double-checked locking; the instance field is volatile
                    sCacheInstance = SVDatabase.getRoomDatabase(SVContext.getInstance().getAppContext());
                }
            }
        }

        return sCacheInstance;

    }

    /**
     * Callbacks through which other components take part in cache decisions for an asset ID.
     */
    public interface SVBlueHeronCacheManagerClient
    {
        boolean isPurgeable(String assetID);

        boolean isInTransitionalState(String assetID);
    }

    /**
     * Registered callbacks. As a HashSet it ignores a second registration of an equal client and
     * has no defined order; order does not matter because both checks below stop at the first
     * deciding answer.
     */
    private HashSet<SVBlueHeronCacheManagerClient> mClients = new HashSet<>();

    public static SVBlueHeronCacheManager getInstance()
    {
        if (null == sCloudCacheManager)
        {
            synchronized (SVBlueHeronCacheManager.class)
            {
                if (null == sCloudCacheManager)
                {
                    sCloudCacheManager = new SVBlueHeronCacheManager();
                }
            }
        }

        return sCloudCacheManager;
    }

    private SVBlueHeronCacheManager()
    {
    }

    /**
     * Inserts or updates the entry for assetID with both modified dates set to modifiedDate, so
     * isFileDirty reports it clean. Any bookmarks already stored are kept, and the last viewed
     * page is reset to -1. The entry is recorded only when filePath lies in the cloud cache or
     * type is "Review" or "SendAndTrack", so type must be non-null whenever the path check fails.
     * Being synchronized, concurrent calls run their update and eviction one after another.
     */
    synchronized public void updateCache(String filePath, String assetID, long modifiedDate, String type)
    {
        SVUtils.logit("Cache Manager : updating file with info : " + assetID + " " + filePath);

        if (SVUtils.isFileInCloudCache(filePath) || type.equals("Review") || type.equals("SendAndTrack"))
        {
            // Read before updateEntry, which overwrites the bookmark column with the value passed
            // in.
            String bookmarksList = getBookmarksList(assetID);

            sCacheInstance = getBlueHeronInstance();

            updateEntry(filePath, assetID, modifiedDate, modifiedDate, -1, bookmarksList, type);

            // Measured after the update so the new file's bytes count toward the limit.
            long currentCacheSize = size();

            List<SVBlueHeronEntity> everything = sCacheInstance.blueHeronDao().fetchEntity();

            int currentIndex = 0;
            // One less than the row count; -1 when the table is empty, which ends the loop at
            // once.
            int lastIndex = getLastEntryIndex();

            while (true)
            {

                long cloudCacheSize = SVConfig.getCurrentCacheSizeLimit();

                // Eviction walks rows from index 0 while the cache is over the limit. For example,
                // with a 100 MB limit and 120 MB cached, removing a purgeable 30 MB entry at index
                // 0 brings the total to 90 MB, and the next pass breaks out. Rows a client refuses
                // to purge are skipped, not retried.
                if (cloudCacheSize - currentCacheSize < 0 && currentIndex <= lastIndex) // Cache exceeds its size limit (in bytes)
                {
                    String currentAssetId = everything.get(currentIndex).getAssetId();

                    // Because of lastIndex > 0, eviction here happens only while the table holds
                    // at least two rows, so a lone entry is never removed by this loop.
                    if (isDcAssetPurgable(currentAssetId) && lastIndex > 0)
                    {
                        // remove deletes the file's parent directory and returns the file length
                        // measured before deletion.
                        long purgedFileSize = remove(currentAssetId);
                        currentCacheSize -= purgedFileSize;
                        BBLogUtils.logFlow("Purged cache, current cache size: " + currentCacheSize + " fileSize that got purged: " + purgedFileSize);
                    }
                    currentIndex++;
                }
                else
                {
                    break;
                }
            }
        }

        printCloudCache();

    }

    /**
     * True when the legacy preferences file still holds any key; after upgradeCacheToDB has
     * cleared it, this returns false.
     */
    private boolean checkIfSharedPrefsPresent()
    {
        SharedPreferences cloudCacheDb = SVContext.getInstance().getAppContext().getSharedPreferences(OLD_CLOUD_CACHE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return cloudCacheDb.getAll().size() != 0;
    }

    /**
     * Migrates legacy entries stored under indices 0, 1, 2 and so on, up to the first index
     * without an ASSET_ID key. Missing dates default to 0, a missing page to -1, and every
     * migrated row gets type "DC". apply() empties the in-memory preferences at once and writes to
     * disk in the background, so a later call finds the store empty and does nothing.
     */
    public void upgradeCacheToDB()
    {
        if (checkIfSharedPrefsPresent())
        {
            int key = 0;
            String currentAssetId;

            Context appContext = SVContext.getInstance().getAppContext();
            SharedPreferences cloudCacheDb = appContext.getSharedPreferences(OLD_CLOUD_CACHE_SHARED_PREFERENCES, Context.MODE_PRIVATE);

            // Iterate through the given cache.

            currentAssetId = cloudCacheDb.getString(getKey(OLD_KEY_TYPE.ASSET_ID, key), null);

            while (currentAssetId != null)
            {

                // Re-reads the current index, so the first pass repeats the read above; when this
                // returns null the row is skipped and the loop ends at the next check.
                currentAssetId = cloudCacheDb.getString(getKey(OLD_KEY_TYPE.ASSET_ID, key), null);
                String currentFilePath = cloudCacheDb.getString(getKey(OLD_KEY_TYPE.FILE_PATH, key), null);
                long modifiedDateAtDownload = cloudCacheDb.getLong(getKey(OLD_KEY_TYPE.MODIFIED_DATE_AT_DOWNLOAD, key), 0);
                long updatedModifiedDate = cloudCacheDb.getLong(getKey(OLD_KEY_TYPE.UPDATED_MODIFIED_DATE, key), 0);
                String bookmarksList = cloudCacheDb.getString(getKey(OLD_KEY_TYPE.BOOKMARKS_LIST, key), null);
                int lastViewedPage = cloudCacheDb.getInt(getKey(OLD_KEY_TYPE.LAST_VIEWED_PAGE_NUM, key), -1);

                if (currentAssetId != null)
                    updateEntry(currentFilePath, currentAssetId, modifiedDateAtDownload, updatedModifiedDate, lastViewedPage, bookmarksList, "DC");

                key++;
            }

            SharedPreferences.Editor editor = cloudCacheDb.edit();
            editor.clear();
            editor.apply();

        }

    }

    /**
     * Builds legacy keys as the enum name plus the index, e.g. ASSET_ID with index 3 gives
     * "ASSET_ID3".
     */
    private String getKey(OLD_KEY_TYPE keyType, int index)
    {
        return keyType.toString() + index;
    }

    /**
     * Requires sCacheInstance to have been set by the caller.
     */
    private int getLastEntryIndex()
    {
        return sCacheInstance.blueHeronDao().getNumberOfRows() - 1;  // Deletion of element starts from index 0
        // So for 1 element, index will be 0 etc
    }

    /**
     * Reports whether a file of fileSize bytes can be stored, evicting entries from index 0 as
     * needed. Two conditions must both hold: free storage minus the 50 MB reserve is at least
     * fileSize, and cache size plus fileSize stays within the limit. Example: 200 MB free leaves
     * 150 MB usable; a 10 MB file with 95 MB cached and a 100 MB limit sums to 105 MB, so a
     * purgeable 20 MB entry is removed, 75 + 10 = 85 MB fits, and true is returned.
     */
    public boolean checkAndPurgeCache(long fileSize)
    {
        sCacheInstance = getBlueHeronInstance();

        BBServicesUtils.CacheLocationValue cloudCacheLocationPref = SVConfig.getCloudCacheLocationPreference();

        int indexToPurge = getLastEntryIndex();

        long currentCacheSize = size();

        List<SVBlueHeronEntity> everything = sCacheInstance.blueHeronDao().fetchEntity();

        int currentIndex = 0;
        while (true)
        {
            long minStorageToBeLeftBehind = CACHE_STORAGE_FREE_SIZE_LIMIT;
            // Recomputed on every pass because each removal frees device storage.
            long availableDeviceMemory = BBServicesUtils.getAvailableDeviceStorageForCache(cloudCacheLocationPref) - minStorageToBeLeftBehind;

            long cloudCacheSize = SVConfig.getCurrentCacheSizeLimit();

            if (availableDeviceMemory >= fileSize && (currentCacheSize + fileSize <= cloudCacheSize))
            {
                // Available memory if greater and cachedFileSize limit is larger
                return true;
            }
            else
            {
                // There is no lastIndex > 0 guard here as in updateCache, so the only remaining
                // row may be removed too.
                if (currentIndex <= indexToPurge)
                {
                    String currentAssetId = everything.get(currentIndex).getAssetId();

                    // Only purge assets that no client still needs
                    if (isDcAssetPurgable(currentAssetId))
                    {
                        long purgedFileSize = remove(currentAssetId);
                        currentCacheSize -= purgedFileSize;
                        BBLogUtils.logFlow("Purged cache, current cache size: " + currentCacheSize + " fileSize that got purged: " + purgedFileSize);
                    }
                    currentIndex++;
                }
                else
                {
                    // Here means there's nothing more to be deleted
                    break;
                }
            }
        }

        // True only if the cache is now empty and the device still has enough free space for the file
        return getLastEntryIndex() < 0 && BBServicesUtils.getAvailableDeviceStorageForCache(cloudCacheLocationPref) - CACHE_STORAGE_FREE_SIZE_LIMIT > fileSize;

    }

    /**
     * True when no client is registered or every client agrees; the loop stops at the first client
     * that refuses.
     */
    public boolean isDcAssetPurgable(String assetID)
    {
        boolean isDcAssetPurgable = true;
        for (SVBlueHeronCacheManagerClient client : mClients)
        {
            isDcAssetPurgable = client.isPurgeable(assetID);
            if (!isDcAssetPurgable)
                break;
        }

        return isDcAssetPurgable;
    }


    /**
     * True as soon as any client reports the asset in transition; false when no client is
     * registered.
     */
    private boolean isAssetInTransitionalState(String assetID)
    {
        boolean isAssetInTransitionalState = false;
        for (SVBlueHeronCacheManagerClient client : mClients)
        {
            isAssetInTransitionalState = client.isInTransitionalState(assetID);
            if (isAssetInTransitionalState)
                break;
        }

        return isAssetInTransitionalState;
    }

    /**
     * Returns the bytes freed as measured before deletion, or 0 when the asset has no row.
     */
    public long removeDocWithAssetId(String assetID)
    {
        SVUtils.logit("Cache Manager : deleting file with ID : " + assetID);
        BBLogUtils.logFlow("Cache Manager : deleting file with ID : " + assetID);

        return remove(assetID);

    }

    /**
     * Removes every cached document linked to invitationID and returns the sum of their file
     * lengths.
     */
    public long removeDocAssociatedWithInvitationID(String invitationID)
    {
        BBLogUtils.logFlow("Cache Manager : deleting file with ID : " + invitationID);
        return removeAllDocAssociatedWithInvitationID(invitationID);
    }

    /**
     * For a file, its row gets the new path directly. For a folder, every row whose file lies
     * under previousPath is rewritten, and assetID is not used.
     */
    public void renameAssetCacheEntryWithAssetID(String assetID, boolean isFolder, String previousPath, String currentPath)
    {
        sCacheInstance = getBlueHeronInstance();
        SVUtils.logit("Cache Manager : renaming asset with ID : " + assetID);
        BBLogUtils.logFlow("Cache Manager : renaming asset with ID : " + assetID);

        if (!isFolder)
            updateFilePath(assetID, currentPath);
        else
            updateDirPath(previousPath, currentPath);
    }


    /**
     * Deletes the file or directory at path, then drops every row whose file no longer exists, not
     * just the row for path. A null path does nothing.
     */
    public void removeDocWithPath(String path)
    {
        sCacheInstance = getBlueHeronInstance();
        SVUtils.logit("Cache Manager : deleting document with path : " + path);

        if (path != null)
        {
            File documentToBeDeleted = new File(path);
            BBFileUtils.deleteFile(documentToBeDeleted);
            BBLogUtils.logFlow("Cache Manager : deleting document with path :" + path);

            refreshEntries();
        }
    }

    /**
     * Empties the four DAO tables and the files in the cloud cache directory.
     */
    public void removeAll()
    {
        sCacheInstance = getBlueHeronInstance();
        sCacheInstance.blueHeronDao().deleteEntity();
        sCacheInstance.reviewDao().deleteEntity();
        sCacheInstance.sendAndTrackDao().deleteEntity();
        sCacheInstance.sharedFileMetaInfoDao().deleteEntity();
        BBFileUtils.deleteAllFilesInDirectory(SVUtils.getCloudCacheDir(), false);
    }

    /**
     * Same sequence as removeDocWithPath but without the null check, so a null path reaches the
     * File constructor, which throws NullPointerException.
     */
    public void removeFolderWithPath(String folderPristinePath)
    {
        sCacheInstance = getBlueHeronInstance();
        SVUtils.logit("Cache Manager : deleting folder with path : " + folderPristinePath);

        // We delete the folder and then refresh the entries
        File documentToBeDeleted = new File(folderPristinePath);
        BBFileUtils.deleteFile(documentToBeDeleted);
        refreshEntries();

    }

    // When we delete a folder, all the docs in it, will get deleted and we need to update their entries too

    private void refreshEntries()
    {
        // Rows with a null path are kept; a row is deleted only when its path no longer exists on
        // disk.
        List<SVBlueHeronEntity> entityList = sCacheInstance.blueHeronDao().fetchEntity();
        for(SVBlueHeronEntity entity : entityList)
        {
            String filePath = entity.getFilePath();
            String assetID = entity.getAssetId();

            if(filePath == null)
                continue;

            File file = new File(filePath);

            if(!file.exists())
            {
                sCacheInstance.blueHeronDao().deleteAssetId(assetID);
            }
        }
    }

    /**
     * Returns the date stored at download time for the first row with this ID, or -1 when there is
     * none.
     */
    public long getCloudModifiedDate(String assetID)
    {
        sCacheInstance = getBlueHeronInstance();
        List<SVBlueHeronEntity> entryList = sCacheInstance.blueHeronDao().fetchEntityWithAssetID(assetID);

        if (entryList.size() == 0)
        {
            return -1;
        }

        return entryList.get(0).getModifiedDateAtDownload();
    }

    public boolean isFavourite(String assetID)
    {
        sCacheInstance = getBlueHeronInstance();
        List<SVBlueHeronEntity> entryList = sCacheInstance.blueHeronDao().fetchEntityWithAssetID(assetID);

        if (entryList.size() == 0)
        {
            return false;
        }

        return entryList.get(0).isFavourite();
    }


    /**
     * Changes only the updated modified date; if it now differs from the download date,
     * isFileDirty reports the file dirty.
     */
    public void updateModifiedDate(String assetID, long modifiedDate)
    {
        sCacheInstance = getBlueHeronInstance();
        sCacheInstance.blueHeronDao().updateModifiedDate(modifiedDate, assetID);
        BBLogUtils.logFlow("Modified Date updated for " + assetID + " " + modifiedDate);
    }

    /**
     * Requires sCacheInstance to have been set by the caller.
     */
    private void updateFilePath(String assetId, String currentPath)
    {
        sCacheInstance.blueHeronDao().updateFilePath(currentPath, assetId);
        BBLogUtils.logFlow("File path updated for" + assetId);
    }

    /**
     * Example: previousPath "/a/b" and file "/a/b/c/d.pdf" take the substring from index 5,
     * "c/d.pdf", and with currentPath "/x" become "/x/c/d.pdf". The +1 skips the separator, so
     * previousPath must not end with one.
     */
    private void updateDirPath(String previousPath, String currentPath)
    {
        List<SVBlueHeronEntity> entityList = sCacheInstance.blueHeronDao().fetchEntity();
        for (SVBlueHeronEntity entity : entityList)
        {
            String assetID = entity.getAssetId();
            String filePath = entity.getFilePath();

            if(filePath != null && BBFileUtils.isFilePresentInsideDirectory(new File(filePath), new File(previousPath)))
            {
                String relPath = filePath.substring(previousPath.length() + 1, filePath.length());
                String newPath = currentPath + File.separator + relPath;
                sCacheInstance.blueHeronDao().updateFilePath(newPath, assetID);
                BBLogUtils.logFlow("Previous Path " + previousPath + " to" + currentPath);
            }
        }
    }

    /**
     * Null when no row exists, and also when the stored list is null.
     */
    public String getBookmarksList(String assetID)
    {
        sCacheInstance = getBlueHeronInstance();

        List<SVBlueHeronEntity> entryList = sCacheInstance.blueHeronDao().fetchEntityWithAssetID(assetID);

        if (entryList.size() == 0)
            return null;

        return entryList.get(0).getBookMarkList();
    }

    public void updateCachedFileBookmarksList(String assetID, String bookmarkString)
    {
        sCacheInstance = getBlueHeronInstance();
        sCacheInstance.blueHeronDao().updateBookmarkList(bookmarkString, assetID);
        BBLogUtils.logFlow("Updated bookmark " + assetID + " " + bookmarkString);
    }

    public void updateCachedFileFavouriteStatus(String assetID, boolean isFavourite)
    {
        sCacheInstance = getBlueHeronInstance();
        sCacheInstance.blueHeronDao().updateFavourite(isFavourite,assetID);
        BBLogUtils.logFlow("Updated Favourite " + assetID + " " + isFavourite);
    }

    public String getFilePath(String assetID)
    {
        sCacheInstance = getBlueHeronInstance();
        List<SVBlueHeronEntity> entryList = sCacheInstance.blueHeronDao().fetchEntityWithAssetID(assetID);

        if (entryList.size() == 0)
            return null;

        return entryList.get(0).getFilePath();
    }

    /**
     * -1 when no row exists, the same value updateCache stores for a new or refreshed entry.
     */
    public int getLastViewedPageIndex(String assetID)
    {
        sCacheInstance = getBlueHeronInstance();
        List<SVBlueHeronEntity> entryList = sCacheInstance.blueHeronDao().fetchEntityWithAssetID(assetID);

        if (entryList.size() == 0)
            return -1;

        return entryList.get(0).getLastViewedPageNumber();
    }


    public void updateLastViewedPageIndex(String assetID, int pageIndex)
    {
        sCacheInstance = getBlueHeronInstance();
        sCacheInstance.blueHeronDao().updateLastViewedPageIndex(pageIndex, assetID);
        BBLogUtils.logFlow("Updated lastViewedPage " + String.valueOf(pageIndex) + "for" + assetID);
    }

    /**
     * A file is dirty when its two stored dates differ and no client reports it in transition;
     * unknown IDs are never dirty.
     */
    public boolean isFileDirty(String assetID)
    {
        sCacheInstance = getBlueHeronInstance();
        List<SVBlueHeronEntity> entryList = sCacheInstance.blueHeronDao().fetchEntityWithAssetID(assetID);

        if (entryList.size() == 0)
        {
            return false;
        }

        if (entryList.get(0).getModifiedDateAtDownload() != entryList.get(0).getUpdatedModifiedDate()) // If the modifiedDateAtDownload is not the same as updatedModifiedDate, which
            // means potentially the user is working with an older version of the file and we need to sync with cloud
        {
            // If the file is in a transitional state, we cannot say it is dirty
            return !isAssetInTransitionalState(assetID);

        }
        return false;
    }

    /**
     * Inserts a new row when the ID is unknown. Otherwise it overwrites path, bookmarks, page,
     * type and both dates of the existing row, one DAO call at a time, and leaves the favourite
     * flag untouched.
     */
    private void updateEntry(String filePath, String assetID, long modifiedDateAtDownload, long updatedModifiedDate, Integer lastViewedPageNo, String bookmarksList, String type)
    {
        sCacheInstance = getBlueHeronInstance();
        List<SVBlueHeronEntity> entryList = sCacheInstance.blueHeronDao().fetchEntityWithAssetID(assetID);

        if (entryList.size() == 0)
        {
            SVBlueHeronEntity entity = new SVBlueHeronEntity();
            entity.setAssetId(assetID);
            entity.setFilePath(filePath);
            entity.setModifiedDateAtDownload(modifiedDateAtDownload);
            entity.setUpdatedModifiedDate(updatedModifiedDate);
            entity.setLastViewedPageNumber(lastViewedPageNo);
            entity.setBookMarkList(bookmarksList);
            entity.setType(type);
            BBLogUtils.logFlow("Cache Modified");
            sCacheInstance.blueHeronDao().insertEntity(entity);
        }

        else
        {
            sCacheInstance.blueHeronDao().updateFilePath(filePath, assetID);
            sCacheInstance.blueHeronDao().updateBookmarkList(bookmarksList,assetID);
            sCacheInstance.blueHeronDao().updateLastViewedPageIndex(lastViewedPageNo,assetID);
            sCacheInstance.blueHeronDao().updateType(type,assetID);
            sCacheInstance.blueHeronDao().updateModifiedDate(updatedModifiedDate,assetID);
            sCacheInstance.blueHeronDao().updateModifiedDateAtDownload(modifiedDateAtDownload,assetID);
        }

    }

    /**
     * Deletes the parent directory of the entry's file and drops the row when that deletion
     * succeeds or the directory was already gone; if deletion fails, the row stays. A row with a
     * null path is left in place and 0 is returned.
     */
    private long remove(String assetID)
    {
        List<SVBlueHeronEntity> entryList = sCacheInstance.blueHeronDao().fetchEntityWithAssetID(assetID);
        long fileSize = 0;
        if (entryList.size() == 0)
            return 0; // Zero file size

            String filePath = entryList.get(0).getFilePath();
            if (filePath != null)
            {
                try
                {
                    File file = new File(filePath);
                    // Read before deletion because File.length() returns 0 for a file that no
                    // longer exists.
                    fileSize = file.length();
                    File root = file.getParentFile();

                    if (BBFileUtils.deleteFile(root))
                    {
                        sCacheInstance.blueHeronDao().deleteAssetId(assetID);
                        BBLogUtils.logFlow("Cache Deleted" + filePath);
                        SVUtils.logit("Cache manager : deleted file : " + filePath);
                    }
                    else if (!root.exists()) // File which was not downloaded yet
                    {
                        sCacheInstance.blueHeronDao().deleteAssetId(assetID);
                        BBLogUtils.logFlow("Cache Deleted" + filePath);
                        SVUtils.logit("Cache manager : deleted file : " + filePath);
                    }
                }
                catch (SecurityException se)
                {
                    BBLogUtils.logFlow("Could not delete cache" + filePath);
                    SVUtils.logit("Could not delete cached file " + filePath);

                }
            }

        printCloudCache();
        return fileSize;
    }

    /**
     * Sums removeFile over all rows for the invitation; returns 0 when none match.
     */
    private long removeAllDocAssociatedWithInvitationID(String invitationID)
    {
        long deletedFileSize = 0;

        sCacheInstance = getBlueHeronInstance();
        List<SVBlueHeronEntity> entryList = sCacheInstance.blueHeronDao().fetchEntityWithInvitationID(invitationID);

        if (entryList.size() == 0)
            return 0;

        for (SVBlueHeronEntity entry : entryList)
        {
            deletedFileSize += removeFile(entry.getFilePath(), invitationID);
        }

        printCloudCache();
        return deletedFileSize;
    }

    /**
     * Deletes the directory the same way as remove, but the DAO call drops every row for
     * invitationID at once. Later iterations in removeAllDocAssociatedWithInvitationID still
     * delete their own directories even though their rows are already gone.
     */
    private long removeFile(String filePath, String invitationID)
    {
        long fileSize = 0;

        if (filePath != null)
        {
            try
            {
                File file = new File(filePath);
                fileSize = file.length();
                File root = file.getParentFile();

                if (BBFileUtils.deleteFile(root))
                {
                    sCacheInstance.blueHeronDao().deleteEntitiesAssociatedWithInvitationID(invitationID);
                    BBLogUtils.logFlow("Cache Deleted" + filePath);
                    SVUtils.logit("Cache manager : deleted file : " + filePath);
                }
                else if (!root.exists()) // File which was not downloaded yet
                {
                    sCacheInstance.blueHeronDao().deleteEntitiesAssociatedWithInvitationID(invitationID);
                    BBLogUtils.logFlow("Cache Deleted" + filePath);
                    SVUtils.logit("Cache manager : deleted file : " + filePath);
                }

            }
            catch (SecurityException se)
            {
                BBLogUtils.logFlow("Could not delete cache" + filePath);
                SVUtils.logit("Could not delete cached file " + filePath);

            }
        }

        return fileSize;

    }

    /**
     * Sums the current on-disk length of every row's file; rows with null paths or missing files
     * add 0.
     */
    public long size()
    {
        sCacheInstance = getBlueHeronInstance();
        long size = 0;

        List<SVBlueHeronEntity> everything = sCacheInstance.blueHeronDao().fetchEntity();

        for (int index = 0; index < everything.size(); index++)
        {
            String currentFilePath = everything.get(index).getFilePath();

            if (currentFilePath != null)
            {
                File file = new File(currentFilePath);
                size += file.length();
            }

        }

        BBLogUtils.logFlow("current cache size: " + size);

        return size;
    }

    /**
     * IDs in fetchEntity order, which is the same order eviction uses.
     */
    public ArrayList<String> getAssetIDs()
    {
        sCacheInstance = getBlueHeronInstance();
        ArrayList<String> assetIDs = new ArrayList<>();

        List<SVBlueHeronEntity> everything = sCacheInstance.blueHeronDao().fetchEntity();

        for (int index = 0; index < everything.size(); index++)
        {
            assetIDs.add(everything.get(index).getAssetId());
        }

        return assetIDs;
    }

    // Returns all the assetIDs together with their cached file paths

    public ArrayList<Pair<String, String>> getCachedAssets()
    {
        sCacheInstance = getBlueHeronInstance();
        ArrayList<Pair<String, String>> cachedAssets = new ArrayList<>();

        List<SVBlueHeronEntity> everything = sCacheInstance.blueHeronDao().fetchEntity();

        for (int index = 0; index < everything.size(); index++)
        {
            String assetID = everything.get(index).getAssetId();
            // getFilePath runs one more query per row and returns the path of the first row with
            // that ID.
            cachedAssets.add(new Pair<>(assetID, getFilePath(assetID)));
        }

        return cachedAssets;
    }

    /**
     * Logs every row only when SVConstants.SHOW_LOGS_CLOUD is set; the database handle is
     * initialised either way.
     */
    public void printCloudCache()
    {
        sCacheInstance = getBlueHeronInstance();
        if (SVConstants.SHOW_LOGS_CLOUD)
        {
            SVUtils.logit("\n------ Cache ------\n");

            List<SVBlueHeronEntity> everything = sCacheInstance.blueHeronDao().fetchEntity();

            for (int index = 0; index < everything.size(); index++)
            {
                SVUtils.logit(everything.get(index).getAssetId() + " " + everything.get(index).getFilePath() + " : " + everything.get(index).getModifiedDateAtDownload() + " : " + everything.get(index).getLastViewedPageNumber() + " : " + everything.get(index).getType());
            }

            SVUtils.logit("-----------------\n");
        }
    }


    /**
     * A client takes part in isDcAssetPurgable and isAssetInTransitionalState until it is
     * unregistered.
     */
    public void registerClient(SVBlueHeronCacheManagerClient client)
    {
        mClients.add(client);
    }

    public void unregisterClient(SVBlueHeronCacheManagerClient client)
    {
        mClients.remove(client);
    }
}
