/*
 * Declares, as a Room DAO, every statement the program runs against the SVBlueHeronEntity table: a
 * replacing insert, eight single-column updates matched on assetId, three kinds of delete, three
 * row queries and a row count. SVBlueHeronDao_Impl implements it with the same SQL strings. It
 * binds parameters in the order the placeholders appear and wraps each write in its own
 * transaction, so each method's SQL string here is the contract callers rely on.
 */
package com.adobe.libs.services.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.adobe.libs.services.database.entity.SVBlueHeronEntity;

import java.util.List;

@Dao
public interface SVBlueHeronDao
{
    /**
     * REPLACE means inserting an entity whose key already exists overwrites the stored row instead
     * of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertEntity(SVBlueHeronEntity svBlueHeronEntity);

    /**
     * An assetId that matches no row changes nothing and raises no error; the same holds for every
     * update below.
     */
    @Query("UPDATE SVBlueHeronEntity SET bookmarkList = :nameOfBookmarkList WHERE assetId = :assetId")
    void updateBookmarkList(String nameOfBookmarkList, String assetId);

    @Query("UPDATE SVBlueHeronEntity SET lastViewedPageNumber = :lastViewedPageNumber WHERE assetId = :assetId")
    void updateLastViewedPageIndex(Integer lastViewedPageNumber, String assetId);

    @Query("UPDATE SVBlueHeronEntity SET isRooted = :isRooted WHERE assetId = :assetId")
    void updateIsRooted(boolean isRooted, String assetId);

    @Query("UPDATE SVBlueHeronEntity SET filePath = :filePath WHERE assetId = :assetId")
    void updateFilePath(String filePath, String assetId);

    @Query("UPDATE SVBlueHeronEntity SET favourite = :isFavourite WHERE assetId = :assetId")
    void updateFavourite(boolean isFavourite, String assetId);

    @Query("UPDATE SVBlueHeronEntity SET updatedModifiedDate = :updatedModifiedDate WHERE assetId = :assetId")
    void updateModifiedDate(long updatedModifiedDate, String assetId);

    @Query("UPDATE SVBlueHeronEntity SET modifiedDateAtDownload = :modifiedDateAtDownload WHERE assetId = :assetId")
    void updateModifiedDateAtDownload(long modifiedDateAtDownload, String assetId);

    @Query("UPDATE SVBlueHeronEntity SET type = :typeOfCloudDoc WHERE assetId = :assetId")
    void updateType(String typeOfCloudDoc, String assetId);

    @Query("DELETE FROM SVBlueHeronEntity WHERE assetId = :assetId")
    void deleteAssetId(String assetId);

    @Query("DELETE FROM SVBlueHeronEntity")
    void deleteEntity();

    /**
     * Matches assetId as a substring, so every row whose assetId contains invitationId anywhere is
     * deleted; e.g. invitationId "ab" removes "xaby" as well as "ab".
     */
    @Query("DELETE FROM SVBlueHeronEntity WHERE assetId LIKE '%' || :invitationId || '%'")
    void deleteEntitiesAssociatedWithInvitationID(String invitationId);

    @Query("SELECT * FROM SVBlueHeronEntity WHERE assetId = :assetId")
    List<SVBlueHeronEntity> fetchEntityWithAssetID(String assetId);

    /**
     * Uses the same substring pattern as the delete above, so for a given invitationId both touch
     * the same set of rows.
     */
    @Query("SELECT * FROM SVBlueHeronEntity WHERE assetId LIKE '%' || :invitationId || '%'")
    List<SVBlueHeronEntity> fetchEntityWithInvitationID(String invitationId);

    @Query("SELECT * FROM SVBlueHeronEntity")
    List<SVBlueHeronEntity> fetchEntity();

    /**
     * COUNT(*) returns a single number, so this never yields a list.
     */
    @Query("SELECT COUNT(*) FROM SVBlueHeronEntity")
    int getNumberOfRows();
}
