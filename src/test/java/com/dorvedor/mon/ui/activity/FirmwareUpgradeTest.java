/*
 * Drives the firmware upgrade from the screen against the device object fg and the cloud held by
 * ServerStandIn. upgradeScreen pairs the device and brings it back on OLD firmware, so the status
 * screen opens the upgrade screen. Each test then presses update and polls with waitFor on fg's
 * fields or on the IpcManager connection state. Whether ServerStandIn knows the device decides if
 * the cloud authorizes the upgrade. The ok and dialog helpers wait for the screen's error dialog,
 * check its message and return or press its button.
 */
package com.dorvedor.mon.ui.activity;

import static com.dorvedor.mon.bluetooth.DeviceLinkTest.started;
import static com.dorvedor.mon.bluetooth.DeviceLinkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ProgressBar;
import com.dorvedor.airmini.china.R;
import com.dorvedor.host.FlowGeneratorStandIn;
import com.dorvedor.host.NetworkSecurityStandIn;
import com.dorvedor.host.ServerStandIn;
import com.dorvedor.mon.bluetooth.DeviceLinkTest;
import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.ui.base.BaseActivity;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.ui.fragment.RMONDialogFragment;
import com.dorvedor.mon.ui.view.RMONDialog;
import com.dorvedor.mon.utils.preferences.ServicePreferences;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The firmware upgrade from its screen: the app's spec, the cloud's authorization, the transfer and apply on the device. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {
    /**
     * Compared against fg.software to tell whether the upgrade was applied.
     */
    private static final String OLD = "SW1.0.0.0.0.1", NEW = "SW1.1.0.0.0.1"; // the spec's PreCondition and PostCondition
    /**
     * Bound to the device object current when the test instance is built; every test and helper
     * here reads and changes this one object.
     */
    private final FlowGeneratorStandIn fg = FlowGeneratorStandIn.current;


    @Test
    public void updateAppliesTheAuthorizedPackageAndTheDeviceComesBackUpgraded() throws Exception {
        // Registering the device's identifier and secret is what lets the cloud authorize the
        // upgrade.
        ServerStandIn.addDevice(fg.universalIdentifier, fg.cloudSecret);
        RMONFirmwareUpgradeActivity screen = upgradeScreen();
        screen.findViewById(R.id.firmware_upgrade_update_button).performClick();
        waitFor(() -> NEW.equals(fg.software)); // applied: the device restarts on the new firmware
        waitFor(() -> state() == FlowGenState.UPGRADE_COMPLETED);
        // The bar reaches 100 only once the transfer has finished.
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.firmware_upgrade_progressbar)).getProgress());
        assertTrue(screen.isFinishing()); // back on the screen beneath, the completed screen covers it
        // The completed screen is built from the intent the dashboard started, as the app starts
        // it.
        RMONDashboardActivity beneath = Robolectric.buildActivity(RMONDashboardActivity.class).setup().get();
        RMONFirmwareUpgradeCompletedActivity completed = Robolectric.buildActivity(RMONFirmwareUpgradeCompletedActivity.class,
                started(beneath, RMONFirmwareUpgradeCompletedActivity.class)).setup().get();
        completed.findViewById(R.id.firmware_upgrade_continue_button).performClick(); // CHECK_VERSION: a session key
        // Both must hold: the device is back in STANDBY, and the completed screen has closed
        // itself.
        waitFor(() -> state() == FlowGenState.STANDBY && completed.isFinishing());
    }

    @Test
    public void aDeviceUnknownToTheCloudGetsNoAuthorizationAndTheUpgradeFails() throws Exception {
        RMONFirmwareUpgradeActivity screen = upgradeScreen(); // not registered with the cloud: it answers 404
        screen.findViewById(R.id.firmware_upgrade_update_button).performClick();
        // Pressing OK is what starts the failed screen that is read next.
        ok(screen, R.string.error_message_mp_server_not_reachable);
        RMONFirmwareUpgradeFailedActivity failed = Robolectric.buildActivity(RMONFirmwareUpgradeFailedActivity.class,
                started(screen, RMONFirmwareUpgradeFailedActivity.class)).setup().get();
        // The device was never asked to begin an upgrade.
        assertFalse(fg.served.contains("InitiateUpgrade"));
        failed.findViewById(R.id.firmware_upgrade_failed_oh_well_label).performClick();
        // Pressing the failed screen's label must start the dashboard.
        started(failed, RMONDashboardActivity.class);
    }

    @Test
    public void aLinkLostMidTransferInterruptsTheUpgrade() throws Exception {
        ServerStandIn.addDevice(fg.universalIdentifier, fg.cloudSecret);
        RMONFirmwareUpgradeActivity screen = upgradeScreen();
        screen.findViewById(R.id.firmware_upgrade_update_button).performClick();
        waitFor(() -> fg.served.contains("UpgradeDataBlock")); // the next block waits for the main looper
        // Dropping the link mid-transfer is what should interrupt the upgrade.
        fg.restart();
        ok(screen, R.string.error_fg_timeout_other);
        RMONFirmwareUpgradeInterruptedActivity interrupted = Robolectric.buildActivity(RMONFirmwareUpgradeInterruptedActivity.class,
                started(screen, RMONFirmwareUpgradeInterruptedActivity.class)).setup().get();
        // The device keeps its old firmware after the interruption.
        assertEquals(OLD, fg.software);
        interrupted.findViewById(R.id.firmware_upgrade_interrupted_try_again_label).performClick();
        // Trying again goes back to the device status screen.
        started(interrupted, RMONFGStatusActivity.class);
    }

    @Test
    public void therapyRunningAtApplyWaitsForTheUserThenApplies() throws Exception {
        ServerStandIn.addDevice(fg.universalIdentifier, fg.cloudSecret);
        RMONFirmwareUpgradeActivity screen = upgradeScreen();
        screen.findViewById(R.id.firmware_upgrade_update_button).performClick();
        waitFor(() -> fg.served.contains("UpgradeDataBlock"));
        fg.fgState = "Therapy"; // started on the device mid-transfer: the apply is refused with -11310
        waitFor(() -> fg.served.contains("ApplyAuthenticatedUpgrade"));
        // Returns the dialog without pressing it, so the test can change the device state first.
        RMONDialog dialog = dialog(screen, R.string.error_message_therapy_running);
        // Nothing is applied while therapy runs.
        assertEquals(OLD, fg.software);
        fg.fgState = "Standby"; // the user stops therapy, then OK: UPGRADE_FIRMWARE_CONTINUE applies again
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> NEW.equals(fg.software));
    }

    @Test
    public void theTestUpgradeTransfersAndChecksThePackageWithoutApplyingIt() throws Exception {
        ServerStandIn.addDevice(fg.universalIdentifier, fg.cloudSecret);
        upgradeScreen();
        Bundle bundle = new Bundle();
        // The false flag asks for a transfer and check with no apply.
        bundle.putBoolean("FIRMWARE_UPGRADE_SHOULD_APPLY", false);
        IpcManager.sendCommandWithBundle(IpcCommand.TEST_UPGRADE_FIRMWARE, bundle);
        waitFor(() -> fg.served.contains("CheckUpgradeFile"));
        // The check ran, but the apply step was never sent.
        assertFalse(fg.served.contains("ApplyAuthenticatedUpgrade"));
        assertEquals(OLD, fg.software);
    }

    @Test
    public void aPinFailureAtTheCloudCallsForAnAppSecurityUpdate() throws Exception {
        ServerStandIn.addDevice(fg.universalIdentifier, fg.cloudSecret);
        RMONFirmwareUpgradeActivity screen = upgradeScreen();
        // the pins this build of the app was given no longer name the cloud's key
        NetworkSecurityStandIn.PINS.put("alpha.example", Collections.singleton("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA="));
        // PINS is static and shared, so finally clears it even if the wait fails.
        try {
            screen.findViewById(R.id.firmware_upgrade_update_button).performClick();
            // Waits until the security-update preference holds the running app's version code.
            waitFor(() -> ServicePreferences.getIntOrDefault("com.dorvedor.mon.app.preferences.app_security_update_needed", 0)
                    == RMONApplication.getInstance().getAppVersionCode());
        } finally {
            NetworkSecurityStandIn.PINS.clear();
        }
        waitFor(() -> state() == FlowGenState.DISCONNECTED); // the device let go
        // The pin failure stops the flow before the device is asked to begin.
        assertFalse(fg.served.contains("InitiateUpgrade"));
    }

    /** Waits for the screen's dialog with the message, and presses its OK. */
    private static void ok(BaseActivity activity, int message) throws Exception {
        // Presses OK only after dialog() has checked that the message matches.
        dialog(activity, message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static RMONDialog dialog(BaseActivity activity, int message) throws Exception {
        // Polls because the dialog is shown from an asynchronous result.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(RMONDialogFragment.DIALOG_TAG) != null);
        RMONDialogFragment f = (RMONDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(RMONDialogFragment.DIALOG_TAG);
        assertEquals(activity.getString(message), f.getMessage());
        // Returns the framework dialog so callers can reach its buttons.
        return (RMONDialog) f.getDialog();
    }

    /** A device paired on firmware the spec doesn't name comes back on the spec's PreCondition: the status screen
     *  opens the upgrade screen. */
    private RMONFirmwareUpgradeActivity upgradeScreen() throws Exception {
        // Pairs and authenticates the device first through DeviceLinkTest's own steps.
        new DeviceLinkTest().authenticate();
        fg.software = OLD;
        // Restarts the device so it comes back reporting OLD.
        fg.restart();
        // Waits for the drop before reconnecting, so the later state truly comes from the new
        // connection.
        waitFor(() -> state() == FlowGenState.DISCONNECTED);
        fg.reconnect();
        // The device on OLD is now reported as needing an upgrade.
        waitFor(() -> state() == FlowGenState.FIRMWARE_UPGRADE_REQUIRED);
        RMONFGStatusActivity status = Robolectric.buildActivity(RMONFGStatusActivity.class).create().get(); // finishes in onCreate
        // started() checks that the status screen started the upgrade screen and returns its
        // intent.
        return Robolectric.buildActivity(RMONFirmwareUpgradeActivity.class, started(status, RMONFirmwareUpgradeActivity.class)).setup().get();
    }

    private static FlowGenState state() {
        // Reads the shared singleton's current state each time it is called, so waitFor sees
        // changes.
        return IpcManager.getInstance().connectionStatus.flowGenState;
    }
}
