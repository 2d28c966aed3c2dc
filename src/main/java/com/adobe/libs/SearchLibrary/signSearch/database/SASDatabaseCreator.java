/*
 * Keeps agreements found by sign search in one SQLite table, reached through a process-wide
 * SQLiteOpenHelper singleton and its inner SignSearchDao. Inserts replace rows that have the same
 * agreementId. Reads come back ordered by modifyDate, descending. The participant list is stored
 * as text through SASTypeConverter. SignSearchDao is an inner, non-static class so its methods
 * open the helper's own readable and writable databases.
 */
package com.adobe.libs.SearchLibrary.signSearch.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.adobe.libs.SearchLibrary.signSearch.SASTypeConverter;
import com.adobe.libs.SearchLibrary.signSearch.response.SASSignAgreement;

import java.util.ArrayList;
import java.util.List;

/** The local store of the last sign search's agreements. */
public class SASDatabaseCreator extends SQLiteOpenHelper {
    private static final String DATABASE = "sign_search_database";
    private static final String TABLE = "SASSignAgreementTable";
    /**
     * volatile makes the double-checked lock in getInstance hand a fully built helper to other
     * threads.
     */
    private static volatile SASDatabaseCreator sInstance;
    /**
     * One DAO per helper; the DAO holds no connection of its own.
     */
    private final SignSearchDao mDao = new SignSearchDao();

    private SASDatabaseCreator(Context context) {
        // Version 1. Raising it makes onUpgrade drop and rebuild the table, losing every stored
        // row.
        super(context, DATABASE, null, 1);
    }

    /**
     * The first caller's context decides the instance, and later contexts are ignored. Keeping the
     * application context means no Activity is held for the life of the process.
     */
    public static SASDatabaseCreator getInstance(Context context) {
        // Checked outside the lock to skip locking once the helper exists, and again inside
        // because another thread may have built it in the meantime.
        if (sInstance == null) {
            synchronized (SASDatabaseCreator.class) {
                if (sInstance == null) {
                    sInstance = new SASDatabaseCreator(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order is the order getAllSignAgreements reads by index, 0 to 4. Adding or
        // moving a column must change that read too.
        db.execSQL("CREATE TABLE " + TABLE + " (agreementId TEXT NOT NULL PRIMARY KEY, name TEXT, status TEXT,"
                + " modifyDate TEXT, participantList TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every stored agreement instead of migrating them; the next insert refills the
        // table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public SignSearchDao signSearchDao() {
        return mDao;
    }

    /** Queries of the agreements table. */
    public class SignSearchDao {
        private final SASTypeConverter mConverter = new SASTypeConverter();

        /**
         * All rows go in one transaction: either every row is stored or, if an insert throws, none
         * is. An empty list commits nothing.
         */
        public void insertAllSignAgreements(List<SASSignAgreement> agreements) {
            // The first call may create or upgrade the database file, so it can take time.
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (SASSignAgreement agreement : agreements) {
                    ContentValues values = new ContentValues();
                    values.put("agreementId", agreement.getAgreementId());
                    values.put("name", agreement.getName());
                    values.put("status", agreement.getStatus());
                    values.put("modifyDate", agreement.getModifyDate());
                    values.put("participantList", mConverter.participantListToString(agreement.getParticipantList()));
                    // With CONFLICT_REPLACE, an agreementId that is already stored has its row
                    // replaced. Storing the same agreements twice therefore leaves one row per
                    // agreement.
                    db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                // Without this mark, endTransaction rolls the inserts back.
                db.setTransactionSuccessful();
            } finally {
                // In finally, so an exception partway through the list still ends the transaction,
                // which then rolls back.
                db.endTransaction();
            }
        }

        public List<SASSignAgreement> getAllSignAgreements() {
            List<SASSignAgreement> agreements = new ArrayList<>();
            // try-with-resources closes the cursor even if building an agreement throws. The sort
            // compares modifyDate as text, which matches time order only when all values share one
            // fixed-width format.
            try (Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, "modifyDate DESC")) {
                while (c.moveToNext()) {
                    // Indices 0 to 4 follow the CREATE TABLE order: agreementId, name, status,
                    // modifyDate, participantList.
                    agreements.add(new SASSignAgreement(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                            mConverter.stringToParticipantList(c.getString(4))));
                }
            }
            return agreements;
        }

        /**
         * A null where clause matches every row. The table itself is kept.
         */
        public void deleteAllSignAgreements() {
            getWritableDatabase().delete(TABLE, null, null);
        }
    }
}
