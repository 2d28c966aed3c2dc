/*
 * Stores SVSharedFileMetaInfoEntity rows in a Room-managed SQLite table of thirteen columns that
 * mix text, integer, real and boolean values. The constructor prepares one insertion adapter and
 * two shared delete statements. insertEntity, deleteAssetId and deleteEntity each run in their own
 * transaction on __db, and the shared statements are released in finally blocks.
 * fetchEntityWithAssetID binds the asset id into a pooled query and rebuilds each matching row
 * through the entity's setters, converting stored integers back to booleans.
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

import com.adobe.libs.services.database.entity.SVSharedFileMetaInfoEntity;

import java.util.ArrayList;
import java.util.List;

public final class SVSharedFileMetaInfoDao_Impl implements SVSharedFileMetaInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SVSharedFileMetaInfoEntity> __insertionAdapterOfSVSharedFileMetaInfoEntity;

  /**
   * Reused for every deleteAssetId call and bound afresh each time.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAssetId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteEntity;

  public SVSharedFileMetaInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSVSharedFileMetaInfoEntity = new EntityInsertionAdapter<SVSharedFileMetaInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // The thirteen columns listed here set placeholder indexes 1 to 13, and bind must follow
        // the same order. OR ABORT makes a constraint conflict throw, and insertEntity's
        // transaction then rolls back.
        return "INSERT OR ABORT INTO `SVSharedFileMetaInfoEntity` (`assetID`,`fileName`,`filePath`,`pageNum`,`zoomLevel`,`offSetX`,`offSetY`,`reflowFontSize`,`viewMode`,`thumbnailStatusKey`,`thumbnail`,`progressState`,`favourite`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SVSharedFileMetaInfoEntity value) {
        if (value.getAssetID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAssetID());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFileName());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFilePath());
        }
        // Numeric fields have no null branch; they are bound as integers or reals straight from
        // the getters.
        stmt.bindLong(4, value.getPageNum());
        stmt.bindDouble(5, value.getZoomLevel());
        stmt.bindLong(6, value.getOffSetX());
        // The offSetY column is fed from getOffsetY, and the read side uses setOffsetY, so the
        // differing spelling is consistent on both paths.
        stmt.bindLong(7, value.getOffsetY());
        // reflowFontSize is written with bindDouble but read back with getFloat, so it round-trips
        // at float precision.
        stmt.bindDouble(8, value.getReflowFontSize());
        stmt.bindLong(9, value.getViewMode());
        stmt.bindLong(10, value.getThumbnailStatusKey());
        if (value.getThumbnail() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getThumbnail());
        }
        final int _tmp;
        // Booleans are stored as 1 or 0 because SQLite has no boolean type; the reader turns any
        // non-zero value back into true.
        _tmp = value.isProgressState() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isFavourite() ? 1 : 0;
        stmt.bindLong(13, _tmp_1);
      }
    };
    this.__preparedStmtOfDeleteAssetId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // assetId matches the assetID column case-insensitively; a null id binds NULL and deletes
        // nothing.
        final String _query = "DELETE FROM SVSharedFileMetaInfoEntity WHERE assetId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteEntity = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause, every row is removed.
        final String _query = "DELETE FROM SVSharedFileMetaInfoEntity";
        return _query;
      }
    };
  }

  /**
   * If the insert throws, setTransactionSuccessful is skipped, so endTransaction rolls the insert
   * back before the exception propagates.
   */
  @Override
  public void insertEntity(SVSharedFileMetaInfoEntity obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSVSharedFileMetaInfoEntity.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAssetId(String assetID) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAssetId.acquire();
    int _argIndex = 1;
    if (assetID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, assetID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // Releasing in finally returns the shared statement for reuse even when the delete throws.
      __db.endTransaction();
      __preparedStmtOfDeleteAssetId.release(_stmt);
    }
  }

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
   * Returns every row with this asset id, or an empty list when none match or when assetID is
   * null; there is no ORDER BY, so the order is not guaranteed.
   */
  @Override
  public List<SVSharedFileMetaInfoEntity> fetchEntityWithAssetID(String assetID) {
    final String _sql = "SELECT * FROM SVSharedFileMetaInfoEntity WHERE assetId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (assetID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, assetID);
    }
    __db.assertNotSuspendingTransaction();
    // Passing false skips the optional in-memory cursor copy, and null means no cancellation
    // signal is used.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // All thirteen indexes are resolved by name before the loop, and any missing column throws
      // at this point.
      final int _cursorIndexOfAssetID = CursorUtil.getColumnIndexOrThrow(_cursor, "assetID");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfPageNum = CursorUtil.getColumnIndexOrThrow(_cursor, "pageNum");
      final int _cursorIndexOfZoomLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "zoomLevel");
      final int _cursorIndexOfOffSetX = CursorUtil.getColumnIndexOrThrow(_cursor, "offSetX");
      final int _cursorIndexOfOffsetY = CursorUtil.getColumnIndexOrThrow(_cursor, "offSetY");
      final int _cursorIndexOfReflowFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "reflowFontSize");
      final int _cursorIndexOfViewMode = CursorUtil.getColumnIndexOrThrow(_cursor, "viewMode");
      final int _cursorIndexOfThumbnailStatusKey = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailStatusKey");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfProgressState = CursorUtil.getColumnIndexOrThrow(_cursor, "progressState");
      final int _cursorIndexOfFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite");
      final List<SVSharedFileMetaInfoEntity> _result = new ArrayList<SVSharedFileMetaInfoEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SVSharedFileMetaInfoEntity _item;
        _item = new SVSharedFileMetaInfoEntity();
        final String _tmpAssetID;
        _tmpAssetID = _cursor.getString(_cursorIndexOfAssetID);
        _item.setAssetID(_tmpAssetID);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final int _tmpPageNum;
        _tmpPageNum = _cursor.getInt(_cursorIndexOfPageNum);
        _item.setPageNum(_tmpPageNum);
        final double _tmpZoomLevel;
        _tmpZoomLevel = _cursor.getDouble(_cursorIndexOfZoomLevel);
        _item.setZoomLevel(_tmpZoomLevel);
        final int _tmpOffSetX;
        _tmpOffSetX = _cursor.getInt(_cursorIndexOfOffSetX);
        _item.setOffSetX(_tmpOffSetX);
        final int _tmpOffsetY;
        _tmpOffsetY = _cursor.getInt(_cursorIndexOfOffsetY);
        _item.setOffsetY(_tmpOffsetY);
        final float _tmpReflowFontSize;
        _tmpReflowFontSize = _cursor.getFloat(_cursorIndexOfReflowFontSize);
        _item.setReflowFontSize(_tmpReflowFontSize);
        final int _tmpViewMode;
        _tmpViewMode = _cursor.getInt(_cursorIndexOfViewMode);
        _item.setViewMode(_tmpViewMode);
        final int _tmpThumbnailStatusKey;
        _tmpThumbnailStatusKey = _cursor.getInt(_cursorIndexOfThumbnailStatusKey);
        _item.setThumbnailStatusKey(_tmpThumbnailStatusKey);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _item.setThumbnail(_tmpThumbnail);
        final boolean _tmpProgressState;
        // Any non-zero integer reads as true, so 1 and 2 both give true while only 0 gives false.
        _tmpProgressState = _cursor.getInt(_cursorIndexOfProgressState) != 0;
        _item.setProgressState(_tmpProgressState);
        final boolean _tmpFavourite;
        _tmpFavourite = _cursor.getInt(_cursorIndexOfFavourite) != 0;
        _item.setFavourite(_tmpFavourite);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if building an entity throws.
      _cursor.close();
      _statement.release();
    }
  }
}
