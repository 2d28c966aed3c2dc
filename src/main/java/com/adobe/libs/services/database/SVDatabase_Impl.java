/*
 * Defines an SQLite schema of five tables on top of Room and hands out one DAO object per table.
 * createOpenHelper wraps a RoomOpenHelper whose delegate creates, drops and validates those tables
 * and forwards lifecycle events to registered callbacks, then asks the configured factory for the
 * real helper. createInvalidationTracker observes the same five tables so queries can be told
 * about writes. clearAllTables empties every table in one transaction, then checkpoints and
 * vacuums the file. Each DAO accessor builds its implementation lazily, once, and shares it across
 * threads.
 */
package com.adobe.libs.services.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.adobe.libs.services.database.dao.SVBlueHeronDao;
import com.adobe.libs.services.database.dao.SVBlueHeronDao_Impl;
import com.adobe.libs.services.database.dao.SVParcelInfoDao;
import com.adobe.libs.services.database.dao.SVParcelInfoDao_Impl;
import com.adobe.libs.services.database.dao.SVReviewDao;
import com.adobe.libs.services.database.dao.SVReviewDao_Impl;
import com.adobe.libs.services.database.dao.SVSendAndTrackDao;
import com.adobe.libs.services.database.dao.SVSendAndTrackDao_Impl;
import com.adobe.libs.services.database.dao.SVSharedFileMetaInfoDao;
import com.adobe.libs.services.database.dao.SVSharedFileMetaInfoDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The five table names are spelled out in createAllTables, dropAllTables, onValidateSchema,
 * createInvalidationTracker and clearAllTables; adding or renaming a table means changing every
 * one of those places, plus the version number and the identity string.
 */
public final class SVDatabase_Impl extends SVDatabase {
  /**
   * Each DAO field is volatile because the accessors read it outside the lock; without volatile, a
   * thread could see a non-null reference before the DAO's constructor writes are visible.
   */
  private volatile SVBlueHeronDao _sVBlueHeronDao;

  private volatile SVReviewDao _sVReviewDao;

  private volatile SVSendAndTrackDao _sVSendAndTrackDao;

  private volatile SVSharedFileMetaInfoDao _sVSharedFileMetaInfoDao;

  private volatile SVParcelInfoDao _sVParcelInfoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 7 passed to the delegate is the schema version; RoomOpenHelper compares it with the
    // version stored in the file to decide between create, migrate or the destructive path.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // COLLATE NOCASE makes the primary key compare ASCII letters case-insensitively, so
        // assetId "ABC" and "abc" collide as one row; the assetID keys of the other tables are
        // case-sensitive.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SVBlueHeronEntity` (`assetId` TEXT NOT NULL COLLATE NOCASE, `filePath` TEXT, `modifiedDateAtDownload` INTEGER NOT NULL, `updatedModifiedDate` INTEGER NOT NULL, `lastViewedPageNumber` INTEGER NOT NULL, `bookmarkList` TEXT, `isRooted` INTEGER NOT NULL, `type` TEXT, `favourite` INTEGER NOT NULL, PRIMARY KEY(`assetId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SVReviewEntity` (`assetID` TEXT NOT NULL, `parcerID` TEXT, `name` TEXT, `reviewID` TEXT, `invitationID` TEXT, `filePath` TEXT, `reviewType` TEXT, PRIMARY KEY(`assetID`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SVSendAndTrackEntity` (`assetID` TEXT NOT NULL, `parcelID` TEXT, `name` TEXT, `invitationID` TEXT, `filePath` TEXT, `reviewType` TEXT, PRIMARY KEY(`assetID`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SVSharedFileMetaInfoEntity` (`assetID` TEXT NOT NULL, `fileName` TEXT, `filePath` TEXT, `pageNum` INTEGER NOT NULL, `zoomLevel` REAL NOT NULL, `offSetX` INTEGER NOT NULL, `offSetY` INTEGER NOT NULL, `reflowFontSize` REAL NOT NULL, `viewMode` INTEGER NOT NULL, `thumbnailStatusKey` INTEGER NOT NULL, `thumbnail` TEXT, `progressState` INTEGER NOT NULL, `favourite` INTEGER NOT NULL, PRIMARY KEY(`assetID`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SVParcelInfoEntity` (`invitationId` TEXT NOT NULL, `reviewId` TEXT, `serializedResource` TEXT, `serializedParcel` TEXT, `serializedReviewParticipants` TEXT, PRIMARY KEY(`invitationId`))");
        // This single-row table stores the identity string that RoomOpenHelper checks on open; the
        // string inserted below must equal the first string passed after the delegate, or opening
        // an existing file fails the identity check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The row id is fixed, so INSERT OR REPLACE overwrites the same row instead of adding a
        // second one when tables are recreated.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f7fd958be8d257fd764a2563819b35a8')");
      }

      // Runs when RoomOpenHelper takes the destructive path; only the five entity tables are
      // dropped, and room_master_table stays to be overwritten when createAllTables runs again.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `SVBlueHeronEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `SVReviewEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `SVSendAndTrackEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `SVSharedFileMetaInfoEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `SVParcelInfoEntity`");
        // mCallbacks is null when no callbacks were registered, so the null check guards each
        // notification loop; iterating by index over a cached size avoids creating an iterator.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Called only for a brand-new file after createAllTables, so callbacks can seed data into
      // tables that already exist.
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
        // mDatabase is assigned before the tracker is initialised and before callbacks run, so
        // both already see this open connection through the base class.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Removes the triggers Room uses to sync full-text-search content tables, so migrations can
      // alter tables freely; none of the tables here is declared as full-text.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty because no full-text tables or views need their triggers rebuilt after
      // migrating.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // For each table, builds the expected TableInfo, reads the real one from the file with
      // TableInfo.read, and compares them; tables are checked in order and the first mismatch is
      // returned with both descriptions, so later tables go unchecked once one fails.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsSVBlueHeronEntity = new HashMap<String, TableInfo.Column>(9);
        // Column arguments are name, SQL type, NOT NULL flag, primary-key position (1 for the only
        // key column, 0 for columns outside the key), default value and origin; for example,
        // filePath is nullable TEXT outside the key.
        _columnsSVBlueHeronEntity.put("assetId", new TableInfo.Column("assetId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSVBlueHeronEntity.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSVBlueHeronEntity.put("modifiedDateAtDownload", new TableInfo.Column("modifiedDateAtDownload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSVBlueHeronEntity.put("updatedModifiedDate", new TableInfo.Column("updatedModifiedDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSVBlueHeronEntity.put("lastViewedPageNumber", new TableInfo.Column("lastViewedPageNumber", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSVBlueHeronEntity.put("bookmarkList", new TableInfo.Column("bookmarkList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSVBlueHeronEntity.put("isRooted", new TableInfo.Column("isRooted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSVBlueHeronEntity.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSVBlueHeronEntity.put("favourite", new TableInfo.Column("favourite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets state that this table expects no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysSVBlueHeronEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSVBlueHeronEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSVBlueHeronEntity = new TableInfo("SVBlueHeronEntity", _columnsSVBlueHeronEntity, _foreignKeysSVBlueHeronEntity, _indicesSVBlueHeronEntity);
        final TableInfo _existingSVBlueHeronEntity = TableInfo.read(_db, "SVBlueHeronEntity");
        // Any difference fails here; for example, if a migration leaves type as NOT NULL, the
        // expected nullable column no longer matches and opening stops with this message.
        if (!_infoSVBlueHeronEntity.equals(_existingSVBlueHeronEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "SVBlueHeronEntity(com.adobe.libs.services.database.entity.SVBlueHeronEntity).\n"
                  + " Expected:\n" + _infoSVBlueHeronEntity + "\n"
                  + " Found:\n" + _existingSVBlueHeronEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsSVReviewEntity = new HashMap<String, TableInfo.Column>(7);
        _columnsSVReviewEntity.put("assetID", new TableInfo.Column("assetID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSVReviewEntity.put("parcerID", new TableInfo.Column("parcerID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSVReviewEntity.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSVReviewEntity.put("reviewID", new TableInfo.Column("reviewID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSVReviewEntity.put("invitationID", new TableInfo.Column("invitationID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSVReviewEntity.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSVReviewEntity.put("reviewType", new TableInfo.Column("reviewType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSVReviewEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSVReviewEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSVReviewEntity = new TableInfo("SVReviewEntity", _columnsSVReviewEntity, _foreignKeysSVReviewEntity, _indicesSVReviewEntity);
        final TableInfo _existingSVReviewEntity = TableInfo.read(_db, "SVReviewEntity");
        if (!_infoSVReviewEntity.equals(_existingSVReviewEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "SVReviewEntity(com.adobe.libs.services.database.entity.SVReviewEntity).\n"
                  + " Expected:\n" + _infoSVReviewEntity + "\n"
                  + " Found:\n" + _existingSVReviewEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsSVSendAndTrackEntity = new HashMap<String, TableInfo.Column>(6);
        _columnsSVSendAndTrackEntity.put("assetID", new TableInfo.Column("assetID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSVSendAndTrackEntity.put("parcelID", new TableInfo.Column("parcelID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSVSendAndTrackEntity.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSVSendAndTrackEntity.put("invitationID", new TableInfo.Column("invitationID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSVSendAndTrackEntity.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSVSendAndTrackEntity.put("reviewType", new TableInfo.Column("reviewType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSVSendAndTrackEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSVSendAndTrackEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSVSendAndTrackEntity = new TableInfo("SVSendAndTrackEntity", _columnsSVSendAndTrackEntity, _foreignKeysSVSendAndTrackEntity, _indicesSVSendAndTrackEntity);
        final TableInfo _existingSVSendAndTrackEntity = TableInfo.read(_db, "SVSendAndTrackEntity");
        if (!_infoSVSendAndTrackEntity.equals(_existingSVSendAndTrackEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "SVSendAndTrackEntity(com.adobe.libs.services.database.entity.SVSendAndTrackEntity).\n"
                  + " Expected:\n" + _infoSVSendAndTrackEntity + "\n"
                  + " Found:\n" + _existingSVSendAndTrackEntity);
        }
        // 13 is only the initial map capacity, matching the column count; a wrong number would not
        // change validation.
        final HashMap<String, TableInfo.Column> _columnsSVSharedFileMetaInfoEntity = new HashMap<String, TableInfo.Column>(13);
        _columnsSVSharedFileMetaInfoEntity.put("assetID", new TableInfo.Column("assetID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSVSharedFileMetaInfoEntity.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSVSharedFileMetaInfoEntity.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSVSharedFileMetaInfoEntity.put("pageNum", new TableInfo.Column("pageNum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // zoomLevel and reflowFontSize are REAL, so the column type strings here must stay "REAL"
        // to match the affinity SQLite reports for the created columns.
        _columnsSVSharedFileMetaInfoEntity.put("zoomLevel", new TableInfo.Column("zoomLevel", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSVSharedFileMetaInfoEntity.put("offSetX", new TableInfo.Column("offSetX", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSVSharedFileMetaInfoEntity.put("offSetY", new TableInfo.Column("offSetY", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSVSharedFileMetaInfoEntity.put("reflowFontSize", new TableInfo.Column("reflowFontSize", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSVSharedFileMetaInfoEntity.put("viewMode", new TableInfo.Column("viewMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSVSharedFileMetaInfoEntity.put("thumbnailStatusKey", new TableInfo.Column("thumbnailStatusKey", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSVSharedFileMetaInfoEntity.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSVSharedFileMetaInfoEntity.put("progressState", new TableInfo.Column("progressState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSVSharedFileMetaInfoEntity.put("favourite", new TableInfo.Column("favourite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSVSharedFileMetaInfoEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSVSharedFileMetaInfoEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSVSharedFileMetaInfoEntity = new TableInfo("SVSharedFileMetaInfoEntity", _columnsSVSharedFileMetaInfoEntity, _foreignKeysSVSharedFileMetaInfoEntity, _indicesSVSharedFileMetaInfoEntity);
        final TableInfo _existingSVSharedFileMetaInfoEntity = TableInfo.read(_db, "SVSharedFileMetaInfoEntity");
        if (!_infoSVSharedFileMetaInfoEntity.equals(_existingSVSharedFileMetaInfoEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "SVSharedFileMetaInfoEntity(com.adobe.libs.services.database.entity.SVSharedFileMetaInfoEntity).\n"
                  + " Expected:\n" + _infoSVSharedFileMetaInfoEntity + "\n"
                  + " Found:\n" + _existingSVSharedFileMetaInfoEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsSVParcelInfoEntity = new HashMap<String, TableInfo.Column>(5);
        _columnsSVParcelInfoEntity.put("invitationId", new TableInfo.Column("invitationId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSVParcelInfoEntity.put("reviewId", new TableInfo.Column("reviewId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSVParcelInfoEntity.put("serializedResource", new TableInfo.Column("serializedResource", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSVParcelInfoEntity.put("serializedParcel", new TableInfo.Column("serializedParcel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSVParcelInfoEntity.put("serializedReviewParticipants", new TableInfo.Column("serializedReviewParticipants", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSVParcelInfoEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSVParcelInfoEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSVParcelInfoEntity = new TableInfo("SVParcelInfoEntity", _columnsSVParcelInfoEntity, _foreignKeysSVParcelInfoEntity, _indicesSVParcelInfoEntity);
        final TableInfo _existingSVParcelInfoEntity = TableInfo.read(_db, "SVParcelInfoEntity");
        if (!_infoSVParcelInfoEntity.equals(_existingSVParcelInfoEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "SVParcelInfoEntity(com.adobe.libs.services.database.entity.SVParcelInfoEntity).\n"
                  + " Expected:\n" + _infoSVParcelInfoEntity + "\n"
                  + " Found:\n" + _existingSVParcelInfoEntity);
        }
        // Reached only when all five tables matched their expected shape.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f7fd958be8d257fd764a2563819b35a8", "dbbed4a7c4fec5112c565ff760fc2d6e");
    // The builder takes the context and file name from the Room configuration and attaches the
    // callback above, so every create, open or upgrade of the file goes through the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    // The configured factory decides which SQLite implementation backs the helper; the file is
    // opened lazily, so the delegate's methods run on the first readable or writable database
    // request, not here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no full-text shadow tables and no views; the listed
    // names must match the CREATE TABLE names exactly, or writes to a table go unreported.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "SVBlueHeronEntity","SVReviewEntity","SVSendAndTrackEntity","SVSharedFileMetaInfoEntity","SVParcelInfoEntity");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless main-thread queries were allowed in the
    // configuration, because the deletes and VACUUM below can be slow.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The five DELETEs share one transaction: if any throws, setTransactionSuccessful is skipped
      // and endTransaction rolls back, leaving every table as it was.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `SVBlueHeronEntity`");
      _db.execSQL("DELETE FROM `SVReviewEntity`");
      _db.execSQL("DELETE FROM `SVSendAndTrackEntity`");
      _db.execSQL("DELETE FROM `SVSharedFileMetaInfoEntity`");
      _db.execSQL("DELETE FROM `SVParcelInfoEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, so it happens even after a failed delete; a FULL checkpoint copies the
      // write-ahead log into the main file, and the cursor is closed at once because its rows are
      // not used.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so when a caller's outer transaction is still
      // open the vacuum is skipped and the freed pages stay in the file.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SVBlueHeronDao blueHeronDao() {
    // Fast path without a lock: once the DAO exists, every later call returns the same instance.
    if (_sVBlueHeronDao != null) {
      return _sVBlueHeronDao;
    } else {
      // The lock is the database object itself, shared by all five accessors; the second null
      // check inside it stops two threads that both saw null from creating two DAOs.
      synchronized(this) {
        if(_sVBlueHeronDao == null) {
          // The DAO gets this database, so its work runs through this class's open helper and
          // transactions.
          _sVBlueHeronDao = new SVBlueHeronDao_Impl(this);
        }
        return _sVBlueHeronDao;
      }
    }
  }

  @Override
  public SVReviewDao reviewDao() {
    // Same lazy, locked creation as blueHeronDao, but with its own field, so creating one DAO
    // never creates the others.
    if (_sVReviewDao != null) {
      return _sVReviewDao;
    } else {
      synchronized(this) {
        if(_sVReviewDao == null) {
          _sVReviewDao = new SVReviewDao_Impl(this);
        }
        return _sVReviewDao;
      }
    }
  }

  @Override
  public SVSendAndTrackDao sendAndTrackDao() {
    // A DAO built here stays for the life of this database object, since nothing in this class
    // resets the field.
    if (_sVSendAndTrackDao != null) {
      return _sVSendAndTrackDao;
    } else {
      synchronized(this) {
        if(_sVSendAndTrackDao == null) {
          _sVSendAndTrackDao = new SVSendAndTrackDao_Impl(this);
        }
        return _sVSendAndTrackDao;
      }
    }
  }

  @Override
  public SVSharedFileMetaInfoDao sharedFileMetaInfoDao() {
    // If the constructor throws, the field stays null and a later call tries again under the same
    // lock.
    if (_sVSharedFileMetaInfoDao != null) {
      return _sVSharedFileMetaInfoDao;
    } else {
      synchronized(this) {
        if(_sVSharedFileMetaInfoDao == null) {
          _sVSharedFileMetaInfoDao = new SVSharedFileMetaInfoDao_Impl(this);
        }
        return _sVSharedFileMetaInfoDao;
      }
    }
  }

  @Override
  public SVParcelInfoDao parcelInfoDao() {
    // Returns a non-null DAO on every path: either the cached one or the one just assigned under
    // the lock.
    if (_sVParcelInfoDao != null) {
      return _sVParcelInfoDao;
    } else {
      synchronized(this) {
        if(_sVParcelInfoDao == null) {
          _sVParcelInfoDao = new SVParcelInfoDao_Impl(this);
        }
        return _sVParcelInfoDao;
      }
    }
  }
}
