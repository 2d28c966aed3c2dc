package com.adobe.libs.services.review;

import com.adobe.libs.services.content.SVContext;
import com.adobe.libs.services.database.SVDatabase;
import com.adobe.libs.services.database.entity.SVSharedFileMetaInfoEntity;

import java.util.List;

/**
 * Stores per-asset viewing state for shared files: page, zoom, offsets, reflow font size and view
 * mode.
 */
public class SVSharedFileMetaInfoCacheManager
{
    private static volatile SVSharedFileMetaInfoCacheManager sSendAndTrackCacheManager;
    private static volatile SVDatabase sCacheInstance;

    /**
     * Gets an instance of the {@link SVSharedFileMetaInfoCacheManager}.
     *
     * @return an {@link SVSharedFileMetaInfoCacheManager} object.
     */
    public static SVSharedFileMetaInfoCacheManager getInstance()
    {
        if (sSendAndTrackCacheManager == null)
        {
            // Locks SVSendAndTrackCacheManager.class, so creating this singleton shares a lock
            // with that class's getInstance.
            synchronized (SVSendAndTrackCacheManager.class)
            {
                if (sSendAndTrackCacheManager == null)
                {
                    sSendAndTrackCacheManager = new SVSharedFileMetaInfoCacheManager();
                }
            }
        }
        return sSendAndTrackCacheManager;
    }

    private static SVDatabase getSharedFileMetaInfoCache()
    {
        if (sCacheInstance == null)
        {
            // Same SVDatabase.class lock as SVSendAndTrackCacheManager, so the two managers open
            // the database under one lock.
            synchronized (SVDatabase.class)
            {
                if (sCacheInstance == null)
                {
                    sCacheInstance = SVDatabase.getRoomDatabase(SVContext.getInstance().getAppContext());
                }
            }
        }
        return sCacheInstance;
    }

    /**
     * Updates the meta Info of the file like page num, reflow offset etc
     * @param assetId is the unique identifier of file on cloud
     * @param fileName Name of the file
     * @param pageNum Page number
     * @param reflowZoomLevel zoom level
     * @param offSetX x offset
     * @param offSetY y offset
     * @param fontSize reflow font size
     * @param reflowOptions view mode
     */
    public synchronized void addOrUpdateSharedFileMetaInfo(String assetId, String fileName, int pageNum, double reflowZoomLevel, int offSetX, int offSetY, float fontSize, int reflowOptions)
    {
        // Synchronized on the single instance, so two callers of this method cannot interleave
        // their delete and insert steps. Other writers to the table are not covered.
        sCacheInstance = getSharedFileMetaInfoCache();
        SVSharedFileMetaInfoEntity fileMetaInfoEntity = new SVSharedFileMetaInfoEntity();

        fileMetaInfoEntity.setAssetID(assetId);
        fileMetaInfoEntity.setFileName(fileName);
        fileMetaInfoEntity.setPageNum(pageNum);
        fileMetaInfoEntity.setZoomLevel(reflowZoomLevel);
        fileMetaInfoEntity.setOffSetX(offSetX);
        fileMetaInfoEntity.setOffsetY(offSetY);
        fileMetaInfoEntity.setReflowFontSize(fontSize);
        fileMetaInfoEntity.setViewMode(reflowOptions);

        // An existing row is replaced, not edited: it is deleted and a new one inserted, so this
        // method leaves one row per asset ID.
        if(sCacheInstance.sharedFileMetaInfoDao().fetchEntityWithAssetID(assetId).size() == 0)
        {
            sCacheInstance.sharedFileMetaInfoDao().insertEntity(fileMetaInfoEntity);
        }
        else
        {
            sCacheInstance.sharedFileMetaInfoDao().deleteAssetId(assetId);
            sCacheInstance.sharedFileMetaInfoDao().insertEntity(fileMetaInfoEntity);
        }
    }

    /**
     * Returns the Meta info associated with the file
     * @param assetId is the unique identifier of file on cloud
     * @return A {@link SVSharedFileMetaInfoEntity} object for the file matching with assetID
     */
    public SVSharedFileMetaInfoEntity getMetaFileInfo(String assetId)
    {
        // Returns the first stored row for the asset, or null if none exists.
        sCacheInstance = getSharedFileMetaInfoCache();
        List<SVSharedFileMetaInfoEntity> fileMetaInfoEntitiesList = sCacheInstance.sharedFileMetaInfoDao().fetchEntityWithAssetID(assetId);

        if(fileMetaInfoEntitiesList.size()>0)
        {
            return fileMetaInfoEntitiesList.get(0);
        }
        return null;
    }
}
