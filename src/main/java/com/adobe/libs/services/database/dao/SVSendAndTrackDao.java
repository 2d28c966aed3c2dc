/*
 * Declares insert, delete, single-column updates keyed by asset id, clear-all, delete by
 * invitation id, and fetch-all or fetch-by-asset-id operations on SVSendAndTrackEntity rows. Each
 * update takes the new value first and the asset id second.
 */
package com.adobe.libs.services.database.dao;

import com.adobe.libs.services.database.entity.SVSendAndTrackEntity;

import java.util.List;

public interface SVSendAndTrackDao {
  void insert(SVSendAndTrackEntity sendAndTrackEntity);

  void delete(SVSendAndTrackEntity sendAndTrackEntity);

  void updateName(String name, String assetId);

  void updateParcelID(String parcelID, String assetId);

  void updateInvitationID(String invitationID, String assetId);

  void updateReviewType(String reviewType, String assetId);

  void updateFilePath(String filePath, String assetId);

  void deleteEntity();

  void deleteEntityWithInvitationId(String invitationID);

  List<SVSendAndTrackEntity> fetchEntity();

  List<SVSendAndTrackEntity> fetchEntityWithAssetID(String assetId);
}
