package com.dorvedor.mon.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorvedor.mon.model.local.SleepRecord;
import com.dorvedor.mon.model.local.TherapySession;
import com.dorvedor.mon.model.local.UserAccount;
import com.dorvedor.mon.model.manager.DatabaseManager;
import com.dorvedor.mon.model.manager.MasterKeyStore;
import com.dorvedor.mon.ui.base.RMONApplication;
import java.util.Date;
import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's encrypted database (greenDAO over the SQLCipher stand-in), opened as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    @Before
    public void firstLaunch() {
        RMONApplication.getInstance().appFirstLaunch(); // fixes the app's time zone offset, as the launcher does
    }

    @Test
    public void databaseKeyIsCreatedAndRowsComeBack() {
        DatabaseManager db = DatabaseManager.getInstance();
        String key = MasterKeyStore.readKey("dbKeyFile", "");
        assertEquals(40, key.length()); // 20 random bytes as hex, kept by the key store for the next start
        assertTrue(db.setCurrentUser(new UserAccount("ann", "Ann", "ann@mail.example", "secret", 7L)));
        assertEquals("ann@mail.example", db.daoSession.userDao.load("ann").email);

        Date night = new DateTime(2020, 3, 4, 23, 0).toDate();
        SleepRecord record = db.getOrCreateSleepRecord(night);
        TherapySession session = new TherapySession(night);
        session.endSession(new DateTime(2020, 3, 5, 3, 30).toDate());
        record.addEvent(session);

        assertSame(record, db.getOrCreateSleepRecord(new DateTime(2020, 3, 5, 6, 0).toDate())); // same 18:00 window
        record.clearEvents();
        assertEquals(1, record.collectEvents().size());
        assertNotNull(db.findTherapySessionOn(new DateTime(2020, 3, 5, 1, 0).toDate()));
    }

    @Test
    public void sleepScoreOfAKnownNight() {
        DatabaseManager db = DatabaseManager.getInstance();
        SleepRecord record = db.getOrCreateSleepRecord(new DateTime(2020, 3, 4, 23, 0).toDate());
        TherapySession session = new TherapySession(new DateTime(2020, 3, 4, 23, 0).toDate());
        session.endSession(new DateTime(2020, 3, 5, 3, 30).toDate());
        record.addEvent(session);

        com.dorvedor.mon.model.scoring.SleepScoreCalculator.updateScore(record, record.collectEvents());
        assertEquals(270, record.minutes);
        assertEquals(Integer.valueOf(45), record.awakeCount);   // usage: 4.5 h of 7 h for 70 points
        assertEquals(Integer.valueOf(10), record.lightCount);   // no events: the best leak score
        assertEquals(Integer.valueOf(20), record.remCount);     // no samples: the best pressure score
        assertEquals(Integer.valueOf(75), record.sleepScore);
    }
}
