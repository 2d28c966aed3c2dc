/*
 * Implements FileDescriptorDao on a Room database by turning each call into SQL on the
 * FileDescriptor table. The constructor builds three write statements once and keeps them for
 * reuse: an insert-or-replace adapter, a delete-by-key adapter and a shared statement that deletes
 * everything. Each write method runs inside its own transaction. Each read method builds a pooled
 * query and binds its arguments, maps every cursor row to a new FileDescriptor by column name, and
 * in a finally block closes the cursor and releases the query. The columns mPrimaryKey, uri_path,
 * modified_date and is_document map to the same-named fields, and the boolean is stored as 1 or 0.
 */
package com.adobe.dcmscan.util;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class FileDescriptorDao_Impl implements FileDescriptorDao {
  /**
   * Every write method begins and ends a transaction on this database, and every read method
   * queries through it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfFileDescriptor;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFileDescriptor;

  private final SharedSQLiteStatement __preparedStmtOfReset;

  public FileDescriptorDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFileDescriptor = new EntityInsertionAdapter<FileDescriptor>(__db) {
      public String createQuery() {
        // OR REPLACE makes an insert whose key already exists overwrite that row instead of
        // failing. nullif(?, 0) binds NULL in place of a key of 0, which leaves the key to the
        // database. A nonzero key such as 7 targets row 7 and replaces it if that row is present.
        return "INSERT OR REPLACE INTO `FileDescriptor`(`mPrimaryKey`,`uri_path`,`modified_date`,`is_document`) VALUES (nullif(?, 0),?,?,?)";
      }

      public void bind(SupportSQLiteStatement stmt, FileDescriptor value) {
        stmt.bindLong(1, value.mPrimaryKey);
        // A null path is bound as SQL NULL because bindString does not accept null.
        if (value.mUriPath == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mUriPath);
        }
        stmt.bindLong(3, value.mModifiedDate);
        final int _tmp;
        // True is stored as 1 and false as 0, and the read methods turn any nonzero value back
        // into true.
        _tmp = value.mIsDocument ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
    // The delete matches on the key alone, so the object's other fields play no part. A key with
    // no matching row deletes nothing.
    this.__deletionAdapterOfFileDescriptor = new EntityDeletionOrUpdateAdapter<FileDescriptor>(__db) {
      public String createQuery() {
        return "DELETE FROM `FileDescriptor` WHERE `mPrimaryKey` = ?";
      }

      public void bind(SupportSQLiteStatement stmt, FileDescriptor value) {
        stmt.bindLong(1, value.mPrimaryKey);
      }
    };
    // The statement is compiled once and handed out through acquire and release. It removes every
    // row in the table.
    this.__preparedStmtOfReset = new SharedSQLiteStatement(__db) {
      public String createQuery() {
        final String _query = "DELETE FROM FileDescriptor";
        return _query;
      }
    };
  }

  @Override
  public void insert(FileDescriptor file) {
    // Begin, write, mark successful, then end in finally. If the adapter throws,
    // setTransactionSuccessful is skipped, so endTransaction rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFileDescriptor.insert(file);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<FileDescriptor> files) {
    __db.beginTransaction();
    try {
      // The whole list goes through one transaction, so a failure on any element also rolls back
      // the elements written before it.
      __insertionAdapterOfFileDescriptor.insert(files);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(FileDescriptor file) {
    __db.beginTransaction();
    try {
      // handle returns the number of rows it deleted, and that count is discarded here.
      __deletionAdapterOfFileDescriptor.handle(file);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(List<FileDescriptor> files) {
    __db.beginTransaction();
    try {
      // Deletes the rows keyed by each listed object, all or none, inside one transaction.
      __deletionAdapterOfFileDescriptor.handleMultiple(files);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void reset() {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction. This returns it for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfReset.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfReset.release(_stmt);
    }
  }

  @Override
  public List<FileDescriptor> getAll() {
    // Returns every row, oldest modified_date first.
    final String _sql = "SELECT * FROM FileDescriptor ORDER BY modified_date asc";
    // The pooled query takes zero arguments and must be released, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are looked up by name, so the column order of SELECT * does not matter. A missing
      // column throws IllegalArgumentException.
      final int _cursorIndexOfPrimaryKey = _cursor.getColumnIndexOrThrow("mPrimaryKey");
      final int _cursorIndexOfUriPath = _cursor.getColumnIndexOrThrow("uri_path");
      final int _cursorIndexOfModifiedDate = _cursor.getColumnIndexOrThrow("modified_date");
      final int _cursorIndexOfIsDocument = _cursor.getColumnIndexOrThrow("is_document");
      // The list is presized to the cursor's row count.
      final List<FileDescriptor> _result = new ArrayList<FileDescriptor>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileDescriptor _item;
        _item = new FileDescriptor();
        _item.mPrimaryKey = _cursor.getInt(_cursorIndexOfPrimaryKey);
        _item.mUriPath = _cursor.getString(_cursorIndexOfUriPath);
        _item.mModifiedDate = _cursor.getLong(_cursorIndexOfModifiedDate);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocument);
        // Any nonzero stored value reads back as true.
        _item.mIsDocument = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FileDescriptor> getAllDocuments(boolean isDocuments) {
    final String _sql = "SELECT * FROM FileDescriptor WHERE is_document = ? ORDER BY modified_date asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = isDocuments ? 1 : 0;
    // The flag is bound as 1 or 0 to match the insert encoding, so false selects the rows stored
    // with 0.
    _statement.bindLong(_argIndex, _tmp);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPrimaryKey = _cursor.getColumnIndexOrThrow("mPrimaryKey");
      final int _cursorIndexOfUriPath = _cursor.getColumnIndexOrThrow("uri_path");
      final int _cursorIndexOfModifiedDate = _cursor.getColumnIndexOrThrow("modified_date");
      final int _cursorIndexOfIsDocument = _cursor.getColumnIndexOrThrow("is_document");
      final List<FileDescriptor> _result = new ArrayList<FileDescriptor>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileDescriptor _item;
        _item = new FileDescriptor();
        _item.mPrimaryKey = _cursor.getInt(_cursorIndexOfPrimaryKey);
        _item.mUriPath = _cursor.getString(_cursorIndexOfUriPath);
        _item.mModifiedDate = _cursor.getLong(_cursorIndexOfModifiedDate);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDocument);
        _item.mIsDocument = _tmp_1 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FileDescriptor findByUri(String uriPath) {
    // SQLite's LIKE ignores ASCII case and treats % and _ in the argument as wildcards, so the
    // bound path acts as a pattern. With LIMIT 1 and no ORDER BY, the query does not fix which of
    // several matches comes back.
    final String _sql = "SELECT * FROM FileDescriptor WHERE uri_path LIKE ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uriPath == null) {
      // The test uri_path LIKE NULL is never true, so a null argument finds no row and the method
      // returns null.
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uriPath);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPrimaryKey = _cursor.getColumnIndexOrThrow("mPrimaryKey");
      final int _cursorIndexOfUriPath = _cursor.getColumnIndexOrThrow("uri_path");
      final int _cursorIndexOfModifiedDate = _cursor.getColumnIndexOrThrow("modified_date");
      final int _cursorIndexOfIsDocument = _cursor.getColumnIndexOrThrow("is_document");
      final FileDescriptor _result;
      // An empty result leaves moveToFirst false, so the method returns null instead of throwing.
      if(_cursor.moveToFirst()) {
        _result = new FileDescriptor();
        _result.mPrimaryKey = _cursor.getInt(_cursorIndexOfPrimaryKey);
        _result.mUriPath = _cursor.getString(_cursorIndexOfUriPath);
        _result.mModifiedDate = _cursor.getLong(_cursorIndexOfModifiedDate);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocument);
        _result.mIsDocument = _tmp != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FileDescriptor> findAllByUri(String uriPath) {
    // Uses the same pattern match as findByUri but returns every match, oldest first, and an empty
    // list when nothing matches.
    final String _sql = "SELECT * FROM FileDescriptor WHERE uri_path LIKE ? ORDER BY modified_date asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uriPath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uriPath);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPrimaryKey = _cursor.getColumnIndexOrThrow("mPrimaryKey");
      final int _cursorIndexOfUriPath = _cursor.getColumnIndexOrThrow("uri_path");
      final int _cursorIndexOfModifiedDate = _cursor.getColumnIndexOrThrow("modified_date");
      final int _cursorIndexOfIsDocument = _cursor.getColumnIndexOrThrow("is_document");
      final List<FileDescriptor> _result = new ArrayList<FileDescriptor>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileDescriptor _item;
        _item = new FileDescriptor();
        _item.mPrimaryKey = _cursor.getInt(_cursorIndexOfPrimaryKey);
        _item.mUriPath = _cursor.getString(_cursorIndexOfUriPath);
        _item.mModifiedDate = _cursor.getLong(_cursorIndexOfModifiedDate);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocument);
        _item.mIsDocument = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FileDescriptor> loadAllBetweenDates(long dateFrom, long dateTo) {
    // BETWEEN includes both ends. With rows dated 100, 200 and 300, a range of 100 to 200 returns
    // the first two. A dateFrom greater than dateTo returns an empty list.
    final String _sql = "SELECT * FROM FileDescriptor WHERE modified_date BETWEEN ? AND ? ORDER BY modified_date asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, dateFrom);
    _argIndex = 2;
    _statement.bindLong(_argIndex, dateTo);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPrimaryKey = _cursor.getColumnIndexOrThrow("mPrimaryKey");
      final int _cursorIndexOfUriPath = _cursor.getColumnIndexOrThrow("uri_path");
      final int _cursorIndexOfModifiedDate = _cursor.getColumnIndexOrThrow("modified_date");
      final int _cursorIndexOfIsDocument = _cursor.getColumnIndexOrThrow("is_document");
      final List<FileDescriptor> _result = new ArrayList<FileDescriptor>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileDescriptor _item;
        _item = new FileDescriptor();
        _item.mPrimaryKey = _cursor.getInt(_cursorIndexOfPrimaryKey);
        _item.mUriPath = _cursor.getString(_cursorIndexOfUriPath);
        _item.mModifiedDate = _cursor.getLong(_cursorIndexOfModifiedDate);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocument);
        _item.mIsDocument = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
