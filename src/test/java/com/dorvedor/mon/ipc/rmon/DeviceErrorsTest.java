/*
 * Raises events on fg after authentication and watches the FG status screen's currentErrorDialog
 * through shown, which counts a dialog only while it is on screen. Each test first waits until fg
 * has served SubscribeEvent, so the app is subscribed before any event is raised. The second test
 * drives the screen's lifecycle through its ActivityController. It stops the screen and raises an
 * error while the app is in the background. It then checks that the dialog is held back and is
 * shown after restart and resume.
 */
package com.dorvedor.mon.ipc.rmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvedor.airmini.china.R;
import com.dorvedor.host.FlowGeneratorStandIn;
import com.dorvedor.mon.bluetooth.DeviceLinkTest;
import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.ipc.rmon.handler.AppStateHandler;
import com.dorvedor.mon.ui.activity.RMONFGStatusActivity;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.ui.fragment.RMONDialogFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The device's state and error events (subscription) on the screens, and errors missed in the background replayed on resume. */
@RunWith(RobolectricTestRunner.class)
public class DeviceErrorsTest {
    private final FlowGeneratorStandIn fg = FlowGeneratorStandIn.current;

    @Test
    public void deviceEventsDriveTheStateAndTheErrorDialogs() throws Exception {
        new DeviceLinkTest().authenticate();
        DeviceLinkTest.waitFor(() -> fg.served.contains("SubscribeEvent"));
        RMONFGStatusActivity status = Robolectric.buildActivity(RMONFGStatusActivity.class).setup().get();
        fg.raise("RecoverableError", "HoseDisconnected");
        DeviceLinkTest.waitFor(() -> shown(status) != null);
        assertEquals(status.getString(R.string.hose_disconnected_error), shown(status).getMessage());
        assertTrue(shown(status).isRecoverableErrorDialog());
        // NoError on the same event clears the recoverable dialog.
        fg.raise("RecoverableError", "NoError");
        DeviceLinkTest.waitFor(() -> shown(status) == null);

        fg.raise("FGState", "SystemError");
        // Waiting for SYSTEM_ERROR in connectionStatus orders the two events: the fault is raised
        // only after the state has arrived.
        DeviceLinkTest.waitFor(() -> IpcManager.getInstance().connectionStatus.flowGenState == FlowGenState.SYSTEM_ERROR);
        fg.raise("SystemError", "MotorStallSW");
        DeviceLinkTest.waitFor(() -> shown(status) != null);
        // Only the digit 6 is checked in the message; a system error gives a dialog that is not
        // recoverable.
        assertTrue(String.valueOf(shown(status).getMessage()).contains("6")); // its fault number
        assertFalse(shown(status).isRecoverableErrorDialog());
    }

    @Test
    public void anErrorRaisedInTheBackgroundIsShownOnResume() throws Exception {
        new DeviceLinkTest().authenticate();
        DeviceLinkTest.waitFor(() -> fg.served.contains("SubscribeEvent"));
        ActivityController<RMONFGStatusActivity> controller = Robolectric.buildActivity(RMONFGStatusActivity.class).setup();
        RMONFGStatusActivity status = controller.get();
        long shownFor = System.currentTimeMillis() + 500;
        // Half a second of real time passes before the screen is stopped.
        DeviceLinkTest.waitFor(() -> System.currentTimeMillis() > shownFor); // the foreground APP_STATE goes out first
        controller.pause().stop(); // the app goes to the background: APP_STATE after 1 s
        DeviceLinkTest.waitFor(() -> RMONApplication.getInstance().isAppInBackground());
        DeviceLinkTest.waitFor(() -> AppStateHandler.isAppInBackground);
        fg.raise("RecoverableError", "HoseDisconnected");
        // currentErrorDialog is set while shown is still null: the dialog exists but is not
        // showing.
        DeviceLinkTest.waitFor(() -> status.currentErrorDialog != null); // reached the stopped screen, which can't show it
        assertNull(shown(status));

        controller.restart().resume(); // APP_STATE foreground: the missed error comes back and is shown 1 s later
        DeviceLinkTest.waitFor(() -> shown(status) != null);
        assertEquals(status.getString(R.string.hose_disconnected_error), shown(status).getMessage());
    }

    private static RMONDialogFragment shown(RMONFGStatusActivity activity) {
        RMONDialogFragment dialog = activity.currentErrorDialog;
        // Returns null if there is no dialog, if its Dialog is not created yet, or if it is not
        // showing.
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog : null;
    }
}
