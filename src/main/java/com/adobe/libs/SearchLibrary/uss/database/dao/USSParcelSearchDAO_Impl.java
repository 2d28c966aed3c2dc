/*
 * Stores parcel search results in USSParcelSearchTable through Room and reads them back. Writes go
 * through an insert-or-replace adapter, a delete-by-parcelId adapter, or one of two reusable
 * statements (clear the table, set the favourite flag). Asset and participant lists pass through
 * the shared USSSharedTypeConverter as strings on the way in and are rebuilt from strings on the
 * way out, while isFavourite is kept as 1 or 0. Each write first checks that it is not inside a
 * suspending transaction and then runs in its own transaction. One read returns LiveData that
 * re-runs its query when the table changes; the other returns a list at once.
 */
package com.adobe.libs.SearchLibrary.uss.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.adobe.libs.SearchLibrary.uss.sendandtrack.USSSharedTypeConverter;
import com.adobe.libs.SearchLibrary.uss.sendandtrack.response.USSParcelSearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Each public method maps one USSParcelSearchDAO operation onto the statements and adapters built
 * once in the constructor.
 */
public final class USSParcelSearchDAO_Impl implements USSParcelSearchDAO {
    private final RoomDatabase __db;
    
    /**
     * The single converter instance is shared by the insertion adapter and both read paths, so
     * lists are flattened and rebuilt the same way everywhere.
     */
    private final USSSharedTypeConverter __uSSSharedTypeConverter;
    
    /**
     * Holds the compiled insert statement and binds each USSParcelSearchResult into it on every
     * insert call.
     */
    private final EntityInsertionAdapter<USSParcelSearchResult> __insertionAdapterOfUSSParcelSearchResult;
    
    private final EntityDeletionOrUpdateAdapter<USSParcelSearchResult> __deletionAdapterOfUSSParcelSearchResult;
    
    /**
     * Shared statements compile their SQL once and are handed out by acquire() and returned by
     * release(), so every caller must release what it acquires.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllParcelSearchResults;
    
    private final SharedSQLiteStatement __preparedStmtOfUpdateFavouriteStatusOfParcel;
    
    /**
     * Each adapter and statement keeps a reference to the database passed here, so this DAO is
     * tied to that one RoomDatabase.
     */
    public USSParcelSearchDAO_Impl(RoomDatabase __db) {
        this.__uSSSharedTypeConverter = new USSSharedTypeConverter();
        this.__db = __db;
        this.__insertionAdapterOfUSSParcelSearchResult = new EntityInsertionAdapter<USSParcelSearchResult>(__db) {
            @Override
            public String createQuery() {
                // On a constraint conflict, OR REPLACE overwrites the existing row instead of
                // failing. The column order fixes the bind indexes, so position 1 is ownershipType
                // and position 17 is mParticipantList; adding a column means updating both this
                // list and bind().
                return "INSERT OR REPLACE INTO `USSParcelSearchTable` (`ownershipType`,`assetList`,`userStatus`,`closeDate`,`userLastAccessDate`,`subscope`,`parcelId`,`message`,`expireDate`,`userId`,`userStartDate`,`name`,`state`,`createDate`,`modifyDate`,`isFavourite`,`mParticipantList`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, USSParcelSearchResult value) {
                // bindString does not take null, so every nullable string is checked first and
                // stored as SQL NULL when it is absent.
                if (value.getOwnershipType() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getOwnershipType());
                }
                final String _tmp;
                // The asset list is stored as the converter's string form; if the converter
                // returns null, the column holds NULL.
                _tmp = __uSSSharedTypeConverter.assetListToString(value.getAssetList());
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmp);
                }
                if (value.getUserStatus() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUserStatus());
                }
                if (value.getCloseDate() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getCloseDate());
                }
                if (value.getUserLastAccessDate() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getUserLastAccessDate());
                }
                if (value.getSubscope() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getSubscope());
                }
                if (value.getParcelId() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getParcelId());
                }
                if (value.getMessage() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getMessage());
                }
                if (value.getExpireDate() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getExpireDate());
                }
                if (value.getUserId() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getUserId());
                }
                if (value.getUserStartDate() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getUserStartDate());
                }
                if (value.getName() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getName());
                }
                if (value.getState() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getState());
                }
                if (value.getCreateDate() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getCreateDate());
                }
                if (value.getModifyDate() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getModifyDate());
                }
                final int _tmp_1;
                // The primitive boolean is never null and is stored as an integer: true gives 1
                // and false gives 0.
                _tmp_1 = value.isFavourite() ? 1 : 0;
                stmt.bindLong(16, _tmp_1);
                final String _tmp_2;
                // The participant list follows the same path as the asset list and is bound to the
                // last placeholder, 17.
                _tmp_2 = __uSSSharedTypeConverter.participantListToString(value.getParticipantList());
                if (_tmp_2 == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, _tmp_2);
                }
            }
        };
        this.__deletionAdapterOfUSSParcelSearchResult = new EntityDeletionOrUpdateAdapter<USSParcelSearchResult>(__db) {
            @Override
            public String createQuery() {
                // Only parcelId is compared, so the other fields of the passed object play no part
                // in which row is removed.
                return "DELETE FROM `USSParcelSearchTable` WHERE `parcelId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, USSParcelSearchResult value) {
                // A null parcelId binds NULL, and `parcelId = NULL` is never true in SQL, so that
                // object deletes nothing.
                if (value.getParcelId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getParcelId());
                }
            }
        };
        this.__preparedStmtOfDeleteAllParcelSearchResults = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // With no WHERE clause, this removes every row in the table.
                final String _query = "DELETE FROM USSParcelSearchTable";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateFavouriteStatusOfParcel = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Placeholder 1 takes the flag as 1 or 0 and placeholder 2 takes the parcel id,
                // matching the bind order in updateFavouriteStatusOfParcel.
                final String _query = "UPDATE USSParcelSearchTable SET isFavourite = ? WHERE USSParcelSearchTable.parcelId = ? ";
                return _query;
            }
        };
    }
    
    @Override
    public void insertParcelSearchResult(USSParcelSearchResult parcelSearchTable) {
        // This blocking write must not run inside a suspending Room transaction, and the assertion
        // enforces that.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // setTransactionSuccessful is reached only if the insert returns normally; if it
            // throws, endTransaction in finally rolls the change back.
            __insertionAdapterOfUSSParcelSearchResult.insert(parcelSearchTable);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
    
    @Override
    public void insertAllParcelSearchResults(List<USSParcelSearchResult> parcelSearchResultsList) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The whole list is written inside one transaction, so either every row is stored or
            // none is.
            __insertionAdapterOfUSSParcelSearchResult.insert(parcelSearchResultsList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
    
    @Override
    public void deleteParcelSearchResults(List<USSParcelSearchResult> parcelSearchTables) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple runs the delete once per element inside this transaction. The row
            // count it returns is discarded, and an empty list changes nothing.
            __deletionAdapterOfUSSParcelSearchResult.handleMultiple(parcelSearchTables);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
    
    @Override
    public void deleteAllParcelSearchResults() {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction begins and released in finally, so it
        // goes back for reuse even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllParcelSearchResults.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllParcelSearchResults.release(_stmt);
        }
    }
    
    @Override
    public void updateFavouriteStatusOfParcel(String parcelId, boolean isFavourite) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFavouriteStatusOfParcel.acquire();
        // Both arguments are bound before the transaction begins. For example, (id "p1", true)
        // binds 1 to placeholder 1 and "p1" to placeholder 2.
        int _argIndex = 1;
        final int _tmp;
        _tmp = isFavourite ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        if (parcelId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, parcelId);
        }
        __db.beginTransaction();
        try {
            // The number of affected rows is ignored, so an unknown or null parcelId just updates
            // zero rows without error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateFavouriteStatusOfParcel.release(_stmt);
        }
    }
    
    @Override
    public LiveData<List<USSParcelSearchResult>> getAllParcelSearchResultsByOwnershipType(
            final String ownershipType) {
        final String _sql = "SELECT * FROM USSParcelSearchTable where ownershipType = ?";
        // The query is acquired with room for one argument, the ownership type.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null ownership type binds NULL, and `= NULL` matches no row, so the result is an empty
        // list.
        if (ownershipType == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, ownershipType);
        }
        // The LiveData watches USSParcelSearchTable and re-runs the Callable whenever that table
        // is invalidated. The statement is bound once here and reused on every re-run.
        return __db.getInvalidationTracker().createLiveData(new String[]{"USSParcelSearchTable"}, false, new Callable<List<USSParcelSearchResult>>() {
            @Override
            public List<USSParcelSearchResult> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column indexes are looked up by name once per run, so the column order of
                    // SELECT * does not matter; a missing column throws.
                    final int _cursorIndexOfOwnershipType = CursorUtil.getColumnIndexOrThrow(_cursor, "ownershipType");
                    final int _cursorIndexOfAssetList = CursorUtil.getColumnIndexOrThrow(_cursor, "assetList");
                    final int _cursorIndexOfUserStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "userStatus");
                    final int _cursorIndexOfCloseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "closeDate");
                    final int _cursorIndexOfUserLastAccessDate = CursorUtil.getColumnIndexOrThrow(_cursor, "userLastAccessDate");
                    final int _cursorIndexOfSubscope = CursorUtil.getColumnIndexOrThrow(_cursor, "subscope");
                    final int _cursorIndexOfParcelId = CursorUtil.getColumnIndexOrThrow(_cursor, "parcelId");
                    final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
                    final int _cursorIndexOfExpireDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expireDate");
                    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
                    final int _cursorIndexOfUserStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "userStartDate");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
                    final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
                    final int _cursorIndexOfModifyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyDate");
                    final int _cursorIndexOfFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavourite");
                    final int _cursorIndexOfParticipantList = CursorUtil.getColumnIndexOrThrow(_cursor, "mParticipantList");
                    // The list is sized from the row count up front, so zero rows give an empty
                    // list rather than null.
                    final List<USSParcelSearchResult> _result = new ArrayList<USSParcelSearchResult>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final USSParcelSearchResult _item;
                        _item = new USSParcelSearchResult();
                        final String _tmpOwnershipType;
                        _tmpOwnershipType = _cursor.getString(_cursorIndexOfOwnershipType);
                        _item.setOwnershipType(_tmpOwnershipType);
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfAssetList);
                        // The stored string goes back through the same converter that wrote it; a
                        // NULL column passes null to stringToAssettList.
                        _item.setAssetList(__uSSSharedTypeConverter.stringToAssettList(_tmp));
                        final String _tmpUserStatus;
                        _tmpUserStatus = _cursor.getString(_cursorIndexOfUserStatus);
                        _item.setUserStatus(_tmpUserStatus);
                        final String _tmpCloseDate;
                        _tmpCloseDate = _cursor.getString(_cursorIndexOfCloseDate);
                        _item.setCloseDate(_tmpCloseDate);
                        final String _tmpUserLastAccessDate;
                        _tmpUserLastAccessDate = _cursor.getString(_cursorIndexOfUserLastAccessDate);
                        _item.setUserLastAccessDate(_tmpUserLastAccessDate);
                        final String _tmpSubscope;
                        _tmpSubscope = _cursor.getString(_cursorIndexOfSubscope);
                        _item.setSubscope(_tmpSubscope);
                        final String _tmpParcelId;
                        _tmpParcelId = _cursor.getString(_cursorIndexOfParcelId);
                        _item.setParcelId(_tmpParcelId);
                        final String _tmpMessage;
                        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                        _item.setMessage(_tmpMessage);
                        final String _tmpExpireDate;
                        _tmpExpireDate = _cursor.getString(_cursorIndexOfExpireDate);
                        _item.setExpireDate(_tmpExpireDate);
                        final String _tmpUserId;
                        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                        _item.setUserId(_tmpUserId);
                        final String _tmpUserStartDate;
                        _tmpUserStartDate = _cursor.getString(_cursorIndexOfUserStartDate);
                        _item.setUserStartDate(_tmpUserStartDate);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        _item.setName(_tmpName);
                        final String _tmpState;
                        _tmpState = _cursor.getString(_cursorIndexOfState);
                        _item.setState(_tmpState);
                        final String _tmpCreateDate;
                        _tmpCreateDate = _cursor.getString(_cursorIndexOfCreateDate);
                        _item.setCreateDate(_tmpCreateDate);
                        final String _tmpModifyDate;
                        _tmpModifyDate = _cursor.getString(_cursorIndexOfModifyDate);
                        _item.setModifyDate(_tmpModifyDate);
                        final boolean _tmpIsFavourite;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfFavourite);
                        // Any nonzero stored value reads as true: 1 gives true and 0 gives false.
                        _tmpIsFavourite = _tmp_1 != 0;
                        _item.setFavourite(_tmpIsFavourite);
                        final String _tmp_2;
                        _tmp_2 = _cursor.getString(_cursorIndexOfParticipantList);
                        _item.setParticipantList(__uSSSharedTypeConverter.stringToParticipantList(_tmp_2));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here. The statement must stay usable for later
                    // re-runs, so it is not released at this point.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The statement is released only when this Callable is finalized, once the
                // LiveData can no longer re-run it.
                _statement.release();
            }
        });
    }
    
    @Override
    public List<USSParcelSearchResult> getAllParcelSearchResultsNotInParcelIds(
            List<String> parcelIdsList) {
        // Builds NOT IN with one placeholder for each id. For example, three ids give `NOT IN
        // (?,?,?)`. parcelIdsList must not be null, because size() is called on it.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT ");
        _stringBuilder.append("*");
        _stringBuilder.append(" FROM USSParcelSearchTable WHERE USSParcelSearchTable.parcelId NOT IN (");
        final int _inputSize = parcelIdsList.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The query has no fixed arguments, so the argument count equals the number of ids.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : parcelIdsList) {
            // A null id binds NULL. In SQL, NOT IN with a NULL in the list is never true, so that
            // call returns no rows.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // Unlike the LiveData read, this query runs straight away on the caller's thread and
        // returns a finished list.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfOwnershipType = CursorUtil.getColumnIndexOrThrow(_cursor, "ownershipType");
            final int _cursorIndexOfAssetList = CursorUtil.getColumnIndexOrThrow(_cursor, "assetList");
            final int _cursorIndexOfUserStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "userStatus");
            final int _cursorIndexOfCloseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "closeDate");
            final int _cursorIndexOfUserLastAccessDate = CursorUtil.getColumnIndexOrThrow(_cursor, "userLastAccessDate");
            final int _cursorIndexOfSubscope = CursorUtil.getColumnIndexOrThrow(_cursor, "subscope");
            final int _cursorIndexOfParcelId = CursorUtil.getColumnIndexOrThrow(_cursor, "parcelId");
            final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
            final int _cursorIndexOfExpireDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expireDate");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfUserStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "userStartDate");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
            final int _cursorIndexOfModifyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyDate");
            final int _cursorIndexOfFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavourite");
            final int _cursorIndexOfParticipantList = CursorUtil.getColumnIndexOrThrow(_cursor, "mParticipantList");
            final List<USSParcelSearchResult> _result = new ArrayList<USSParcelSearchResult>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // The name _item_1 avoids a clash with the loop variable _item used for the ids
                // above.
                final USSParcelSearchResult _item_1;
                _item_1 = new USSParcelSearchResult();
                final String _tmpOwnershipType;
                _tmpOwnershipType = _cursor.getString(_cursorIndexOfOwnershipType);
                _item_1.setOwnershipType(_tmpOwnershipType);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfAssetList);
                _item_1.setAssetList(__uSSSharedTypeConverter.stringToAssettList(_tmp));
                final String _tmpUserStatus;
                _tmpUserStatus = _cursor.getString(_cursorIndexOfUserStatus);
                _item_1.setUserStatus(_tmpUserStatus);
                final String _tmpCloseDate;
                _tmpCloseDate = _cursor.getString(_cursorIndexOfCloseDate);
                _item_1.setCloseDate(_tmpCloseDate);
                final String _tmpUserLastAccessDate;
                _tmpUserLastAccessDate = _cursor.getString(_cursorIndexOfUserLastAccessDate);
                _item_1.setUserLastAccessDate(_tmpUserLastAccessDate);
                final String _tmpSubscope;
                _tmpSubscope = _cursor.getString(_cursorIndexOfSubscope);
                _item_1.setSubscope(_tmpSubscope);
                final String _tmpParcelId;
                _tmpParcelId = _cursor.getString(_cursorIndexOfParcelId);
                _item_1.setParcelId(_tmpParcelId);
                final String _tmpMessage;
                _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                _item_1.setMessage(_tmpMessage);
                final String _tmpExpireDate;
                _tmpExpireDate = _cursor.getString(_cursorIndexOfExpireDate);
                _item_1.setExpireDate(_tmpExpireDate);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                _item_1.setUserId(_tmpUserId);
                final String _tmpUserStartDate;
                _tmpUserStartDate = _cursor.getString(_cursorIndexOfUserStartDate);
                _item_1.setUserStartDate(_tmpUserStartDate);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item_1.setName(_tmpName);
                final String _tmpState;
                _tmpState = _cursor.getString(_cursorIndexOfState);
                _item_1.setState(_tmpState);
                final String _tmpCreateDate;
                _tmpCreateDate = _cursor.getString(_cursorIndexOfCreateDate);
                _item_1.setCreateDate(_tmpCreateDate);
                final String _tmpModifyDate;
                _tmpModifyDate = _cursor.getString(_cursorIndexOfModifyDate);
                _item_1.setModifyDate(_tmpModifyDate);
                final boolean _tmpIsFavourite;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfFavourite);
                _tmpIsFavourite = _tmp_1 != 0;
                _item_1.setFavourite(_tmpIsFavourite);
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfParticipantList);
                // The row is filled field by field exactly as in the LiveData read, so a change to
                // the columns must be made in both loops.
                _item_1.setParticipantList(__uSSSharedTypeConverter.stringToParticipantList(_tmp_2));
                _result.add(_item_1);
            }
            return _result;
        } finally {
            // Both the cursor and the pooled statement are released in finally, because this
            // one-shot query is not reused.
            _cursor.close();
            _statement.release();
        }
    }
}
