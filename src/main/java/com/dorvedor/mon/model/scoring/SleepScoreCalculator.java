/*
 * Computes a sleep record's statistics and score from the therapy sessions that overlap it and
 * writes both back onto the record. updateScore builds a calculator, which first indexes each
 * session's events, leak samples and IPAP samples by session id. From these it derives an AHI from
 * apnea and hypopnea events, 95th-percentile values of the leak and pressure signals, and total
 * usage minutes. These feed a usage part worth up to 70, an AHI-based part up to 10 and a
 * leak-percentile part up to 20. The parts are stored on the record's fields and summed into
 * sleepScore.
 */
package com.dorvedor.mon.model.scoring;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.model.json.SleepEventType;
import com.dorvedor.mon.model.local.DataPoint;
import com.dorvedor.mon.model.local.SleepEvent;
import com.dorvedor.mon.model.local.SleepRecord;
import com.dorvedor.mon.model.local.TherapySession;
import com.dorvedor.mon.utils.json.TimeUtils;
import com.dorvedor.mon.utils.log.AppLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;

public class SleepScoreCalculator {
    private static final String TAG = "a";
    private List<TherapySession> sessions;
    private final SleepRecord sleepRecord;
    /**
     * Per-session sample and event lists keyed by sessionId; a repeated id keeps the last
     * session's lists.
     */
    private Map<Long, List<DataPoint>> leakValuesBySession;
    private Map<Long, List<SleepEvent>> eventsBySession;
    private Map<Long, List<DataPoint>> ipapValuesBySession;

    /**
     * Selects which per-session sample map getPercentileValue reads; all constants share the 0.95
     * percentile.
     */
    public enum SignalType {
        LEAK("getLeaksValues"),
        PRESSURE("getIpapValues");
        
        final String methodName;
        final float percentile = 0.95f;

        private SignalType(String str) {
            this.methodName = str;
        }
    }

    private SleepScoreCalculator(SleepRecord sleepRecord, List<TherapySession> list) {
        this.sleepRecord = sleepRecord;
        this.sessions = list;
        new StringBuilder("calculating stats for sleep record: ").append(sleepRecord.recordKey).append(" for date: ").append(sleepRecord.startTime);
        this.leakValuesBySession = new HashMap();
        this.eventsBySession = new HashMap();
        this.ipapValuesBySession = new HashMap();
        // Null lists become empty ones, so calculateAhi and getPercentileValue can iterate the map
        // lists without null checks.
        for (TherapySession therapySession : this.sessions) {
            List events = therapySession.getEvents();
            if (events == null) {
                events = new ArrayList();
            }
            List leakValues = therapySession.getLeakValues();
            if (leakValues == null) {
                leakValues = new ArrayList();
            }
            List ipapValues = therapySession.getIpapValues();
            if (ipapValues == null) {
                ipapValues = new ArrayList();
            }
            this.eventsBySession.put(Long.valueOf(therapySession.sessionId), events);
            this.leakValuesBySession.put(Long.valueOf(therapySession.sessionId), leakValues);
            this.ipapValuesBySession.put(Long.valueOf(therapySession.sessionId), ipapValues);
            new StringBuilder().append(therapySession.sessionId).append("; duration: ").append(therapySession.overlapMinutes(sleepRecord)).append("; events: ").append(events.size()).append("; leaks: ").append(leakValues.size()).append("; ipaps: ").append(ipapValues.size());
        }
    }

    /**
     * Usage is the sum of each session's overlapMinutes with the record, reported as minutes.
     */
    private int getUsageMinutes() {
        int i = 0;
        for (TherapySession therapySession : this.sessions) {
            i = therapySession.overlapMinutes(this.sleepRecord) + i;
        }
        new StringBuilder("sleep record usage duration for ").append(this.sleepRecord.recordKey).append(" is: ").append(i).append(" minutes");
        return i;
    }

    // Apnea/hypopnea events inside the sleep record per hour of usage
    private Float calculateAhi() {
        int totalMinutes = 0;
        int eventCount = 0;
        for (TherapySession therapySession : this.sessions) {
            // An event counts only if it is an apnea or hypopnea timed inside the record's
            // half-open interval [startInterval, endInterval).
            for (SleepEvent sleepEvent : this.eventsBySession.get(therapySession.sessionId)) {
                if (SleepEventType.fromIndex(sleepEvent.eventType).isApneaOrHypopnea()) {
                    SleepRecord record = this.sleepRecord;
                    Interval interval = new Interval(record.startInterval(), record.endInterval());
                    long time = sleepEvent.eventTime.getTime();
                    if (time >= interval.getStartMillis() && time < interval.getEndMillis()) {
                        eventCount++;
                    }
                }
            }
            new StringBuilder("session duration for ").append(therapySession.sessionId).append(": ").append(therapySession.overlapMinutes(this.sleepRecord)).append(" min");
            // Minutes are summed for every session, even one that contributes no events.
            totalMinutes += therapySession.overlapMinutes(this.sleepRecord);
        }
        if (totalMinutes == 0) {
            new StringBuilder("sleep record duration for ").append(this.sleepRecord.recordKey).append(" is: 0 min");
        } else {
            new StringBuilder("sleep record duration for ").append(this.sleepRecord.recordKey).append(" is: ").append(totalMinutes).append(" min; event count: ").append(eventCount).append("; AHI: ").append((((float) eventCount) * 60.0f) / ((float) totalMinutes));
        }
        // Events per hour of use: 3 events over 90 minutes gives 3 * 60 / 90 = 2.0; zero minutes
        // gives 0 rather than a division by zero.
        return Float.valueOf(totalMinutes == 0 ? 0.0f : (((float) eventCount) * 60.0f) / ((float) totalMinutes));
    }

    // Percentile of the signal samples that fall within the sleep record
    private Float getPercentileValue(SignalType signalType) {
        List arrayList = new ArrayList();
        for (TherapySession therapySession : this.sessions) {
            Map<Long, List<DataPoint>> map;
            long j;
            if (signalType == SignalType.LEAK) {
                map = this.leakValuesBySession;
                j = therapySession.sessionId;
            } else {
                map = this.ipapValuesBySession;
                j = therapySession.sessionId;
            }
            for (DataPoint dataPoint : map.get(Long.valueOf(j))) {
                // Sample times are minute offsets from the session start, placed in the session's
                // own UTC offset before being tested against the record.
                Date date = new DateTime(therapySession.startDate).withZone(DateTimeZone.forTimeZone(TimeUtils.getTimeZoneFromMinutes(therapySession.utcOffset))).plusMinutes(dataPoint.sampleTime).toDate();
                if (this.sleepRecord.containsTime(date)) {
                    // Only the pressure field is collected, for leak samples as well as IPAP ones.
                    arrayList.add(Float.valueOf(dataPoint.pressure));
                }
            }
        }
        Collections.sort(arrayList);
        new StringBuilder().append(signalType.name()).append(" values for ").append(this.sleepRecord.recordKey).append(" are: ").append(arrayList);
        // Nearest-rank index: for 10 values ceil(10 * 0.95) - 1 = 9, the largest; for one value it
        // is 0. The max guards the empty list, which returns 0 below.
        int index = Math.max(0, ((int) Math.ceil((double) (((float) arrayList.size()) * signalType.percentile))) - 1);
        if (arrayList.isEmpty()) {
            return Float.valueOf(0.0f);
        }
        return (Float) arrayList.get(index);
    }

    /**
     * A null record leaves everything untouched; the session list must be non-null, since every
     * step walks it.
     */
    public static void updateScore(SleepRecord sleepRecord, List<TherapySession> list) {
        if (sleepRecord != null) {
            new StringBuilder("UpdateScore for date: ").append(sleepRecord.startTime);
            SleepScoreCalculator sleepScoreCalculator = new SleepScoreCalculator(sleepRecord, list);
            // leakRate is given the AHI, pressureMin the leak 95th percentile and pressureMax the
            // pressure one; the score below reads leakRate and pressureMin.
            sleepRecord.leakRate = sleepScoreCalculator.calculateAhi();
            sleepRecord.pressureMin = sleepScoreCalculator.getPercentileValue(SignalType.LEAK);
            sleepRecord.pressureMax = sleepScoreCalculator.getPercentileValue(SignalType.PRESSURE);
            sleepRecord.minutes = sleepScoreCalculator.getUsageMinutes();
            new SleepUsageCheck();
            list.size();
            int defaultScore = 0;
            SleepScore sleepScore;
            if (sleepRecord == null) {
                AppLogger.logEvent(AppLogger.LogCategory.DBS, "Error!! SleepScoreCalculator: Sleep record must not be null.");
                sleepScore = new SleepScore(0, 0, 0);
            } else {
                // Usage caps at 7 hours: 3.5 hours gives round(3.5 * 70 / 7) = 35. When hasNoUsage
                // holds, the other two parts are 0. Otherwise the AHI in leakRate is clamped to
                // 5..20 and mapped onto 10..0, so 8 gives round(12 * 10 / 15) = 8. The leak
                // percentile in pressureMin is clamped to 16..55 and mapped onto 20..0, so 29.5
                // gives round(25.5 * 20 / 39) = 13.
                sleepScore = new SleepScore(Math.round(Math.min(7.0f, sleepRecord.hours()) * 70.0f / 7.0f),
                        SleepUsageCheck.hasNoUsage(sleepRecord) ? 0
                                : Math.round((20.0f - Math.min(Math.max(5.0f, sleepRecord.leakRate.floatValue()), 20.0f)) * 10.0f / 15.0f),
                        !SleepUsageCheck.hasNoUsage(sleepRecord) ? Math.round((55.0f - Math.min(Math.max(16.0f, sleepRecord.pressureMin.floatValue()), 55.0f)) * 20.0f / 39.0f)
                                : defaultScore);
            }
            sleepRecord.deepCount = sleepScore.eventScore;
            sleepRecord.awakeCount = sleepScore.usageScore;
            sleepRecord.lightCount = sleepScore.leakScore;
            sleepRecord.remCount = sleepScore.pressureScore;
            // The total is at most 70 + 10 + 20 = 100, since the event part is always 0.
            sleepRecord.sleepScore = (sleepScore.usageScore + sleepScore.leakScore) + sleepScore.eventScore + sleepScore.pressureScore;
            AppLogger.logEvent(AppLogger.LogCategory.Scoring, "Record ID :" + sleepRecord.recordKey + " for date: " + sleepRecord.startTime + " - " + sleepRecord.startTime + " = " + sleepRecord.totalScore());
        }
    }

    /**
     * The threshold is strict: 23.9 maps to the good message, while 24 and above map to the adjust
     * one.
     */
    public static int getLeakMessage(float f) {
        return f < 24.0f ? R.string.leak_value_good : R.string.leak_value_adjust;
    }
}
