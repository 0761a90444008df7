package com.dorvedor.mon.ipc.command;

import com.dorvedor.mon.bluetooth.device.AccessoryService;
import com.dorvedor.mon.bluetooth.device.BluetoothController;

/**
 * A request handler is responsible for processing some IPC request.
 */
public interface RequestHandler {

    /**
     * Processes a single request. Any follow-up command is issued through callback rather than
     * returned.
     */
    void handleRequest(final IpcCommand someRequest, final IpcClient client,
                       final AccessoryService accessoryService, final BluetoothController controller,
                       final CommandCallback callback);
}
