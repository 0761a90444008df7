/*
 * Logs every bond-state change, then asks the BluetoothController given at construction to connect
 * a device once it is bonded, has a name and passes BluetoothManager.isDorveDorDevice.
 */
package com.dorvedor.mon.bluetooth.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvedor.mon.bluetooth.connection.BluetoothController;
import com.dorvedor.mon.bluetooth.ipc.BluetoothManager;
import com.dorvedor.mon.utils.log.AppLogger;

/**
 * Watches bonding started by bondDevice. Once a DorveDor device is bonded, it is connected, which
 * completes the "not paired" path of a connect request.
 */
public final class BondStateReceiver extends BroadcastReceiver {
	/**
	 * Set once by the constructor and used only to call connectDevice.
	 */
	private BluetoothController connectionController;

	public BondStateReceiver(BluetoothController bluetoothController) {
		this.connectionController = bluetoothController;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Missing extras fall back to BluetoothDevice.ERROR, so the log shows that value and
			// the bonded check below fails.
			int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
			int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
			AppLogger.logEvent(AppLogger.LogCategory.Bluetooth, "ACTION_BOND_STATE_CHANGED from: " + previousBondState + " to: " + bondState
					+ " device: " + BluetoothReconnectReceiver.describeDevice(device));
			// The device and name null checks run before isDorveDorDevice is called. BOND_BONDING
			// and BOND_NONE transitions are only logged.
			if (bondState == BluetoothDevice.BOND_BONDED && device != null && device.getName() != null
					&& BluetoothManager.isDorveDorDevice(device)) {
				this.connectionController.connectDevice(device);
			}
		}
	}
}
