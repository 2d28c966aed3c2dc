package com.adobe.libs.services.review;

import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.services.content.SVContext;
import com.adobe.libs.services.database.SVDatabase;
import com.adobe.libs.services.database.entity.SVReviewEntity;

import java.util.List;

/**
 * Caches review entries in the shared Room database. Every getter re-queries the DAO, so there is
 * no in-memory copy to go stale.
 */
public class SVReviewCacheManager
{

    //cache
    private static volatile SVDatabase sCacheInstance = null;

    private static  SVReviewCacheManager sReviewCacheManager = null;

    /**
     * Gets an instance of the {@link SVReviewCacheManager}.
     *
     * @return an {@link SVReviewCacheManager} object.
     */
    public static  final synchronized SVReviewCacheManager getInstance()
    {
        if (sReviewCacheManager == null)
        {
            sReviewCacheManager = new SVReviewCacheManager();
        }
        return sReviewCacheManager;
    }

    /**
     * Synchronized on the class, so the database is opened once even when first calls overlap.
     */
    private static final synchronized SVDatabase getReviewCacheInstance()
    {
        if (sCacheInstance == null)
        {
            sCacheInstance = SVDatabase.getRoomDatabase(SVContext.getInstance().getAppContext());
        }

        return sCacheInstance;
    }


    /**
     * Gets the size of the stored entities in the cache database
     * @return an {@link Integer} sized value
     */
    public int getReviewCacheSize() {
        // Loads every entity just to count them.
        sCacheInstance = getReviewCacheInstance();
        int size = sCacheInstance.reviewDao().fetchEntity().size();
        return size;
    }

    /**
     * Gets the file path of a review file
     * @param i index of the entity in the cache database
     * @return a local file path stored in the cache database
     */
    public String getReviewFilePath(int i) {
        // The index refers to fetchEntity() order. Too large an index returns null, but a negative
        // one still throws from get().
        sCacheInstance = getReviewCacheInstance();
        List<SVReviewEntity> reviewEntities = sCacheInstance.reviewDao().fetchEntity();
        if(i > reviewEntities.size()-1){
            return null;
        }

        return reviewEntities.get(i).getFilePath();
    }
    
    /**
     * Returns the first matching row's path, or null when the asset is not cached.
     */
    public String getReviewFilePath(String assetID) {
        sCacheInstance = getReviewCacheInstance();

        List<SVReviewEntity> reviewEntities = sCacheInstance.reviewDao().fetchEntityWithAssetID(assetID);
        if(reviewEntities.size()==0){
            return null;
        }

        return reviewEntities.get(0).getFilePath();
    }

    /**
     * Gets the review Id of a review file
     * @param assetID  asset Id of the file
     * @return a local review Id stored in the cache database
     */
    public String getReviewId(String assetID) {
        sCacheInstance = getReviewCacheInstance();

        List<SVReviewEntity> reviewEntities = sCacheInstance.reviewDao().fetchEntityWithAssetID(assetID);
        if(reviewEntities.size()==0){
            return null;
        }
        return reviewEntities.get(0).getReviewID();
    }

    /**
     * Gets the name of the review file
     * @param i index of the entity in the cache database
     * @return a name of the review file
     */
    public String getReviewName(int i){
        sCacheInstance = getReviewCacheInstance();

        List<SVReviewEntity> reviewEntities = sCacheInstance.reviewDao().fetchEntity();
        if(i > reviewEntities.size()-1){
            return null;
        }
        return reviewEntities.get(i).getName();
    }

    /**
     * Gets the asset Id of the review file
     * @param i index of the entity in the cache database
     * @return an asset Id of the review file
     */
    public String getReviewAssetId(int i){
        sCacheInstance = getReviewCacheInstance();

        List<SVReviewEntity> reviewEntities = sCacheInstance.reviewDao().fetchEntity();
        if(i > reviewEntities.size()-1){
            return null;
        }
        return reviewEntities.get(i).getAssetID();
    }

    /**
     * Sets the file path of the review file
     * @param assetID asset Id of the file
     * @param filePath path of the file
     */
    public void setFilePath(String assetID, String filePath) {
        // This DAO call takes (filePath, assetID), the reverse of the order the other setters
        // pass.
        sCacheInstance = getReviewCacheInstance();
        sCacheInstance.reviewDao().updateFilePath(filePath, assetID);

        BBLogUtils.logFlow("New File Path of " + assetID + " " + filePath);
    }

    public void setReviewType(String assetID, String reviewType) {
        sCacheInstance = getReviewCacheInstance();
        sCacheInstance.reviewDao().updateReviewType(assetID, reviewType);
    }

    public void setName(String assetId, String name){
        sCacheInstance = getReviewCacheInstance();
        sCacheInstance.reviewDao().updateName(assetId, name);
    }

    public void setParcerID(String assetID, String parcelID){
        sCacheInstance = getReviewCacheInstance();
        sCacheInstance.reviewDao().updateParcerID(assetID, parcelID);
    }

    public void setInvitationID(String assetID, String invitationID){
        sCacheInstance = getReviewCacheInstance();
        sCacheInstance.reviewDao().updateInvitationID(assetID, invitationID);
    }

    /**
     * Updates the cache database with an entity
     * @param assetID asset Id of the file
     * @param parcelID parcel ID
     * @param name name of the file
     * @param reviewID review ID
     * @param invitationID invitation ID
     * @param filePath file path
     * @param reviewType review type
     */
    public void updateReviewCache(String assetID, String parcelID, String name, String reviewID,
                                  String invitationID, String filePath, String reviewType) {
        sCacheInstance = getReviewCacheInstance();

        // Inserts only when no entry exists for the asset. An existing entry is left untouched, so
        // use the single-field setters to change it.
        if(sCacheInstance.reviewDao().fetchEntityWithAssetID(assetID).size()==0){
            SVReviewEntity reviewEntity = new SVReviewEntity();
            reviewEntity.setAssetID(assetID);
            reviewEntity.setParcerID(parcelID);
            reviewEntity.setName(name);
            reviewEntity.setInvitationID(invitationID);
            reviewEntity.setReviewID(reviewID);
            reviewEntity.setFilePath(filePath);
            reviewEntity.setReviewType(reviewType);

            BBLogUtils.logFlow("Updated Review Cache");

            sCacheInstance.reviewDao().insert(reviewEntity);
        }
    }

    /**
     * Removes an entity matching a specific invitation ID
     * @param invitationID id to remove an entity corresponding to it
     */
    public void removeReviewCache(String invitationID) {
        // Removal is keyed by invitation ID, while most lookups and setters are keyed by asset ID.
        sCacheInstance = getReviewCacheInstance();
        sCacheInstance.reviewDao().deleteEntityWithInvitationId(invitationID);
    }
}
