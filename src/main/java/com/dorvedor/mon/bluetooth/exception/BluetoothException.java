/*
 * Checked exception that carries neither a message nor a cause.
 */
package com.dorvedor.mon.bluetooth.exception;

public final class BluetoothException extends Exception {

	public BluetoothException() {
		super();
	}

}
