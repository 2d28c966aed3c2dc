/*
 * Implements SVBlueHeronDao on a RoomDatabase by turning each declared method into bound SQLite
 * statements. The constructor prepares one insertion adapter and one shared statement per fixed
 * write. Each write method acquires its statement and binds arguments by position, with null Java
 * values becoming SQL NULL and booleans becoming 1 or 0. It then runs the statement inside a
 * transaction and releases it in a finally block. Read methods instead borrow a pooled
 * RoomSQLiteQuery, open a cursor, copy each row into a new SVBlueHeronEntity, and close the cursor
 * and query before returning; every call is synchronous and blocks its thread.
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

import com.adobe.libs.services.database.entity.SVBlueHeronEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no row data of its own; every method goes straight to the database, so returned lists are
 * snapshots taken at the moment of the call.
 */
public final class SVBlueHeronDao_Impl implements SVBlueHeronDao {
  /**
   * Database every statement runs against and whose transaction calls bracket each write.
   */
  private final RoomDatabase __db;

  /**
   * Binds all nine entity fields into the INSERT OR REPLACE statement; used only by insertEntity.
   */
  private final EntityInsertionAdapter<SVBlueHeronEntity> __insertionAdapterOfSVBlueHeronEntity;

  /**
   * Each SharedSQLiteStatement field holds one fixed UPDATE or DELETE so repeated calls can reuse
   * a compiled statement; every acquire on one must be paired with a release.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateBookmarkList;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLastViewedPageIndex;

  private final SharedSQLiteStatement __preparedStmtOfUpdateIsRooted;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFilePath;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFavourite;

  private final SharedSQLiteStatement __preparedStmtOfUpdateModifiedDate;

  private final SharedSQLiteStatement __preparedStmtOfUpdateModifiedDateAtDownload;

  private final SharedSQLiteStatement __preparedStmtOfUpdateType;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAssetId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteEntitiesAssociatedWithInvitationID;

  /**
   * Only stores the database and creates the statement holders; the SQL is compiled when a
   * statement is first acquired.
   */
  public SVBlueHeronDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSVBlueHeronEntity = new EntityInsertionAdapter<SVBlueHeronEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind positions used in bind(), from assetId at 1 through
        // favourite at 9, so adding or reordering a column means changing both.
        return "INSERT OR REPLACE INTO `SVBlueHeronEntity` (`assetId`,`filePath`,`modifiedDateAtDownload`,`updatedModifiedDate`,`lastViewedPageNumber`,`bookmarkList`,`isRooted`,`type`,`favourite`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      // Called for each insert with the statement already compiled from createQuery; positions 1
      // to 9 must line up with the column list above.
      @Override
      public void bind(SupportSQLiteStatement statement, SVBlueHeronEntity value) {
        // String fields are bound as NULL when unset, because bindString does not accept null.
        if (value.getAssetId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getAssetId());
        }
        if (value.getFilePath() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getFilePath());
        }
        // The two dates and the page number go straight to bindLong with no null check, so these
        // columns are always written as numbers by insert.
        statement.bindLong(3, value.getModifiedDateAtDownload());
        statement.bindLong(4, value.getUpdatedModifiedDate());
        statement.bindLong(5, value.getLastViewedPageNumber());
        if (value.getBookMarkList() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getBookMarkList());
        }
        final int _tmp;
        // SQLite has no boolean type, so isRooted is stored as 1 for true and 0 for false; the
        // fetch methods turn any nonzero value back into true.
        _tmp = value.getIsRooted() ? 1 : 0;
        statement.bindLong(7, _tmp);
        if (value.getType() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getType());
        }
        final int _tmp_1;
        // favourite uses the same 1/0 encoding as isRooted.
        _tmp_1 = value.isFavourite() ? 1 : 0;
        statement.bindLong(9, _tmp_1);
      }
    };
    // Each holder below has the same shape: createQuery returns one fixed SQL string whose ?
    // markers the matching method fills in order.
    this.__preparedStmtOfUpdateBookmarkList = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameter 1 is the new bookmarkList value and 2 the assetId to match; updateBookmarkList
        // binds them in that order.
        final String _query = "UPDATE SVBlueHeronEntity SET bookmarkList = ? WHERE assetId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastViewedPageIndex = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SVBlueHeronEntity SET lastViewedPageNumber = ? WHERE assetId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateIsRooted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SVBlueHeronEntity SET isRooted = ? WHERE assetId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFilePath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SVBlueHeronEntity SET filePath = ? WHERE assetId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFavourite = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SVBlueHeronEntity SET favourite = ? WHERE assetId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateModifiedDate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SVBlueHeronEntity SET updatedModifiedDate = ? WHERE assetId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateModifiedDateAtDownload = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SVBlueHeronEntity SET modifiedDateAtDownload = ? WHERE assetId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SVBlueHeronEntity SET type = ? WHERE assetId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAssetId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SVBlueHeronEntity WHERE assetId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteEntity = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause and no bindings, so every row is deleted.
        final String _query = "DELETE FROM SVBlueHeronEntity";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteEntitiesAssociatedWithInvitationID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The bound value is wrapped in % on both sides, so any assetId containing it matches;
        // with NULL bound, the concatenation is NULL and no row matches.
        final String _query = "DELETE FROM SVBlueHeronEntity WHERE assetId LIKE '%' || ? || '%'";
        return _query;
      }
    };
  }

  @Override
  public void insertEntity(final SVBlueHeronEntity svBlueHeronEntity) {
    // Room's check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The insert runs in its own transaction; if insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls the change back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSVBlueHeronEntity.insert(svBlueHeronEntity);
      // Marks the work for commit; without this line endTransaction would roll the insert back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on success and on failure, committing or rolling back the transaction begun above.
      __db.endTransaction();
    }
  }

  /**
   * Sets bookmarkList on rows whose assetId equals the argument; a null assetId binds NULL, which
   * equals nothing in SQL, so no row is updated.
   */
  @Override
  public void updateBookmarkList(final String nameOfBookmarkList, final String assetId) {
    __db.assertNotSuspendingTransaction();
    // Hands out the shared compiled statement, or a fresh one if the shared one is already in use,
    // and must be matched by the release in finally.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBookmarkList.acquire();
    // Positions follow the ? order in the query: 1 is the new value, 2 the assetId.
    int _argIndex = 1;
    if (nameOfBookmarkList == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, nameOfBookmarkList);
    }
    _argIndex = 2;
    if (assetId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, assetId);
    }
    // The transaction spans only the execution; the binding above touches no table.
    __db.beginTransaction();
    try {
      // The count of changed rows returned here is discarded, so callers cannot tell whether any
      // row matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction so the statement is freed for reuse even when the update
      // throws.
      __preparedStmtOfUpdateBookmarkList.release(_stmt);
    }
  }

  /**
   * Taking Integer rather than int lets a caller store NULL in lastViewedPageNumber; e.g. passing
   * null binds NULL at position 1, while 5 binds the long 5.
   */
  @Override
  public void updateLastViewedPageIndex(final Integer lastViewedPageNumber, final String assetId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastViewedPageIndex.acquire();
    int _argIndex = 1;
    // Because the value may be null, it gets the same null check as the string arguments.
    if (lastViewedPageNumber == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, lastViewedPageNumber);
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
      __preparedStmtOfUpdateLastViewedPageIndex.release(_stmt);
    }
  }

  @Override
  public void updateIsRooted(final boolean isRooted, final String assetId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateIsRooted.acquire();
    int _argIndex = 1;
    final int _tmp;
    // Encoded as 1 or 0, matching how insertEntity stores isRooted.
    _tmp = isRooted ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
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
      __preparedStmtOfUpdateIsRooted.release(_stmt);
    }
  }

  /**
   * Follows the same acquire, bind, transaction and release sequence as updateBookmarkList but
   * targets filePath; a null filePath clears the column to NULL.
   */
  @Override
  public void updateFilePath(final String filePath, final String assetId) {
    __db.assertNotSuspendingTransaction();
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

  /**
   * Writes favourite as 1 or 0; the fetch methods read it back with != 0.
   */
  @Override
  public void updateFavourite(final boolean isFavourite, final String assetId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFavourite.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = isFavourite ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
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
      __preparedStmtOfUpdateFavourite.release(_stmt);
    }
  }

  /**
   * The date is a primitive long, so it is always bound as a number and this method cannot set the
   * column to NULL.
   */
  @Override
  public void updateModifiedDate(final long updatedModifiedDate, final String assetId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateModifiedDate.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, updatedModifiedDate);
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
      __preparedStmtOfUpdateModifiedDate.release(_stmt);
    }
  }

  /**
   * Follows the same pattern as updateModifiedDate but writes modifiedDateAtDownload, leaving
   * updatedModifiedDate untouched.
   */
  @Override
  public void updateModifiedDateAtDownload(final long modifiedDateAtDownload,
      final String assetId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateModifiedDateAtDownload.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, modifiedDateAtDownload);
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
      __preparedStmtOfUpdateModifiedDateAtDownload.release(_stmt);
    }
  }

  /**
   * Stores typeOfCloudDoc in the type column; null writes NULL.
   */
  @Override
  public void updateType(final String typeOfCloudDoc, final String assetId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateType.acquire();
    int _argIndex = 1;
    if (typeOfCloudDoc == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, typeOfCloudDoc);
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
      __preparedStmtOfUpdateType.release(_stmt);
    }
  }

  /**
   * Deletes rows whose assetId equals the argument exactly, unlike the substring delete further
   * down; a null argument deletes nothing.
   */
  @Override
  public void deleteAssetId(final String assetId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAssetId.acquire();
    int _argIndex = 1;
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
      __preparedStmtOfDeleteAssetId.release(_stmt);
    }
  }

  /**
   * Empties the table; the transaction makes the removal all-or-nothing.
   */
  @Override
  public void deleteEntity() {
    __db.assertNotSuspendingTransaction();
    // A full-table delete has no parameters to bind.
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
   * Removes every row whose assetId contains invitationId. SQLite's default LIKE ignores ASCII
   * case, and % or _ inside invitationId act as wildcards. An empty invitationId yields the
   * pattern %% and deletes every row with a non-null assetId.
   */
  @Override
  public void deleteEntitiesAssociatedWithInvitationID(final String invitationId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEntitiesAssociatedWithInvitationID.acquire();
    int _argIndex = 1;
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
      __preparedStmtOfDeleteEntitiesAssociatedWithInvitationID.release(_stmt);
    }
  }

  /**
   * Returns a new list, empty rather than null when nothing matches, holding every row with
   * exactly that assetId.
   */
  @Override
  public List<SVBlueHeronEntity> fetchEntityWithAssetID(final String assetId) {
    final String _sql = "SELECT * FROM SVBlueHeronEntity WHERE assetId = ?";
    // Borrows a pooled query object sized for one argument; the release in finally returns it to
    // the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (assetId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, assetId);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the query on __db without copying the cursor and without a cancellation signal, so rows
    // are read straight from this cursor before it is closed below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws here
      // instead of filling the wrong fields.
      final int _cursorIndexOfAssetId = CursorUtil.getColumnIndexOrThrow(_cursor, "assetId");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfModifiedDateAtDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedDateAtDownload");
      final int _cursorIndexOfUpdatedModifiedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedModifiedDate");
      final int _cursorIndexOfLastViewedPageNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "lastViewedPageNumber");
      final int _cursorIndexOfBookMarkList = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarkList");
      final int _cursorIndexOfIsRooted = CursorUtil.getColumnIndexOrThrow(_cursor, "isRooted");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite");
      // Sized to the cursor's row count so adding items does not regrow the list.
      final List<SVBlueHeronEntity> _result = new ArrayList<SVBlueHeronEntity>(_cursor.getCount());
      // Each row becomes a fresh entity filled field by field through its setters.
      while(_cursor.moveToNext()) {
        final SVBlueHeronEntity _item;
        _item = new SVBlueHeronEntity();
        final String _tmpAssetId;
        _tmpAssetId = _cursor.getString(_cursorIndexOfAssetId);
        _item.setAssetId(_tmpAssetId);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final long _tmpModifiedDateAtDownload;
        _tmpModifiedDateAtDownload = _cursor.getLong(_cursorIndexOfModifiedDateAtDownload);
        _item.setModifiedDateAtDownload(_tmpModifiedDateAtDownload);
        final long _tmpUpdatedModifiedDate;
        _tmpUpdatedModifiedDate = _cursor.getLong(_cursorIndexOfUpdatedModifiedDate);
        _item.setUpdatedModifiedDate(_tmpUpdatedModifiedDate);
        final int _tmpLastViewedPageNumber;
        _tmpLastViewedPageNumber = _cursor.getInt(_cursorIndexOfLastViewedPageNumber);
        _item.setLastViewedPageNumber(_tmpLastViewedPageNumber);
        final String _tmpBookMarkList;
        _tmpBookMarkList = _cursor.getString(_cursorIndexOfBookMarkList);
        _item.setBookMarkList(_tmpBookMarkList);
        final boolean _tmpIsRooted;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRooted);
        // Reverses the 1/0 encoding: any nonzero stored value becomes true; e.g. 1 gives true and
        // 0 gives false.
        _tmpIsRooted = _tmp != 0;
        _item.setRooted(_tmpIsRooted);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final boolean _tmpIsFavourite;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavourite);
        _tmpIsFavourite = _tmp_1 != 0;
        _item.setFavourite(_tmpIsFavourite);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally frees both even when a column lookup
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads with the same substring pattern as deleteEntitiesAssociatedWithInvitationID, so at a
   * given moment it returns the rows that delete would remove; rows are mapped as in
   * fetchEntityWithAssetID.
   */
  @Override
  public List<SVBlueHeronEntity> fetchEntityWithInvitationID(final String invitationId) {
    final String _sql = "SELECT * FROM SVBlueHeronEntity WHERE assetId LIKE '%' || ? || '%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null invitationId makes the whole pattern NULL, so the result is an empty list.
    if (invitationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, invitationId);
    }
    __db.assertNotSuspendingTransaction();
    // Uses the same cursor handling as fetchEntityWithAssetID: the cursor is read fully, then
    // closed in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAssetId = CursorUtil.getColumnIndexOrThrow(_cursor, "assetId");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfModifiedDateAtDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedDateAtDownload");
      final int _cursorIndexOfUpdatedModifiedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedModifiedDate");
      final int _cursorIndexOfLastViewedPageNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "lastViewedPageNumber");
      final int _cursorIndexOfBookMarkList = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarkList");
      final int _cursorIndexOfIsRooted = CursorUtil.getColumnIndexOrThrow(_cursor, "isRooted");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite");
      final List<SVBlueHeronEntity> _result = new ArrayList<SVBlueHeronEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SVBlueHeronEntity _item;
        _item = new SVBlueHeronEntity();
        final String _tmpAssetId;
        _tmpAssetId = _cursor.getString(_cursorIndexOfAssetId);
        _item.setAssetId(_tmpAssetId);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final long _tmpModifiedDateAtDownload;
        _tmpModifiedDateAtDownload = _cursor.getLong(_cursorIndexOfModifiedDateAtDownload);
        _item.setModifiedDateAtDownload(_tmpModifiedDateAtDownload);
        final long _tmpUpdatedModifiedDate;
        _tmpUpdatedModifiedDate = _cursor.getLong(_cursorIndexOfUpdatedModifiedDate);
        _item.setUpdatedModifiedDate(_tmpUpdatedModifiedDate);
        final int _tmpLastViewedPageNumber;
        _tmpLastViewedPageNumber = _cursor.getInt(_cursorIndexOfLastViewedPageNumber);
        _item.setLastViewedPageNumber(_tmpLastViewedPageNumber);
        final String _tmpBookMarkList;
        _tmpBookMarkList = _cursor.getString(_cursorIndexOfBookMarkList);
        _item.setBookMarkList(_tmpBookMarkList);
        final boolean _tmpIsRooted;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRooted);
        _tmpIsRooted = _tmp != 0;
        _item.setRooted(_tmpIsRooted);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final boolean _tmpIsFavourite;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavourite);
        _tmpIsFavourite = _tmp_1 != 0;
        _item.setFavourite(_tmpIsFavourite);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Loads every row of the table into memory as entities, binding no arguments.
   */
  @Override
  public List<SVBlueHeronEntity> fetchEntity() {
    final String _sql = "SELECT * FROM SVBlueHeronEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAssetId = CursorUtil.getColumnIndexOrThrow(_cursor, "assetId");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfModifiedDateAtDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedDateAtDownload");
      final int _cursorIndexOfUpdatedModifiedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedModifiedDate");
      final int _cursorIndexOfLastViewedPageNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "lastViewedPageNumber");
      final int _cursorIndexOfBookMarkList = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarkList");
      final int _cursorIndexOfIsRooted = CursorUtil.getColumnIndexOrThrow(_cursor, "isRooted");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite");
      // On an empty table the cursor has zero rows and an empty list is returned.
      final List<SVBlueHeronEntity> _result = new ArrayList<SVBlueHeronEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SVBlueHeronEntity _item;
        _item = new SVBlueHeronEntity();
        final String _tmpAssetId;
        _tmpAssetId = _cursor.getString(_cursorIndexOfAssetId);
        _item.setAssetId(_tmpAssetId);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final long _tmpModifiedDateAtDownload;
        _tmpModifiedDateAtDownload = _cursor.getLong(_cursorIndexOfModifiedDateAtDownload);
        _item.setModifiedDateAtDownload(_tmpModifiedDateAtDownload);
        final long _tmpUpdatedModifiedDate;
        _tmpUpdatedModifiedDate = _cursor.getLong(_cursorIndexOfUpdatedModifiedDate);
        _item.setUpdatedModifiedDate(_tmpUpdatedModifiedDate);
        final int _tmpLastViewedPageNumber;
        _tmpLastViewedPageNumber = _cursor.getInt(_cursorIndexOfLastViewedPageNumber);
        _item.setLastViewedPageNumber(_tmpLastViewedPageNumber);
        final String _tmpBookMarkList;
        _tmpBookMarkList = _cursor.getString(_cursorIndexOfBookMarkList);
        _item.setBookMarkList(_tmpBookMarkList);
        final boolean _tmpIsRooted;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRooted);
        _tmpIsRooted = _tmp != 0;
        _item.setRooted(_tmpIsRooted);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final boolean _tmpIsFavourite;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavourite);
        _tmpIsFavourite = _tmp_1 != 0;
        _item.setFavourite(_tmpIsFavourite);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * COUNT(*) always yields one row, so the fallback to 0 only applies if the cursor comes back
   * empty.
   */
  @Override
  public int getNumberOfRows() {
    final String _sql = "SELECT COUNT(*) FROM SVBlueHeronEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        // Column 0 holds the single COUNT(*) value.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Frees the cursor and returns the query to the pool, even though only one value was read.
      _cursor.close();
      _statement.release();
    }
  }
}
