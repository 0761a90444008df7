/*
 * Runs one full sync from a FlowGeneratorStandIn to the app's database and log files. The test
 * sets up fg first: one night, a count of busy replies and a 1 s heartbeat. Only then does it
 * authenticate the link, since the sync starts after authentication. After that it only polls
 * through waitFor, reading the database, the More screen's views and the log files that the app
 * fills on its own threads. The two helpers are the polled checks: one scans the screen for a
 * snackbar, and the other joins log file text by name prefix.
 */
package com.dorvedor.mon.ipc.rmon;

import static com.dorvedor.mon.bluetooth.DeviceLinkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.Snackbar;
import android.view.ViewGroup;
import com.dorvedor.host.FlowGeneratorStandIn;
import com.dorvedor.mon.bluetooth.DeviceLinkTest;
import com.dorvedor.mon.model.local.DataPoint;
import com.dorvedor.mon.model.local.FgDevice;
import com.dorvedor.mon.model.local.SleepEvent;
import com.dorvedor.mon.model.local.SleepRecord;
import com.dorvedor.mon.model.manager.DatabaseManager;
import com.dorvedor.mon.ui.activity.RMONMoreActivity;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.utils.files.FileUtils;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The device's recorded nights and logs reach the phone: after authentication and on heartbeats. */
@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {
    /**
     * Shared static instance, so every field set on it must be in place before authenticate runs.
     */
    private final FlowGeneratorStandIn fg = FlowGeneratorStandIn.current;
    private final DatabaseManager db = DatabaseManager.getInstance();

    @Test
    public void nightsAndLogsAreSyncedAfterAuthenticationAndOnHeartbeats() throws Exception {
        RMONApplication.getInstance().appFirstLaunch();
        DateTime start = new DateTime().withTimeAtStartOfDay().minusHours(26); // 22:00, two days back
        // The night ends six hours after it starts, which is where the 360 minutes asserted below
        // come from.
        fg.nights.add(new long[] {start.getMillis(), start.plusHours(6).getMillis(), start.plusHours(2).getMillis()});
        fg.preparing = 2; // the device is still preparing its data for the first two requests (error 33): retried
        fg.heartBeatMs = 1000;
        ActivityController<RMONMoreActivity> more = Robolectric.buildActivity(RMONMoreActivity.class).setup();
        new DeviceLinkTest().authenticate();
        more.pause().resume(); // the screen takes the notifications back from the test's listener

        // The record is looked up at 01:00, three hours into the night. The wait also needs the
        // sync to have finished, so the counts that follow are final.
        waitFor(() -> db.findSleepRecordOn(start.plusHours(3).toDate()) != null && !IpcManager.getInstance().isSyncing());
        SleepRecord night = db.findSleepRecordOn(start.plusHours(3).toDate());
        assertEquals(360, night.minutes);
        assertNotNull(night.sleepScore);
        assertEquals(1, db.daoSession.therapySessionDao.count());
        assertEquals(1, db.daoSession.loadAll(SleepEvent.class).size()); // the hypopnea
        // The assertion expects 722 rows, 361 per stream: one a minute over the 360 minutes,
        // counting both ends.
        assertEquals(361, db.daoSession.loadAll(DataPoint.class).size() / 2); // a minute's pressure and leak
        // Zero shows fg gave out both busy answers, so the data came only from the retried
        // requests.
        assertEquals(0, fg.preparing);
        FgDevice device = db.findFgDevice(fg.device.getAddress()); // the row the sync used stays, serial number and all
        assertEquals(fg.serialNumber, device.firmware);
        assertNotNull(device.installedDate);
        waitFor(() -> snackBar(more.get()));
        File logs = new File(FileUtils.getActivityLogPath(RMONApplication.getInstance()));
        waitFor(() -> read(logs, "airmini_activityLog_").contains("BTPaired"));

        fg.log.add(new Object[] {"SystemExceptionEvents-RecoverableError", "HoseDisconnected", System.currentTimeMillis()});
        waitFor(() -> read(logs, "airmini_errorLog_").contains("HoseDisconnected")); // the next heartbeat's sync
    }

    /**
     * Checks only the direct children of the content view; returns false until a SnackbarLayout is
     * among them.
     */
    private static boolean snackBar(RMONMoreActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof Snackbar.SnackbarLayout) {
                return true;
            }
        }
        return false;
    }

    private static String read(File dir, String prefix) throws Exception {
        StringBuilder text = new StringBuilder();
        // listFiles gives null while the folder does not exist yet. The empty array then makes
        // read return an empty string, so the waits keep polling instead of throwing.
        for (File f : dir.listFiles() == null ? new File[0] : dir.listFiles()) {
            if (f.getName().startsWith(prefix)) {
                text.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            }
        }
        return text.toString();
    }
}
