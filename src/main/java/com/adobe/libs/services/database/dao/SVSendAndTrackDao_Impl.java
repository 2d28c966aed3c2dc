/*
 * Persists SVSendAndTrackEntity rows in a Room-managed SQLite table with six text columns. It
 * supports a whole-row insert, delete by assetID, single-column updates keyed by assetId, bulk or
 * invitationID deletes, and full or assetId-filtered reads. The constructor builds one adapter or
 * shared statement per write operation and keeps them for the object's lifetime. Each write method
 * binds its arguments, runs the statement inside a transaction on __db, and hands any shared
 * statement back in a finally block. Reads bind into a pooled RoomSQLiteQuery, map each cursor row
 * to a fresh entity through setters, and close the cursor and release the query before returning.
 */
package com.adobe.libs.services.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.adobe.libs.services.database.entity.SVSendAndTrackEntity;

import java.util.ArrayList;
import java.util.List;

public final class SVSendAndTrackDao_Impl implements SVSendAndTrackDao {
  /**
   * Database that every statement is compiled against and every transaction is opened on.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the six-column INSERT OR ABORT that insert runs.
   */
  private final EntityInsertionAdapter<SVSendAndTrackEntity> __insertionAdapterOfSVSendAndTrackEntity;

  /**
   * Deletes by assetID alone; the other fields of the passed entity play no part in which row
   * goes.
   */
  private final EntityDeletionOrUpdateAdapter<SVSendAndTrackEntity> __deletionAdapterOfSVSendAndTrackEntity;

  /**
   * Each SharedSQLiteStatement below supplies its SQL through createQuery and is reused across
   * calls, so every acquire must be paired with a release.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateName;

  private final SharedSQLiteStatement __preparedStmtOfUpdateParcelID;

  private final SharedSQLiteStatement __preparedStmtOfUpdateInvitationID;

  private final SharedSQLiteStatement __preparedStmtOfUpdateReviewType;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFilePath;

  private final SharedSQLiteStatement __preparedStmtOfDeleteEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteEntityWithInvitationId;

  public SVSendAndTrackDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSVSendAndTrackEntity = new EntityInsertionAdapter<SVSendAndTrackEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes placeholder indexes 1 to 6 used in bind, so adding a column
        // means changing both. OR ABORT makes a constraint conflict fail the statement and throw
        // instead of replacing the existing row.
        return "INSERT OR ABORT INTO `SVSendAndTrackEntity` (`assetID`,`parcelID`,`name`,`invitationID`,`filePath`,`reviewType`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SVSendAndTrackEntity value) {
        // Null fields are bound as SQL NULL rather than skipped, so every placeholder is filled;
        // an entity with only assetID set stores NULL in the other five columns.
        if (value.getAssetID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAssetID());
        }
        if (value.getParcelID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getParcelID());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getInvitationID() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getInvitationID());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFilePath());
        }
        if (value.getReviewType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getReviewType());
        }
      }
    };
    this.__deletionAdapterOfSVSendAndTrackEntity = new EntityDeletionOrUpdateAdapter<SVSendAndTrackEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the entity's assetID is bound, so an entity whose assetID is null deletes nothing,
        // because NULL = NULL is not true in SQL.
        return "DELETE FROM `SVSendAndTrackEntity` WHERE `assetID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SVSendAndTrackEntity value) {
        if (value.getAssetID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAssetID());
        }
      }
    };
    this.__preparedStmtOfUpdateName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The column is written assetId here but assetID in the insert, which SQLite accepts
        // because column names are case-insensitive. The new value goes to index 1 and the key to
        // index 2, matching the parameter order of the update methods.
        final String _query = "UPDATE SVSendAndTrackEntity SET name = ? WHERE assetId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateParcelID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SVSendAndTrackEntity SET parcelID = ? WHERE assetId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateInvitationID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SVSendAndTrackEntity SET invitationID = ? WHERE assetId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateReviewType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SVSendAndTrackEntity SET reviewType = ? WHERE assetId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFilePath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SVSendAndTrackEntity SET filePath = ? WHERE assetId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteEntity = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause this empties the whole table.
        final String _query = "DELETE FROM SVSendAndTrackEntity";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteEntityWithInvitationId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row carrying the given invitationID, which may be several rows.
        final String _query = "DELETE FROM SVSendAndTrackEntity WHERE invitationID = ?";
        return _query;
      }
    };
  }

  /**
   * If the adapter throws, setTransactionSuccessful is skipped, so endTransaction rolls the insert
   * back before the exception propagates to the caller.
   */
  @Override
  public void insert(SVSendAndTrackEntity svSendAndTrackEntity) {
    // Guards against running this blocking call from inside a Room suspending transaction; every
    // method here starts with the same check.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSVSendAndTrackEntity.insert(svSendAndTrackEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handle() binds the entity into the DELETE and runs it; a missing row is not an error, since
   * the statement simply affects zero rows.
   */
  @Override
  public void delete(SVSendAndTrackEntity svSendAndTrackEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfSVSendAndTrackEntity.handle(svSendAndTrackEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The affected-row count from executeUpdateDelete is discarded, so callers cannot tell whether
   * any row with this assetId existed.
   */
  @Override
  public void updateName(String updatedName, String assetId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateName.acquire();
    int _argIndex = 1;
    if (updatedName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, updatedName);
    }
    _argIndex = 2;
    // A null assetId binds NULL, which no row equals, so the update then changes nothing.
    if (assetId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, assetId);
    }
    // Binding happens before the transaction opens; only execution runs inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing in finally returns the shared statement even when execution throws; otherwise
      // later acquire calls would keep compiling fresh statements.
      __preparedStmtOfUpdateName.release(_stmt);
    }
  }

  /**
   * Follows the same bind-then-transaction pattern as updateName, writing parcelID instead.
   */
  @Override
  public void updateParcelID(String parcelID, String assetId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateParcelID.acquire();
    int _argIndex = 1;
    if (parcelID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, parcelID);
    }
    _argIndex = 2;
    if (assetId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, assetId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateParcelID.release(_stmt);
    }
  }

  /**
   * Rows given an invitationID here are the ones deleteEntityWithInvitationId later removes by
   * that value.
   */
  @Override
  public void updateInvitationID(String invitationID, String assetId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateInvitationID.acquire();
    int _argIndex = 1;
    if (invitationID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, invitationID);
    }
    _argIndex = 2;
    if (assetId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, assetId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateInvitationID.release(_stmt);
    }
  }

  /**
   * Follows the same pattern as updateName, writing reviewType for the rows matching assetId.
   */
  @Override
  public void updateReviewType(String reviewType, String assetId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateReviewType.acquire();
    int _argIndex = 1;
    if (reviewType == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, reviewType);
    }
    _argIndex = 2;
    if (assetId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, assetId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateReviewType.release(_stmt);
    }
  }

  /**
   * Despite its name, the first parameter is the new filePath string bound to index 1.
   */
  @Override
  public void updateFilePath(String svSendAndTrackEntity, String assetId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFilePath.acquire();
    int _argIndex = 1;
    if (svSendAndTrackEntity == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, svSendAndTrackEntity);
    }
    _argIndex = 2;
    if (assetId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, assetId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateFilePath.release(_stmt);
    }
  }

  /**
   * Nothing is bound, so the shared statement can be reused unchanged on every call.
   */
  @Override
  public void deleteEntity() {
    __db.assertNotSuspendingTransaction();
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

  /**
   * A null id binds NULL and so deletes no rows, including rows whose invitationID is itself NULL.
   */
  @Override
  public void deleteEntityWithInvitationId(String specificInvitationId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEntityWithInvitationId.acquire();
    int _argIndex = 1;
    if (specificInvitationId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, specificInvitationId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteEntityWithInvitationId.release(_stmt);
    }
  }

  /**
   * Returns every row in no guaranteed order, because the query has no ORDER BY; an empty table
   * gives an empty list rather than null.
   */
  @Override
  public List<SVSendAndTrackEntity> fetchEntity() {
    final String _sql = "SELECT * FROM SVSendAndTrackEntity";
    // Takes a pooled query object sized for zero arguments, which must be released in finally so
    // that the pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Passing false skips Room's optional in-memory copy of the cursor, and null means no
    // cancellation signal is used.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop; a missing column throws here
      // instead of leading to reads from the wrong index.
      final int _cursorIndexOfAssetID = CursorUtil.getColumnIndexOrThrow(_cursor, "assetID");
      final int _cursorIndexOfParcelID = CursorUtil.getColumnIndexOrThrow(_cursor, "parcelID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfInvitationID = CursorUtil.getColumnIndexOrThrow(_cursor, "invitationID");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfReviewType = CursorUtil.getColumnIndexOrThrow(_cursor, "reviewType");
      // Presizing the list with getCount avoids growing it while rows are added.
      final List<SVSendAndTrackEntity> _result = new ArrayList<SVSendAndTrackEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SVSendAndTrackEntity _item;
        _item = new SVSendAndTrackEntity();
        final String _tmpAssetID;
        // getString returns null for NULL columns, so null fields stored by insert come back as
        // null in the entity.
        _tmpAssetID = _cursor.getString(_cursorIndexOfAssetID);
        _item.setAssetID(_tmpAssetID);
        final String _tmpParcelID;
        _tmpParcelID = _cursor.getString(_cursorIndexOfParcelID);
        _item.setParcelID(_tmpParcelID);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpInvitationID;
        _tmpInvitationID = _cursor.getString(_cursorIndexOfInvitationID);
        _item.setInvitationID(_tmpInvitationID);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpReviewType;
        _tmpReviewType = _cursor.getString(_cursorIndexOfReviewType);
        _item.setReviewType(_tmpReviewType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled query are both released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Uses the same row mapping as fetchEntity, filtered by assetId; the result is a list because
   * the query itself does not limit matches to one row.
   */
  @Override
  public List<SVSendAndTrackEntity> fetchEntityWithAssetID(String assetID) {
    final String _sql = "SELECT * FROM SVSendAndTrackEntity WHERE assetId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null assetID binds NULL, which matches no row, so the result is an empty list.
    if (assetID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, assetID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAssetID = CursorUtil.getColumnIndexOrThrow(_cursor, "assetID");
      final int _cursorIndexOfParcelID = CursorUtil.getColumnIndexOrThrow(_cursor, "parcelID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfInvitationID = CursorUtil.getColumnIndexOrThrow(_cursor, "invitationID");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfReviewType = CursorUtil.getColumnIndexOrThrow(_cursor, "reviewType");
      final List<SVSendAndTrackEntity> _result = new ArrayList<SVSendAndTrackEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SVSendAndTrackEntity _item;
        _item = new SVSendAndTrackEntity();
        final String _tmpAssetID;
        _tmpAssetID = _cursor.getString(_cursorIndexOfAssetID);
        _item.setAssetID(_tmpAssetID);
        final String _tmpParcelID;
        _tmpParcelID = _cursor.getString(_cursorIndexOfParcelID);
        _item.setParcelID(_tmpParcelID);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpInvitationID;
        _tmpInvitationID = _cursor.getString(_cursorIndexOfInvitationID);
        _item.setInvitationID(_tmpInvitationID);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpReviewType;
        _tmpReviewType = _cursor.getString(_cursorIndexOfReviewType);
        _item.setReviewType(_tmpReviewType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
