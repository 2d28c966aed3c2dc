/*
 * Keeps one process-wide USSDatabase, built by Room on the first getInstance call. Destructive
 * fallback makes a schema version change or downgrade drop and recreate the tables instead of
 * failing to open.
 */
package com.adobe.libs.SearchLibrary.uss.database;

import android.content.Context;

import androidx.room.Room;

public class USSDatabaseCreator {
    /**
     * Database instance of the persisted database
     */
    private static volatile USSDatabase sDatabaseInstance;

    private static final String USS_DATABASE = "uss_database";

    /**
     * @param context: context within which the database resides
     *
     * @return USSDatabase instance
     */
    public static USSDatabase getInstance(final Context context) {
        // Double-checked locking: the volatile read lets later calls skip the lock, and the inner
        // re-check stops racing first callers from building two databases. Only the first caller's
        // context is used.
        if (sDatabaseInstance == null) {
            synchronized (USSDatabaseCreator.class) {
                if (sDatabaseInstance == null) {
                    sDatabaseInstance = Room.databaseBuilder(context, USSDatabase.class, USS_DATABASE)
                            .fallbackToDestructiveMigration()
                            .fallbackToDestructiveMigrationOnDowngrade()
                            .build();
                }
            }
        }
        return sDatabaseInstance;
    }
}
