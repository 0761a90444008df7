package com.dorvedor.mon.model.scoring;

import static org.junit.Assert.assertEquals;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.model.local.DataPoint;
import com.dorvedor.mon.model.local.SleepEvent;
import com.dorvedor.mon.model.local.SleepRecord;
import com.dorvedor.mon.model.local.TherapySession;
import com.dorvedor.mon.model.manager.DatabaseManager;
import com.dorvedor.mon.ui.base.RMONApplication;
import java.util.ArrayList;
import java.util.List;
import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sleep score's parts at their limits (the usage cap and the lower clamps are met in DashboardTest). */
@RunWith(RobolectricTestRunner.class)
public class SleepScorePartsTest {
    private DatabaseManager db;

    @Before
    public void firstLaunch() {
        RMONApplication.getInstance().appFirstLaunch();
        db = DatabaseManager.getInstance();
    }

    @Test
    public void partsAreClampedAtTheWorstAndZeroWithoutUsage() {
        // 60 min with 21 apneas (21/h, past the worst 20/h) and a leak of 60 L/min (past the worst 55)
        SleepRecord bad = scored(new DateTime(2020, 3, 4, 23, 0), 60, 21, 60f);
        assertEquals(Integer.valueOf(10), bad.awakeCount);
        assertEquals(Integer.valueOf(0), bad.lightCount);
        assertEquals(Integer.valueOf(0), bad.remCount);
        assertEquals(Integer.valueOf(10), bad.sleepScore);

        // under a minute of use: no events and no leak still give no leak or pressure points
        SleepRecord none = scored(new DateTime(2020, 3, 6, 23, 0), 0, 0, 0f);
        assertEquals(0, none.minutes);
        assertEquals(Integer.valueOf(0), none.sleepScore);

        // the dashboard's leak message turns at 24 L/min
        assertEquals(R.string.leak_value_good, SleepScoreCalculator.getLeakMessage(23.9f));
        assertEquals(R.string.leak_value_adjust, SleepScoreCalculator.getLeakMessage(24f));
    }

    private SleepRecord scored(DateTime start, int minutes, int apneas, float leak) {
        SleepRecord record = db.getOrCreateSleepRecord(start.toDate());
        TherapySession session = new TherapySession(start.toDate());
        session.endSession(start.plusMinutes(minutes).plusSeconds(30).toDate());
        record.addEvent(session);
        List<SleepEvent> events = new ArrayList<>();
        List<DataPoint> leaks = new ArrayList<>();
        for (int i = 0; i < Math.max(apneas, minutes); i++) {
            if (i < apneas) {
                SleepEvent apnea = new SleepEvent();
                apnea.eventTime = start.plusMinutes(i).plusSeconds(10).toDate();
                apnea.eventType = 5; // obstructive apnea
                events.add(apnea);
            }
            if (i < minutes) {
                DataPoint point = new DataPoint();
                point.pressure = leak;
                point.sampleTime = i;
                leaks.add(point);
            }
        }
        session.addEvents(events);
        session.addLeakValues(leaks);
        SleepScoreCalculator.updateScore(record, record.collectEvents());
        return record;
    }
}
