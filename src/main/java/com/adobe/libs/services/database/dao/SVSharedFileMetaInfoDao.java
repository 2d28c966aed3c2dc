/*
 * Declares storage operations for SVSharedFileMetaInfoEntity rows: insert one, delete by asset id
 * or all rows, and look up rows by asset id.
 */
package com.adobe.libs.services.database.dao;

import com.adobe.libs.services.database.entity.SVSharedFileMetaInfoEntity;

import java.util.List;

public interface SVSharedFileMetaInfoDao {

    public void insertEntity(SVSharedFileMetaInfoEntity obj);

    void deleteAssetId(String assetID);

    public void deleteEntity();

    public List<SVSharedFileMetaInfoEntity> fetchEntityWithAssetID(String assetID);
}
