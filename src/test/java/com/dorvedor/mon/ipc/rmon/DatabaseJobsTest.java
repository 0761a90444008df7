/*
 * Tests two jobs that change the database in the app's own process. One is a UTIL__CLEAR_ALL
 * request sent through RmonIpcHandler; the other is the periodic job that RMONJobSchedulerService
 * runs. Each test first resets the app with appFirstLaunch and then writes nights through the
 * night helper. Because the helper gives every night one session and one event, table counts map
 * to nights. Both tests drive the main looper by hand, because the reply and the job's work are
 * only seen after it is idled.
 */
package com.dorvedor.mon.ipc.rmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.command.DefaultCommand;
import com.dorvedor.mon.ipc.command.ResponseCallback;
import com.dorvedor.mon.model.json.DataSyncDates;
import com.dorvedor.mon.model.local.SleepRecord;
import com.dorvedor.mon.model.local.SleepEvent;
import com.dorvedor.mon.model.local.TherapySession;
import com.dorvedor.mon.model.manager.DatabaseManager;
import com.dorvedor.mon.ui.base.RMONApplication;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;
import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The phone-side jobs on the database: the clear of every table, and the daily deletion past the 30-day window. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseJobsTest {
    private DatabaseManager db;

    @Before
    public void firstLaunch() {
        RMONApplication.getInstance().appFirstLaunch();
        db = DatabaseManager.getInstance();
    }

    @Test
    public void clearAllThroughTheDatabaseServiceEmptiesTheTables() throws Exception {
        // Two days back keeps the night inside the 30-day window, so only the clear can remove it.
        Date night = new DateTime().minusDays(2).toDate();
        night(night, 60);
        db.getOrCreateFgDevice("00:11:22:33:44:55");

        AtomicReference<RmonResponse> reply = new AtomicReference<>();
        new RmonIpcHandler(RMONApplication.getInstance()).sendRequest(new DefaultCommand(IpcCommand.UTIL__CLEAR_ALL, new Bundle(),
                new ResponseCallback() {
                    @Override public void onResponse(RmonResponse result) { reply.set(result); }
                }));
        // Polls for up to 5 s of real time, idling the main looper on each turn so the reply
        // callback can run.
        long deadline = System.currentTimeMillis() + 5000;
        while (reply.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(reply.get().successful);
        assertNull(db.findSleepRecordOn(night));
        assertEquals(0, db.daoSession.therapySessionDao.count());
        assertEquals(0, db.daoSession.fgDeviceDao.count());
        // getOrCreate still works after the clear, which shows the clear leaves the tables in
        // place.
        assertNotNull(db.getOrCreateSleepRecord(night)); // the tables are there again, empty
    }

    @Test
    public void scheduledJobDeletesRecordsOlderThanTheWindow() {
        DateTime earliest = DataSyncDates.getEarliestAllowedTimeForNow(); // 18:00, 31 days back
        assertEquals(SleepRecord.defaultSleepWindow().getStart().minusDays(30), earliest);
        // 18:00 minus 19 h is 23:00 the day before, 32 days back; 18:00 plus 5 h is 23:00 the same
        // day, 31 days back. The two nights lie 24 h apart, one on each side of the cutoff.
        night(earliest.minusHours(19).toDate(), 60);   // the night before the window: expired
        night(earliest.plusHours(5).toDate(), 60);     // the window's first night: kept

        JobScheduler scheduler = (JobScheduler) RMONApplication.getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Takes the first pending job; the next two assertions check that it is this service's
        // periodic job.
        JobInfo job = scheduler.getAllPendingJobs().get(0); // scheduled when the database service starts
        assertEquals(RMONJobSchedulerService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
        RMONJobSchedulerService service = Robolectric.buildService(RMONJobSchedulerService.class).create().get();
        // The job is started with null parameters. A true return means the work goes on after
        // onStartJob returns, and idling the looper lets it reach jobFinished, which the shadow
        // records.
        assertTrue(service.onStartJob(null));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(service).getIsJobFinished());
        assertNull(db.findSleepRecordOn(earliest.minusHours(19).toDate()));
        assertNotNull(db.findSleepRecordOn(earliest.plusHours(5).toDate()));
        // Before the job there were two sessions and two events, one of each per night.
        assertEquals(1, db.daoSession.therapySessionDao.count()); // the expired night's session and event went with it
        assertEquals(1, db.daoSession.queryBuilder(SleepEvent.class).count());
    }

    /**
     * Builds one night of the given length: a sleep record at start, a session closed after the
     * given minutes, and a single event of type 5 one minute in.
     */
    private void night(Date start, int minutes) {
        SleepRecord record = db.getOrCreateSleepRecord(start);
        TherapySession session = new TherapySession(start);
        session.endSession(new DateTime(start).plusMinutes(minutes).toDate());
        record.addEvent(session);
        SleepEvent apnea = new SleepEvent();
        apnea.eventTime = new DateTime(start).plusMinutes(1).toDate();
        apnea.eventType = 5;
        session.addEvents(Collections.singletonList(apnea));
    }
}
