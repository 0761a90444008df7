/*
 * Models one night's sleep window, an 18:00-to-18:00 interval in the default time zone. It carries
 * score, awake, light, deep and rem counts, pressure and leak values, and the therapy sessions
 * recorded during the window. The constructors compute the window for a date and derive recordKey
 * from the window start. loadEvents loads sessions lazily from daoSession.therapySessionDao by
 * recordKey and caches them in events. addEvent inserts and appends a session, clearEvents drops
 * the cache, and delete removes all sessions before the record. Methods that touch the database
 * check daoSession or sleepRecordDao first and throw DaoException when it is unset.
 */
package com.dorvedor.mon.model.local;

import com.dorvedor.mon.model.manager.DatabaseManager;
import com.dorvedor.mon.utils.json.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class SleepRecord {

    /**
     * Primitive key derived from the window start rather than assigned by the database; loadEvents
     * queries by this value.
     */
    public long recordKey;

    /** Start of sleep window */
    public Date startTime;
    /** Time zone offset in minutes on start of sleep window */
    int startOffset;

    /** End of sleep window */
    public Date endTime;
    /** Time zone offset in minutes on end of sleep window */
    int endOffset;

    /** Length in minutes */
    public int minutes;

    public Integer sleepScore;
    public Integer awakeCount;
    public Integer lightCount;
    public Integer deepCount;
    public Integer remCount;

    public Float leakRate;
    public Float pressureMin;
    public Float pressureMax;

    /**
     * Cached sessions for this record; null means not yet loaded or cleared by clearEvents.
     */
    private List<TherapySession> events;

    /** Used to resolve relations */
    transient MonDaoSession daoSession;

    /** Used for active entity operations. */
    transient RMON_SleepRecordDao sleepRecordDao;

    /**
     * Uses the current time, so the record covers the window containing now.
     */
    public SleepRecord() {
        this(new Date());
    }

    public SleepRecord(Date date) {
        Interval sleepWindow = sleepWindowFor(date);

        // recordKey and startTime come from the same window start, so records built from any two
        // times in one window share the key.
        this.recordKey = DateConverter.toSecondsSince2001(sleepWindow.getStart().toDate());
        this.startTime = sleepWindow.getStart().toDate();
        // Both offsets use the default zone offset at construction time, not an offset computed
        // separately for each window end.
        this.startOffset = TimeUtils.getDefaultTimezoneOffset();
        this.endTime = sleepWindow.getEnd().toDate();
        this.endOffset = TimeUtils.getDefaultTimezoneOffset();
    }

    /**
     * The range is half-open: a time equal to startTime is inside, one equal to endTime is not,
     * and null is never inside.
     */
    public final boolean containsTime(Date time) {
        return time != null
                && this.startTime.getTime() <= time.getTime()
                && time.getTime() < this.endTime.getTime();
    }

    /**
     * For example, 450 minutes gives 7.5 hours; the float cast keeps the fraction that integer
     * division would drop.
     */
    public final float hours() {
        return (float) minutes / 60.f;
    }

    /**
     * Rebuilds the start instant in the zone stored with the record rather than the current
     * default zone.
     */
    public final DateTime startInterval() {
        return new DateTime(this.startTime).withZone(TimeUtils.getDateTimeZoneFromMinutes(this.startOffset));
    }

    public final DateTime endInterval() {
        return new DateTime(this.endTime).withZone(TimeUtils.getDateTimeZoneFromMinutes(this.endOffset));
    }

    /**
     * If local.isBefore(sixPM) holds, the window runs from sixPM.minusDays(1) to sixPM. Otherwise it runs from
     * sixPM to sixPM.plusDays(1).
     */
    public static Interval sleepWindowFor(Date date) {
        /* Picks the one-day window before or after today's anchor time, depending on where the date falls. */
        DateTime local = new DateTime(date, TimeUtils.getDefaultDateTimeZone());
        // Anchors at 18:00 of the same local day in the default zone.
        DateTime sixPM = local.withTime(18, 0, 0, 0);

        // For example, 14:00 falls before that day's 18:00, giving the previous day 18:00 to that
        // day 18:00. 20:00 gives that day 18:00 to the next day 18:00. Exactly 18:00 is not before
        // the anchor, so it starts a new window.
        if (local.isBefore(sixPM))
            return new Interval(sixPM.minusDays(1), sixPM);

        return new Interval(sixPM, sixPM.plusDays(1));
    }

    public static Interval currentSleepWindow() {
        return sleepWindowFor(new Date());
    }

    /**
     * Unlike currentSleepWindow, this always ends at today's 18:00, even when called after 18:00.
     */
    public static Interval defaultSleepWindow() {
        Date now = new Date();
        DateTime sixPM = new DateTime(now, TimeUtils.getDefaultDateTimeZone()).withTime(18, 0, 0, 0);
        return new Interval(sixPM.minusDays(1), sixPM);
    }

    /**
     * Returns null only when all four counts are null; otherwise null counts are skipped. For
     * example, awake 2, deep null, rem 3 and light 5 give 10.
     */
    public final Integer totalScore() {
        Integer score = null;
        for (Integer count : new Integer[]{ awakeCount, deepCount, remCount, lightCount }) {
            if (count != null) {
                if (score == null) score = 0;
                score += count;
            }
        }
        return score;
    }

    public final List<TherapySession> collectEvents() {
        checkAttached();
        // Only sessions with an endDate are kept; open sessions are left out.
        List<TherapySession> persistedEvents = new ArrayList<>();
        for (TherapySession e : loadEvents()) {
            if (e.endDate != null)
                persistedEvents.add(e);
        }
        // Also adds the session found at startTime when it has ended and its interval passes the isAfter
        // check against startInterval.
        TherapySession therapySession = DatabaseManager.findTherapySession(daoSession, startTime);
        // Joda's Interval.isAfter with an instant holds when the interval starts strictly after
        // that instant. A session starting exactly at this record's start is therefore not added
        // here.
        if (therapySession != null && therapySession.endDate != null && therapySession.buildInterval().isAfter(startInterval())) {
            persistedEvents.add(therapySession);
        }
        return persistedEvents;
    }

    /**
     * Synchronized with the assignment in loadEvents, so the next access reloads from the DAO.
     */
    public final synchronized void clearEvents() {
        this.events = null;
    }

    private List<TherapySession> loadEvents() {
        // The unsynchronized first check avoids the lock once the list is loaded. The second check
        // inside the lock keeps the first stored list if two threads load at once.
        if (events == null) {
            if (daoSession == null) {
                throw new org.greenrobot.greendao.DaoException("Entity is detached from DAO context");
            }
            List<TherapySession> eventsNew = daoSession.therapySessionDao
                    .findBySleepRecordId(recordKey);
            synchronized (this) {
                if (events == null) {
                    events = eventsNew;
                }
            }
        }
        return events;
    }

    public final void addEvent(TherapySession therapySession) {
        checkAttached();
        // Loads the list first, so events is non-null for the add below and the cache matches the
        // stored sessions plus the new one.
        ensureEventsLoaded();
        RMON_TherapySessionDao therapySessionDao = daoSession.therapySessionDao;
        // Linking runs before insertInTx, so the inserted session is stored with whatever
        // setPeriod assigns.
        therapySession.setPeriod(this);
        therapySessionDao.insertInTx(new TherapySession[]{therapySession});
        events.add(therapySession);
        // Writes this record back through sleepRecordDao after the session has already been
        // inserted; it throws DaoException if sleepRecordDao is unset.
        save();
    }

    private void checkAttached() {
        if (this.daoSession == null) {
            throw new org.greenrobot.greendao.DaoException("Entity is detached from DAO context");
        }
    }

    private void ensureEventsLoaded() {
        if (events == null)
            loadEvents();
    }

    private void save() {
        if (this.sleepRecordDao == null) {
            throw new org.greenrobot.greendao.DaoException("Entity is detached from DAO context");
        }
        this.sleepRecordDao.update(this);
    }

    /**
     * Both DAOs are checked before any work starts. Every cached session is deleted before
     * sleepRecordDao.delete is called on this record.
     */
    public final void delete() {
        if (sleepRecordDao == null || daoSession == null) {
            throw new org.greenrobot.greendao.DaoException("Entity is detached from DAO context");
        }

        // Loads sessions from the DAO if they are not cached, so no session linked to this record
        // is missed.
        ensureEventsLoaded();
        for (TherapySession session : this.events) {
            session.delete();
        }
        sleepRecordDao.delete(this);
    }

    /**
     * recordKey and the cached events are not compared. Records with matching times, offsets,
     * stats and minutes are equal whatever their key.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this)
            return true;
        if (!(other instanceof SleepRecord))
            return false;
        final SleepRecord other2 = (SleepRecord) other;
        final Object this$startTime = this.startTime;
        final Object other$startTime = other2.startTime;
        if (this$startTime == null ? other$startTime != null : !this$startTime.equals(other$startTime)) {
            return false;
        }
        final Object this$endTime = this.endTime;
        final Object other$endTime = other2.endTime;
        if (this$endTime == null ? other$endTime != null : !this$endTime.equals(other$endTime)) {
            return false;
        }
        if (this.startOffset != other2.startOffset)
            return false;
        if (this.endOffset != other2.endOffset)
            return false;
        final Object this$sleepScore = this.sleepScore;
        final Object other$sleepScore = other2.sleepScore;
        if (this$sleepScore == null ? other$sleepScore != null : !this$sleepScore.equals(other$sleepScore)) {
            return false;
        }
        final Object this$awakeCount = this.awakeCount;
        final Object other$awakeCount = other2.awakeCount;
        if (this$awakeCount == null ? other$awakeCount != null : !this$awakeCount.equals(other$awakeCount)) {
            return false;
        }
        final Object this$lightCount = this.lightCount;
        final Object other$lightCount = other2.lightCount;
        if (this$lightCount == null ? other$lightCount != null : !this$lightCount.equals(other$lightCount)) {
            return false;
        }
        final Object this$deepCount = this.deepCount;
        final Object other$deepCount = other2.deepCount;
        if (this$deepCount == null ? other$deepCount != null : !this$deepCount.equals(other$deepCount)) {
            return false;
        }
        final Object this$remCount = this.remCount;
        final Object other$remCount = other2.remCount;
        if (this$remCount == null ? other$remCount != null : !this$remCount.equals(other$remCount)) {
            return false;
        }
        final Object this$leakRate = this.leakRate;
        final Object other$leakRate = other2.leakRate;
        if (this$leakRate == null ? other$leakRate != null : !this$leakRate.equals(other$leakRate)) {
            return false;
        }
        final Object this$pressureMin = this.pressureMin;
        final Object other$pressureMin = other2.pressureMin;
        if (this$pressureMin == null ? other$pressureMin != null : !this$pressureMin.equals(other$pressureMin)) {
            return false;
        }
        final Object this$pressureMax = this.pressureMax;
        final Object other$pressureMax = other2.pressureMax;
        if (this$pressureMax == null ? other$pressureMax != null : !this$pressureMax.equals(other$pressureMax)) {
            return false;
        }
        return this.minutes == other2.minutes;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields as equals in the same order, with primitives added directly and
        // nulls as 0.
        final int PRIME = 59;
        int result = 1;
        final Object $startTime = this.startTime;
        result = result * PRIME + ($startTime == null ? 0 : $startTime.hashCode());
        final Object $endTime = this.endTime;
        result = result * PRIME + ($endTime == null ? 0 : $endTime.hashCode());
        result = result * PRIME + this.startOffset;
        result = result * PRIME + this.endOffset;
        final Object $sleepScore = this.sleepScore;
        result = result * PRIME + ($sleepScore == null ? 0 : $sleepScore.hashCode());
        final Object $awakeCount = this.awakeCount;
        result = result * PRIME + ($awakeCount == null ? 0 : $awakeCount.hashCode());
        final Object $lightCount = this.lightCount;
        result = result * PRIME + ($lightCount == null ? 0 : $lightCount.hashCode());
        final Object $deepCount = this.deepCount;
        result = result * PRIME + ($deepCount == null ? 0 : $deepCount.hashCode());
        final Object $remCount = this.remCount;
        result = result * PRIME + ($remCount == null ? 0 : $remCount.hashCode());
        final Object $leakRate = this.leakRate;
        result = result * PRIME + ($leakRate == null ? 0 : $leakRate.hashCode());
        final Object $pressureMin = this.pressureMin;
        result = result * PRIME + ($pressureMin == null ? 0 : $pressureMin.hashCode());
        final Object $pressureMax = this.pressureMax;
        result = result * PRIME + ($pressureMax == null ? 0 : $pressureMax.hashCode());
        result = result * PRIME + this.minutes;
        return result;
    }
}
