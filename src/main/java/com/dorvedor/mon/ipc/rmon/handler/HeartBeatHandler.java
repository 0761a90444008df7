/*
 * Listens for device heartbeat notifications and turns each one into a logged-data sync request:
 * the night profile while the device is in THERAPY state, and the error log otherwise.
 * handleRequest must run first, since it stores the accessory service and database channel that
 * onNotification later uses, registers the listener and replies success at once. Heartbeats are
 * skipped in clinical mode, and a GLD_BUSY reply means a sync is already running, so that
 * heartbeat simply has no effect.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import com.dorvedor.mon.bluetooth.connection.AccessoryService;
import com.dorvedor.mon.bluetooth.connection.BluetoothController;
import com.dorvedor.mon.bluetooth.connection.NotificationListener;
import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.bluetooth.rpc.notification.NotificationRpc;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.command.CommandCallback;
import com.dorvedor.mon.ipc.command.IpcClient;
import com.dorvedor.mon.ipc.command.IpcErrors;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.command.RequestHandler;
import com.dorvedor.mon.ipc.command.ResponseCallback;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.IpcResponse;
import com.dorvedor.mon.ipc.rmon.IpcResponseFactory;
import com.dorvedor.mon.ipc.rmon.LoggedDataSyncer;
import com.dorvedor.mon.utils.json.DateUtils;
import com.dorvedor.mon.utils.preferences.ServicePreferences;

import java.util.Date;

public class HeartBeatHandler implements NotificationListener, RequestHandler {
    private static final String TAG = "w";
    /**
     * Set by handleRequest; onNotification reads accessoryService and databaseApi from these
     * fields, so notifications before that call would find them null.
     */
    protected IpcRequest request;

    protected IpcClient responder;
    protected AccessoryService accessoryService;
    protected BluetoothController bluetoothSession;
    protected CommandCallback databaseApi;

    public HeartBeatHandler() {
    }

    @Override // com.dorvedor.mon.ipc.command.RequestHandler
    public void handleRequest(IpcRequest request, IpcClient ipcResponder, AccessoryService accessoryService, BluetoothController bluetoothSession, CommandCallback databaseCommandCallback) {
        this.request = request;
        this.responder = ipcResponder;
        this.accessoryService = accessoryService;
        this.bluetoothSession = bluetoothSession;
        this.databaseApi = databaseCommandCallback;
        // Registering before the reply means heartbeats are handled from the moment the client
        // learns the request succeeded.
        accessoryService.registerListener(this);
        ipcResponder.sendResult(IpcResponseFactory.successResponse(request));
    }
    @Override // com.dorvedor.mon.bluetooth.connection.NotificationListener
    public final String getNotificationMethod() {
        return NotificationRpc.NotificationRpcParamType.HEART_BEAT.getMethod();
    }

    @Override // com.dorvedor.mon.bluetooth.connection.NotificationListener
    public final void onNotification(NotificationRpc rpc) {

        final String now = DateUtils.formatIso8601(new Date());
        // In clinical mode a heartbeat starts no sync at all.
        if (ServicePreferences.getServiceInstance().isClinicalMode()) {
            new StringBuilder("In Clinical mode: ignoring heartbeat ").append(now);
            return;
        }

        IpcCommand request;

        // During therapy sync the night profile, otherwise the error log
        if(accessoryService.getConnectionState().flowGenState == FlowGenState.THERAPY)
        {
            request = IpcCommand.GLD_NIGHT_PROFILE;
        }
        else {
            request = IpcCommand.GLD_ERROR_LOG;
        }

        // The request goes through the shared syncer, so its busy check stops a heartbeat from
        // starting a second sync while one is running.
        LoggedDataSyncer.requestLoggedDataInternal(false, request, new ResponseCallback<IpcResponse>() {
            @Override
            public final void onResponse(RmonResponse<IpcResponse> response) {
                // A busy reply is the only case the callback looks at, and it takes no action for
                // it or for any other reply.
                if (response.hasError() && response.errorCode == IpcErrors.IpcError.GLD_BUSY.code) {
                    new StringBuilder("GLD already in progress: ignoring heartbeat ").append(now);
                }
            }
        }, accessoryService, databaseApi);
    }

    @Override // com.dorvedor.mon.bluetooth.connection.NotificationListener
    public final void onMessage(String message) {
    }

}
