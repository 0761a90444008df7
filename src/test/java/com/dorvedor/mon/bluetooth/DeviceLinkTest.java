package com.dorvedor.mon.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Looper;
import com.dorvedor.host.FlowGeneratorStandIn;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.ipc.command.DeviceConnectionStatus;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.ipc.rmon.IpcNotification;
import com.dorvedor.mon.ipc.rmon.RmonListener;
import com.dorvedor.mon.ipc.rmon.RmonNotification;
import com.dorvedor.mon.ipc.rmon.handler.KeyExchangeHandler;
import com.dorvedor.mon.model.manager.MasterKeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The device link: the app's IPC commands, as its screens send them, down to the device stand-in and back. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest {
    private final FlowGeneratorStandIn fg = FlowGeneratorStandIn.current;
    private final List<RmonNotification> notifications = new ArrayList<>();

    @Test
    public void connectCheckVersionAndAuthenticate() throws Exception {
        BluetoothDevice picked = discover();
        assertEquals("DorveDor 12345", picked.getName());
        connect(picked);
        waitFor(() -> state() == FlowGenState.NOT_AUTHENTICATED); // the version check passed; no key stored yet

        IpcManager.sendCommandWithBundle(IpcCommand.GET_PAIR_KEY, KeyExchangeHandler.bundleWithPasskey(fg.passkey));
        waitFor(() -> state() == FlowGenState.STANDBY);
        String mpk = MasterKeyStore.getInstance().readMasterPairKey(fg.device.getAddress());
        assertTrue(fg.pairKeys.contains(mpk));
        waitFor(() -> notified(IpcNotification.SYNCING_GLD)); // serial number, heartbeat and subscription done
    }

    @Test
    public void aWrongPasskeyIsRefusedWithItsError() throws Exception {
        connect(discover());
        waitFor(() -> state() == FlowGenState.NOT_AUTHENTICATED);
        final RmonResponse<?>[] reply = new RmonResponse<?>[1];
        String wrong = fg.passkey.equals("00000000") ? "00000001" : "00000000";
        IpcManager.sendCommandWithCallback(IpcCommand.GET_PAIR_KEY, KeyExchangeHandler.bundleWithPasskey(wrong),
                response -> reply[0] = response);
        waitFor(() -> reply[0] != null);
        assertFalse(reply[0].successful);
        assertEquals(FlowGeneratorStandIn.WRONG_PASSKEY, reply[0].errorCode); // the code the screen shows its error for
        assertEquals(FlowGenState.NOT_AUTHENTICATED, state());
        assertTrue(fg.pairKeys.isEmpty());
        assertEquals("", MasterKeyStore.getInstance().readMasterPairKey(fg.device.getAddress()));
    }

    @Test
    public void reconnectWithTheStoredKeyThenDisconnectKeepingIt() throws Exception {
        authenticate();
        fg.restart(); // the device drops the link, then comes back and connects in to the phone it knows
        waitFor(() -> state() == FlowGenState.DISCONNECTED);
        fg.reconnect();
        waitFor(() -> state() == FlowGenState.STANDBY); // GET_SESSION_KEY with the stored master pair key
        assertEquals(1, fg.pairKeys.size());

        IpcManager.sendCommand(IpcCommand.DISCONNECT);
        waitFor(() -> state() == FlowGenState.DISCONNECTED && !fg.isLinked());
        assertTrue(fg.pairKeys.contains(MasterKeyStore.getInstance().readMasterPairKey(fg.device.getAddress())));
    }

    @Test
    public void forgetDiscardsThePairKeyOnBothSides() throws Exception {
        authenticate();
        IpcManager.sendCommand(IpcCommand.DISCARD_PAIR_KEY);
        waitFor(() -> state() == FlowGenState.DISCONNECTED && !fg.isLinked());
        assertTrue(fg.pairKeys.isEmpty());
        assertEquals("", MasterKeyStore.getInstance().readMasterPairKey(fg.device.getAddress()));
    }

    @Test
    public void newerDeviceRpcsRequireAnAppUpgrade() throws Exception {
        fg.rpcVersions.put("GetVersion", "3.0");
        connect(discover());
        waitFor(() -> state() == FlowGenState.APP_UPGRADE_REQUIRED);
    }

    private void authenticate() throws Exception {
        connect(discover());
        waitFor(() -> state() == FlowGenState.NOT_AUTHENTICATED);
        IpcManager.sendCommandWithBundle(IpcCommand.GET_PAIR_KEY, KeyExchangeHandler.bundleWithPasskey(fg.passkey));
        waitFor(() -> state() == FlowGenState.STANDBY);
    }

    private BluetoothDevice discover() throws Exception {
        IpcManager.getInstance().setRmonListener(new RmonListener() {
            @Override
            public void handleRmonNotification(RmonNotification notification) {
                synchronized (notifications) {
                    notifications.add(notification);
                }
            }

            @Override
            public void handleConnectionStatus(DeviceConnectionStatus status) {
            }
        });
        IpcManager.sendCommand(IpcCommand.DISCOVER);
        waitFor(() -> notified(IpcNotification.DEVICE_DISCOVERED));
        synchronized (notifications) {
            for (RmonNotification n : notifications) {
                if (n.getType() == IpcNotification.DEVICE_DISCOVERED) {
                    return n.getExtras().<BluetoothDevice>getParcelableArrayList("KEY_DEVICE_DISCOVERED").get(0);
                }
            }
        }
        throw new AssertionError();
    }

    private void connect(BluetoothDevice device) {
        Bundle parameters = new Bundle();
        parameters.putParcelable("KEY_CONNECT_DEVICE", device);
        IpcManager.sendCommandWithBundle(IpcCommand.CONNECT, parameters);
    }

    private boolean notified(IpcNotification type) {
        synchronized (notifications) {
            for (RmonNotification n : notifications) {
                if (n.getType() == type) {
                    return true;
                }
            }
        }
        return false;
    }

    private static FlowGenState state() {
        return IpcManager.getInstance().connectionStatus.flowGenState;
    }

    /** Runs the main looper, its clock following the real one, until the condition holds (at most 10 s). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; state " + state());
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
