package com.dorvedor.mon.ui.activity;

import static com.dorvedor.mon.bluetooth.DeviceLinkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ProgressBar;
import com.dorvedor.airmini.china.R;
import com.dorvedor.host.FlowGeneratorStandIn;
import com.dorvedor.host.ServerStandIn;
import com.dorvedor.mon.bluetooth.DeviceLinkTest;
import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The firmware upgrade from its screen: the app's spec, the cloud's authorization, the transfer and apply on the device. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {
    private static final String OLD = "SW1.0.0.0.0.1", NEW = "SW1.1.0.0.0.1"; // the spec's PreCondition and PostCondition
    private final FlowGeneratorStandIn fg = FlowGeneratorStandIn.current;


    @Test
    public void updateAppliesTheAuthorizedPackageAndTheDeviceComesBackUpgraded() throws Exception {
        ServerStandIn.addDevice(fg.universalIdentifier, fg.cloudSecret);
        RMONFirmwareUpgradeActivity screen = upgradeScreen();
        screen.findViewById(R.id.firmware_upgrade_update_button).performClick();
        waitFor(() -> NEW.equals(fg.software)); // applied: the device restarts on the new firmware
        waitFor(() -> state() == FlowGenState.UPGRADE_COMPLETED);
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.firmware_upgrade_progressbar)).getProgress());
        assertTrue(screen.isFinishing()); // back on the screen beneath, the completed screen covers it
        RMONDashboardActivity beneath = Robolectric.buildActivity(RMONDashboardActivity.class).setup().get();
        RMONFirmwareUpgradeCompletedActivity completed = Robolectric.buildActivity(RMONFirmwareUpgradeCompletedActivity.class,
                started(beneath, RMONFirmwareUpgradeCompletedActivity.class)).setup().get();
        completed.findViewById(R.id.firmware_upgrade_continue_button).performClick(); // CHECK_VERSION: a session key
        waitFor(() -> state() == FlowGenState.STANDBY && completed.isFinishing());
    }

    /** A device paired on firmware the spec doesn't name comes back on the spec's PreCondition: the status screen
     *  opens the upgrade screen. */
    private RMONFirmwareUpgradeActivity upgradeScreen() throws Exception {
        new DeviceLinkTest().authenticate();
        fg.software = OLD;
        fg.restart();
        waitFor(() -> state() == FlowGenState.DISCONNECTED);
        fg.reconnect();
        waitFor(() -> state() == FlowGenState.FIRMWARE_UPGRADE_REQUIRED);
        RMONFGStatusActivity status = Robolectric.buildActivity(RMONFGStatusActivity.class).create().get(); // finishes in onCreate
        return Robolectric.buildActivity(RMONFirmwareUpgradeActivity.class, started(status, RMONFirmwareUpgradeActivity.class)).setup().get();
    }

    private static Intent started(Activity activity, Class<? extends Activity> type) throws Exception {
        return DeviceLinkTest.started(activity, type);
    }

    private static FlowGenState state() {
        return IpcManager.getInstance().connectionStatus.flowGenState;
    }
}
