/*
 * Reads and writes rows of the SVParcelInfoEntity table through Room, looking rows up by
 * invitation id. The constructor builds one insert adapter and three reusable statements against
 * the shared RoomDatabase. Each write binds its arguments, runs in its own transaction and commits
 * only if no exception escapes. The fetch method runs a pooled RoomSQLiteQuery and turns each
 * cursor row back into an entity. All five columns are strings, and a null field is stored as SQL
 * NULL.
 */
package com.adobe.libs.services.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.adobe.libs.services.database.entity.SVParcelInfoEntity;

import java.util.ArrayList;
import java.util.List;

public final class SVParcelInfoDao_Impl implements SVParcelInfoDao {
  /**
   * The single database that every statement below is compiled against and that opens and closes
   * each transaction.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SVParcelInfoEntity> __insertionAdapterOfSVParcelInfoEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteParcelInfo;

  private final SharedSQLiteStatement __preparedStmtOfUpdateReviewParticipants;

  private final SharedSQLiteStatement __preparedStmtOfDeleteEntity;

  public SVParcelInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means a row that collides with an existing unique key replaces the old row
    // instead of failing, so insertEntity acts as an upsert.
    this.__insertionAdapterOfSVParcelInfoEntity = new EntityInsertionAdapter<SVParcelInfoEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `SVParcelInfoEntity` (`invitationId`,`reviewId`,`serializedResource`,`serializedParcel`,`serializedReviewParticipants`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SVParcelInfoEntity value) {
        // Parameters are numbered in the column order of the INSERT text: 1 invitationId, 2
        // reviewId, 3 serializedResource, 4 serializedParcel, 5 serializedReviewParticipants. If
        // you change one, change the other to match.
        if (value.getInvitationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getInvitationId());
        }
        if (value.getReviewId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getReviewId());
        }
        if (value.getResource() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getResource());
        }
        if (value.getParcel() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getParcel());
        }
        if (value.getReviewParticipants() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getReviewParticipants());
        }
      }
    };
    // Binding a null invitationId makes the WHERE test "= NULL", which is never true in SQL, so
    // that call deletes nothing.
    this.__preparedStmtOfDeleteParcelInfo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SVParcelInfoEntity WHERE invitationId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateReviewParticipants = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The WHERE clause spells the column invitationID, but SQLite column names ignore case, so
        // it matches the invitationId column.
        final String _query = "UPDATE SVParcelInfoEntity SET serializedReviewParticipants = ? WHERE invitationID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteEntity = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SVParcelInfoEntity";
        return _query;
      }
    };
  }

  @Override
  public void insertEntity(final SVParcelInfoEntity svParcelInfoEntity) {
    // Room throws here if the calling thread is inside a suspending (coroutine) transaction, so
    // this blocking call is not run from one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSVParcelInfoEntity.insert(svParcelInfoEntity);
      // Skipped if insert throws, so endTransaction rolls the write back instead of committing it.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteParcelInfo(final String invitationId) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement, or a fresh one if another caller holds it.
    // Every path must return it, which the finally block does.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteParcelInfo.acquire();
    int _argIndex = 1;
    if (invitationId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, invitationId);
    }
    __db.beginTransaction();
    try {
      // The count of affected rows is discarded, so an unknown invitation id is a silent no-op.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction in the same finally, so the statement goes back even when
      // the delete throws.
      __preparedStmtOfDeleteParcelInfo.release(_stmt);
    }
  }

  @Override
  public void updateReviewParticipants(final String reviewParticipants, final String invitationId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateReviewParticipants.acquire();
    int _argIndex = 1;
    if (reviewParticipants == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, reviewParticipants);
    }
    // Parameter 2 is the WHERE key. For example, ("[...]", "inv1") sets
    // serializedReviewParticipants on the rows whose invitation id is "inv1".
    _argIndex = 2;
    if (invitationId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, invitationId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateReviewParticipants.release(_stmt);
    }
  }

  @Override
  public void deleteEntity() {
    __db.assertNotSuspendingTransaction();
    // No parameters: this empties the whole table in one transaction.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEntity.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteEntity.release(_stmt);
    }
  }

  @Override
  public List<SVParcelInfoEntity> fetchEntityWithInvitationId(final String invitationId) {
    final String _sql = "SELECT * FROM SVParcelInfoEntity WHERE invitationId = ?";
    // Takes a query object from Room's pool with one argument slot. It is returned to the pool at
    // the end of the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (invitationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, invitationId);
    }
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor as it is, without copying, and null supplies no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. A missing column throws
      // IllegalArgumentException instead of reading the wrong column.
      final int _cursorIndexOfInvitationId = CursorUtil.getColumnIndexOrThrow(_cursor, "invitationId");
      final int _cursorIndexOfReviewId = CursorUtil.getColumnIndexOrThrow(_cursor, "reviewId");
      final int _cursorIndexOfResource = CursorUtil.getColumnIndexOrThrow(_cursor, "serializedResource");
      final int _cursorIndexOfParcel = CursorUtil.getColumnIndexOrThrow(_cursor, "serializedParcel");
      final int _cursorIndexOfReviewParticipants = CursorUtil.getColumnIndexOrThrow(_cursor, "serializedReviewParticipants");
      // Sized to the row count. No matching rows gives an empty list, never null.
      final List<SVParcelInfoEntity> _result = new ArrayList<SVParcelInfoEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SVParcelInfoEntity _item;
        _item = new SVParcelInfoEntity();
        final String _tmpInvitationId;
        // A NULL cell is read back as a null String, so a null field saved by insertEntity comes
        // back as null.
        _tmpInvitationId = _cursor.getString(_cursorIndexOfInvitationId);
        _item.setInvitationId(_tmpInvitationId);
        final String _tmpReviewId;
        _tmpReviewId = _cursor.getString(_cursorIndexOfReviewId);
        _item.setReviewId(_tmpReviewId);
        final String _tmpResource;
        _tmpResource = _cursor.getString(_cursorIndexOfResource);
        _item.setResource(_tmpResource);
        final String _tmpParcel;
        _tmpParcel = _cursor.getString(_cursorIndexOfParcel);
        _item.setParcel(_tmpParcel);
        final String _tmpReviewParticipants;
        _tmpReviewParticipants = _cursor.getString(_cursorIndexOfReviewParticipants);
        _item.setReviewParticipants(_tmpReviewParticipants);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool, whether the mapping succeeded
      // or threw.
      _cursor.close();
      _statement.release();
    }
  }
}
