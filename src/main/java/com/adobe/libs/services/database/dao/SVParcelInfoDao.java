/*
 * Declares the Room statements for the SVParcelInfoEntity table: a replacing insert, an update of
 * review_participants and a lookup, both keyed by invitation_id, and deletes either by id or of
 * every row.
 */
package com.adobe.libs.services.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.adobe.libs.services.database.entity.SVParcelInfoEntity;

import java.util.List;

@Dao
public interface SVParcelInfoDao
{
    /**
     * A row whose key already exists is overwritten rather than rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertEntity(SVParcelInfoEntity parcelInfoEntity);

    @Query("UPDATE SVParcelInfoEntity SET review_participants = :reviewParticipantsString WHERE invitation_id = :invitationId")
    void updateReviewParticipants(String reviewParticipantsString, final String invitationId);

    @Query("DELETE FROM SVParcelInfoEntity WHERE id = :parcelInfoId")
    void deleteParcelInfo(final String parcelInfoId);

    @Query("DELETE FROM SVParcelInfoEntity")
    void deleteEntity();

    @Query("SELECT * FROM SVParcelInfoEntity WHERE invitation_id = :invitationID")
    List<SVParcelInfoEntity> fetchEntityWithInvitationId(final String invitationID);
}
