/*
 * Room row of a key-value cache with an optional expiry, stored as epoch milliseconds through
 * InstantConverter. Rows are only ever inserted, each with a generated id, so one key can have
 * several rows.
 */
package com.calravel.pra.app.cache;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverter;
import androidx.room.TypeConverters;

import org.threeten.bp.Instant;

@Entity(indices = {@Index("key")})
@TypeConverters(CacheRecord.InstantConverter.class)
public class CacheRecord {
    // Left at 0 by create, so Room assigns the id on insert.
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String key;
    public String value;
    public Instant expireOn;

    public static CacheRecord create(String key, String value) {
        // A null expiry is stored as SQL NULL, and deleteOlderThan never removes such a row, since
        // NULL < now is not true in SQL.
        return create(key, value, null);
    }

    public static CacheRecord create(String key, String value, Instant expireOn) {
        CacheRecord record = new CacheRecord();
        record.key = key;
        record.value = value;
        record.expireOn = expireOn;
        return record;
    }

    public String getValue() {
        return value;
    }

    public Instant getExpireOn() {
        return expireOn;
    }

    public static class InstantConverter {
        @TypeConverter
        public static Long toMillis(Instant instant) {
            return instant == null ? null : instant.toEpochMilli();
        }

        @TypeConverter
        public static Instant fromMillis(Long millis) {
            return millis == null ? null : Instant.ofEpochMilli(millis);
        }
    }
}
