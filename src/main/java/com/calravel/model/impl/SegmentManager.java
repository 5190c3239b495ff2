package com.calravel.model.impl;

import com.calravel.pra.app.cache.CacheRecord;
import com.calravel.pra.app.cache.CacheRecordDao;
import com.calravel.rbm.data.Segment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.threeten.bp.Instant;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * Keeps the segments of the loaded feeds for their detail screens: each gets an internal id (the id of a cache
 * record holding its feed url, kept for a day) by which it is found again.
 */
class SegmentManager {

    private static final String KEY = "segment-feed-url";

    private final CacheRecordDao cacheDao;
    /**
     * Kept only in memory: after the process restarts, an id from the cache finds no segment.
     */
    private final Map<Long, Segment> segments = new ConcurrentHashMap<>();

    SegmentManager(CacheRecordDao cacheDao) {
        this.cacheDao = cacheDao;
    }

    void addToCache(String feedUrl, Segment segment) {
        // The record's row id is the internal id. Adding the same feed url twice gives two records
        // and two ids.
        final long internalId = cacheDao.insert(CacheRecord.create(KEY, feedUrl, Instant.now().plus(1, ChronoUnit.DAYS)));
        segment.setInternalId(internalId);
        segments.put(internalId, segment);
    }

    Segment getSegmentByInternalId(long internalId) {
        return segments.get(internalId);
    }

    void clearCache() {
        // Every in-memory segment goes, but only expired records are deleted.
        segments.clear();
        cacheDao.deleteOlderThan(Instant.now());
    }
}
