package com.dorvedor.mon.ui.sleep;

import static com.dorvedor.mon.bluetooth.DeviceLinkTest.started;
import static com.dorvedor.mon.bluetooth.DeviceLinkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.dorvedor.airmini.china.R;
import com.dorvedor.host.FlowGeneratorStandIn;
import com.dorvedor.mon.bluetooth.DeviceLinkTest;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.model.manager.DatabaseManager;
import com.dorvedor.mon.ui.activity.RMONDashboardActivity;
import java.time.Duration;
import java.util.Date;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The sleep screen: therapy and mask fit started and stopped from its controls, and the device's live values on it. */
@RunWith(RobolectricTestRunner.class)
public class SleepScreenTest {
    private final FlowGeneratorStandIn fg = FlowGeneratorStandIn.current;

    @Before
    public void connect() throws Exception {
        new DeviceLinkTest().authenticate();
        waitFor(() -> fg.served.contains("GetLoggedData") && !IpcManager.getInstance().isSyncing()); // the sync after connecting
    }

    @Test
    public void therapyStartsAndStopsAndTheNightIsSynced() throws Exception {
        RMONDashboardActivity dashboard = Robolectric.buildActivity(RMONDashboardActivity.class).setup().get();
        fg.press("Therapy"); // started on the device itself: the app opens the sleep screen
        RMONSleepActivity sleep = Robolectric.buildActivity(RMONSleepActivity.class, started(dashboard, RMONSleepActivity.class)).setup().get();
        waitFor(() -> text(sleep, R.id.therapy_button).equals(sleep.getString(R.string.therapy_stop_button)));

        sleep.findViewById(R.id.ll_therapy_button).performClick(); // ENTER_STANDBY
        waitFor(() -> fg.fgState.equals("Standby") && text(sleep, R.id.therapy_button).equals(sleep.getString(R.string.therapy_start_button)));
        long[] night = fg.nights.get(0);
        Date during = new Date((night[0] + night[1]) / 2);
        assertNull(DatabaseManager.getInstance().findTherapySessionOn(during));
        fg.holdLoggedData = true; // the device is slow to send the night
        fg.served.clear();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the sync after therapy waits 4 s
        waitFor(() -> fg.served.contains("GetLoggedData"));

        sleep.findViewById(R.id.ll_therapy_button).performClick(); // ENTER_THERAPY: the running sync is cancelled
        waitFor(() -> fg.fgState.equals("Therapy") && text(sleep, R.id.therapy_button).equals(sleep.getString(R.string.therapy_stop_button)));
        fg.holdLoggedData = false;
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end); // the processes run meanwhile
        assertNull(DatabaseManager.getInstance().findTherapySessionOn(during)); // the night came with no one to take it

        sleep.findViewById(R.id.ll_therapy_button).performClick(); // ENTER_STANDBY
        waitFor(() -> fg.fgState.equals("Standby"));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> DatabaseManager.getInstance().findTherapySessionOn(during) != null); // the night, synced
    }

    @Test
    public void maskFitShowsTheSeal() throws Exception {
        RMONSleepActivity sleep = Robolectric.buildActivity(RMONSleepActivity.class).setup().get();
        fg.leak = 1f; // 60 L/min: the mask sits badly
        sleep.findViewById(R.id.activity_sleep_mask_fit_button).performClick(); // the mask fit tab
        sleep.findViewById(R.id.mask_fit_button_layout).performClick(); // ENTER_MASK_FIT
        waitFor(() -> text(sleep, R.id.mask_fit_button_text).equals(sleep.getString(R.string.mask_fit_stop_button)));
        assertEquals("MaskFit", fg.fgState);
        assertEquals(10f, fg.maskFitPressure, 0f); // AutoSet with no night recorded: the least mask fit pressure
        waitFor(() -> text(sleep, R.id.mask_fit_mask_seal_text).equals(sleep.getString(R.string.adjust_mask_seal)));
        fg.leak = 0.1f; // refitted
        waitFor(() -> text(sleep, R.id.mask_fit_mask_seal_text).equals(sleep.getString(R.string.good_mask_seal)));

        sleep.findViewById(R.id.mask_fit_button_layout).performClick(); // ENTER_STANDBY
        waitFor(() -> fg.fgState.equals("Standby") && sleep.findViewById(R.id.mask_fit_mask_seal_layout).getVisibility() != View.VISIBLE);
    }

    @Test
    public void therapyShowsThePressureAndTheRamp() throws Exception {
        RMONSleepActivity sleep = Robolectric.buildActivity(RMONSleepActivity.class).setup().get();
        waitFor(() -> text(sleep, R.id.therapy_prescription_value).equals("4.0 - 20.0")); // the AutoSet prescription
        assertEquals("", text(sleep, R.id.therapy_ramp_value));
        sleep.findViewById(R.id.ll_therapy_button).performClick();
        waitFor(() -> text(sleep, R.id.therapy_prescription_value).equals("4.0")); // the pressure it blows
        assertEquals(sleep.getString(R.string.therapy_current_pressure_label), text(sleep, R.id.therapy_prescription_label));
        waitFor(() -> text(sleep, R.id.therapy_ramp_value).equals(sleep.getString(R.string.therapy_ramp_auto))); // ramping
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
