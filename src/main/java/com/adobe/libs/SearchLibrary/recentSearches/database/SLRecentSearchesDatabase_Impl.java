/*
 * Room database for recent searches at schema version 1. It opens the file through the configured
 * helper factory and hands out one lazily created DAO. createOpenHelper attaches a RoomOpenHelper
 * delegate whose hooks create and drop RecentSearchesTable and pass lifecycle events to the
 * registered callbacks. The same delegate checks that the table on disk has the expected columns.
 * The invalidation tracker watches only RecentSearchesTable, and clearAllTables empties that table
 * before compacting the file.
 */
package com.adobe.libs.SearchLibrary.recentSearches.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class SLRecentSearchesDatabase_Impl extends SLRecentSearchesDatabase {
  /**
   * Volatile so the unlocked read in RecentSearchesDao sees a fully built DAO.
   */
  private volatile SLRecentSearchesDao _recentSearchesDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) sets schema version 1. The two hash strings passed after the delegate are the
    // identity hash and legacy hash that RoomOpenHelper compares with the one stored in
    // room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // ussPacket is the primary key, so there is exactly one row per packet.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RecentSearchesTable` (`ussPacket` TEXT NOT NULL, `createDate` INTEGER NOT NULL, `queryType` INTEGER NOT NULL, PRIMARY KEY(`ussPacket`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the schema identity hash, which RoomOpenHelper reads on later opens to detect a
        // changed schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'decc49c8a926f39275294ce6135fe98f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `RecentSearchesTable`");
        // Callbacks learn about a destructive migration only after the table is already gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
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
        // The database is stored before the invalidation tracker is initialized and before
        // callbacks run, since both may use it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes FTS sync triggers before any migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsRecentSearchesTable = new HashMap<String, TableInfo.Column>(3);
        // ussPacket is non-null with primary-key position 1. The other two columns are non-null
        // with position 0, meaning they are not part of the key.
        _columnsRecentSearchesTable.put("ussPacket", new TableInfo.Column("ussPacket", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentSearchesTable.put("createDate", new TableInfo.Column("createDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentSearchesTable.put("queryType", new TableInfo.Column("queryType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecentSearchesTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecentSearchesTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecentSearchesTable = new TableInfo("RecentSearchesTable", _columnsRecentSearchesTable, _foreignKeysRecentSearchesTable, _indicesRecentSearchesTable);
        final TableInfo _existingRecentSearchesTable = TableInfo.read(_db, "RecentSearchesTable");
        // The expected columns are compared with those read from disk. On a mismatch,
        // RoomOpenHelper gets a failed result whose message lists the expected and found table
        // info.
        if (! _infoRecentSearchesTable.equals(_existingRecentSearchesTable)) {
          return new RoomOpenHelper.ValidationResult(false, "RecentSearchesTable(com.adobe.libs.SearchLibrary.recentSearches.model.SLRecentSearch).\n"
                  + " Expected:\n" + _infoRecentSearchesTable + "\n"
                  + " Found:\n" + _existingRecentSearchesTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "decc49c8a926f39275294ce6135fe98f", "124d0f4c8bb0479d7e9cc89d2285b9dd");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the configuration, so a custom factory decides how the file is
    // actually opened.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views, so only the base table name is tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "RecentSearchesTable");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `RecentSearchesTable`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The FULL checkpoint writes the deletion into the main database file. VACUUM runs only
      // outside a transaction, because SQLite refuses VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SLRecentSearchesDao RecentSearchesDao() {
    // Fast path with no lock once the DAO exists.
    if (_recentSearchesDao != null) {
      return _recentSearchesDao;
    } else {
      synchronized(this) {
        if(_recentSearchesDao == null) {
          _recentSearchesDao = new SLRecentSearchesDao_Impl(this);
        }
        return _recentSearchesDao;
      }
    }
  }
}
