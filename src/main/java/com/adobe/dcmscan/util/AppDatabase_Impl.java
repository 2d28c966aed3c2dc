/*
 * Implements the AppDatabase schema at version 2: it creates, drops and validates the single
 * FileDescriptor table, tracks changes to it, and hands out one lazily built DAO. createOpenHelper
 * plugs a RoomOpenHelper delegate into the configured SQLite open-helper factory, so table
 * creation, opening and schema checks run when the database is first opened.
 */
package com.adobe.dcmscan.util;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so the unlocked read in fileDescriptorDao sees a DAO fully built by another thread.
   */
  private volatile FileDescriptorDao _fileDescriptorDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 2 must match the @Database version; the two strings passed after it
    // are the identity values Room compares with the stored row on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FileDescriptor` (`mPrimaryKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uri_path` TEXT, `modified_date` INTEGER NOT NULL, `is_document` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity in the row with id 42 so a later open can tell whether the
        // on-disk schema matches this code.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"767695d44f642dea14414e73aadbe106\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `FileDescriptor`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the opened handle and starts change tracking before any registered callback sees
        // the database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Describes the expected table; each Column gives name, type, not-null flag and
        // primary-key position, so mPrimaryKey is NOT NULL at position 1 and uri_path is the only
        // nullable column.
        final HashMap<String, TableInfo.Column> _columnsFileDescriptor = new HashMap<String, TableInfo.Column>(4);
        _columnsFileDescriptor.put("mPrimaryKey", new TableInfo.Column("mPrimaryKey", "INTEGER", true, 1));
        _columnsFileDescriptor.put("uri_path", new TableInfo.Column("uri_path", "TEXT", false, 0));
        _columnsFileDescriptor.put("modified_date", new TableInfo.Column("modified_date", "INTEGER", true, 0));
        _columnsFileDescriptor.put("is_document", new TableInfo.Column("is_document", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFileDescriptor = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFileDescriptor = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFileDescriptor = new TableInfo("FileDescriptor", _columnsFileDescriptor, _foreignKeysFileDescriptor, _indicesFileDescriptor);
        final TableInfo _existingFileDescriptor = TableInfo.read(_db, "FileDescriptor");
        // Any difference from the table actually read, in columns, foreign keys or indices, aborts
        // the open with both descriptions in the message.
        if (! _infoFileDescriptor.equals(_existingFileDescriptor)) {
          throw new IllegalStateException("Migration didn't properly handle FileDescriptor(com.adobe.dcmscan.util.FileDescriptor).\n"
                  + " Expected:\n" + _infoFileDescriptor + "\n"
                  + " Found:\n" + _existingFileDescriptor);
        }
      }
    }, "767695d44f642dea14414e73aadbe106", "54769e6844efea8fd32bf1640445bc7b");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "FileDescriptor");
  }

  @Override
  public void clearAllTables() {
    // Deleting rows and vacuuming block on disk I/O, so a call from the main thread is rejected.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `FileDescriptor`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Checkpoints the write-ahead log after the transaction ends, then vacuums only when no
      // outer transaction is still open, since SQLite refuses VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FileDescriptorDao fileDescriptorDao() {
    // Fast path without locking; the synchronized block rechecks so only one DAO is built per
    // database.
    if (_fileDescriptorDao != null) {
      return _fileDescriptorDao;
    } else {
      synchronized(this) {
        if(_fileDescriptorDao == null) {
          _fileDescriptorDao = new FileDescriptorDao_Impl(this);
        }
        return _fileDescriptorDao;
      }
    }
  }
}
