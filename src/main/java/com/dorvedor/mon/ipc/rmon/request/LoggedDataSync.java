/*
 * Imports one batch of logged therapy data for a device. The batch comes from a temp file of JSON,
 * optionally base64-encoded gzip, which is deleted once read; its records become sleep records,
 * therapy sessions, events and per-minute samples. getBundle drives the flow, and storeRecords
 * orders the records through DataQueue and resumes from the latest therapy session or the current
 * sleep record. It then replays MASK events to open and close therapy sessions, while RESPIRATORY
 * and periodic IPAP/LEAK data wait in the pending lists until a session closes or the final
 * transaction flushes them. The currentSession, therapySession and openSessions fields carry state
 * across loop iterations and transactions, and persistLastTimes stores the newest time per stream
 * as the device's sync dates.
 */
package com.dorvedor.mon.ipc.rmon.request;

import android.os.Bundle;
import android.util.Base64;

import com.dorvedor.mon.bluetooth.rpc.notification.GetLoggedDataNotification;
import com.dorvedor.mon.ipc.command.QueryResult;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.ipc.rmon.IpcNotification;
import com.dorvedor.mon.ipc.rmon.RmonNotification;
import com.dorvedor.mon.model.json.SleepEventType;
import com.dorvedor.mon.model.local.DataPoint;
import com.dorvedor.mon.model.local.FgDevice;
import com.dorvedor.mon.model.local.RMON_SleepRecordDao;
import com.dorvedor.mon.model.local.RMON_TherapySessionDao;
import com.dorvedor.mon.model.local.SleepEvent;
import com.dorvedor.mon.model.local.SleepRecord;
import com.dorvedor.mon.model.local.TherapySession;
import com.dorvedor.mon.model.manager.DatabaseManager;
import com.dorvedor.mon.model.scoring.SleepScoreCalculator;
import com.dorvedor.mon.utils.GzipUtil;
import com.dorvedor.mon.utils.json.GsonFactory;
import com.dorvedor.mon.utils.json.TimeUtils;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.log.AppLogger.LogCategory;
import com.dorvedor.mon.utils.tools.RMONTools;

import net.sqlcipher.database.SQLiteConstraintException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;

import org.joda.time.DateTime;

public class LoggedDataSync extends QueryResult {
    public static final String TAG = "a";
    /**
     * Holds the DatabaseManager singleton, despite its name; its daoSession member supplies the
     * DAOs and the transactions used below.
     */
    final DatabaseManager daoSession;
    RMON_SleepRecordDao sleepRecordDao;
    RMON_TherapySessionDao therapySessionDao;
    /**
     * Newest epoch-millisecond times seen per stream in this run; they start at zero, only grow
     * through Math.max, and are written by persistLastTimes once above 10.
     */
    private long lastRespiratoryTime;
    private long lastLeakTime;
    private long lastIpapTime;
    long lastMaskEventTime;
    /**
     * Sleep record that incoming therapy currently counts toward; it is replaced as MASK events or
     * the closing step move past its interval.
     */
    SleepRecord currentSession;
    /**
     * Therapy session being built; MASK_ON replaces it and MASK_OFF or POWER_OFF ends it.
     * RESPIRATORY and periodic data are accepted only at or after its start.
     */
    TherapySession therapySession;
    /**
     * Buffers filled by RESPIRATORY and periodic records; they are moved into therapySession when
     * it ends and then cleared, or flushed in the closing transaction.
     */
    List<SleepEvent> pendingEvents;
    List<DataPoint> pendingLeakSamples;
    List<DataPoint> pendingIpapSamples;
    protected final String tempFilePath;
    protected String fgIdentifier;
    private final boolean base64Encoded;
    /**
     * Therapy sessions scored against currentSession; seeded from currentSession.collectEvents()
     * and cleared each time currentSession advances.
     */
    List<TherapySession> openSessions;

    /**
     * Parses a SyncParams JSON object; this path always treats the file as base64-encoded gzip.
     */
    public LoggedDataSync(String data) {
        this(GsonFactory.createGson()
                .fromJson(data, SyncParams.class));
    }

    private LoggedDataSync(SyncParams data) {
        this(data.tempPath, data.identifier, true);
    }

    /**
     * Only stores parameters and caches the two DAOs; no file or database work happens until
     * getBundle.
     */
    public LoggedDataSync(String tempFilePath, String identifier, boolean base64Encoded) {
        this.tempFilePath = tempFilePath;
        this.base64Encoded = base64Encoded;
        daoSession = DatabaseManager.getInstance();
        sleepRecordDao = daoSession.daoSession.sleepRecordDao;
        therapySessionDao = daoSession.daoSession.therapySessionDao;
        pendingEvents = new ArrayList<>();
        pendingLeakSamples = new ArrayList<>();
        pendingIpapSamples = new ArrayList<>();
        this.fgIdentifier = identifier;
    }

    @Override
    public final Bundle getBundle() {
        // Without an identifier the sync dates and device row cannot be keyed, so the run stops
        // before the temp file is read or deleted.
        if (fgIdentifier == null) {
            AppLogger.logEvent(LogCategory.DBS, String.format("Error!! FG Identifier is null when trying to process GLD."));
            IpcManager.getInstance().handleRmonNotification(new RmonNotification(IpcNotification.SYNCING_GLD, false));
            return Bundle.EMPTY;
        }
        String formattedData;
        try {
            // readTempFile deletes the file on success and on failure alike, so a failed read
            // cannot be retried from the same path.
            formattedData = readTempFile(tempFilePath, base64Encoded);
        } catch (IOException ex) {
            AppLogger.logEvent(LogCategory.DBS, String.format("Error!! Exception thrown when attempting to read temp file: \"%s\". Exception = %s", tempFilePath, ex.getMessage()));
            IpcManager.getInstance().handleRmonNotification(new RmonNotification(IpcNotification.SYNCING_GLD, false));
            return Bundle.EMPTY;
        }
        new StringBuilder("Received data as json of length: ").append(formattedData.length());
        GetLoggedDataNotification.Data[] records = GsonFactory.createGson().fromJson(formattedData, GetLoggedDataNotification.Data[].class);
        new StringBuilder("Deserialized json into an array of length: ").append(records.length);
        if (records.length != 0) {
            if (storeRecords(records)) {
                IpcManager.getInstance().handleRmonNotification(new RmonNotification(IpcNotification.NEW_DATA_IN_RECORDS, Bundle.EMPTY));
            }
        }
        // The device row is stamped with the current time even when the batch was empty or
        // storeRecords returned false.
        FgDevice sync = daoSession.getOrCreateFgDevice(fgIdentifier);
        sync.installedDate = new Date();
        sync.update();
        IpcManager.getInstance().handleRmonNotification(new RmonNotification(IpcNotification.SYNCING_GLD, false));
        return Bundle.EMPTY;
    }

    /**
     * Reads the whole file as one string; with b64 set, the text is base64-decoded and then
     * gunzipped.
     */
    private static String readTempFile(String tempFilePath, boolean b64) throws IOException {
        File file = new File(tempFilePath);
        try (InputStream in = new FileInputStream(file)) {
            String  formattedData = RMONTools.readStreamAsString(in);
            if (b64) {
                formattedData = GzipUtil.decompress(Base64.decode(formattedData, Base64.DEFAULT));
            }
            return formattedData;
        } finally {
            if (file.exists()) {
                // noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
    }

    /**
     * Returns false only when no usable record survives DataQueue filtering. Order matters: the
     * resume point is chosen first, records are replayed in queue order next, and one last
     * transaction flushes and closes.
     */
    private boolean storeRecords(GetLoggedDataNotification.Data[] records) {
        final LoggedDataSync.DataQueue queue = new LoggedDataSync.DataQueue(records);
        if (queue.queue.isEmpty()) {
            return false;
        }
        final boolean newData = !queue.queue.isEmpty();
        RMONTools.logIpcStatus(newData);
        // Latest therapy session by start date; when present it sets the resume point.
        therapySession = therapySessionDao.queryBuilder()
                .where(RMON_TherapySessionDao.Properties.startDate.isNotNull())
                .orderDesc(RMON_TherapySessionDao.Properties.startDate)
                .limit(1)
                .build()
                .unique();
        Date sessionStartDate = null;
        // Resumes at the end of the latest session if it ended, else at its start, so the sleep
        // record chosen below covers that time.
        if (therapySession != null) {
            sessionStartDate = therapySession.ended ?
                    therapySession.endDate : therapySession.startDate;
        } else {
            // With no therapy session the current sleep record decides the start; only when that
            // is also missing is the queue scanned.
            currentSession = daoSession.getCurrentSleepRecord();
            if (currentSession == null) {
                // start from the first MASK_ON record, dropping everything queued before it
                while (!queue.queue.isEmpty()) {
                    // Records removed during this scan are lost for good, since the main loop
                    // iterates the same queue.
                    GetLoggedDataNotification.Data next = queue.queue.peek();
                    if (next.getDataId() == GetLoggedDataNotification.DataType.MASK &&
                            next.getEvents()[0].getEvent() != null &&
                            next.getEvents()[0].getEvent().getEventType() == GetLoggedDataNotification.EventType.MASK_ON) {
                        sessionStartDate = next.getDate();
                        break;
                    }
                    queue.queue.remove();
                }
                // No MASK_ON was found, so the record for 18:00 on the previous day in the default
                // time zone is used, and the main loop has nothing left to process.
                if (queue.queue.isEmpty()) {
                    sessionStartDate = new DateTime(TimeUtils.getDefaultDateTimeZone()).minusDays(1).withTime(18, 0, 0, 0).toDate();
                }
            } else {
                sessionStartDate = currentSession.startTime;
            }
        }
        // The start date selects the sleep record; clearEvents runs before collectEvents, which
        // supplies the initial openSessions list.
        currentSession = daoSession.getOrCreateSleepRecord(sessionStartDate);
        currentSession.clearEvents();
        openSessions = currentSession.collectEvents();
        // A record with zero minutes gets its score and every count set to zero and saved before
        // new data is scored.
        if (currentSession.minutes == 0) {
            resetSession(currentSession);
        }
        // Iterating removes each record from the queue, so records are handled in priority order,
        // each exactly once.
        for (final GetLoggedDataNotification.Data data : queue) {
            GetLoggedDataNotification.DataType type = data.getDataId();
            switch (type) {
                case IPAP:
                    // IPAP and LEAK blocks only fill the pending sample lists; nothing is written
                    // until a session closes or the final transaction runs.
                    storePeriodic(GetLoggedDataNotification.DataType.IPAP, data.getPeriodic());
                    break;
                case LEAK:
                    storePeriodic(GetLoggedDataNotification.DataType.LEAK, data.getPeriodic());
                    break;
                case MASK:
                    // DataQueue splits each EVENTS record into one-event records, so only index 0
                    // is read.
                    final GetLoggedDataNotification.Event[] dataEvents = data.getEvents();
                    RMONTools.logIpcStatus(dataEvents.length == 1);
                    final GetLoggedDataNotification.Event event = dataEvents[0];
                    // A null event payload is logged and the record is skipped.
                    if (event.getEvent() == null) {
                        AppLogger.logEvent(LogCategory.IPC, "Error!! Receiving event notification with unknown/null value");
                        break;
                    }
                    new StringBuilder("storeMaskEvents received  mask event: ")
                            .append(event.getDateTime());
                    switch (event.getEvent().getEventType()) {
                        case MASK_ON:
                            // A MASK_ON whose time already falls inside the current therapy
                            // session is logged as out of order and ignored.
                            if (therapySession == null || !therapySession.containsDate(event.getTime())) {
                                daoSession.daoSession.runInTx(new Runnable() {
                                    @Override
                                    public void run() {
                                        final long txStart = System.currentTimeMillis();
                                        // When the event lies past the current sleep record, that
                                        // record is scored and saved, openSessions is cleared, and
                                        // the record for the event time becomes current.
                                        if (!currentSession.containsTime(event.getTime())) {
                                            SleepScoreCalculator.updateScore(currentSession, openSessions);
                                            sleepRecordDao.update(currentSession);
                                            openSessions.clear();
                                            RMONTools.logIpcStatus(openSessions.isEmpty());
                                            SleepRecord old = currentSession;
                                            currentSession = daoSession.getOrCreateSleepRecord(event.getTime());
                                            // Records between the old and new current record are
                                            // created and zeroed one at a time, each found from
                                            // the previous record's endTime, so gaps without
                                            // therapy still get empty records.
                                            while (old.endInterval().isBefore(currentSession.startInterval())) {
                                                old = daoSession.getOrCreateSleepRecord(old.endTime);
                                                resetSession(old);
                                            }
                                        }
                                        // therapySession is replaced before the insert, so later
                                        // events attach to it even if the insert below throws for
                                        // a duplicate.
                                        therapySession = new TherapySession(event.getTime(), currentSession);
                                        try {
                                            currentSession.addEvent(therapySession);
                                        } catch (SQLiteConstraintException ex) {
                                            AppLogger.logEvent(LogCategory.IPC, "Error!! Receiving MASK_ON event for a therapy already stored.");
                                        }
                                        // Persisted inside the transaction, so the sync date
                                        // advances together with the new session.
                                        lastMaskEventTime = Math.max(lastMaskEventTime, event.getTime().getTime());
                                        persistLastTimes();
                                        new StringBuilder("insertNewTherapyDataInTx blocked daoSession for: ")
                                                .append(System.currentTimeMillis() - txStart).append(" ms");
                                    }
                                });
                                new StringBuilder("Created therapy session with: ")
                                        .append(event.getDateTime());
                            } else {
                                AppLogger.logEvent(LogCategory.DBS, "Out of order MASK_ON event received.");
                            }
                            break;
                        case MASK_OFF:
                        case POWER_OFF:
                            // Advanced before the range check. An out-of-range POWER_OFF persists
                            // the times at once, while an out-of-range MASK_OFF only logs and its
                            // time is written at a later persist.
                            lastMaskEventTime = Math.max(lastMaskEventTime, event.getTime().getTime());
                            if (therapySession == null || !therapySession.containsDate(event.getTime())) {
                                if (event.getEvent().getEventType() == GetLoggedDataNotification.EventType.MASK_OFF) {
                                    AppLogger.logEvent(LogCategory.DBS, "Out of order MASK_OFF event received.");
                                } else {
                                    persistLastTimes();
                                }
                            } else {
                                daoSession.daoSession.runInTx(new Runnable() {
                                    @Override
                                    public void run() {
                                        final long txStart = System.currentTimeMillis();
                                        // Ending the session, adding it to openSessions, moving
                                        // the buffered data into it and persisting sync times all
                                        // happen in one transaction.
                                        therapySession.endSession(event.getTime());
                                        openSessions.add(therapySession);
                                        therapySession.addEvents(pendingEvents);
                                        therapySession.addLeakValues(pendingLeakSamples);
                                        therapySession.addIpapValues(pendingIpapSamples);
                                        persistLastTimes();
                                        // Buffers are cleared so the next therapy session starts
                                        // with none of this one's data.
                                        pendingEvents.clear();
                                        pendingLeakSamples.clear();
                                        pendingIpapSamples.clear();
                                        RMONTools.logIpcStatus(openSessions.contains(therapySession));
                                        new StringBuilder("End time for therapy session at: ")
                                                .append(event.getDateTime());
                                        // A therapy session that runs past the current sleep
                                        // record counts toward every record it overlaps: each
                                        // passed record is scored and saved, and the next record
                                        // starts with openSessions holding only this session.
                                        while (currentSession.endInterval().isBefore(therapySession.buildInterval())) {
                                            SleepScoreCalculator.updateScore(currentSession, openSessions);
                                            sleepRecordDao.update(currentSession);
                                            openSessions.clear();
                                            openSessions.add(therapySession);
                                            currentSession = daoSession.getOrCreateSleepRecord(currentSession.endTime);
                                        }
                                        new StringBuilder("insertCompletedTherapyDataInTx blocked daoSession for: ")
                                                .append(System.currentTimeMillis() - txStart).append(" ms");
                                    }
                                });
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case RESPIRATORY:
                    final GetLoggedDataNotification.Event[] respEvents = data.getEvents();
                    RMONTools.logIpcStatus(respEvents.length == 1);
                    final GetLoggedDataNotification.Event resp = respEvents[0];
                    // Events with no session yet, or dated before the session start, are logged
                    // and dropped.
                    if (therapySession == null || therapySession.startDate.getTime() > resp.getTime().getTime()) {
                        AppLogger.logEvent(LogCategory.DBS, "Received out-of-order respiratory event");
                    } else {
                        SleepEvent respEvent = new SleepEvent();
                        DateTime startTime = new DateTime(resp.getTime());
                        // The backdate moves the event start earlier: a time of 02:00:30 with a
                        // backdate of 30 seconds is stored as 02:00:00, and a null or zero
                        // backdate leaves it unchanged.
                        if (resp.getBackdateSeconds() != null) {
                            int backdateSec = resp.getBackdateSeconds() * -1;
                            if (backdateSec != 0) {
                                startTime = startTime.plusSeconds(backdateSec);
                            }
                        }
                        respEvent.eventTime = startTime.toDate();
                        // The event type is stored as its SleepEventType index.
                        respEvent.eventType = SleepEventType.
                                fromEventType(resp.getEvent().getEventType()).getIndex();
                        pendingEvents.add(respEvent);
                        // The sync time uses the reported time, not the backdated one.
                        lastRespiratoryTime =  Math.max(lastRespiratoryTime, resp.getTime().getTime());
                    }
                    break;
                default:
                    AppLogger.logEvent(LogCategory.IPC, "Error!! Receiving event notification with unknown value");
                    break;
            }
        }
        // Final transaction: it scores the current record, flushes buffers into a still-open
        // session, and fills in records up to the close time.
        daoSession.daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                final long txStart = System.currentTimeMillis();
                if (!openSessions.isEmpty()) {
                    SleepScoreCalculator.updateScore(currentSession, openSessions);
                    sleepRecordDao.update(currentSession);
                }
                // A session with no MASK_OFF in this batch still receives its buffered events and
                // samples and is saved.
                if (therapySession != null && !therapySession.ended) {
                    therapySession.addEvents(pendingEvents);
                    therapySession.addLeakValues(pendingLeakSamples);
                    therapySession.addIpapValues(pendingIpapSamples);
                    therapySessionDao.update(therapySession);
                    persistLastTimes();
                }
                // Create empty sleep sessions in-between time range
                Date sleepRecordCloseTime = new DateTime(TimeUtils.getDefaultDateTimeZone()).minusDays(1).withTime(18, 0, 0, 0).toDate();
                // If the current record starts before 18:00 on the previous day, the record at
                // that time is created and zeroed, and every record between the two is created and
                // zeroed as well.
                if (currentSession.startTime.before(sleepRecordCloseTime)) {
                    SleepRecord old = currentSession;
                    currentSession = daoSession.getOrCreateSleepRecord(sleepRecordCloseTime);
                    resetSession(currentSession);
                    while (old.endInterval().isBefore(currentSession.startInterval())) {
                        old = daoSession.getOrCreateSleepRecord(old.endTime);
                        resetSession(old);
                    }
                }
                new StringBuilder("closeInTx blocked daoSession for: ")
                        .append(System.currentTimeMillis() - txStart).append(" ms");
            }
        });
        // Returns true even when every processed record was dropped as out of order.
        return true;
    }

    /**
     * Zeroes the score and every count field and saves at once; startTime and the record's events
     * are left as they are.
     */
    private void resetSession(SleepRecord session) {
        session.sleepScore = 0;
        session.minutes = 0;
        session.awakeCount = 0;
        session.lightCount= 0;
        session.deepCount = 0;
        session.remCount = 0;
        sleepRecordDao.update(session);
    }

    /**
     * Turns one periodic block into per-minute samples indexed from the therapy session's start.
     */
    private void storePeriodic(GetLoggedDataNotification.DataType dataType, GetLoggedDataNotification.Periodic data) {
        RMONTools.logIpcStatus(data.getValues().length > 0);
        Float[] values = data.getValues();
        // The check also keeps the Interval below valid, since Joda rejects an interval whose end
        // precedes its start.
        if (therapySession == null || therapySession.startDate.getTime() > data.getStartTime().getTime()) {
            AppLogger.logEvent(LogCategory.DBS, String.format("Received out-of-order %s periodic", dataType.name()));
            return;
        }
        long startSessionMS = therapySession.startDate.getTime();
        org.joda.time.Interval interval = new org.joda.time.Interval(new DateTime(startSessionMS), new DateTime(data.getStartTime().getTime()));
        long diff = org.joda.time.field.FieldUtils.safeAdd(interval.getEndMillis(), -interval.getStartMillis());
        // Whole minutes from session start to block start, truncated. Example: a session starting
        // 22:00:00 and a block starting 22:05:40 differ by 340000 ms, so startIndex is 5 and three
        // values get sampleTime 5, 6 and 7.
        int startIndex = (int) (diff == 0? org.joda.time.Duration.ZERO : new org.joda.time.Duration(diff)).getStandardMinutes();
        for (int i = 0; i < values.length; i++) {
            DataPoint leakPoint = new DataPoint();
            leakPoint.pressure = dataType == GetLoggedDataNotification.DataType.LEAK ? (values[i] * 60f) : values[i]; // leak samples are scaled by 60
            leakPoint.sampleTime = startIndex + i;
            if (dataType == GetLoggedDataNotification.DataType.IPAP) {
                pendingIpapSamples.add(leakPoint);
            } else {
                pendingLeakSamples.add(leakPoint);
            }
        }
        // Uses the block's end time, so the sync date covers the block's last sample.
        if (dataType == GetLoggedDataNotification.DataType.IPAP) {
            lastIpapTime = Math.max(lastIpapTime, data.getEndTime().getTime());
        } else {
            lastLeakTime = Math.max(lastLeakTime, data.getEndTime().getTime());
        }
    }

    /**
     * Writes each stream's newest time as this device's sync date for that data type, skipping any
     * time of 10 ms or less, including the zero start value. It runs inside transactions and, for
     * POWER_OFF, outside one.
     */
    final void persistLastTimes() {
        if (lastMaskEventTime > 10L) {
            daoSession.getDataSyncDateForFg(fgIdentifier, GetLoggedDataNotification.DataType.MASK)
                    .updateValue(daoSession.daoSession,
                            GetLoggedDataNotification.DataType.MASK.getSerializedName(),
                            new Date(lastMaskEventTime));
        }
        if (lastRespiratoryTime > 10L) {
            daoSession.getDataSyncDateForFg(fgIdentifier, GetLoggedDataNotification.DataType.RESPIRATORY)
                    .updateValue(daoSession.daoSession,
                            GetLoggedDataNotification.DataType.RESPIRATORY.getSerializedName(),
                            new Date(lastRespiratoryTime));
        }
        if (lastLeakTime > 10L) {
            daoSession.getDataSyncDateForFg(fgIdentifier, GetLoggedDataNotification.DataType.LEAK)
                    .updateValue(daoSession.daoSession,
                            GetLoggedDataNotification.DataType.LEAK.getSerializedName(),
                            new Date(lastLeakTime));
        }
        if (lastIpapTime > 10L) {
            daoSession.getDataSyncDateForFg(fgIdentifier, GetLoggedDataNotification.DataType.IPAP)
                    .updateValue(daoSession.daoSession,
                            GetLoggedDataNotification.DataType.IPAP.getSerializedName(),
                            new Date(lastIpapTime));
        }
    }

    /**
     * Filters incoming records and orders them in a PriorityQueue by Data's own natural ordering.
     */
    static final class DataQueue implements Iterable<GetLoggedDataNotification.Data> {

        private final PriorityQueue<GetLoggedDataNotification.Data> queue;

        DataQueue(GetLoggedDataNotification.Data[] recordData) {
            queue = new PriorityQueue<>();
            for (final GetLoggedDataNotification.Data data : recordData) {
                // Null records and records with a negative start time are dropped.
                if (data == null || data.getStartTime() < 0L) {
                    continue;
                }
                final GetLoggedDataNotification.DataType type = data.getDataId();
                // EVENTS records with a null events array fall through to the error log below, as
                // do PERIODIC records with no values.
                if (type.getContainerType() == GetLoggedDataNotification.DataContainerType.EVENTS
                        && data.getEvents() != null) { // split into one record per event
                    for (GetLoggedDataNotification.Event event : data.getEvents()) {
                        queue.add(
                                new GetLoggedDataNotification.Data(
                                        data.getDataId(),
                                        new GetLoggedDataNotification.Event[]{event},
                                        null, false
                                        )
                        );
                    }
                } else if (type.getContainerType() == GetLoggedDataNotification.DataContainerType.PERIODIC
                        && data.getPeriodic() != null
                        && data.getPeriodic().getValues() != null
                        && data.getPeriodic().getValues().length > 0) {
                    queue.add(data);
                } else {
                    AppLogger.logEvent(LogCategory.IPC,
                            "Error!! Receiving unknown data.");
                }
            }
        }

        @Override
        public Iterator<GetLoggedDataNotification.Data> iterator() {
            // The iterator drains the queue: next removes the head, so a DataQueue can be walked
            // only once, and hasNext turns false when it is empty.
            return new Iterator<GetLoggedDataNotification.Data>() {
                @Override
                public boolean hasNext() {
                    return !queue.isEmpty();
                }

                @Override
                public GetLoggedDataNotification.Data next() {
                    return queue.remove();
                }

                @Override
                public void remove() {
                    throw new UnsupportedOperationException("remove() is not supported");
                }
            };
        }
    }

    /**
     * Gson target for the String constructor; only tempPath and identifier are read.
     */
    public static class SyncParams {
        String tempPath;
        String identifier;

        public SyncParams(String tempPath, String identifier) {
            this.tempPath = tempPath;
            this.identifier = identifier;
        }
    }
}
