package com.dorvedor.mon.ipc.command;

/**
 * Notifies when a command has to be issued.
 */
public interface CommandCallback {

	/**
	 * Receives each DefaultCommand that has to be issued.
	 */
	void sendRequest(DefaultCommand defaultCommand);
}
