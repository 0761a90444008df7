/*
 * Stores a timed sleep event of an integer type, linked to a TherapySession through recordKey.
 * attachTo links a session in memory and fills the relation cache, so no load is needed
 * afterwards. Otherwise loadSleepRecord fetches the session from daoSession.therapySessionDao
 * whenever recordKey differs from sleepRecordKeyCache. remove deletes the row through
 * sleepEventDao. equals and hashCode resolve the session through loadSleepRecord, so they may
 * query the database.
 */
package com.dorvedor.mon.model.local;

import java.util.Date;

public class SleepEvent {

    Long rowKey;

    public Date eventTime;
    public int eventType;

    private TherapySession sleepRecord;
    Long recordKey;

    /** Used to resolve relations */
    transient MonDaoSession daoSession;

    /** Used for active entity operations. */
    transient RMON_SleepEventDao sleepEventDao;

    /**
     * Key the cached sleepRecord belongs to; null until attachTo or a load.
     */
    private Long sleepRecordKeyCache;

    public SleepEvent() {
    }

    /**
     * Leaves the relation cache empty, so the first loadSleepRecord call reads the session.
     */
    public SleepEvent(Long rowKey, Date eventTime, Long recordKey, int eventType) {
        this.rowKey = rowKey;
        this.eventTime = eventTime;
        this.recordKey = recordKey;
        this.eventType = eventType;
    }

    /**
     * therapySession must be non-null, since its sessionId is read. Setting sleepRecordKeyCache to
     * the same key marks the cache as current, so loadSleepRecord returns this session without
     * needing a daoSession. The change stays in memory until the entity is saved.
     */
    public final void attachTo(TherapySession therapySession) {
        synchronized (this) {
            this.sleepRecord = therapySession;
            this.recordKey = sleepRecord.sessionId;
            this.sleepRecordKeyCache = recordKey;
        }
    }

    /**
     * Throws DaoException instead of deleting when sleepEventDao was never set.
     */
    public final void remove() {
        if (sleepEventDao == null) {
            throw new org.greenrobot.greendao.DaoException("Entity is detached from DAO context");
        }
        sleepEventDao.delete(this);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this)
            return true;
        if (!(other instanceof SleepEvent))
            return false;
        final SleepEvent other2 = (SleepEvent) other;
        final Object this$rowKey = this.rowKey;
        final Object other$rowKey = other2.rowKey;
        if (this$rowKey == null ? other$rowKey != null : !this$rowKey.equals(other$rowKey))
            return false;
        final Object this$eventTime = this.eventTime;
        final Object other$eventTime = other2.eventTime;
        if (this$eventTime == null ? other$eventTime != null : !this$eventTime.equals(other$eventTime))
            return false;
        final Object this$recordKey = this.recordKey;
        final Object other$recordKey = other2.recordKey;
        if (this$recordKey == null ? other$recordKey != null : !this$recordKey.equals(other$recordKey))
            return false;
        // eventType is a primitive int, so it is compared with != rather than equals.
        if (this.eventType != other2.eventType)
            return false;
        final Object this$sleepRecord = this.loadSleepRecord();
        final Object other$sleepRecord = other2.loadSleepRecord();
        if (this$sleepRecord == null ? other$sleepRecord != null : !this$sleepRecord.equals(other$sleepRecord))
            return false;
        final Object this$sleepRecordKeyCache = this.sleepRecordKeyCache;
        final Object other$sleepRecordKeyCache = other2.sleepRecordKeyCache;
        if (this$sleepRecordKeyCache == null ? other$sleepRecordKeyCache != null : !this$sleepRecordKeyCache.equals(other$sleepRecordKeyCache))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $rowKey = this.rowKey;
        result = result * PRIME + ($rowKey == null ? 0 : $rowKey.hashCode());
        final Object $eventTime = this.eventTime;
        result = result * PRIME + ($eventTime == null ? 0 : $eventTime.hashCode());
        final Object $recordKey = this.recordKey;
        result = result * PRIME + ($recordKey == null ? 0 : $recordKey.hashCode());
        // eventType adds its int value directly, since a primitive has no null case.
        result = result * PRIME + this.eventType;
        final Object $sleepRecord = this.loadSleepRecord();
        result = result * PRIME + ($sleepRecord == null ? 0 : $sleepRecord.hashCode());
        final Object $sleepRecordKeyCache = this.sleepRecordKeyCache;
        result = result * PRIME + ($sleepRecordKeyCache == null ? 0 : $sleepRecordKeyCache.hashCode());
        return result;
    }

    private TherapySession loadSleepRecord() {
        Long key = this.recordKey;
        // A null cache key always counts as stale, so an event built without attachTo loads once
        // even when recordKey is null.
        if (sleepRecordKeyCache == null || !sleepRecordKeyCache.equals(key)) {
            if (daoSession == null) {
                throw new org.greenrobot.greendao.DaoException("Entity is detached from DAO context");
            }
            TherapySession sleepRecordNew = daoSession.therapySessionDao.load(key);
            // Record and key are written together under the lock, so they stay paired.
            synchronized (this) {
                sleepRecord = sleepRecordNew;
                sleepRecordKeyCache = key;
            }
        }
        return sleepRecord;
    }
}
