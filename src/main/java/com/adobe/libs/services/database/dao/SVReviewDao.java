/*
 * Declares the operations on SVReviewEntity rows: insert or delete an entity, overwrite one column
 * of the rows matching an asset id, clear the table, delete by invitation id, and fetch all rows
 * or those for one asset id.
 */
package com.adobe.libs.services.database.dao;

import com.adobe.libs.services.database.entity.SVReviewEntity;

import java.util.List;

public interface SVReviewDao {
  void insert(SVReviewEntity svReviewEntity);

  void delete(SVReviewEntity svReviewEntity);

  void updateName(String name, String assetId);

  void updateParcerID(String parcerID, String assetId);

  void updateInvitationID(String invitationID, String assetId);

  void updateReviewType(String reviewType, String assetId);

  void updateFilePath(String filePath, String assetId);

  void deleteEntity();

  void deleteEntityWithInvitationId(String invitationID);

  List<SVReviewEntity> fetchEntity();

  List<SVReviewEntity> fetchEntityWithAssetID(String assetId);
}
