/*
 * Reads and writes parcel info rows in the app's Room database through static methods. The
 * database handle is fetched lazily through a synchronized getter and kept in a volatile static
 * that every method refreshes before use. getInstance hands out a lazily created singleton, but
 * the data methods are static and don't need it.
 */
package com.adobe.libs.services.review;

import com.adobe.libs.services.content.SVContext;
import com.adobe.libs.services.database.SVDatabase;
import com.adobe.libs.services.database.entity.SVParcelInfoEntity;

import java.util.List;

public class SVParcelInfoCacheManager
{

    //cache
    private static volatile SVDatabase sCacheInstance = null;
    /**
     * Created on the first getInstance call, under that method's class lock.
     */
    private static  SVParcelInfoCacheManager svParcelInfoCacheManager = null;

    public static  final synchronized SVParcelInfoCacheManager getInstance()
    {
        if (svParcelInfoCacheManager == null)
        {
            svParcelInfoCacheManager = new SVParcelInfoCacheManager();
        }
        return svParcelInfoCacheManager;
    }

    private static final synchronized SVDatabase getParcelInfoCacheInstance()
    {
        if (sCacheInstance == null)
        {
            sCacheInstance = SVDatabase.getRoomDatabase(SVContext.getInstance().getAppContext());
        }

        return sCacheInstance;
    }

    /**
     * Passes parcelID to the DAO's invitation-ID lookup and returns the first match, or null when
     * the list is empty.
     */
    public static SVParcelInfoEntity getParcelInfo(String parcelID) {
        sCacheInstance = getParcelInfoCacheInstance();

        List<SVParcelInfoEntity> parcelInfoEntityList = sCacheInstance.parcelInfoDao().fetchEntityWithInvitationId(parcelID);
        if (parcelInfoEntityList.size()==0){
            return null;
        }
        return parcelInfoEntityList.get(0);
    }

    public static void setParcelInfo(SVParcelInfoEntity parcelInfoEntity) {
        sCacheInstance = getParcelInfoCacheInstance();
        sCacheInstance.parcelInfoDao().insertEntity(parcelInfoEntity);
    }

    public static void updateReviewParticipants(String parcelID , String json){
        sCacheInstance = getParcelInfoCacheInstance();
        sCacheInstance.parcelInfoDao().updateReviewParticipants(parcelID, json);
    }

    public static void removeParcelInfo(String parcelID){
        sCacheInstance = getParcelInfoCacheInstance();
        sCacheInstance.parcelInfoDao().deleteParcelInfo(parcelID);
    }
}
