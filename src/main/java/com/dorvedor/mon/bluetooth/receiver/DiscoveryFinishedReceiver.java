/*
 * Logs each discovery-finished broadcast and passes it to the controller through
 * notifyDiscoveryEnded. Other actions that reach this receiver are ignored. It keeps no state
 * beyond the controller given at construction.
 */
package com.dorvedor.mon.bluetooth.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvedor.mon.bluetooth.connection.BluetoothController;
import com.dorvedor.mon.utils.log.AppLogger;

public final class DiscoveryFinishedReceiver extends BroadcastReceiver {
	private BluetoothController connectionController;

	public DiscoveryFinishedReceiver(BluetoothController bluetoothController) {
		this.connectionController = bluetoothController;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
			AppLogger.logEvent(AppLogger.LogCategory.Bluetooth, "ACTION_DISCOVERY_FINISHED");
			this.connectionController.notifyDiscoveryEnded();
		}
	}
}
