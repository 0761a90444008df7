/*
 * Translates adapter on/off broadcasts into BluetoothConnectionStatus changes on the controller
 * and logs each new adapter state by name. Only STATE_ON and STATE_OFF lead to a change;
 * turning-on and turning-off steps are logged and otherwise ignored.
 */
package com.dorvedor.mon.bluetooth.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.dorvedor.mon.bluetooth.connection.BluetoothConnectionStatus;
import com.dorvedor.mon.bluetooth.connection.BluetoothController;
import com.dorvedor.mon.utils.log.AppLogger;

public final class BluetoothStateReceiver extends BroadcastReceiver {

	private BluetoothController connectionController;
	// Readable names of adapter states, used for logging
	@SuppressWarnings({"rawtypes"}) private static final SparseArray STATE_NAMES = new SparseArray() {
		{
		append( BluetoothAdapter.STATE_OFF, "STATE_OFF");
		append( BluetoothAdapter.STATE_TURNING_ON, "STATE_TURNING_ON");
		append( BluetoothAdapter.STATE_ON, "STATE_ON");
		append( BluetoothAdapter.STATE_CONNECTING, "STATE_CONNECTING");
		append( BluetoothAdapter.STATE_CONNECTED, "STATE_CONNECTED");
		append( BluetoothAdapter.STATE_DISCONNECTING, "STATE_DISCONNECTING");
		append( BluetoothAdapter.STATE_DISCONNECTED, "STATE_DISCONNECTED");
		append( BluetoothAdapter.STATE_TURNING_OFF, "STATE_TURNING_OFF");
		}
	};

	public BluetoothStateReceiver(BluetoothController bluetoothController) {
		this.connectionController = bluetoothController;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
			// -1 is returned when the state extra is missing. It has no entry in STATE_NAMES, so
			// the log then prints null and no branch below matches.
			int intExtra = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
			AppLogger.logEvent(AppLogger.LogCategory.Bluetooth, "ACTION_STATE_CHANGED New state: " + STATE_NAMES.get(intExtra));
			if (BluetoothAdapter.STATE_ON == intExtra) {
				// BLUETOOTH_ON is reported only while not connected, so a live SOCKET_CONNECTED
				// status is not replaced when the adapter reports on.
				if (!this.connectionController.getConnectionStatus().connected) {
					this.connectionController.onConnectionStatusChanged(BluetoothConnectionStatus.BLUETOOTH_ON);
					return;
				}
				return;
			} else if (BluetoothAdapter.STATE_OFF == intExtra) {
				// Adapter off is reported whatever the current status is, even SOCKET_CONNECTED.
				this.connectionController.onConnectionStatusChanged(BluetoothConnectionStatus.BLUETOOTH_OFF);
				return;
			} else {
				return;
			}
		}
	}
}
