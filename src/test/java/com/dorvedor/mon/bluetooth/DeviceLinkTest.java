/*
 * Drives the app end to end under Robolectric against FlowGeneratorStandIn.current, both through
 * real screens (connect, device picker, key entry, disconnect button) and through IpcManager
 * commands (DISCOVER, CONNECT, GET_PAIR_KEY, DISCONNECT). Each test checks the flow-generator
 * state in IpcManager's connection status, and the pair keys held on the app side and on the fg
 * side. waitFor is the shared synchronisation point: it advances the main looper in 10 ms steps
 * alongside real time, so asynchronous replies and posted UI updates land before any assertion.
 * listen must come before the DISCOVER command, because discover reads the first DEVICE_DISCOVERED
 * notification from the list that listen's listener fills.
 */
package com.dorvedor.mon.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.dorvedor.airmini.china.R;
import android.os.Bundle;
import android.os.Looper;
import com.dorvedor.host.FlowGeneratorStandIn;
import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.ipc.command.DeviceConnectionStatus;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.ipc.rmon.IpcNotification;
import com.dorvedor.mon.ipc.rmon.RmonListener;
import com.dorvedor.mon.ipc.rmon.RmonNotification;
import com.dorvedor.mon.ipc.rmon.handler.KeyExchangeHandler;
import com.dorvedor.mon.model.manager.MasterKeyStore;
import com.dorvedor.mon.ui.activity.RMONAppUpdateActivity;
import com.dorvedor.mon.ui.activity.RMONAuthenticationActivity;
import com.dorvedor.mon.ui.activity.RMONFGStatusActivity;
import com.dorvedor.mon.ui.fragment.BluetoothPickerDialogFragment;
import com.dorvedor.mon.ui.section.hme.RMONHmeConnectedActivity;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

/** The device link: the app's screens and IPC commands down to the device stand-in and back. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest {
    /**
     * Read when JUnit builds each test instance, so it holds whatever FlowGeneratorStandIn.current
     * is at that moment.
     */
    private final FlowGeneratorStandIn fg = FlowGeneratorStandIn.current;
    /**
     * Every access locks this list, both in the listener that adds to it and in the methods that
     * clear or read it.
     */
    private final List<RmonNotification> notifications = new ArrayList<>();

    @Test
    public void connectAndAuthenticateFromTheScreens() throws Exception {
        // Granted on the shadow application before the activity is built, so the screen finds the
        // permission already held.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RMONFGStatusActivity status = Robolectric.buildActivity(RMONFGStatusActivity.class).setup().get();
        status.findViewById(R.id.connect_button_continue).performClick(); // Connect -> picker -> DISCOVER
        // Both conditions are needed: the picker dialog may not exist yet, and its list fills only
        // once the device is discovered. Exactly one row is expected.
        waitFor(() -> picker(status) != null && picker(status).getCount() == 1);
        // A null view at position 0 picks the single row.
        picker(status).performItemClick(null, 0, 0); // the device picked -> CONNECT
        waitFor(() -> state() == FlowGenState.NOT_AUTHENTICATED);

        Intent keyScreen = started(status, RMONAuthenticationActivity.class);
        RMONAuthenticationActivity auth = Robolectric.buildActivity(RMONAuthenticationActivity.class, keyScreen).setup().get();
        // Runs the layout and posted tasks so that the visibility and height checks below see the
        // settled screen.
        ShadowLooper.idleMainLooper(); // the manual key screen, its footer gone
        assertEquals(View.GONE, auth.findViewById(R.id.ll_footer).getVisibility());
        // Heights above zero show that the key boxes and the continue button were laid out with
        // room, not collapsed.
        assertTrue(auth.findViewById(R.id.manual_key_input_layout).getHeight() > 0 && auth.findViewById(R.id.manual_key_continue_button).getHeight() > 0);
        assertFalse(auth.findViewById(R.id.manual_key_error_label).getVisibility() == View.VISIBLE);
        type(auth, "0000"); // a wrong key first (never a passkey): the device refuses it, the screen shows its error
        waitFor(() -> auth.findViewById(R.id.manual_key_error_label).getVisibility() == View.VISIBLE);
        assertEquals(FlowGenState.NOT_AUTHENTICATED, state());
        // The refused key added nothing to the keys that fg holds.
        assertTrue(fg.pairKeys.isEmpty());
        type(auth, fg.passkey);
        waitFor(() -> state() == FlowGenState.STANDBY);
        // The master pair key the app stored for the device address must be one that fg now holds.
        assertTrue(fg.pairKeys.contains(MasterKeyStore.getInstance().readMasterPairKey(fg.device.getAddress())));
        waitFor(() -> fg.served.contains("SubscribeEvent")); // post-authentication: serial number, heartbeat, subscription
    }

    @Test
    public void aRefusedScanLeavesTheCameraClosedWhileTheKeyScreenIsAway() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Camera id 0 with a default CameraInfo, whose facing is CAMERA_FACING_BACK, gives the
        // shadow system one back camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // a phone with a back camera
        connect();
        waitFor(() -> state() == FlowGenState.NOT_AUTHENTICATED);
        ActivityController<RMONAuthenticationActivity> keys = Robolectric.buildActivity(RMONAuthenticationActivity.class).setup();
        ShadowLooper.idleMainLooper();
        keys.get().findViewById(R.id.manual_key_scan_img).performClick(); // to the scanner
        // One second of looper time lets the scanner view start and open its camera.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        BarcodeView camera = ((CompoundBarcodeView) keys.get().findViewById(R.id.zxing_barcode_scanner)).getBarcodeView();
        // Calls the scan callback directly instead of decoding an image.
        keys.get().onScanSuccessful("0000"); // a code the device refuses: its error shows for 2.5 s
        waitFor(() -> keys.get().findViewById(R.id.scan_status_view).getVisibility() == View.VISIBLE);
        keys.pause();
        // Three seconds runs past the 2.5 s error display, so whatever ends that display runs
        // while the activity is paused; the camera must still be closed afterwards.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(camera.getCameraInstance());
        keys.resume();
        // Resuming must reopen the camera.
        assertNotNull(camera.getCameraInstance());
    }

    @Test
    public void reconnectWithTheStoredKeyThenDisconnectKeepingIt() throws Exception {
        authenticate();
        fg.restart(); // the device drops the link, then comes back and connects in to the phone it knows
        waitFor(() -> state() == FlowGenState.DISCONNECTED);
        fg.reconnect();
        waitFor(() -> state() == FlowGenState.STANDBY); // GET_SESSION_KEY with the stored master pair key
        // Still one key: the reconnect used the stored key instead of pairing again.
        assertEquals(1, fg.pairKeys.size());

        IpcManager.sendCommand(IpcCommand.DISCONNECT);
        // Both sides must agree: the app's state and fg's link.
        waitFor(() -> state() == FlowGenState.DISCONNECTED && !fg.isLinked());
        assertTrue(fg.pairKeys.contains(MasterKeyStore.getInstance().readMasterPairKey(fg.device.getAddress())));
    }

    @Test
    public void forgetDiscardsThePairKeyOnBothSides() throws Exception {
        authenticate();
        waitFor(() -> fg.served.contains("SubscribeEvent")); // after the serial number
        RMONHmeConnectedActivity connected = Robolectric.buildActivity(RMONHmeConnectedActivity.class).setup().get();
        // Only the end of the label is compared, so its leading text may vary with the locale.
        assertTrue(((TextView) connected.findViewById(R.id.hme_connected_serial_number)).getText().toString().endsWith(": " + fg.serialNumber));
        connected.findViewById(R.id.hme_connected_disconnect_button).performClick(); // ready: DISCARD_PAIR_KEY
        waitFor(() -> state() == FlowGenState.DISCONNECTED && !fg.isLinked());
        assertTrue(fg.pairKeys.isEmpty());
        // After the discard, the stored key reads back as an empty string, not null.
        assertEquals("", MasterKeyStore.getInstance().readMasterPairKey(fg.device.getAddress()));
    }

    @Test
    public void newerDeviceRpcsRequireAnAppUpgrade() throws Exception {
        // Set before discovery so that the check against the app's spec fails on the version fg
        // reports.
        fg.rpcVersions.put("GetVersion", "3.0");
        connect(discover());
        waitFor(() -> state() == FlowGenState.APP_UPGRADE_REQUIRED);
        RMONFGStatusActivity status = Robolectric.buildActivity(RMONFGStatusActivity.class).setup().get();
        started(status, RMONAppUpdateActivity.class); // the blocking screen
    }

    /** Waits for the activity to start a screen of the type, and returns its intent. */
    public static Intent started(Activity activity, Class<? extends Activity> type) throws Exception {
        // A one-element array, because a lambda can capture only effectively final locals.
        final Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent i;
            // Each call drains every queued start: intents of other types are discarded, and when
            // several match, the last one is kept.
            while ((i = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    started[0] = i;
                }
            }
            return started[0] != null;
        });
        return started[0];
    }

    /**
     * Returns null while either the tagged fragment or its dialog is missing, so callers must
     * check for null.
     */
    private static ListView picker(RMONFGStatusActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(BluetoothPickerDialogFragment.DIALOG_TAG);
        Dialog dialog = f == null ? null : ((DialogFragment) f).getDialog();
        return dialog == null ? null : (ListView) dialog.findViewById(R.id.dialog_picker_listview_devices);
    }

    /**
     * Puts one character of key into each EditText child of the input layout, in order. The key
     * needs at least as many characters as there are boxes, or substring throws
     * StringIndexOutOfBoundsException; extra characters are ignored. With four boxes, "0000" puts
     * "0" in each.
     */
    private static void type(Activity activity, String key) {
        ViewGroup boxes = activity.findViewById(R.id.manual_key_input_layout);
        int k = 0;
        for (int i = 0; i < boxes.getChildCount(); i++) {
            if (boxes.getChildAt(i) instanceof EditText) {
                ((EditText) boxes.getChildAt(i)).setText(key.substring(k, k + 1));
                k++;
            }
        }
        activity.findViewById(R.id.manual_key_continue_button).performClick();
    }

    /** Connects the device in range and authenticates with its passkey, through IPC commands as the screens send them. */
    public void authenticate() throws Exception {
        connect();
        waitFor(() -> state() == FlowGenState.NOT_AUTHENTICATED);
        // The passkey bundle is built by the same KeyExchangeHandler helper the key screen is
        // meant to use.
        IpcManager.sendCommandWithBundle(IpcCommand.GET_PAIR_KEY, KeyExchangeHandler.bundleWithPasskey(fg.passkey));
        waitFor(() -> state() == FlowGenState.STANDBY);
    }

    /** Discovers and connects the device in range, through IPC commands as the screens send them. */
    public void connect() throws Exception {
        connect(discover());
        // Returns once isConnected holds; callers then wait for the exact state they need.
        waitFor(() -> state().isConnected());
    }

    /** From here on, keeps the notifications the app receives (those kept before are dropped). */
    public void listen() {
        synchronized (notifications) {
            // Clears the list before the new listener is set, so notifications from an earlier
            // listen never count.
            notifications.clear();
        }
        IpcManager.getInstance().setRmonListener(new RmonListener() {
            @Override
            public void handleRmonNotification(RmonNotification notification) {
                synchronized (notifications) {
                    notifications.add(notification);
                }
            }

            // Status changes are ignored here; state() reads them straight from IpcManager
            // instead.
            @Override
            public void handleConnectionStatus(DeviceConnectionStatus status) {
            }
        });
    }

    private BluetoothDevice discover() throws Exception {
        listen();
        IpcManager.sendCommand(IpcCommand.DISCOVER);
        waitFor(() -> notified(IpcNotification.DEVICE_DISCOVERED));
        synchronized (notifications) {
            for (RmonNotification n : notifications) {
                if (n.getType() == IpcNotification.DEVICE_DISCOVERED) {
                    // Takes the first device of the first DEVICE_DISCOVERED notification kept.
                    return n.getExtras().<BluetoothDevice>getParcelableArrayList("KEY_DEVICE_DISCOVERED").get(0);
                }
            }
        }
        // Reached only if no DEVICE_DISCOVERED notification remains after waitFor has seen one.
        throw new AssertionError();
    }

    private void connect(BluetoothDevice device) {
        Bundle parameters = new Bundle();
        parameters.putParcelable("KEY_CONNECT_DEVICE", device);
        IpcManager.sendCommandWithBundle(IpcCommand.CONNECT, parameters);
    }

    private boolean notified(IpcNotification type) {
        return notified(n -> n.getType() == type);
    }

    /** Whether a notification kept since {@link #listen()} is one of these. */
    public boolean notified(Predicate<RmonNotification> which) {
        synchronized (notifications) {
            for (RmonNotification n : notifications) {
                if (which.test(n)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static FlowGenState state() {
        // Reads the connection status field directly, each time the condition is checked.
        return IpcManager.getInstance().connectionStatus.flowGenState;
    }

    /** Runs the main looper, its clock following the real one, until the condition holds (at most 10 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 10 s deadline is in real time, and it is checked only after the condition fails.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; state " + state());
            }
            // Moves the looper clock 10 ms and runs any tasks now due. Paired with a 10 ms real
            // sleep, this keeps looper time close to real time, so app timers such as the 2.5 s
            // error display expire within the 10 s deadline.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
