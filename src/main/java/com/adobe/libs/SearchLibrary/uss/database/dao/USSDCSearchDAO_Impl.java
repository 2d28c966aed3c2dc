/*
 * Stores search results in the SQLite table USSDCSearchTable through Room and reads them back. The
 * constructor builds one insertion adapter and one shared delete statement. The adapter maps each
 * result's seventeen fields to statement parameters, and the single and list inserts both run it
 * inside a transaction. The read walks a cursor over every row and rebuilds each result field by
 * field. The metadata object and the two list fields pass through the same type converter in both
 * directions, so only that converter can turn the stored text back into values.
 */
package com.adobe.libs.SearchLibrary.uss.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.adobe.libs.SearchLibrary.SLSearchDatabaseTypeConverter;
import com.adobe.libs.SearchLibrary.uss.ussCloudSearch.response.USSDCSearchResult;

import java.util.ArrayList;
import java.util.List;

public final class USSDCSearchDAO_Impl implements USSDCSearchDAO {
    /**
     * A single converter instance serves both the binding code and the read path, turning the
     * metadata object and string lists into column text and back again.
     */
    private final SLSearchDatabaseTypeConverter __sLSearchDatabaseTypeConverter = new SLSearchDatabaseTypeConverter();
    private final RoomDatabase __db;
    /**
     * It is built once in the constructor and shared by both insert methods, so single and batch
     * inserts use the same SQL and binding order.
     */
    private final EntityInsertionAdapter<USSDCSearchResult> __insertionAdapterOfUSSDCSearchResult;
    /**
     * It holds the parameterless delete-everything statement, which is acquired and released
     * around each use in deleteAllDCSearchResults.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllDCSearchResults;

    public USSDCSearchDAO_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfUSSDCSearchResult = new EntityInsertionAdapter<USSDCSearchResult>(roomDatabase) {
            // Fills parameters 1 to 17 in the same order as the column list in createQuery, so any
            // change to one must be mirrored in the other. Each nullable string, and each
            // converter output, is bound as SQL NULL when null, because bindString does not accept
            // null.
            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement supportSQLiteStatement, USSDCSearchResult uSSDCSearchResult) {
                if (uSSDCSearchResult.getDocumentCloudAssetType() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, uSSDCSearchResult.getDocumentCloudAssetType());
                }
                if (uSSDCSearchResult.getParentId() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, uSSDCSearchResult.getParentId());
                }
                if (uSSDCSearchResult.getDocumentCloudCreatorId() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, uSSDCSearchResult.getDocumentCloudCreatorId());
                }
                // The metadata object is stored as converter text, and a null result from the
                // converter is stored as NULL.
                String stringFromUSSCustomDocumentCloudMetadata = USSDCSearchDAO_Impl.this.__sLSearchDatabaseTypeConverter.getStringFromUSSCustomDocumentCloudMetadata(uSSDCSearchResult.getUSSCustomDocumentCloudMetadata());
                if (stringFromUSSCustomDocumentCloudMetadata == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, stringFromUSSCustomDocumentCloudMetadata);
                }
                if (uSSDCSearchResult.getRepositoryLastModifiedDate() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, uSSDCSearchResult.getRepositoryLastModifiedDate());
                }
                // The ownershipTypes list becomes a single string, and path at parameter 8 gets
                // the same treatment; getListFromString reverses both on read.
                String stringFromList = USSDCSearchDAO_Impl.this.__sLSearchDatabaseTypeConverter.getStringFromList(uSSDCSearchResult.getOwnershipTypes());
                if (stringFromList == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, stringFromList);
                }
                if (uSSDCSearchResult.getType() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, uSSDCSearchResult.getType());
                }
                String stringFromList2 = USSDCSearchDAO_Impl.this.__sLSearchDatabaseTypeConverter.getStringFromList(uSSDCSearchResult.getPath());
                if (stringFromList2 == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, stringFromList2);
                }
                if (uSSDCSearchResult.getAssetId() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, uSSDCSearchResult.getAssetId());
                }
                if (uSSDCSearchResult.getModifyDate() == null) {
                    supportSQLiteStatement.bindNull(10);
                } else {
                    supportSQLiteStatement.bindString(10, uSSDCSearchResult.getModifyDate());
                }
                if (uSSDCSearchResult.getAssetName() == null) {
                    supportSQLiteStatement.bindNull(11);
                } else {
                    supportSQLiteStatement.bindString(11, uSSDCSearchResult.getAssetName());
                }
                if (uSSDCSearchResult.getRepositoryCreatedDate() == null) {
                    supportSQLiteStatement.bindNull(12);
                } else {
                    supportSQLiteStatement.bindString(12, uSSDCSearchResult.getRepositoryCreatedDate());
                }
                if (uSSDCSearchResult.getAssetType() == null) {
                    supportSQLiteStatement.bindNull(13);
                } else {
                    supportSQLiteStatement.bindString(13, uSSDCSearchResult.getAssetType());
                }
                if (uSSDCSearchResult.getCreateDate() == null) {
                    supportSQLiteStatement.bindNull(14);
                } else {
                    supportSQLiteStatement.bindString(14, uSSDCSearchResult.getCreateDate());
                }
                // Size and the archived flag are primitives, so they have no null branch; the flag
                // is stored as 1 for true and 0 for false.
                supportSQLiteStatement.bindLong(15, uSSDCSearchResult.getSize());
                supportSQLiteStatement.bindLong(16, uSSDCSearchResult.isIsArchived() ? 1L : 0L);
                if (uSSDCSearchResult.getLastAccessDate() == null) {
                    supportSQLiteStatement.bindNull(17);
                } else {
                    supportSQLiteStatement.bindString(17, uSSDCSearchResult.getLastAccessDate());
                }
            }

            // With INSERT OR REPLACE, a row that conflicts with an existing one on a key
            // constraint replaces it instead of failing, so reinserting a result overwrites the
            // stored copy.
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "INSERT OR REPLACE INTO `USSDCSearchTable` (`documentCloudAssetType`,`parentId`,`documentCloudCreatorId`,`mUSSCustomDocumentCloudMetadata`,`repositoryLastModifiedDate`,`ownershipTypes`,`type`,`path`,`assetId`,`modifyDate`,`assetName`,`repositoryCreatedDate`,`assetType`,`createDate`,`size`,`isArchived`,`lastAccessDate`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // The statement has no placeholders, so the same compiled statement can be acquired and
        // released repeatedly without rebinding.
        this.__preparedStmtOfDeleteAllDCSearchResults = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM USSDCSearchTable";
            }
        };
    }

    @Override // com.adobe.libs.SearchLibrary.uss.database.dao.USSDCSearchDAO
    public void insertDCSearchResult(USSDCSearchResult uSSDCSearchResult) {
        // The insert commits only if it returns normally; endTransaction in finally rolls the
        // transaction back if the insert throws.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfUSSDCSearchResult.insert(uSSDCSearchResult);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // com.adobe.libs.SearchLibrary.uss.database.dao.USSDCSearchDAO
    public void insertAllDCSearchResults(List<USSDCSearchResult> list) {
        // The whole list is written in one transaction, so an exception partway through leaves
        // none of its rows stored.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfUSSDCSearchResult.insert(list);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // com.adobe.libs.SearchLibrary.uss.database.dao.USSDCSearchDAO
    public void deleteAllDCSearchResults() {
        this.__db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released only after endTransaction,
        // inside finally, so it goes back for reuse even when the delete throws.
        SupportSQLiteStatement acquire = this.__preparedStmtOfDeleteAllDCSearchResults.acquire();
        this.__db.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAllDCSearchResults.release(acquire);
        }
    }

    @Override // com.adobe.libs.SearchLibrary.uss.database.dao.USSDCSearchDAO
    public List<USSDCSearchResult> getAllDCSearchResults() {
        // The argument count is zero because the SQL has no placeholders; the query object is
        // handed back by release in the finally block.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM USSDCSearchTable", 0);
        this.__db.assertNotSuspendingTransaction();
        // Passing false returns the cursor without copying it, and null means the query runs with
        // no cancellation signal.
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            // Each index lookup throws if its column is missing, so a table lacking any of these
            // seventeen columns fails before any row is read.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "documentCloudAssetType");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "parentId");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "documentCloudCreatorId");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "mUSSCustomDocumentCloudMetadata");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "repositoryLastModifiedDate");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "ownershipTypes");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "type");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "path");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "assetId");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "modifyDate");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "assetName");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "repositoryCreatedDate");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "assetType");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "createDate");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "size");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "isArchived");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "lastAccessDate");
            // The list is sized to the row count, so an empty table yields an empty list rather
            // than null.
            ArrayList<USSDCSearchResult> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                USSDCSearchResult uSSDCSearchResult = new USSDCSearchResult();
                uSSDCSearchResult.setDocumentCloudAssetType(query.getString(columnIndexOrThrow));
                uSSDCSearchResult.setParentId(query.getString(columnIndexOrThrow2));
                uSSDCSearchResult.setDocumentCloudCreatorId(query.getString(columnIndexOrThrow3));
                // The stored text is turned back into the metadata object by the same converter
                // that wrote it in bind.
                uSSDCSearchResult.setUSSCustomDocumentCloudMetadata(this.__sLSearchDatabaseTypeConverter.getCustomDocumentCloudMetadataFromString(query.getString(columnIndexOrThrow4)));
                uSSDCSearchResult.setRepositoryLastModifiedDate(query.getString(columnIndexOrThrow5));
                uSSDCSearchResult.setOwnershipTypes(this.__sLSearchDatabaseTypeConverter.getListFromString(query.getString(columnIndexOrThrow6)));
                uSSDCSearchResult.setType(query.getString(columnIndexOrThrow7));
                uSSDCSearchResult.setPath(this.__sLSearchDatabaseTypeConverter.getListFromString(query.getString(columnIndexOrThrow8)));
                uSSDCSearchResult.setAssetId(query.getString(columnIndexOrThrow9));
                uSSDCSearchResult.setModifyDate(query.getString(columnIndexOrThrow10));
                uSSDCSearchResult.setAssetName(query.getString(columnIndexOrThrow11));
                uSSDCSearchResult.setRepositoryCreatedDate(query.getString(columnIndexOrThrow12));
                uSSDCSearchResult.setAssetType(query.getString(columnIndexOrThrow13));
                uSSDCSearchResult.setCreateDate(query.getString(columnIndexOrThrow14));
                uSSDCSearchResult.setSize(query.getInt(columnIndexOrThrow15));
                // Any nonzero value reads as true, which matches the 1 that bind writes for an
                // archived result.
                uSSDCSearchResult.setIsArchived(query.getInt(columnIndexOrThrow16) != 0);
                uSSDCSearchResult.setLastAccessDate(query.getString(columnIndexOrThrow17));
                arrayList.add(uSSDCSearchResult);
            }
            return arrayList;
        } finally {
            // The cursor is closed and the query released even when building a row throws partway
            // through the loop.
            query.close();
            acquire.release();
        }
    }
}
