/*
 * Defines the Room database that hands out the five DAOs and keeps one shared instance per
 * process, built on the first call to getRoomDatabase. Older schemas are carried forward by three
 * chained migrations, each moving exactly one version. If Room finds no migration path for an
 * upgrade, it drops and recreates the tables instead.
 */
package com.adobe.libs.services.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.adobe.libs.buildingblocks.utils.BBFileUtils;
import com.adobe.libs.services.database.dao.SVBlueHeronDao;
import com.adobe.libs.services.database.dao.SVParcelInfoDao;
import com.adobe.libs.services.database.dao.SVReviewDao;
import com.adobe.libs.services.database.dao.SVSendAndTrackDao;
import com.adobe.libs.services.database.dao.SVSharedFileMetaInfoDao;
import com.adobe.libs.services.utils.SVUtils;

public abstract class SVDatabase extends RoomDatabase
{
    /**
     * Volatile so that a thread skipping the lock in getRoomDatabase sees a fully built instance
     * rather than a partly published one.
     */
    public static volatile SVDatabase sDatabaseInstance;

    /**
     * SQLite cannot change a column's constraints in place, so the table is rebuilt: create a copy
     * whose assetId is a case-insensitive primary key, copy the rows, drop the old table, then
     * rename the copy. The drop has to come before the rename because the old name is still taken
     * until then. Under NOCASE, ids such as "ABC" and "abc" are the same key, so old rows
     * differing only in case would make the copy's INSERT fail.
     */
    private static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database)
        {
            // create new table
            database.execSQL("CREATE TABLE IF NOT EXISTS blue_heron_entity_4_5 "
                             + "(assetId TEXT PRIMARY KEY NOT NULL COLLATE NOCASE, "
                             + "filePath TEXT, "
                             + "modifiedDateAtDownload INTEGER NOT NULL, "
                             + "updatedModifiedDate INTEGER NOT NULL, "
                             + "lastViewedPageNumber INTEGER NOT NULL, "
                             + "bookmarkList TEXT, "
                             + "isRooted INTEGER NOT NULL, "
                             + "type TEXT)"
            );

            // copy the data
            database.execSQL("INSERT INTO blue_heron_entity_4_5 (assetId, filePath, modifiedDateAtDownload, updatedModifiedDate, "
                    + "lastViewedPageNumber, bookmarkList, isRooted, type) SELECT assetId, filePath, modifiedDateAtDownload, "
                    + "updatedModifiedDate, lastViewedPageNumber, bookmarkList, isRooted, type FROM SVBlueHeronEntity");

            // remove the old table
            database.execSQL("DROP TABLE SVBlueHeronEntity");

            // change the table name to the correct one
            database.execSQL("ALTER TABLE blue_heron_entity_4_5 RENAME TO SVBlueHeronEntity");
        }
    };

    private static final Migration MIGRATION_5_6 = new Migration(5, 6)
    {
        @Override
        public void migrate(SupportSQLiteDatabase database)
        {
            // SQLite only accepts a new NOT NULL column when it has a non-null default, so every
            // existing row gets 0.
            database.execSQL("ALTER TABLE SVBlueHeronEntity ADD COLUMN favourite INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE SVSharedFileMetaInfoEntity ADD COLUMN favourite INTEGER NOT NULL DEFAULT 0");
        }
    };

    private static final Migration MIGRATION_6_7 = new Migration(6, 7)
    {
        @Override
        public void migrate(SupportSQLiteDatabase database)
        {
            // Cached entries whose asset ids also appear in review or send-and-track records are
            // removed first, because these subqueries read tables that are emptied just below;
            // doing the deletes the other way round would leave those entries behind.
            database.execSQL("DELETE FROM SVBlueHeronEntity WHERE assetID IN (SELECT assetID FROM SVReviewEntity)");
            database.execSQL("DELETE FROM SVBlueHeronEntity WHERE assetID IN (SELECT assetID FROM SVSendAndTrackEntity)");
            database.execSQL("DELETE FROM SVSharedFileMetaInfoEntity WHERE assetID IN (SELECT assetID FROM SVReviewEntity)");
            database.execSQL("DELETE FROM SVSharedFileMetaInfoEntity WHERE assetID IN (SELECT assetID FROM SVSendAndTrackEntity)");
            // With a null where-clause and null arguments, delete removes every row but keeps the
            // table.
            database.delete("SVReviewEntity", null, null);
            database.delete("SVSendAndTrackEntity", null, null);
            database.delete("SVParcelInfoEntity", null, null);
            // The on-disk Review and SendAndTrack folders under the cloud base directory are
            // emptied to match the tables that were just cleared.
            BBFileUtils.deleteAllFilesInDirectory(SVUtils.getCloudBaseDir() + "/Review", true);
            BBFileUtils.deleteAllFilesInDirectory(SVUtils.getCloudBaseDir() + "/SendAndTrack", true);
        }
    };

    public abstract SVSendAndTrackDao sendAndTrackDao();

    public abstract SVBlueHeronDao blueHeronDao();

    public abstract SVSharedFileMetaInfoDao sharedFileMetaInfoDao();

    public abstract SVReviewDao reviewDao();

    public abstract SVParcelInfoDao parcelInfoDao();

    /**
     * Double-checked locking: the outer null check avoids the lock once the database is built, and
     * the inner check stops two threads that both saw null from each building a database. The
     * application context is used so that the singleton holds no shorter-lived context. Room runs
     * the registered migrations in sequence, so a version-5 file upgrading to 7 runs MIGRATION_5_6
     * and then MIGRATION_6_7.
     */
    public static SVDatabase getRoomDatabase(Context context)
    {
        if (sDatabaseInstance == null) {
            synchronized (SVDatabase.class) {
                if (sDatabaseInstance == null) {
                    // allowMainThreadQueries lets DAO calls run on the main thread, which Room
                    // otherwise rejects.
                    sDatabaseInstance = Room.databaseBuilder(context.getApplicationContext(), SVDatabase.class, "database")
                                            .allowMainThreadQueries()
                                            .addMigrations(MIGRATION_4_5)
                                            .addMigrations(MIGRATION_5_6)
                                            .addMigrations(MIGRATION_6_7)
                                            .fallbackToDestructiveMigration()
                                            .build();
                }
            }
        }
        return sDatabaseInstance;
    }
}
