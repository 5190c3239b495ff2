/*
 * Reads, adds and purges cache rows; Instant arguments are bound as epoch milliseconds through the
 * record's converter.
 */
package com.calravel.pra.app.cache;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.TypeConverters;

import java.util.List;

import org.threeten.bp.Instant;

@Dao
@TypeConverters(CacheRecord.InstantConverter.class)
public interface CacheRecordDao {

    /**
     * Newest row first, since generated ids grow with each insert; the list is empty when the key
     * is absent.
     */
    @Query("SELECT * FROM CacheRecord WHERE `key` = :key ORDER BY id DESC")
    List<CacheRecord> findByKey(String key);

    @Insert
    long insert(CacheRecord record);

    @Query("DELETE FROM CacheRecord WHERE expireOn < :now")
    int deleteOlderThan(Instant now);
}
