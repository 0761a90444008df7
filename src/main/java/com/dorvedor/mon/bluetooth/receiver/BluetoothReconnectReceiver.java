/*
 * Decides whether an ACL connection from a device should trigger a reconnect through the
 * BluetoothController, and keeps a throttled log of refusals. Each refusal goes through
 * ReconnectLog, which remembers per device the last refusal type and how many times in a row it
 * occurred. An accepted reconnect first prints and clears that history. The controller supplies
 * both the current connection status and the pairing check, so its state at broadcast time decides
 * the outcome.
 */
package com.dorvedor.mon.bluetooth.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvedor.mon.bluetooth.connection.BluetoothConnectionStatus;
import com.dorvedor.mon.bluetooth.connection.BluetoothController;
import com.dorvedor.mon.bluetooth.rpc.enums.AppState;
import com.dorvedor.mon.model.manager.MasterKeyStore;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.utils.DeviceNameValidator;
import com.dorvedor.mon.utils.log.AppLogger;

import java.util.HashMap;
import java.util.Map;

public final class BluetoothReconnectReceiver extends BroadcastReceiver {
    private ReconnectLog reconnectLog;
    private final BluetoothController connectionController;

    /**
     * Holds the refusal history since the last accepted reconnect. Both maps are keyed by device,
     * so device must be set to the sender before logAttempt.
     */
    static final class ReconnectLog {
        BluetoothDevice device;
        Map<BluetoothDevice, ReconnectionType> attempts;
        Map<BluetoothDevice, Integer> counts;

        ReconnectLog() {
            this.attempts = new HashMap<>();
            this.counts = new HashMap<>();
        }

        final void logAttempt(String log, ReconnectionType reconnectionType) {
            // put returns the previous type, so one call both records the new type and tells
            // whether it changed.
            ReconnectionType type = this.attempts.put(this.device, reconnectionType);
            if (type == null || type != reconnectionType) {
                // A new or changed type restarts the count at 1 and logs in full, reporting the
                // old count. For example, twelve NON_PAIRED_DEVICE refusals followed by
                // MISSING_MASTER_PAIRKEY log "Called: 12 time(s)".
                Integer previousCount = this.counts.put(this.device, 1);
                if (type != null) {
                    AppLogger.logEvent(AppLogger.LogCategory.Bluetooth,
                            String.format("ReconnectionType changed! Previous ReconnectionType: %s, Called: %s time(s)", new Object[]{type.name(), previousCount}));
                }
                AppLogger.logEvent(AppLogger.LogCategory.Bluetooth, log);
                return;
            }
            // Repeated attempts of the same type are only logged every tenth time
            int repeatCount = this.counts.get(this.device) + 1;
            this.counts.put(this.device, repeatCount);
            // For one device refused 25 times with the same type, the first refusal is logged in
            // full, counts 2 to 9 are silent, and summaries appear at 10 and 20.
            if (repeatCount % 10 == 0) {
                AppLogger.logEvent(AppLogger.LogCategory.Bluetooth, String.format("Repeated log: %s Called: %s time(s)", new Object[]{log, Integer.valueOf(repeatCount)}));
            }
        }

        /**
         * onReceive calls this only when it accepts a connection. The dump covers every device,
         * not just the accepted one, then clears both maps so counting starts over.
         */
        final void dumpHistory() {
            AppLogger.logEvent(AppLogger.LogCategory.Bluetooth, "Start Reconnection Log History:");
            for (Map.Entry<BluetoothDevice, ReconnectionType> entry : this.attempts.entrySet()) {
                AppLogger.logEvent(AppLogger.LogCategory.Bluetooth, String.format("Device: %s, ReconnectionType: %s, count: %s", new Object[]{BluetoothReconnectReceiver.describeDevice(entry.getKey()), entry.getValue().name(), this.counts.get(entry.getKey())}));
            }
            AppLogger.logEvent(AppLogger.LogCategory.Bluetooth, "End Reconnection Log History.");
            this.attempts.clear();
            this.counts.clear();
        }
    }

    enum ReconnectionType {
        RECONNECTION_NOT_ALLOWED,
        NON_PAIRED_DEVICE,
        MISSING_MASTER_PAIRKEY;

        /**
         * Kept on the enum constant and shared by every device; per-device counts are kept in
         * ReconnectLog.
         */
        private int count;

        private ReconnectionType() {
            this.count = 1;
        }
    }

    public BluetoothReconnectReceiver(BluetoothController connectionController) {
        this.reconnectLog = new ReconnectLog();
        this.connectionController = connectionController;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Checks run in this order: DorveDor name, app state, whether the current connection state
        // allows reconnecting, pairing, then the stored master pair key. Any refusal returns
        // before reconnectDevice.
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null) {
                // A missing device extra is recorded as RECONNECTION_NOT_ALLOWED, and
                // describeDevice(null) puts an empty string in the message.
                this.reconnectLog.logAttempt(String.format("Ignoring Reconnection attempt from : %s, due to missing device name.", new Object[]{describeDevice(device)}), ReconnectionType.RECONNECTION_NOT_ALLOWED);
            } else if (DeviceNameValidator.isDeviceName(device.getName())) {
                // Set before any check, so every later logAttempt in this branch is keyed by this
                // device.
                this.reconnectLog.device = device;
                AppState appState = RMONApplication.getInstance().getAppState();
                if (appState == AppState.APP_SECURITY_UPDATE_REQUIRED) {
                    this.reconnectLog.logAttempt(String.format("Ignoring Reconnection attempt from : %s, due to status : %s", new Object[]{describeDevice(device), appState}), ReconnectionType.RECONNECTION_NOT_ALLOWED);
                    return;
                }
                BluetoothConnectionStatus connectionState = this.connectionController.getConnectionStatus();
                // True for BLUETOOTH_ON, BLUETOOTH_OFF, SOCKET_BROKEN and SOCKET_NOT_CONNECTED.
                // SOCKET_RECONNECTING and SOCKET_CONNECTED fall through to the "already" refusal,
                // which names the state.
                if (connectionState.allowReconnect()) {
                    if (this.connectionController.isPaired(device)) {
                        String readMasterPairKey = MasterKeyStore.getInstance().readMasterPairKey(device.getAddress());
                        // An empty stored key is refused the same way as a missing one.
                        if (readMasterPairKey == null || readMasterPairKey.isEmpty()) {
                            this.reconnectLog.logAttempt("Ignoring Reconnection attempt from device with missing masterPairKey: " + describeDevice(device), ReconnectionType.MISSING_MASTER_PAIRKEY);
                            return;
                        }
                        AppLogger.logEvent(AppLogger.LogCategory.Bluetooth, "Accepting connection from: " + describeDevice(device));
                        // History is flushed before reconnectDevice, so the log shows the refusals
                        // that came before this acceptance.
                        this.reconnectLog.dumpHistory();
                        this.connectionController.reconnectDevice(device);
                        return;
                    }
                    this.reconnectLog.logAttempt("Ignoring Reconnection attempt from non-paired device: " + describeDevice(device), ReconnectionType.NON_PAIRED_DEVICE);
                    return;
                }
                this.reconnectLog.logAttempt(String.format("Ignoring Reconnection attempt from: %s, already: %s", new Object[]{describeDevice(device), connectionState}), ReconnectionType.RECONNECTION_NOT_ALLOWED);
            } else {
                // Devices that fail the name check are neither counted nor added to ReconnectLog.
                new StringBuilder("Connection attempt from a non-DorveDor device received: ").append(device.getName());
            }
        }
    }

    /**
     * Formats the device as "name / address" and returns an empty string for null, so callers may
     * pass a missing device.
     */
    public static String describeDevice(BluetoothDevice bluetoothDevice) {
        return bluetoothDevice == null ? "" : String.format("%s / %s", new Object[]{bluetoothDevice.getName(), bluetoothDevice.getAddress()});
    }
}
