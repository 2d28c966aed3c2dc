/*
 * Lazily builds and caches one process-wide Room database holding a FileDescriptor table and
 * exposes its DAO.
 */
package com.adobe.dcmscan.util;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {FileDescriptor.class}, version = 2)
public abstract class AppDatabase extends RoomDatabase {
    public static AppDatabase sDatabase;

    public abstract FileDescriptorDao fileDescriptorDao();

    public static AppDatabase getDatabase(final Context context) {
        if (sDatabase == null) {
            // Built from the application context so the cached instance holds no activity; on a
            // schema version change without a migration the tables are dropped and rebuilt.
            sDatabase = Room.databaseBuilder(context.getApplicationContext(),
                    AppDatabase.class, "FileDescriptorDatabase")
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return sDatabase;
    }
}
