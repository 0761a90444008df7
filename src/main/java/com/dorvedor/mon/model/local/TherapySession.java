/*
 * Represents one therapy session: a start and end date, summary counters, and three child lists of
 * leak samples, ipap samples and sleep events. The child lists are fetched lazily by sessionId
 * through daoSession. addLeakValues, addIpapValues and addEvents insert new children, extend the
 * cached list, and then update the session row through sessionDao. delete removes the children one
 * by one and then the session row. setPeriod links the session to a SleepRecord, while
 * overlapMinutes, containsDate and buildInterval derive time relations from startDate, endDate and
 * utcOffset.
 */
package com.dorvedor.mon.model.local;

import org.greenrobot.greendao.DaoException;

import com.dorvedor.mon.bluetooth.rpc.notification.GetLoggedDataNotification;
import com.dorvedor.mon.utils.json.TimeUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Minutes;

public class TherapySession {
    /**
     * The three child lists are null until first loaded; null means not fetched yet, not empty.
     */
    private List<DataPoint> ipapValues;
    private List<DataPoint> leakValues;
    /**
     * buildInterval reads this value as minutes through TimeUtils.getTimeZoneFromMinutes.
     */
    public int utcOffset;
    private List<SleepEvent> events;
    public Date startDate;
    public Date endDate;
    int apneaCount;
    int avgPressure;
    int durationMinutes;
    int eventCount;
    public boolean ended;
    public long sessionId;
    Integer modifiedTime;
    int leakCount;
    boolean synced;
    private SleepRecord period;
    /**
     * sessionKey and periodKey both hold the linked SleepRecord's recordKey. setPeriod sets them
     * together, and passing null clears both.
     */
    Long sessionKey;
    private Long periodKey;
    /**
     * No constructor sets these. daoSession is needed to load or insert children, and sessionDao
     * is needed to update or delete the row.
     */
    transient MonDaoSession daoSession;
    transient RMON_TherapySessionDao sessionDao;
    int minPressure;
    int maxPressure;

    public TherapySession() {
        this(new Date());
    }

    public TherapySession(Date date) {
        // sessionId comes from the date via DateConverter. The child lookups and the DataPoint
        // keys all use it, so changing it later would make the lookups miss children stored under
        // the old value.
        this.sessionId = DateConverter.toSecondsSince2001(date);
        this.startDate = date;
        this.utcOffset = TimeUtils.getDefaultTimezoneOffset();
    }

    public TherapySession(Date date, SleepRecord sleepRecord) {
        this(date);
        this.setPeriod(sleepRecord);
    }

    public final DateTime buildInterval() {
        // Converts endDate into the session's own zone. With endDate null, Joda reads the null
        // instant as the current time.
        return new DateTime(this.endDate).withZone(DateTimeZone.forTimeZone(TimeUtils.getTimeZoneFromMinutes(this.utcOffset)));
    }

    public final void addLeakValues(List<DataPoint> list) {
        this.addValues(GetLoggedDataNotification.DataType.LEAK, list);
    }

    public final void addIpapValues(List<DataPoint> list) {
        this.addValues(GetLoggedDataNotification.DataType.IPAP, list);
    }

    private void addValues(GetLoggedDataNotification.DataType dataType, List<DataPoint> list) {
        // An empty list returns before checkAttached, so the call succeeds even on a detached
        // session.
        if (list.isEmpty()) {
            return;
        }
        boolean isIpap = dataType == GetLoggedDataNotification.DataType.IPAP;
        // Any data type other than IPAP and LEAK is ignored without error.
        if (!isIpap && dataType != GetLoggedDataNotification.DataType.LEAK) {
            return;
        }
        this.checkAttached();
        // The stored list is loaded first so that duplicates can be checked against it and new
        // points appended to it.
        this.loadValues(dataType);
        List<DataPoint> storedValues = isIpap ? this.getIpapValues() : this.getLeakValues();
        // This mutates the caller's list. With stored sample times {10, 20} and incoming points at
        // 20, 30 (pressure 5) and 30 (pressure 6), only the 30 with pressure 5 stays. The set from
        // collectCodes also receives each new time, which catches repeats within the incoming
        // list.
        TherapySession.removeDuplicates(list, TherapySession.collectCodes(storedValues));
        Object[] formatArgs = new Object[]{list.size(), dataType.name(), storedValues.size(), dataType.name()};
        String.format("Adding %s %s values to the %s %s values stored", formatArgs);
        // Each point receives this sessionId in its ipap or leak key before the insert, so the
        // stored rows link back to this session and the getter queries find them.
        Iterator<DataPoint> iterator = list.iterator();
        while (iterator.hasNext()) {
            DataPoint dataPoint = iterator.next();
            if (isIpap) {
                dataPoint.attachToIpapSession(this);
                continue;
            }
            dataPoint.attachToLeakSession(this);
        }
        // The cached list is extended only after the insert returns.
        this.daoSession.valueItemDao.insertInTx(list);
        if (isIpap) {
            this.ipapValues.addAll(list);
        } else {
            this.leakValues.addAll(list);
        }
        // persist throws if sessionDao is unset, but by then the points are already inserted and
        // cached.
        this.persist();
    }

    private void loadValues(GetLoggedDataNotification.DataType dataType) {
        switch (dataType) {
            case LEAK: {
                this.ensureLeakLoaded();
                break;
            }
            case IPAP: {
                this.ensureIpapLoaded();
                break;
            }
        }
    }

    // Drops values whose sample time is already known and records the new sample times in the set.
    private static void removeDuplicates(List<DataPoint> list, Set<Integer> set) {
        HashSet<DataPoint> duplicates = new HashSet<DataPoint>();
        for (DataPoint dataPoint : list) {
            int sampleTime = dataPoint.sampleTime;
            if (set.contains(sampleTime)) {
                duplicates.add(dataPoint);
                continue;
            }
            set.add(sampleTime);
        }
        list.removeAll(duplicates);
    }

    private static Set<Integer> collectCodes(List<DataPoint> list) {
        HashSet<Integer> sampleTimes = new HashSet<Integer>();
        for (DataPoint dataPoint : list) {
            sampleTimes.add(dataPoint.sampleTime);
        }
        return sampleTimes;
    }

    public final void addEvents(List<SleepEvent> list) {
        // Unlike addValues, this method has no empty check and no duplicate filtering. An empty
        // list still requires daoSession and still updates the row, and events are attached,
        // inserted and cached in that order.
        this.checkAttached();
        this.ensureEventsLoaded();
        for (SleepEvent sleepEvent : list) {
            sleepEvent.attachTo(this);
        }
        this.daoSession.sleepEventDao.insertInTx(list);
        this.events.addAll(list);
        this.persist();
    }

    /**
     * Throws DaoException unless both sessionDao and daoSession are set. Each child list is loaded before
     * its loop, because the loops read the fields directly and a null field would throw
     * NullPointerException.
     */
    public final void delete() {
        if (this.sessionDao == null || this.daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        this.ensureLeakLoaded();
        for (DataPoint dataPoint : this.leakValues) {
            dataPoint.delete();
        }
        this.ensureIpapLoaded();
        for (DataPoint dataPoint : this.ipapValues) {
            dataPoint.delete();
        }
        this.ensureEventsLoaded();
        for (SleepEvent sleepEvent : this.events) {
            sleepEvent.remove();
        }
        // The session row is deleted last, after every child. If a child delete throws, for
        // example a point without pointDao, the session row remains.
        this.sessionDao.delete(this);
    }

    private void checkAttached() {
        if (this.daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    /**
     * Called only for the getter's side effect of filling the field. The getter throws DaoException if the
     * list is unloaded and the session is detached.
     */
    private void ensureIpapLoaded() {
        if (this.ipapValues == null) {
            this.getIpapValues();
        }
    }

    private void ensureLeakLoaded() {
        if (this.leakValues == null) {
            this.getLeakValues();
        }
    }

    private void ensureEventsLoaded() {
        if (this.events == null) {
            this.getEvents();
        }
    }

    public final int overlapMinutes(SleepRecord other) {
        // Returns the overlap with a SleepRecord in whole minutes, taking the later start and the
        // earlier end, each floored to the minute. Both endDate and other.endTime must be set. For
        // a session 22:10:30–06:00:45 and a record 23:00:15–05:30:50, the span is 23:00 to 05:30,
        // giving 390. If the floored end falls before the floored start, the result is 0.
        long startMillis = Math.max(this.startDate.getTime(), other.startTime.getTime());
        DateTime startDay = new DateTime(startMillis).minuteOfHour().roundFloorCopy();
        long endMillis = Math.min(this.endDate.getTime(), other.endTime.getTime());
        DateTime endDay = new DateTime(endMillis).minuteOfHour().roundFloorCopy();
        return endDay.isBefore(startDay) ? 0 : Minutes.minutesBetween(startDay, endDay).getMinutes();
    }

    public final void endSession(Date endDate) {
        // Only sets fields in memory; nothing here writes the row.
        this.endDate = endDate;
        this.ended = true;
        this.modifiedTime = TimeUtils.getDefaultTimezoneOffset();
    }

    public final boolean containsDate(Date date) {
        long time = date.getTime();
        // Both bounds are inclusive, and a null endDate leaves the session open-ended. For
        // example, with a start of 1000 ms and no end, any time from 1000 ms onward matches.
        // startDate must be non-null.
        return this.startDate.getTime() <= time && (this.endDate == null || time <= this.endDate.getTime());
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof TherapySession)) {
            return false;
        }
        TherapySession other = (TherapySession) object;
        // Compares ids, dates, counters and flags, but not the child lists or the SleepRecord
        // reference, so loading children does not change equality.
        if (this.sessionId != other.sessionId) {
            return false;
        }
        Long sessionKey = this.sessionKey;
        Long otherSessionKey = other.sessionKey;
        if (sessionKey == null ? otherSessionKey != null : !sessionKey.equals(otherSessionKey)) {
            return false;
        }
        Date startDate = this.startDate;
        Date otherStartDate = other.startDate;
        if (startDate == null ? otherStartDate != null : !startDate.equals(otherStartDate)) {
            return false;
        }
        Date endDate = this.endDate;
        Date otherEndDate = other.endDate;
        if (endDate == null ? otherEndDate != null : !endDate.equals(otherEndDate)) {
            return false;
        }
        if (this.utcOffset != other.utcOffset) {
            return false;
        }
        Integer modifiedTime = this.modifiedTime;
        Integer otherModifiedTime = other.modifiedTime;
        if (modifiedTime == null ? otherModifiedTime != null : !modifiedTime.equals(otherModifiedTime)) {
            return false;
        }
        if (this.minPressure != other.minPressure) {
            return false;
        }
        if (this.maxPressure != other.maxPressure) {
            return false;
        }
        if (this.avgPressure != other.avgPressure) {
            return false;
        }
        if (this.leakCount != other.leakCount) {
            return false;
        }
        if (this.eventCount != other.eventCount) {
            return false;
        }
        if (this.apneaCount != other.apneaCount) {
            return false;
        }
        if (this.durationMinutes != other.durationMinutes) {
            return false;
        }
        if (this.ended != other.ended) {
            return false;
        }
        if (this.synced != other.synced) {
            return false;
        }
        Long periodKey = this.periodKey;
        Long otherPeriodKey = other.periodKey;
        return !(periodKey == null ? otherPeriodKey != null : !periodKey.equals(otherPeriodKey));
    }

    @Override
    public int hashCode() {
        long sessionId = this.sessionId;
        // The long sessionId is folded to an int by XOR of its high and low halves, as
        // Long.hashCode does. For sessionId 1 the seed is 60.
        int result = 59 + (int) (sessionId ^ sessionId >>> 32);
        Long sessionKey = this.sessionKey;
        result = result * 59 + (sessionKey == null ? 0 : sessionKey.hashCode());
        Date startDate = this.startDate;
        result = result * 59 + (startDate == null ? 0 : startDate.hashCode());
        Date endDate = this.endDate;
        result = (result * 59 + (endDate == null ? 0 : endDate.hashCode())) * 59 + this.utcOffset;
        Integer modifiedTime = this.modifiedTime;
        result = result * 59 + (modifiedTime == null ? 0 : modifiedTime.hashCode());
        result = result * 59 + this.minPressure;
        result = result * 59 + this.maxPressure;
        result = result * 59 + this.avgPressure;
        result = result * 59 + this.leakCount;
        result = result * 59 + this.eventCount;
        result = result * 59 + this.apneaCount;
        result = result * 59 + this.durationMinutes;
        // Each boolean adds 79 for true and 97 for false.
        result = result * 59 + (this.ended ? 79 : 97);
        result = result * 59 + (this.synced ? 79 : 97);
        Long periodKey = this.periodKey;
        return result * 59 + (periodKey != null ? periodKey.hashCode() : 0);
    }

    public final void setPeriod(SleepRecord sleepRecord) {
        synchronized (this) {
            this.period = sleepRecord;
            // recordKey is read only when the record is non-null, so passing null unlinks the
            // session.
            this.sessionKey = sleepRecord == null ? null : Long.valueOf(sleepRecord.recordKey);
            this.periodKey = this.sessionKey;
        }
    }

    public final List<DataPoint> getLeakValues() {
        // Uses a double-checked load. The query runs outside the lock, and its result is kept only
        // if no other thread stored a list first. Callers therefore share the one list instance
        // that addValues later extends.
        if (this.leakValues == null) {
            MonDaoSession monDaoSession = this.daoSession;
            if (monDaoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Finds points whose leak key equals this sessionId, which is the value
            // attachToLeakSession writes.
            List<DataPoint> list = monDaoSession.valueItemDao.findBySessionTherapyLeakId(Long.valueOf(this.sessionId));
            synchronized (this) {
                if (this.leakValues == null) {
                    this.leakValues = list;
                }
            }
        }
        return this.leakValues;
    }

    public final List<DataPoint> getIpapValues() {
        if (this.ipapValues == null) {
            MonDaoSession monDaoSession = this.daoSession;
            if (monDaoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Follows the same pattern as getLeakValues, matching on the ipap key instead.
            List<DataPoint> list = monDaoSession.valueItemDao.findBySessionTherapyIpapId(Long.valueOf(this.sessionId));
            synchronized (this) {
                if (this.ipapValues == null) {
                    this.ipapValues = list;
                }
            }
        }
        return this.ipapValues;
    }

    public final List<SleepEvent> getEvents() {
        if (this.events == null) {
            MonDaoSession monDaoSession = this.daoSession;
            if (monDaoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Events are looked up by the same sessionId that SleepEvent.attachTo links them with.
            List<SleepEvent> list = monDaoSession.sleepEventDao.findByTherapySessionId(Long.valueOf(this.sessionId));
            synchronized (this) {
                if (this.events == null) {
                    this.events = list;
                }
            }
        }
        return this.events;
    }

    /**
     * Throws DaoException when sessionDao is unset. Having only daoSession is not enough here.
     */
    private void persist() {
        if (this.sessionDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        this.sessionDao.update(this);
    }
}
