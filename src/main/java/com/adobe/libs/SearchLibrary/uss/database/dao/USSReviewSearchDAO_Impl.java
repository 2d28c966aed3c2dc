/*
 * Stores review search results in the SQLite table USSReviewSearchTable through Room and reads
 * them back as USSReviewSearchResult objects. Writes use an insert-or-replace adapter that covers
 * all eighteen columns, a delete adapter matched on parcelId, and two reusable statements: one
 * empties the table and one sets the favourite flag. Each write method runs in its own transaction
 * on the calling thread. One shared USSSharedTypeConverter turns the asset and participant lists
 * into single text columns on write and back into lists on read. Reads either return LiveData that
 * re-runs its query whenever the table changes, or return a one-shot list of rows whose parcelId
 * is not in a given set.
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
import com.adobe.libs.SearchLibrary.uss.sendandtrack.response.USSReviewSearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements every USSReviewSearchDAO operation against the single RoomDatabase passed to the
 * constructor; no method keeps state between calls except the reusable statements held in the
 * fields.
 */
public final class USSReviewSearchDAO_Impl implements USSReviewSearchDAO {
    /**
     * Every transaction, statement and query in this class runs against this database, so all
     * writes and reads share its connection handling and invalidation tracker.
     */
    private final RoomDatabase __db;

    /**
     * Writes a whole USSReviewSearchResult row; used by both the single and the list insert
     * methods.
     */
    private final EntityInsertionAdapter<USSReviewSearchResult> __insertionAdapterOfUSSReviewSearchResult;

    /**
     * The only converter instance; the insert binding and both readers go through it, so list
     * columns are encoded and decoded in one consistent way.
     */
    private final USSSharedTypeConverter __uSSSharedTypeConverter = new USSSharedTypeConverter();

    /**
     * Despite its entity type, this adapter uses only parcelId from each object to pick the rows
     * it deletes.
     */
    private final EntityDeletionOrUpdateAdapter<USSReviewSearchResult> __deletionAdapterOfUSSReviewSearchResult;

    /**
     * Reusable statement; each caller must acquire it and then release it so the compiled
     * statement can be handed out again.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllReviewSearchResults;

    /**
     * Reusable two-parameter statement; the parameters must be bound after acquire and before
     * execution.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateFavouriteStatusOfReviewFile;

    /**
     * Only supplies the SQL text and the binding logic; nothing runs against the database until
     * one of the methods below is called.
     */
    public USSReviewSearchDAO_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfUSSReviewSearchResult = new EntityInsertionAdapter<USSReviewSearchResult>(__db) {
            @Override
            public String createQuery() {
                // A row that conflicts on a unique or primary key is replaced instead of raising
                // an error, so inserting the same result twice overwrites it. The column order
                // here fixes the bind indices 1 to 18 used below.
                return "INSERT OR REPLACE INTO `USSReviewSearchTable` (`reviewId`,`ownershipType`,`assetList`,`userStatus`,`closeDate`,`userLastAccessDate`,`subscope`,`parcelId`,`message`,`expireDate`,`userId`,`userStartDate`,`name`,`state`,`createDate`,`modifyDate`,`isFavourite`,`mParticipantList`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, USSReviewSearchResult value) {
                if (value.getReviewId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getReviewId());
                }
                if (value.getOwnershipType() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getOwnershipType());
                }
                final String _tmp;
                // The asset list is stored as one text column; if the converter returns null, the
                // column is NULL.
                _tmp = __uSSSharedTypeConverter.assetListToString(value.getAssetList());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                if (value.getUserStatus() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUserStatus());
                }
                if (value.getCloseDate() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getCloseDate());
                }
                if (value.getUserLastAccessDate() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getUserLastAccessDate());
                }
                if (value.getSubscope() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getSubscope());
                }
                if (value.getParcelId() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getParcelId());
                }
                if (value.getMessage() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getMessage());
                }
                if (value.getExpireDate() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getExpireDate());
                }
                if (value.getUserId() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getUserId());
                }
                if (value.getUserStartDate() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getUserStartDate());
                }
                if (value.getName() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getName());
                }
                if (value.getState() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getState());
                }
                if (value.getCreateDate() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getCreateDate());
                }
                if (value.getModifyDate() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getModifyDate());
                }
                final int _tmp_1;
                // The boolean is stored as an integer, for example true becomes 1 and false
                // becomes 0, so this column is never bound NULL.
                _tmp_1 = value.isFavourite() ? 1 : 0;
                stmt.bindLong(17, _tmp_1);
                final String _tmp_2;
                // The participant list is encoded to text the same way and goes into the
                // mParticipantList column.
                _tmp_2 = __uSSSharedTypeConverter.participantListToString(value.getParticipantList());
                if (_tmp_2 == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, _tmp_2);
                }
            }
        };
        this.__deletionAdapterOfUSSReviewSearchResult = new EntityDeletionOrUpdateAdapter<USSReviewSearchResult>(__db) {
            @Override
            public String createQuery() {
                // Because only parcelId is matched, deleting one object removes every row with
                // that parcelId. An object whose parcelId is null binds NULL, and "= NULL" matches
                // no row in SQL, so nothing is deleted for it.
                return "DELETE FROM `USSReviewSearchTable` WHERE `parcelId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, USSReviewSearchResult value) {
                // Only parcelId is bound; the other fields of the object have no effect on which
                // rows are removed.
                if (value.getParcelId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getParcelId());
                }
            }
        };
        this.__preparedStmtOfDeleteAllReviewSearchResults = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // No WHERE clause, so every row is removed; LiveData observers of the table are
                // then notified and receive an empty list.
                final String _query = "DELETE FROM USSReviewSearchTable";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateFavouriteStatusOfReviewFile = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Changes only the favourite flag, on every row whose parcelId matches; the first
                // placeholder is the flag and the second is the parcelId.
                final String _query = "UPDATE USSReviewSearchTable SET isFavourite = ? WHERE USSReviewSearchTable.parcelId = ? ";
                return _query;
            }
        };
    }

    @Override
    public void insertReviewSearchResult(USSReviewSearchResult reviewSearchResult) {
        // Room check that rejects this blocking call while a coroutine-based transaction is
        // active, where it could deadlock.
        __db.assertNotSuspendingTransaction();
        // setTransactionSuccessful is reached only if the insert does not throw, so a failure is
        // rolled back by endTransaction in the finally block.
        __db.beginTransaction();
        try {
            __insertionAdapterOfUSSReviewSearchResult.insert(reviewSearchResult);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertAllReviewResults(List<USSReviewSearchResult> reviewSearchResults) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Each element goes through the same insert-or-replace binding; if two elements
            // conflict on a key, the later one wins.
            __insertionAdapterOfUSSReviewSearchResult.insert(reviewSearchResults);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteReviewSearchResults(List<USSReviewSearchResult> reviewSearchResults) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Runs the delete statement once per element. The returned count of removed rows is
            // not used, so a caller cannot tell whether anything matched.
            __deletionAdapterOfUSSReviewSearchResult.handleMultiple(reviewSearchResults);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAllReviewSearchResults() {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction starts and released in the finally
        // block after endTransaction, so it is handed back even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllReviewSearchResults.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllReviewSearchResults.release(_stmt);
        }
    }

    @Override
    public void updateFavouriteStatusOfReviewFile(String parcelId, boolean isFavourite) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFavouriteStatusOfReviewFile.acquire();
        // Parameters are bound before the transaction begins; index 1 is the flag and index 2 is
        // the parcelId, in placeholder order.
        int _argIndex = 1;
        final int _tmp;
        _tmp = isFavourite ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        // A null parcelId binds NULL, and "parcelId = NULL" is never true, so the update then
        // affects no rows.
        if (parcelId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, parcelId);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released after endTransaction in every path, so later callers can acquire the
            // statement again.
            __preparedStmtOfUpdateFavouriteStatusOfReviewFile.release(_stmt);
        }
    }

    @Override
    public LiveData<List<USSReviewSearchResult>> getAllReviewSearchResultsByOwnershipType(
            String ownerShipType) {
        final String _sql = "SELECT * FROM USSReviewSearchTable where ownershipType = ?";
        // The parameter is bound once, at call time, and the bound statement is kept by the
        // Callable below for every re-run.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null ownership type binds NULL, and "ownershipType = NULL" matches nothing, so the
        // LiveData then always emits an empty list.
        if (ownerShipType == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, ownerShipType);
        }
        // Watches only USSReviewSearchTable. The false flag means the query does not run inside a
        // transaction. Room runs the Callable on its query executor each time the table is
        // invalidated while observed.
        return __db.getInvalidationTracker().createLiveData(new String[]{"USSReviewSearchTable"}, false, new Callable<List<USSReviewSearchResult>>() {
            @Override
            public List<USSReviewSearchResult> call() throws Exception {
                // Not wrapped in a copying cursor and given no cancellation signal, so the whole
                // result is read straight from this cursor.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column positions are looked up by name on each run, so column order in the
                    // table does not matter, but a missing column throws.
                    final int _cursorIndexOfReviewId = CursorUtil.getColumnIndexOrThrow(_cursor, "reviewId");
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
                    final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavourite");
                    final int _cursorIndexOfMParticipantList = CursorUtil.getColumnIndexOrThrow(_cursor, "mParticipantList");
                    // Sized from the row count, so the list does not have to grow while it is
                    // filled.
                    final List<USSReviewSearchResult> _result = new ArrayList<USSReviewSearchResult>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final USSReviewSearchResult _item;
                        _item = new USSReviewSearchResult();
                        final String _tmpReviewId;
                        _tmpReviewId = _cursor.getString(_cursorIndexOfReviewId);
                        _item.setReviewId(_tmpReviewId);
                        final String _tmpOwnershipType;
                        _tmpOwnershipType = _cursor.getString(_cursorIndexOfOwnershipType);
                        _item.setOwnershipType(_tmpOwnershipType);
                        final String _tmpAssetList;
                        _tmpAssetList = _cursor.getString(_cursorIndexOfAssetList);
                        // Decodes the stored text back into an asset list through the shared
                        // converter; how null or malformed text is handled depends on that
                        // converter.
                        _item.setAssetList(__uSSSharedTypeConverter.stringToAssettList(_tmpAssetList));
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
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsFavourite);
                        // Any nonzero stored value reads as true, so rows written by the insert
                        // adapter or the update statement, which store 1 or 0, map back exactly.
                        _tmpIsFavourite = _tmp != 0;
                        _item.setFavourite(_tmpIsFavourite);
                        final String _tmpMParticipantList;
                        _tmpMParticipantList = _cursor.getString(_cursorIndexOfMParticipantList);
                        // The participant list is rebuilt from its text column through the same
                        // converter that encoded it.
                        _item.setParticipantList(__uSSSharedTypeConverter.stringToParticipantList(_tmpMParticipantList));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed after every run, even if a setter or converter throws
                    // while a row is read.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public List<USSReviewSearchResult> getAllReviewSearchResultsNotInParcelIds(
            List<String> parcelIds) {
        // The IN list is built with one placeholder per id, so its size depends on the input. For
        // example, three ids give "NOT IN (?,?,?)".
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT ");
        _stringBuilder.append("*");
        _stringBuilder.append(" FROM USSReviewSearchTable WHERE USSReviewSearchTable.parcelId NOT IN (");
        // A null list throws here, before any database work. An empty list produces "NOT IN ()",
        // which SQLite accepts and which keeps every row.
        final int _inputSize = parcelIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // One bind argument per id and no other parameters, so the count equals the list size.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : parcelIds) {
            // A null element binds NULL. A NULL inside NOT IN makes the test unknown for every
            // row, so the query then returns an empty list.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex ++;
        }
        // The query runs directly on this thread, so the same Room check as the write methods
        // applies.
        __db.assertNotSuspendingTransaction();
        // Executes once with no copying cursor and no cancellation signal; unlike the LiveData
        // reader, nothing re-runs later.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfReviewId = CursorUtil.getColumnIndexOrThrow(_cursor, "reviewId");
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
            final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavourite");
            final int _cursorIndexOfMParticipantList = CursorUtil.getColumnIndexOrThrow(_cursor, "mParticipantList");
            // Rows are mapped into objects field by field, the same way the LiveData reader does
            // it, and in cursor order.
            final List<USSReviewSearchResult> _result = new ArrayList<USSReviewSearchResult>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final USSReviewSearchResult _item_1;
                _item_1 = new USSReviewSearchResult();
                final String _tmpReviewId;
                _tmpReviewId = _cursor.getString(_cursorIndexOfReviewId);
                _item_1.setReviewId(_tmpReviewId);
                final String _tmpOwnershipType;
                _tmpOwnershipType = _cursor.getString(_cursorIndexOfOwnershipType);
                _item_1.setOwnershipType(_tmpOwnershipType);
                final String _tmpAssetList;
                _tmpAssetList = _cursor.getString(_cursorIndexOfAssetList);
                _item_1.setAssetList(__uSSSharedTypeConverter.stringToAssettList(_tmpAssetList));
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
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsFavourite);
                // Nonzero means favourite, for example a stored 1 gives true and 0 gives false.
                _tmpIsFavourite = _tmp != 0;
                _item_1.setFavourite(_tmpIsFavourite);
                final String _tmpMParticipantList;
                _tmpMParticipantList = _cursor.getString(_cursorIndexOfMParticipantList);
                // Participant text is decoded through the shared converter, as on insert.
                _item_1.setParticipantList(__uSSSharedTypeConverter.stringToParticipantList(_tmpMParticipantList));
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            // The statement is released at once because this one-shot query never runs it again;
            // the cursor is closed first.
            _statement.release();
        }
    }
}
