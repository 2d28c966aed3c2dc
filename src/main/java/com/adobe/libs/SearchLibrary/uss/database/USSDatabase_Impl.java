/*
 * Concrete USSDatabase that Room instantiates when USSDatabaseCreator builds the database.
 * createOpenHelper wraps a RoomOpenHelper delegate that creates, drops, validates and opens the
 * three search tables at schema version 6, and clearAllTables uses that helper.
 * createInvalidationTracker registers the same three tables so observers hear of writes.
 * clearAllTables empties them in one transaction and then compacts the file. The three DAO getters
 * each lazily build one implementation and pass this database to it.
 */
package com.adobe.libs.SearchLibrary.uss.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.adobe.libs.SearchLibrary.uss.database.dao.USSDCSearchDAO;
import com.adobe.libs.SearchLibrary.uss.database.dao.USSDCSearchDAO_Impl;
import com.adobe.libs.SearchLibrary.uss.database.dao.USSParcelSearchDAO;
import com.adobe.libs.SearchLibrary.uss.database.dao.USSParcelSearchDAO_Impl;
import com.adobe.libs.SearchLibrary.uss.database.dao.USSReviewSearchDAO;
import com.adobe.libs.SearchLibrary.uss.database.dao.USSReviewSearchDAO_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class USSDatabase_Impl extends USSDatabase {
  /**
   * Volatile, so a thread that reads a non-null value outside the lock in DCSearchDao sees a fully
   * built DAO. It stays null until the first call.
   */
  private volatile USSDCSearchDAO _uSSDCSearchDAO;

  /**
   * Filled lazily by ParcelSearchDao, using the same pattern as the DC field.
   */
  private volatile USSParcelSearchDAO _uSSParcelSearchDAO;

  /**
   * Filled lazily by ReviewSearchDao.
   */
  private volatile USSReviewSearchDAO _uSSReviewSearchDAO;

  /**
   * RoomDatabase calls this during initialisation with the builder's configuration. The helper
   * returned here is the one getOpenHelper hands to clearAllTables.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 6 is the schema version. If the stored file has another version and no migration
    // covers it, the destructive fallback set in USSDatabaseCreator drops and recreates the tables
    // through this delegate. The two strings after the delegate are the identity hash and the
    // legacy hash that RoomOpenHelper checks against room_master_table. The first must equal the
    // value inserted in createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Columns and NOT NULL flags must match the map in onValidateSchema exactly. assetId is
        // the sole key, and size and isArchived are non-null integers, so SQLite rejects a null in
        // them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `USSDCSearchTable` (`documentCloudAssetType` TEXT, `parentId` TEXT, `documentCloudCreatorId` TEXT, `mUSSCustomDocumentCloudMetadata` TEXT, `repositoryLastModifiedDate` TEXT, `ownershipTypes` TEXT, `type` TEXT, `path` TEXT, `assetId` TEXT NOT NULL, `modifyDate` TEXT, `assetName` TEXT, `repositoryCreatedDate` TEXT, `assetType` TEXT, `createDate` TEXT, `size` INTEGER NOT NULL, `isArchived` INTEGER NOT NULL, `lastAccessDate` TEXT, PRIMARY KEY(`assetId`))");
        // Review rows carry every parcel column plus reviewId. Like parcel rows they are keyed by
        // parcelId, so no two rows in one table can share a parcelId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `USSReviewSearchTable` (`reviewId` TEXT, `ownershipType` TEXT, `assetList` TEXT, `userStatus` TEXT, `closeDate` TEXT, `userLastAccessDate` TEXT, `subscope` TEXT, `parcelId` TEXT NOT NULL, `message` TEXT, `expireDate` TEXT, `userId` TEXT, `userStartDate` TEXT, `name` TEXT, `state` TEXT, `createDate` TEXT, `modifyDate` TEXT, `isFavourite` INTEGER NOT NULL, `mParticipantList` TEXT, PRIMARY KEY(`parcelId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `USSParcelSearchTable` (`ownershipType` TEXT, `assetList` TEXT, `userStatus` TEXT, `closeDate` TEXT, `userLastAccessDate` TEXT, `subscope` TEXT, `parcelId` TEXT NOT NULL, `message` TEXT, `expireDate` TEXT, `userId` TEXT, `userStartDate` TEXT, `name` TEXT, `state` TEXT, `createDate` TEXT, `modifyDate` TEXT, `isFavourite` INTEGER NOT NULL, `mParticipantList` TEXT, PRIMARY KEY(`parcelId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This bookkeeping table is never dropped by dropAllTables. INSERT OR REPLACE with the
        // fixed id 42 keeps a single row, so recreating the tables overwrites the stored hash
        // rather than adding a row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f8c83991e2fc6466be86e99ff363a9b9')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the three entity tables are dropped; createAllTables rewrites the master row
        // afterwards.
        _db.execSQL("DROP TABLE IF EXISTS `USSDCSearchTable`");
        _db.execSQL("DROP TABLE IF EXISTS `USSReviewSearchTable`");
        _db.execSQL("DROP TABLE IF EXISTS `USSParcelSearchTable`");
        // Registered callbacks are notified after the drop, so they see the emptied schema.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs after createAllTables when the file is first created, letting callbacks seed data.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set before the callbacks run. That way a
        // callback's own queries already have a database, and table observers are live.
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
        // Runs before migration steps and removes FTS sync triggers, so those steps can alter
        // tables without old triggers firing.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Builds the expected TableInfo for each table and compares it with what SQLite reports
      // through TableInfo.read. The first table that differs returns an invalid result that names
      // the entity class and shows Expected and Found dumps, and Room reports this as an error.
      // Tables are checked in the order DC, review, parcel.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Column arguments are name, SQL type, not-null flag, primary-key position, default value
        // and origin. A position of 0 means the column is not in the key. For example, assetId is
        // TEXT, not null, position 1, which makes it the only key, while size is INTEGER, not
        // null, position 0.
        final HashMap<String, TableInfo.Column> _columnsUSSDCSearchTable = new HashMap<String, TableInfo.Column>(17);
        _columnsUSSDCSearchTable.put("documentCloudAssetType", new TableInfo.Column("documentCloudAssetType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSDCSearchTable.put("parentId", new TableInfo.Column("parentId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSDCSearchTable.put("documentCloudCreatorId", new TableInfo.Column("documentCloudCreatorId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSDCSearchTable.put("mUSSCustomDocumentCloudMetadata", new TableInfo.Column("mUSSCustomDocumentCloudMetadata", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSDCSearchTable.put("repositoryLastModifiedDate", new TableInfo.Column("repositoryLastModifiedDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSDCSearchTable.put("ownershipTypes", new TableInfo.Column("ownershipTypes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSDCSearchTable.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSDCSearchTable.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSDCSearchTable.put("assetId", new TableInfo.Column("assetId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSDCSearchTable.put("modifyDate", new TableInfo.Column("modifyDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSDCSearchTable.put("assetName", new TableInfo.Column("assetName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSDCSearchTable.put("repositoryCreatedDate", new TableInfo.Column("repositoryCreatedDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSDCSearchTable.put("assetType", new TableInfo.Column("assetType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSDCSearchTable.put("createDate", new TableInfo.Column("createDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSDCSearchTable.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSDCSearchTable.put("isArchived", new TableInfo.Column("isArchived", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSDCSearchTable.put("lastAccessDate", new TableInfo.Column("lastAccessDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets declare no foreign keys or indices, and these sets are part of the equality
        // check below.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUSSDCSearchTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUSSDCSearchTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUSSDCSearchTable = new TableInfo("USSDCSearchTable", _columnsUSSDCSearchTable, _foreignKeysUSSDCSearchTable, _indicesUSSDCSearchTable);
        // Reads the live table's columns, keys and indices from SQLite metadata for the
        // comparison.
        final TableInfo _existingUSSDCSearchTable = TableInfo.read(_db, "USSDCSearchTable");
        if (! _infoUSSDCSearchTable.equals(_existingUSSDCSearchTable)) {
          return new RoomOpenHelper.ValidationResult(false, "USSDCSearchTable(com.adobe.libs.SearchLibrary.uss.ussCloudSearch.response.USSDCSearchResult).\n"
                  + " Expected:\n" + _infoUSSDCSearchTable + "\n"
                  + " Found:\n" + _existingUSSDCSearchTable);
        }
        // 18 columns: the parcel set plus reviewId. parcelId is again key position 1, and
        // isFavourite is the only non-null integer.
        final HashMap<String, TableInfo.Column> _columnsUSSReviewSearchTable = new HashMap<String, TableInfo.Column>(18);
        _columnsUSSReviewSearchTable.put("reviewId", new TableInfo.Column("reviewId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSReviewSearchTable.put("ownershipType", new TableInfo.Column("ownershipType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSReviewSearchTable.put("assetList", new TableInfo.Column("assetList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSReviewSearchTable.put("userStatus", new TableInfo.Column("userStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSReviewSearchTable.put("closeDate", new TableInfo.Column("closeDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSReviewSearchTable.put("userLastAccessDate", new TableInfo.Column("userLastAccessDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSReviewSearchTable.put("subscope", new TableInfo.Column("subscope", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSReviewSearchTable.put("parcelId", new TableInfo.Column("parcelId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSReviewSearchTable.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSReviewSearchTable.put("expireDate", new TableInfo.Column("expireDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSReviewSearchTable.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSReviewSearchTable.put("userStartDate", new TableInfo.Column("userStartDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSReviewSearchTable.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSReviewSearchTable.put("state", new TableInfo.Column("state", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSReviewSearchTable.put("createDate", new TableInfo.Column("createDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSReviewSearchTable.put("modifyDate", new TableInfo.Column("modifyDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSReviewSearchTable.put("isFavourite", new TableInfo.Column("isFavourite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSReviewSearchTable.put("mParticipantList", new TableInfo.Column("mParticipantList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUSSReviewSearchTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUSSReviewSearchTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUSSReviewSearchTable = new TableInfo("USSReviewSearchTable", _columnsUSSReviewSearchTable, _foreignKeysUSSReviewSearchTable, _indicesUSSReviewSearchTable);
        final TableInfo _existingUSSReviewSearchTable = TableInfo.read(_db, "USSReviewSearchTable");
        if (! _infoUSSReviewSearchTable.equals(_existingUSSReviewSearchTable)) {
          return new RoomOpenHelper.ValidationResult(false, "USSReviewSearchTable(com.adobe.libs.SearchLibrary.uss.sendandtrack.response.USSReviewSearchResult).\n"
                  + " Expected:\n" + _infoUSSReviewSearchTable + "\n"
                  + " Found:\n" + _existingUSSReviewSearchTable);
        }
        // 17 columns, matching the review table minus reviewId. These maps and the CREATE
        // statements must change together, or validation fails.
        final HashMap<String, TableInfo.Column> _columnsUSSParcelSearchTable = new HashMap<String, TableInfo.Column>(17);
        _columnsUSSParcelSearchTable.put("ownershipType", new TableInfo.Column("ownershipType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSParcelSearchTable.put("assetList", new TableInfo.Column("assetList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSParcelSearchTable.put("userStatus", new TableInfo.Column("userStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSParcelSearchTable.put("closeDate", new TableInfo.Column("closeDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSParcelSearchTable.put("userLastAccessDate", new TableInfo.Column("userLastAccessDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSParcelSearchTable.put("subscope", new TableInfo.Column("subscope", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSParcelSearchTable.put("parcelId", new TableInfo.Column("parcelId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSParcelSearchTable.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSParcelSearchTable.put("expireDate", new TableInfo.Column("expireDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSParcelSearchTable.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSParcelSearchTable.put("userStartDate", new TableInfo.Column("userStartDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSParcelSearchTable.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSParcelSearchTable.put("state", new TableInfo.Column("state", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSParcelSearchTable.put("createDate", new TableInfo.Column("createDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSParcelSearchTable.put("modifyDate", new TableInfo.Column("modifyDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSParcelSearchTable.put("isFavourite", new TableInfo.Column("isFavourite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUSSParcelSearchTable.put("mParticipantList", new TableInfo.Column("mParticipantList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUSSParcelSearchTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUSSParcelSearchTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUSSParcelSearchTable = new TableInfo("USSParcelSearchTable", _columnsUSSParcelSearchTable, _foreignKeysUSSParcelSearchTable, _indicesUSSParcelSearchTable);
        final TableInfo _existingUSSParcelSearchTable = TableInfo.read(_db, "USSParcelSearchTable");
        if (! _infoUSSParcelSearchTable.equals(_existingUSSParcelSearchTable)) {
          return new RoomOpenHelper.ValidationResult(false, "USSParcelSearchTable(com.adobe.libs.SearchLibrary.uss.sendandtrack.response.USSParcelSearchResult).\n"
                  + " Expected:\n" + _infoUSSParcelSearchTable + "\n"
                  + " Found:\n" + _existingUSSParcelSearchTable);
        }
        // Reached only when all three tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }
    }, "f8c83991e2fc6466be86e99ff363a9b9", "01418368b90f23f09db87339dbd5b3d8");
    // Opens the file under configuration.name, which is uss_database when built through
    // USSDatabaseCreator. The RoomOpenHelper is set as the callback, so SQLite's create, upgrade
    // and open events go through the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    // The factory taken from the builder configuration picks the concrete SQLite helper.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty maps mean no FTS shadow tables and no views, so only the three named tables are
    // watched. A write to any of them notifies observers of that table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "USSDCSearchTable","USSReviewSearchTable","USSParcelSearchTable");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries, which
    // USSDatabaseCreator does not.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes commit together or not at all, because setTransactionSuccessful is
      // reached only after the last one succeeds.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `USSDCSearchTable`");
      _db.execSQL("DELETE FROM `USSReviewSearchTable`");
      _db.execSQL("DELETE FROM `USSParcelSearchTable`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even if a delete throws. The transaction must end first because SQLite rejects VACUUM
      // inside a transaction. The FULL checkpoint moves write-ahead-log pages into the main file
      // so VACUUM can shrink it.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // If the caller already held an outer transaction, it is still open here, so VACUUM is
      // skipped rather than failing.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * The unlocked read serves later calls cheaply. The re-check under this database's lock makes
   * racing first callers receive the same USSDCSearchDAO_Impl.
   */
  @Override
  public USSDCSearchDAO DCSearchDao() {
    if (_uSSDCSearchDAO != null) {
      return _uSSDCSearchDAO;
    } else {
      synchronized(this) {
        if(_uSSDCSearchDAO == null) {
          _uSSDCSearchDAO = new USSDCSearchDAO_Impl(this);
        }
        return _uSSDCSearchDAO;
      }
    }
  }

  /**
   * Same lazy pattern as DCSearchDao, for the parcel DAO.
   */
  @Override
  public USSParcelSearchDAO ParcelSearchDao() {
    if (_uSSParcelSearchDAO != null) {
      return _uSSParcelSearchDAO;
    } else {
      synchronized(this) {
        if(_uSSParcelSearchDAO == null) {
          _uSSParcelSearchDAO = new USSParcelSearchDAO_Impl(this);
        }
        return _uSSParcelSearchDAO;
      }
    }
  }

  /**
   * Same pattern again. All three getters lock on this instance, so a first call to one briefly
   * blocks first calls to the others.
   */
  @Override
  public USSReviewSearchDAO ReviewSearchDao() {
    if (_uSSReviewSearchDAO != null) {
      return _uSSReviewSearchDAO;
    } else {
      synchronized(this) {
        if(_uSSReviewSearchDAO == null) {
          _uSSReviewSearchDAO = new USSReviewSearchDAO_Impl(this);
        }
        return _uSSReviewSearchDAO;
      }
    }
  }
}
