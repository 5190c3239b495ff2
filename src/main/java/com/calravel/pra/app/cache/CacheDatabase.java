/*
 * Room database holding only the CacheRecord table, reached through its single DAO.
 */
package com.calravel.pra.app.cache;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {CacheRecord.class}, version = 1, exportSchema = false)
public abstract class CacheDatabase extends RoomDatabase {

    public abstract CacheRecordDao keyValueDao();
}
