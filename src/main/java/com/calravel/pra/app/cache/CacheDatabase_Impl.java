/*
 * Backs a Room database holding one CacheRecord table of key, value and expireOn rows, indexed by
 * key, at schema version 1. createOpenHelper wires a RoomOpenHelper delegate that creates, drops
 * and validates this table and relays open, create and destructive-migration events to registered
 * callbacks. createInvalidationTracker lets Room observe the table for change notifications,
 * clearAllTables empties it off the main thread, and keyValueDao hands out one lazily built DAO
 * per database instance.
 */
package com.calravel.pra.app.cache;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CacheDatabase_Impl extends CacheDatabase {
    // Volatile so the double-checked locking in keyValueDao publishes a fully built DAO to other
    // threads.
    private volatile CacheRecordDao _cacheRecordDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate reports schema version 1; the two strings passed after it are the identity
        // hashes RoomOpenHelper compares with the one stored in room_master_table when the
        // database opens.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // id is the only NOT NULL column; key, value and expireOn may hold NULL, and
                // AUTOINCREMENT stops SQLite from reusing ids of deleted rows.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `CacheRecord` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `key` TEXT, `value` TEXT, `expireOn` INTEGER)");
                // The key index is not unique, so several rows may share one key.
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_CacheRecord_key` ON `CacheRecord` (`key`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Records the schema identity hash; it must match the hash handed to
                // RoomOpenHelper below, or Room rejects the database on open.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6285c8691d3738913dde2f49213929f2')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // After the table is dropped, each registered callback is told of the destructive
                // migration.
                _db.execSQL("DROP TABLE IF EXISTS `CacheRecord`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before the invalidation tracker and the callbacks run, so they
                // can already use the open database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Builds the expected table description and compares it with the one read from the
                // database. Column arguments are name, type, NOT NULL flag, primary key position
                // (1 for id, 0 for the rest) and default value; any difference in columns, foreign
                // keys or the key index yields a failed result carrying both descriptions.
                final HashMap<String, TableInfo.Column> _columnsCacheRecord = new HashMap<String, TableInfo.Column>(4);
                _columnsCacheRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheRecord.put("key", new TableInfo.Column("key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheRecord.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheRecord.put("expireOn", new TableInfo.Column("expireOn", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCacheRecord = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCacheRecord = new HashSet<TableInfo.Index>(1);
                _indicesCacheRecord.add(new TableInfo.Index("index_CacheRecord_key", false, Arrays.asList("key")));
                final TableInfo _infoCacheRecord = new TableInfo("CacheRecord", _columnsCacheRecord, _foreignKeysCacheRecord, _indicesCacheRecord);
                final TableInfo _existingCacheRecord = TableInfo.read(_db, "CacheRecord");
                if (!_infoCacheRecord.equals(_existingCacheRecord)) {
                    return new RoomOpenHelper.ValidationResult(false, "CacheRecord(com.calravel.pra.app.cache.CacheRecord).\n"
                            + " Expected:\n" + _infoCacheRecord + "\n"
                            + " Found:\n" + _existingCacheRecord);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "6285c8691d3738913dde2f49213929f2", "1f51d4dfe3e946e651931441a7017da2");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // With no shadow tables or views, the tracker watches only the CacheRecord table.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "CacheRecord");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, since the delete and VACUUM block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete runs in a transaction; finally always ends it, even on failure, then
            // forces a full WAL checkpoint and runs VACUUM to shrink the file, skipping VACUUM
            // while an outer transaction is still open because SQLite refuses it inside one.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `CacheRecord`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Lists the type converters each DAO needs so Room can check they were supplied.
        _typeConvertersMap.put(CacheRecordDao.class, CacheRecordDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public CacheRecordDao keyValueDao() {
        // The unsynchronized read serves the common case; the second check under the lock ensures
        // only one CacheRecordDao_Impl is built per database.
        if (_cacheRecordDao != null) {
            return _cacheRecordDao;
        } else {
            synchronized(this) {
                if(_cacheRecordDao == null) {
                    _cacheRecordDao = new CacheRecordDao_Impl(this);
                }
                return _cacheRecordDao;
            }
        }
    }
}
