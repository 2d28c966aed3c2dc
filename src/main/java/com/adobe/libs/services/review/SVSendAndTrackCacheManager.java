package com.adobe.libs.services.review;

import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.services.content.SVContext;
import com.adobe.libs.services.database.SVDatabase;
import com.adobe.libs.services.database.entity.SVSendAndTrackEntity;

import java.util.List;

/**
 * Caches send-and-track entries keyed by asset ID in the shared Room database.
 */
public class SVSendAndTrackCacheManager {

    private static volatile SVSendAndTrackCacheManager sSendAndTrackCacheManager;
    private static volatile SVDatabase sCacheInstance;

    /**
     * Double-checked locking. The volatile field makes sure other threads see the instance only
     * once it is fully constructed.
     */
    public static SVSendAndTrackCacheManager getInstance() {
        if (sSendAndTrackCacheManager == null) {
            synchronized (SVSendAndTrackCacheManager.class) {
                if (sSendAndTrackCacheManager == null) {
                    sSendAndTrackCacheManager = new SVSendAndTrackCacheManager();
                }
            }
        }
        return sSendAndTrackCacheManager;
    }

    /**
     * Locks SVDatabase.class, the same lock SVSharedFileMetaInfoCacheManager uses to open its
     * database.
     */
    private static SVDatabase getSendAndTrackCacheInstance() {
        if (sCacheInstance == null) {
            synchronized (SVDatabase.class) {
                if (sCacheInstance == null) {
                    sCacheInstance = SVDatabase.getRoomDatabase(SVContext.getInstance().getAppContext());
                }
            }
        }
        return sCacheInstance;
    }

    /**
     * This method will return the local file path stored in database for the SendAndTrack
     * file matching with assetID
     * @param assetID ID of the file on cloud
     * @return the file path in local storage
     */
    public String getSendAndTrackFilePath(String assetID) {
        // Returns null when no row matches the asset ID, and the first row when several do.
        sCacheInstance = getSendAndTrackCacheInstance();

        List<SVSendAndTrackEntity> sendAndTrackEntityList = sCacheInstance.sendAndTrackDao().fetchEntityWithAssetID(assetID);
        if(sendAndTrackEntityList.size() == 0) {
            return null;
        }
        return sendAndTrackEntityList.get(0).getFilePath();
    }

    /**
     * This method will return the Asset ID of the entry stored in database as per the index
     * @param i index of the row in the database
     * @return String containing the value of Asset ID
     */
    public String getAssetId(int i) {
        // The index refers to fetchEntity() order. Past the end it returns null; a negative index
        // still throws.
        sCacheInstance = getSendAndTrackCacheInstance();
        List<SVSendAndTrackEntity> sendAndTrackEntityList = sCacheInstance.sendAndTrackDao().fetchEntity();
        if (i > sendAndTrackEntityList.size() - 1) {
            return null;
        }

        return sendAndTrackEntityList.get(i).getAssetID();
    }

    /**
     * This Method will Update the File path in the SendandTrack Database
     */
    public void setFilePath(String assetID, String filePath) {
        sCacheInstance = getSendAndTrackCacheInstance();
        // The DAO takes (filePath, assetID), the reverse of this method's parameter order.
        sCacheInstance.sendAndTrackDao().updateFilePath(filePath, assetID);
    }

    /**
     * Stores an entry associated with a file, if none exists yet for the asset ID.
     *
     * @param assetID       ID of the file on cloud
     * @param parcelID      Parcel ID
     * @param name          File Name
     * @param invitationID  Invitation ID
     * @param filePath      File path in local storage
     * @param reviewType    type of review
     */
    public void updateSendAndTrackCache(String assetID, String parcelID, String name,
                                        String invitationID, String filePath,String reviewType)
    {
        // An existing entry for the asset is never overwritten. Change its path through
        // setFilePath instead.
        sCacheInstance = getSendAndTrackCacheInstance();
        if ((sCacheInstance.sendAndTrackDao().fetchEntityWithAssetID(assetID)).size() == 0)
        {
            SVSendAndTrackEntity sendAndTrackEntity = new SVSendAndTrackEntity();
            sendAndTrackEntity.setAssetID(assetID);
            sendAndTrackEntity.setParcelID(parcelID);
            sendAndTrackEntity.setName(name);
            sendAndTrackEntity.setInvitationID(invitationID);
            sendAndTrackEntity.setFilePath(filePath);
            sendAndTrackEntity.setReviewType(reviewType);

            BBLogUtils.logFlow("Updated Send And Track Cache");
            sCacheInstance.sendAndTrackDao().insert(sendAndTrackEntity);
        }
    }

    /**
     * Removes the entity matching the invitation ID.
     *
     * @param invitationID  Invitation ID
     */
    public void removeSendAndTrackCache(String invitationID)
    {
        // Removal is keyed by invitation ID, not asset ID.
        sCacheInstance = getSendAndTrackCacheInstance();
        sCacheInstance.sendAndTrackDao().deleteEntityWithInvitationId(invitationID);
    }
}
