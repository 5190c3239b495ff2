/*
 * Room queries on the topics table: read all topics or only the non-hidden ones, set one topic's
 * enabled flag by name, and insert topics, where an insert replaces any row that has the same
 * name.
 */
package com.calravel.pma.feature.messaging.data;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface TopicDao {
    @Query("SELECT * FROM topics")
    List<TopicEntity> selectAll();

    /**
     * The boolean hidden column is stored as an integer, so 0 selects the non-hidden rows.
     */
    @Query("SELECT * FROM topics WHERE hidden = 0")
    List<TopicEntity> selectNotHidden();

    /**
     * Updates only an existing row; an unknown name changes nothing and inserts nothing.
     */
    @Query("UPDATE topics SET enabled = :enabled WHERE name = :name")
    void setEnabled(String name, boolean enabled);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<TopicEntity> topics);
}
