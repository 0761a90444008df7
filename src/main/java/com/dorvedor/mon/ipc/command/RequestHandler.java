package com.dorvedor.mon.ipc.command;

import com.dorvedor.mon.bluetooth.connection.AccessoryService;
import com.dorvedor.mon.bluetooth.connection.BluetoothController;

/**
 * A request handler is responsible for processing some IPC request.
 */
public interface RequestHandler {

    /**
     * Processes a single request. Any follow-up command is issued through callback rather than
     * returned.
     */
    void handleRequest(final IpcRequest someRequest, final IpcClient client,
                       final AccessoryService accessoryService, final BluetoothController controller,
                       final CommandCallback callback);
}
