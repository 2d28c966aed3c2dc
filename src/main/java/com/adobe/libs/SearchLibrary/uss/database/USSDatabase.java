/*
 * Room database type with abstract accessors for three DAOs; USSDatabase_Impl implements them, and
 * USSDatabaseCreator builds the one shared instance.
 */
package com.adobe.libs.SearchLibrary.uss.database;

import androidx.room.RoomDatabase;

import com.adobe.libs.SearchLibrary.uss.database.dao.USSDCSearchDAO;
import com.adobe.libs.SearchLibrary.uss.database.dao.USSParcelSearchDAO;
import com.adobe.libs.SearchLibrary.uss.database.dao.USSReviewSearchDAO;

public abstract class USSDatabase extends RoomDatabase {
    public abstract USSDCSearchDAO DCSearchDao();
    public abstract USSParcelSearchDAO ParcelSearchDao();
    public abstract USSReviewSearchDAO ReviewSearchDao();
}
