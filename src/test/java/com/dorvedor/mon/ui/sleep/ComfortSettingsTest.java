package com.dorvedor.mon.ui.sleep;

import static org.junit.Assert.assertEquals;

import android.graphics.PixelFormat;
import android.view.View;
import android.widget.TextView;
import com.dorvedor.airmini.china.R;
import com.dorvedor.host.FlowGeneratorStandIn;
import com.dorvedor.mon.bluetooth.DeviceLinkTest;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.model.local.FgDevice;
import com.dorvedor.mon.model.local.SettingsHistory;
import com.dorvedor.mon.model.manager.DatabaseManager;
import com.dorvedor.mon.ui.view.RMONSwitchCompat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Patient comfort settings: the sleep screen's comfort settings switch -> SET -> GET_SETTINGS -> settings history. */
@RunWith(RobolectricTestRunner.class)
public class ComfortSettingsTest {
    private final FlowGeneratorStandIn fg = FlowGeneratorStandIn.current;

    @Test
    public void eprSwitchSetsTheDeviceAndIsStoredInTheSettingsHistory() throws Exception {
        new DeviceLinkTest().authenticate();
        // The history is looked up by the device row's key, so eprEnable reads nothing until that
        // row exists.
        DeviceLinkTest.waitFor(() -> device() != null); // the device's row, made by the sync after authentication
        RMONSleepActivity sleep = Robolectric.buildActivity(RMONSleepActivity.class).setup().get();
        // Starting from On makes the later Off a change the switch caused.
        DeviceLinkTest.waitFor(() -> "On".equals(eprEnable())); // the screen's GET_SETTINGS, stored
        sleep.findViewById(R.id.therapy_comfort_settings_button).performClick();
        DeviceLinkTest.waitFor(() -> sleep.findViewById(R.id.therapy_epr_switch) != null);
        View ramp = (View) sleep.findViewById(R.id.therapy_ramp_time).getParent(); // the ramp row: its label, and the list opaque over the therapy tab
        assertEquals(sleep.getString(R.string.hme_ramp_time), ((TextView) ramp.findViewById(R.id.therapy_patient_settings_label)).getText().toString());
        assertEquals(PixelFormat.OPAQUE, ((View) sleep.findViewById(R.id.therapy_comfort_settings_recycleview).getParent()).getBackground().getOpacity());
        sleep.findViewById(R.id.therapy_epr_switch).performClick(); // EPR off
        DeviceLinkTest.waitFor(() -> "Off".equals(eprEnable()));
        // Checked on the device itself too, not only in the history the app stored.
        assertEquals("Off", fg.settings().getAsJsonObject("FeatureProfiles").getAsJsonObject("EprFeature").get("EprEnable").getAsString());
    }

    @Test
    public void aSwitchSetByTheAppKeepsTheListenerSetLast() {
        RMONSwitchCompat toggle = new RMONSwitchCompat(RuntimeEnvironment.getApplication());
        List<String> heard = new ArrayList<>();
        toggle.setOnCheckedChangeListener((view, on) -> heard.add("first row"));
        toggle.setOnCheckedChangeListener((view, on) -> heard.add("second row")); // its row bound again
        toggle.setCheckedProgrammatically(true); // a settings update
        toggle.toggle(); // the user
        // Only the second listener is heard, and only once, from toggle:
        // setCheckedProgrammatically raised nothing, and the first listener was replaced.
        assertEquals(Arrays.asList("second row"), heard);
    }

    private static FgDevice device() {
        // Null until the database holds a row for the current connection's fgIdentifier.
        return DatabaseManager.getInstance().findFgDevice(IpcManager.getInstance().connectionStatus.fgIdentifier);
    }

    /** EPR as the last settings history row of the connected device holds it, or null. */
    private static String eprEnable() {
        FgDevice device = device();
        SettingsHistory history = device == null ? null : DatabaseManager.getInstance().findSettingsHistory(device.rowKey);
        // Returns null when any link is missing (device, history, parsed settings or EPR flag), so
        // the waits keep polling instead of throwing.
        return history == null || history.parseSettings() == null || history.parseSettings().getEprEnabled() == null
                ? null : history.parseSettings().getEprEnabled() ? "On" : "Off";
    }
}
