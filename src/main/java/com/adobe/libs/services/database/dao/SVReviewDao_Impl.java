/*
 * Carries out the review-row operations on the SVReviewEntity table with Room. The constructor
 * compiles an insert adapter, a delete-by-entity adapter and seven reusable statements: five
 * single-column updates keyed by asset id, a delete of the whole table and a delete by invitation
 * id. Every write acquires its statement, binds arguments, runs in its own transaction and
 * releases the statement in a finally block. The two fetch methods share the same cursor-to-entity
 * mapping and differ only in the WHERE clause and the argument count.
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

import com.adobe.libs.services.database.entity.SVReviewEntity;

import java.util.ArrayList;
import java.util.List;

public final class SVReviewDao_Impl implements SVReviewDao {
  /**
   * The shared database that drives every transaction and query in this class.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole entity. It is used only by insert.
   */
  private final EntityInsertionAdapter<SVReviewEntity> __insertionAdapterOfSVReviewEntity;

  /**
   * Deletes by the entity's assetID alone. The other fields of the entity passed to delete play no
   * part in the match.
   */
  private final EntityDeletionOrUpdateAdapter<SVReviewEntity> __deletionAdapterOfSVReviewEntity;

  /**
   * Each SharedSQLiteStatement field holds one compiled SQL text that is reused across calls
   * rather than compiled each time.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateName;

  private final SharedSQLiteStatement __preparedStmtOfUpdateParcerID;

  private final SharedSQLiteStatement __preparedStmtOfUpdateInvitationID;

  private final SharedSQLiteStatement __preparedStmtOfUpdateReviewType;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFilePath;

  /**
   * Holds the DELETE with no WHERE clause, used by deleteEntity to empty the table.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteEntity;

  /**
   * Holds the DELETE keyed on invitation id, used by deleteEntityWithInvitationId.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteEntityWithInvitationId;

  public SVReviewDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR ABORT means a row that breaks a uniqueness constraint makes the insert throw. The
    // row is not replaced, unlike the parcel-info insert.
    this.__insertionAdapterOfSVReviewEntity = new EntityInsertionAdapter<SVReviewEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `SVReviewEntity` (`assetID`,`parcerID`,`name`,`reviewID`,`invitationID`,`filePath`,`reviewType`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SVReviewEntity value) {
        // Parameter numbers follow the column list in the INSERT text: 1 assetID, 2 parcerID, 3
        // name, 4 reviewID, 5 invitationID, 6 filePath, 7 reviewType. If you add or reorder a
        // column, change both places.
        if (value.getAssetID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAssetID());
        }
        if (value.getParcerID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getParcerID());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getReviewID() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getReviewID());
        }
        if (value.getInvitationID() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getInvitationID());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFilePath());
        }
        if (value.getReviewType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getReviewType());
        }
      }
    };
    // Uses DELETE rather than UPDATE, so only the WHERE key has to be bound.
    this.__deletionAdapterOfSVReviewEntity = new EntityDeletionOrUpdateAdapter<SVReviewEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `SVReviewEntity` WHERE `assetID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SVReviewEntity value) {
        // A null assetID binds NULL, which matches no row, so deleting such an entity removes
        // nothing.
        if (value.getAssetID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAssetID());
        }
      }
    };
    // All five update statements share one shape: parameter 1 is the new value and parameter 2 is
    // the assetId key. SQLite ignores case in column names, so assetId matches the assetID column.
    this.__preparedStmtOfUpdateName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SVReviewEntity SET name = ? WHERE assetId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateParcerID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SVReviewEntity SET parcerID = ? WHERE assetId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateInvitationID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SVReviewEntity SET invitationID = ? WHERE assetId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateReviewType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SVReviewEntity SET reviewType = ? WHERE assetId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFilePath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SVReviewEntity SET filePath = ? WHERE assetId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteEntity = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SVReviewEntity";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteEntityWithInvitationId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SVReviewEntity WHERE invitationID = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final SVReviewEntity svReviewEntity) {
    // Room throws if this runs on a thread inside a suspending transaction, so the blocking write
    // is not started there.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert is aborted by a conflict, the exception skips setTransactionSuccessful and
      // endTransaction rolls back.
      __insertionAdapterOfSVReviewEntity.insert(svReviewEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final SVReviewEntity svReviewEntity) {
    // Same transaction pattern as insert: the delete commits only if handle returns normally.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, which is discarded, so a missing row raises no
      // error.
      __deletionAdapterOfSVReviewEntity.handle(svReviewEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateName(final String name, final String assetId) {
    __db.assertNotSuspendingTransaction();
    // The compiled UPDATE is borrowed here and returned in the finally block, after
    // endTransaction.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateName.acquire();
    int _argIndex = 1;
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    // Worked case: updateName("Draft", "a1") binds 1 = "Draft" and 2 = "a1". That runs SET name =
    // 'Draft' WHERE assetId = 'a1'. A null name stores NULL, and a null assetId updates nothing.
    _argIndex = 2;
    if (assetId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, assetId);
    }
    __db.beginTransaction();
    try {
      // Rows with no matching asset id are left unchanged, with no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing in finally keeps the shared statement usable by later calls even if the update
      // threw.
      __preparedStmtOfUpdateName.release(_stmt);
    }
  }

  @Override
  public void updateParcerID(final String parcerID, final String assetId) {
    __db.assertNotSuspendingTransaction();
    // Same bind order as updateName, with the new parcerID as parameter 1 and the asset id as
    // parameter 2.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateParcerID.acquire();
    int _argIndex = 1;
    if (parcerID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, parcerID);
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
      __preparedStmtOfUpdateParcerID.release(_stmt);
    }
  }

  @Override
  public void updateInvitationID(final String invitationID, final String assetId) {
    __db.assertNotSuspendingTransaction();
    // This changes the invitationID of one asset's rows, which decides which rows a later
    // deleteEntityWithInvitationId removes.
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

  @Override
  public void updateReviewType(final String reviewType, final String assetId) {
    __db.assertNotSuspendingTransaction();
    // Same bind order: the new reviewType as parameter 1 and the asset id as parameter 2.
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

  @Override
  public void updateFilePath(final String filePath, final String assetId) {
    __db.assertNotSuspendingTransaction();
    // Same bind order: the new filePath as parameter 1 and the asset id as parameter 2.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFilePath.acquire();
    int _argIndex = 1;
    if (filePath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, filePath);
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

  @Override
  public void deleteEntity() {
    __db.assertNotSuspendingTransaction();
    // Binds nothing and removes every row in the table, unlike delete, which removes only the rows
    // for one asset id.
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
  public void deleteEntityWithInvitationId(final String invitationID) {
    __db.assertNotSuspendingTransaction();
    // The delete can remove several rows, one for each asset that holds this invitation id.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEntityWithInvitationId.acquire();
    int _argIndex = 1;
    // A null invitation id binds NULL, and NULL never compares equal, so no row is deleted.
    if (invitationID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, invitationID);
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

  @Override
  public List<SVReviewEntity> fetchEntity() {
    final String _sql = "SELECT * FROM SVReviewEntity";
    // Zero argument slots, because this query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is found by name. The order of SELECT * does not matter, but a missing
      // column throws.
      final int _cursorIndexOfAssetID = CursorUtil.getColumnIndexOrThrow(_cursor, "assetID");
      final int _cursorIndexOfParcerID = CursorUtil.getColumnIndexOrThrow(_cursor, "parcerID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfReviewID = CursorUtil.getColumnIndexOrThrow(_cursor, "reviewID");
      final int _cursorIndexOfInvitationID = CursorUtil.getColumnIndexOrThrow(_cursor, "invitationID");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfReviewType = CursorUtil.getColumnIndexOrThrow(_cursor, "reviewType");
      // Capacity is set to the row count. An empty table gives an empty list, never null.
      final List<SVReviewEntity> _result = new ArrayList<SVReviewEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SVReviewEntity _item;
        _item = new SVReviewEntity();
        final String _tmpAssetID;
        // getString returns null for a NULL cell, so null fields saved by insert are restored as
        // null.
        _tmpAssetID = _cursor.getString(_cursorIndexOfAssetID);
        _item.setAssetID(_tmpAssetID);
        final String _tmpParcerID;
        _tmpParcerID = _cursor.getString(_cursorIndexOfParcerID);
        _item.setParcerID(_tmpParcerID);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpReviewID;
        _tmpReviewID = _cursor.getString(_cursorIndexOfReviewID);
        _item.setReviewID(_tmpReviewID);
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

  @Override
  public List<SVReviewEntity> fetchEntityWithAssetID(final String assetId) {
    // assetId in the WHERE clause matches the assetID column because SQLite column names ignore
    // case.
    final String _sql = "SELECT * FROM SVReviewEntity WHERE assetId = ?";
    // One argument slot for the asset id. The query goes back to Room's pool when the finally
    // block runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (assetId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, assetId);
    }
    __db.assertNotSuspendingTransaction();
    // false means the cursor is used as it is, without copying, and null means the query cannot be
    // cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAssetID = CursorUtil.getColumnIndexOrThrow(_cursor, "assetID");
      final int _cursorIndexOfParcerID = CursorUtil.getColumnIndexOrThrow(_cursor, "parcerID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfReviewID = CursorUtil.getColumnIndexOrThrow(_cursor, "reviewID");
      final int _cursorIndexOfInvitationID = CursorUtil.getColumnIndexOrThrow(_cursor, "invitationID");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfReviewType = CursorUtil.getColumnIndexOrThrow(_cursor, "reviewType");
      // The result is a list because the query can return more than one row. No match gives an
      // empty list.
      final List<SVReviewEntity> _result = new ArrayList<SVReviewEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SVReviewEntity _item;
        _item = new SVReviewEntity();
        final String _tmpAssetID;
        // The mapping matches fetchEntity field for field, so a column added to the table must be
        // added to both methods.
        _tmpAssetID = _cursor.getString(_cursorIndexOfAssetID);
        _item.setAssetID(_tmpAssetID);
        final String _tmpParcerID;
        _tmpParcerID = _cursor.getString(_cursorIndexOfParcerID);
        _item.setParcerID(_tmpParcerID);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpReviewID;
        _tmpReviewID = _cursor.getString(_cursorIndexOfReviewID);
        _item.setReviewID(_tmpReviewID);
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
      // The cursor is closed before the statement is released, on the normal path and the
      // exception path alike.
      _cursor.close();
      _statement.release();
    }
  }
}
