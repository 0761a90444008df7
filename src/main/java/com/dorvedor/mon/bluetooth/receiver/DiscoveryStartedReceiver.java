/*
 * Logs each discovery-started broadcast and reports it to the controller through
 * notifyDiscoveryStarted. Any other action is ignored. The only state it holds is the controller
 * passed in at construction.
 */
package com.dorvedor.mon.bluetooth.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvedor.mon.bluetooth.connection.BluetoothController;
import com.dorvedor.mon.utils.log.AppLogger;

public final class DiscoveryStartedReceiver extends BroadcastReceiver {
	private BluetoothController connectionController;

	public DiscoveryStartedReceiver(BluetoothController bluetoothController) {
		this.connectionController = bluetoothController;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent.getAction())) {
			AppLogger.logEvent(AppLogger.LogCategory.Bluetooth, "ACTION_DISCOVERY_STARTED");
			this.connectionController.notifyDiscoveryStarted();
		}
	}
}
