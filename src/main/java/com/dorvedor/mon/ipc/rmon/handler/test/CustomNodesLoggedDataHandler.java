/*
 * Test handler that requests logged data for caller-supplied nodes and follows the transfer
 * through LOGGED_DATA notifications. Starting it evicts any listener already registered for that
 * notification. Each notification marks completed data ids off the inherited pendingDataTypes set.
 * When the set is empty it reports success; otherwise it restarts a 60-second timeout, and if that
 * timeout fires it reports a timeout. Both outcomes unregister the listener and notify the IPC
 * client tagged with logStreamId.
 */
package com.dorvedor.mon.ipc.rmon.handler.test;

import com.dorvedor.mon.bluetooth.rpc.notification.GetLoggedDataNotification;
import com.dorvedor.mon.bluetooth.rpc.notification.NotificationRpc;
import com.dorvedor.mon.bluetooth.rpc.request.GetLoggedDataRpcRequest;
import com.dorvedor.mon.bluetooth.rpc.request.RpcRequest;
import com.dorvedor.mon.bluetooth.connection.AccessoryService;
import com.dorvedor.mon.bluetooth.connection.BluetoothController;
import com.dorvedor.mon.bluetooth.connection.NotificationListener;
import com.dorvedor.mon.ipc.command.CommandCallback;
import com.dorvedor.mon.ipc.command.IpcClient;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.rmon.RmonDataNotification;
import com.dorvedor.mon.ipc.rmon.handler.LoggedDataHandler;
import com.dorvedor.mon.ipc.rmon.handler.RpcHandler;

import org.json.JSONException;

import java.util.Arrays;
import java.util.Iterator;

public final class CustomNodesLoggedDataHandler extends LoggedDataHandler {
    @Override
    public final RpcRequest createRpcRequest(IpcRequest ipcCommand) {
        // Empty parameter array used only to build the fallback request below.
        GetLoggedDataRpcRequest.GetLoggedDataRpcParams[] dataRpcParamsArr = new GetLoggedDataRpcRequest.GetLoggedDataRpcParams[0];
        // The request is rebuilt from JSON under "CUSTOM_NODES_REQUEST". When the key is absent,
        // the JSON of a request with no parameters is parsed instead.
        GetLoggedDataRpcRequest request = GetLoggedDataRpcRequest.fromJson(ipcCommand.getBundle().getString(
                "CUSTOM_NODES_REQUEST", new GetLoggedDataRpcRequest(dataRpcParamsArr).toJson()));
        request.setCallback(new RpcHandler.RpcResponseCallback(request, ipcCommand));
        // Kept in the inherited field, presumably so the superclass can refer to the sent request.
        this.loggedDataRequest = request;
        return request;
    }

    @Override
    public final void handleRequest(IpcRequest ipcCommand, IpcClient client, AccessoryService accessoryService, BluetoothController bluetoothController, CommandCallback callback) {
        // Only one listener per notification method is expected, so the previous one is removed
        // before this handler starts.
        NotificationListener device =
                accessoryService.getListener(NotificationRpc.NotificationRpcParamType.LOGGED_DATA.getMethod());
        if (device != null) {
            accessoryService.unregisterListener(device);
            // A replaced handler of this same type also has its pending timeout stopped, so it
            // cannot fire later.
            if (device instanceof CustomNodesLoggedDataHandler) {
                ((CustomNodesLoggedDataHandler) device).stopTimeout();
            }
        }

        super.handleRequest(ipcCommand, client, accessoryService, bluetoothController, callback);
    }

    /**
     * Ends the custom nodes transfer when its notification times out.
     */
    @Override
    public final void onNotificationTimeout() {
        NotificationListener device = accessoryService.getListener(NotificationRpc.NotificationRpcParamType.LOGGED_DATA.getMethod());
        // Ignores a timeout from a handler that has already been replaced or unregistered.
        if (device == this) {

            // reset the transfer state
            pendingDataTypes.clear();

            accessoryService.unregisterListener(this);
            ipcResponder.sendNotification(RmonDataNotification.timeout(logStreamId,RmonDataNotification.DataType.CUSTOM_NODES));
        }
    }

    @Override
    public final void handleLoggedData(GetLoggedDataNotification getLoggedDataNotification) {
        Iterator<GetLoggedDataNotification.Data> it = Arrays.asList(getLoggedDataNotification.getData()).iterator();
        while (it.hasNext()) {
            GetLoggedDataNotification.Data data = it.next();
            // Only complete entries remove their id. Ids not in the set, or repeated ones, leave
            // it unchanged.
            if (data.isComplete()) {
                pendingDataTypes.remove(data.getDataId());
            }
        }

        // The running timeout is stopped on every notification and restarted below only while ids
        // remain.
        stopTimeout();

        // For example, if pendingDataTypes holds ids 3 and 5 and a notification completes both,
        // the set empties and success is sent.
        if (pendingDataTypes.isEmpty()) {
            accessoryService.unregisterListener(this);
            ipcResponder.sendNotification(RmonDataNotification.success(logStreamId,RmonDataNotification.DataType.CUSTOM_NODES));
            return;
        }

        // Waits up to 60 s for the next notification before onNotificationTimeout gives up.
        startTimeout(60000L);
    }

    @Override
    public final void onMessage(String notificationJson) {
        try {
            // A JSON parse failure is only printed. The timeout still running from the previous
            // step then decides the outcome.
            handleLoggedData((GetLoggedDataNotification) NotificationRpc.fromJson(notificationJson).getParams());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
