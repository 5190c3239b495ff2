/*
 * Room database with a single table, the messaging topics, reached through TopicDao.
 */
package com.calravel.pma.app.data.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.calravel.pma.feature.messaging.data.TopicDao;
import com.calravel.pma.feature.messaging.data.TopicEntity;

/**
 * Version 1 with exportSchema off, so Room writes no schema file for it.
 */
@Database(entities = {TopicEntity.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract TopicDao getTopicDao();
}
