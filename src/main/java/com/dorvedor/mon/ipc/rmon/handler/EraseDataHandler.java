/*
 * Runs an erase-data RPC on the device and relays its progress to the IPC client as notifications.
 * The request is built from JSON in the IPC bundle, or as a full sleep-data and settings erase
 * when none is given. After the response, a timer sized from the device's reported finish time
 * waits for erase-data notifications. Each notification cancels the timer and is forwarded. The
 * listener is removed on a results notification, when the timer fires, or on an RPC error.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import android.os.Bundle;

import com.dorvedor.mon.bluetooth.rpc.notification.EraseDataNotification;
import com.dorvedor.mon.bluetooth.rpc.notification.NotificationRpc;
import com.dorvedor.mon.bluetooth.rpc.request.EraseDataRpcRequest;
import com.dorvedor.mon.bluetooth.rpc.request.RpcRequest;
import com.dorvedor.mon.bluetooth.rpc.response.EraseDataResponse;
import com.dorvedor.mon.bluetooth.rpc.response.ErrorRpc;
import com.dorvedor.mon.bluetooth.rpc.response.ResponseRpc;
import com.dorvedor.mon.bluetooth.connection.AccessoryService;
import com.dorvedor.mon.bluetooth.connection.BluetoothController;
import com.dorvedor.mon.bluetooth.connection.NotificationListener;
import com.dorvedor.mon.bluetooth.timeout.TimeoutThread;
import com.dorvedor.mon.ipc.command.CommandCallback;
import com.dorvedor.mon.ipc.command.IpcClient;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.rmon.RmonEraseDataNotification;

public final class EraseDataHandler extends RpcHandler implements NotificationListener {

    /**
     * Set in createRpcRequest and sent with the timeout notification.
     */
    EraseDataRpcRequest.DataType dataType;
    private TimeoutThread timeoutTimer;
    /**
     * Static, so the latest response's value is shared by every handler instance.
     */
    private static long timeToFinish;

    @Override
    public final void handleRequest(IpcRequest request, IpcClient ipcResponder, AccessoryService accessoryService, BluetoothController bluetoothController, CommandCallback cb) {
        super.handleRequest(request, ipcResponder, accessoryService, bluetoothController, cb);
        // Registering as a listener lets onNotification see the erase progress; the results,
        // timeout and error paths below unregister it.
        accessoryService.registerListener(this);
    }

    @Override
    protected final RpcRequest createRpcRequest(IpcRequest request) {
        String rpcJson = request.getBundle().getString("KEY_RPC_JSON");
        RpcRequest rpcRequest = null;
        if (rpcJson != null) {
            rpcRequest = EraseDataRpcRequest.fromJson(rpcJson);
            EraseDataRpcRequest.DataType[] dataTypes = EraseDataRpcRequest.fromJson(rpcJson).getParams().getDataTypes();

            // The loop keeps only the last listed type; an empty array leaves dataType unchanged.
            for (EraseDataRpcRequest.DataType type : dataTypes) {
                dataType = type;
            }
        }

        // With no JSON in the bundle, a default full erase of both sleep data and settings is
        // built, and dataType stays unchanged.
        if (request.getBundle().get("KEY_RPC_JSON") == null)
        {
            EraseDataRpcRequest.DataType[] newDataTypes = new EraseDataRpcRequest.DataType[2];
            newDataTypes[0] = EraseDataRpcRequest.DataType.SLEEP_DATA;
            newDataTypes[1] = EraseDataRpcRequest.DataType.SETTINGS;
            rpcRequest = new EraseDataRpcRequest(new EraseDataRpcRequest.EraseDataRpcParams("full", newDataTypes));
        }
        rpcRequest.setCallback(new RpcResponseCallback(rpcRequest, request));
        return rpcRequest;
    }

    /**
     * Helpers for a single-type full erase; toBundle turns the result into the bundle form that
     * createRpcRequest reads.
     */
    public static EraseDataRpcRequest createSleepDataEraseRequest() {
        EraseDataRpcRequest.DataType[] dataTypes = new EraseDataRpcRequest.DataType[1];

        dataTypes[0] = EraseDataRpcRequest.DataType.SLEEP_DATA;
        return new EraseDataRpcRequest(new EraseDataRpcRequest.EraseDataRpcParams("full", dataTypes));
    }

    public static EraseDataRpcRequest createSettingsEraseRequest() {
        EraseDataRpcRequest.DataType[] dataTypes = new EraseDataRpcRequest.DataType[1];

        dataTypes[0] = EraseDataRpcRequest.DataType.SETTINGS;
        return new EraseDataRpcRequest(new EraseDataRpcRequest.EraseDataRpcParams("full", dataTypes));
    }

    @Override
    protected final void processRpcResponse(ResponseRpc response) {
        EraseDataResponse result = ((EraseDataResponse) response.getResult(rpcCommand));

        timeToFinish = result.getTimeToFinish();
        // Two extra units of grace are added before scaling, e.g. a timeToFinish of 3 gives 5000.
        long timeout = (timeToFinish + 2) * 1000;
        timeoutTimer = new TimeoutThread(timeout,
                new TimeoutThread.TimeoutListener() {
                    @Override
                    public void onTimeout() {
                        accessoryService.unregisterListener(EraseDataHandler.this);
                        ipcResponder.sendNotification(new RmonEraseDataNotification(RmonEraseDataNotification.buildBundle(RmonEraseDataNotification.EraseDataType.TIMEOUT, null, dataType)));
                    }
                }
        );
        timeoutTimer.start();
    }

    @Override
    protected final void handleError(final ErrorRpc errorRpc) {
        super.handleError(errorRpc);
        // Unregisters after the base error handling, so no further notifications are relayed for
        // this failed request.
        accessoryService.unregisterListener(this);
    }

    @Override
    public final void onNotification(NotificationRpc notificationRpc) {
        // Notifications with other params types are ignored and leave the timer running.
        if (!(notificationRpc.getParams() instanceof EraseDataNotification)) {
            return;
        }

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

        EraseDataNotification eraseDataNotification = (EraseDataNotification) notificationRpc.getParams();

        ipcResponder.sendNotification(new RmonEraseDataNotification(eraseDataNotification));

        // Progress notifications keep the listener registered; among notifications, only a results
        // notification ends it.
        if (eraseDataNotification.isResults()) {
            accessoryService.unregisterListener(this);
        }
    }

    @Override
    public final void onMessage(String message) {
    }

    @Override
    public final String getNotificationMethod() {
        return NotificationRpc.NotificationRpcParamType.ERASE_DATA.getMethod();
    }

    public static Bundle toBundle(EraseDataRpcRequest rpcRequest) {

        Bundle bundle = new Bundle();
        // Uses the same key that createRpcRequest reads back.
        bundle.putString("KEY_RPC_JSON", rpcRequest.toJson());

        return bundle;
    }

}
