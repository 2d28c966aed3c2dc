/*
 * Implements the recent-search DAO on a RoomDatabase with one upserting insert adapter, three
 * reusable delete statements and a query that returns all rows newest first. Each write asserts
 * that no suspending transaction is active and then runs in its own transaction. That transaction
 * is marked successful only after the statement completes, so an exception rolls it back in
 * endTransaction. The shared delete statements are acquired before the transaction and released in
 * finally after it ends. The type converter maps each row's uss packet to and from its TEXT column
 * in both directions.
 */
package com.adobe.libs.SearchLibrary.recentSearches.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.adobe.libs.SearchLibrary.recentSearches.model.SLRecentSearch;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class SLRecentSearchesDao_Impl implements SLRecentSearchesDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SLRecentSearch> __insertionAdapterOfSLRecentSearch;

  /**
   * Converts the uss packet for both binding and reading, so a row written here reads back through
   * the same conversion.
   */
  private final SLRecentSearchTypeConverter typeConverter = new SLRecentSearchTypeConverter();

  /**
   * Each shared statement is compiled once and reused through acquire/release instead of being
   * prepared on every call.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearAllRecentSearches;

  private final SharedSQLiteStatement __preparedStmtOfClearSignedInRecentSearches;

  private final SharedSQLiteStatement __preparedStmtOfClearOldOnlineSearchQueries;

  public SLRecentSearchesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSLRecentSearch = new EntityInsertionAdapter<SLRecentSearch>(__db) {
      @Override
      public String createQuery() {
        // ussPacket is the table's primary key, so inserting a search with an existing packet
        // replaces that row. Its createDate and queryType are updated and no duplicate row is
        // added.
        return "INSERT OR REPLACE INTO `RecentSearchesTable` (`ussPacket`,`createDate`,`queryType`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SLRecentSearch value) {
        // Bind indexes 1 to 3 follow the column order in the INSERT: ussPacket, createDate,
        // queryType.
        final String _tmp;
        _tmp = typeConverter.ussPacketToString(value.getUssPacket());
        // A null conversion is bound as NULL, but the column is declared NOT NULL, so SQLite
        // rejects that row.
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        stmt.bindLong(2, value.getCreateDate());
        stmt.bindLong(3, value.getQueryType());
      }
    };
    this.__preparedStmtOfClearAllRecentSearches = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM RecentSearchesTable";
        return _query;
      }
    };
    this.__preparedStmtOfClearSignedInRecentSearches = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Keeps only rows whose queryType is 2. For example, rows of types 0, 1 and 2 leave only
        // the type 2 row.
        final String _query = "DELETE FROM RecentSearchesTable WHERE queryType != 2";
        return _query;
      }
    };
    this.__preparedStmtOfClearOldOnlineSearchQueries = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes only rows with queryType 1 and leaves every other type in place.
        final String _query = "DELETE FROM RecentSearchesTable WHERE queryType == 1";
        return _query;
      }
    };
  }

  @Override
  public void InsertRecentSearch(SLRecentSearch recentSearch) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSLRecentSearch.insert(recentSearch);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void InsertRecentSearchList(List<SLRecentSearch> recentSearches) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes into one transaction, so if any row fails, none of the list is kept.
      __insertionAdapterOfSLRecentSearch.insert(recentSearches);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearAllRecentSearches() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllRecentSearches.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released only after the transaction ends, so another call can reuse it
      // even when the delete throws.
      __preparedStmtOfClearAllRecentSearches.release(_stmt);
    }
  }

  @Override
  public void clearSignedInRecentSearches() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearSignedInRecentSearches.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearSignedInRecentSearches.release(_stmt);
    }
  }

  @Override
  public void clearOldOnlineSearchQueries() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearOldOnlineSearchQueries.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearOldOnlineSearchQueries.release(_stmt);
    }
  }

  @Override
  public List<SLRecentSearch> getAllRecentSearches() {
    // Newest first; rows with equal createDate come back in no defined order.
    final String _sql = "SELECT * FROM RecentSearchesTable ORDER BY createDate DESC";
    // The query has no bind arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs directly on the database, without copying the cursor and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Throws if a column is missing instead of returning -1, so a schema mismatch fails here
      // rather than during reads.
      final int _cursorIndexOfUssPacket = CursorUtil.getColumnIndexOrThrow(_cursor, "ussPacket");
      final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
      final int _cursorIndexOfQueryType = CursorUtil.getColumnIndexOrThrow(_cursor, "queryType");
      // Sized to the row count; an empty table yields an empty list, never null.
      final List<SLRecentSearch> _result = new ArrayList<SLRecentSearch>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SLRecentSearch _item;
        _item = new SLRecentSearch();
        final String _tmpUssPacket;
        _tmpUssPacket = _cursor.getString(_cursorIndexOfUssPacket);
        _item.setUssPacket(typeConverter.stringToUssPacket(_tmpUssPacket));
        final long _tmpCreateDate;
        _tmpCreateDate = _cursor.getLong(_cursorIndexOfCreateDate);
        _item.setCreateDate(_tmpCreateDate);
        final int _tmpQueryType;
        _tmpQueryType = _cursor.getInt(_cursorIndexOfQueryType);
        _item.setQueryType(_tmpQueryType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to its pool even if converting a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
