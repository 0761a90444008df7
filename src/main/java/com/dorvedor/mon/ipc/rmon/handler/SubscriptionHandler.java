/*
 * Subscribes to flow generator event notifications and, as a notification listener, relays them to
 * the IPC client while updating connection state. createSubscriptionBundle builds the request JSON
 * for the STATE, RECOVERABLE_ERROR and SYSTEM_ERROR data types. handleRequest sends it through
 * RpcHandler and registers this handler, processRpcResponse stores the subscription id, and an RPC
 * error unregisters the handler again. onNotification routes each notification by data type, and a
 * STATE change also starts or cancels logged data syncing.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import android.os.Bundle;

import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.bluetooth.rpc.notification.NotificationRpc;
import com.dorvedor.mon.bluetooth.rpc.notification.SubscriptionNotification;
import com.dorvedor.mon.bluetooth.rpc.request.RpcRequest;
import com.dorvedor.mon.bluetooth.rpc.request.SubscriptionNotificationRpcRequest;
import com.dorvedor.mon.bluetooth.rpc.response.ErrorRpc;
import com.dorvedor.mon.bluetooth.rpc.response.ResponseRpc;
import com.dorvedor.mon.bluetooth.rpc.response.SubscriptionResponse;
import com.dorvedor.mon.bluetooth.connection.AccessoryService;
import com.dorvedor.mon.bluetooth.connection.BluetoothController;
import com.dorvedor.mon.bluetooth.connection.NotificationListener;
import com.dorvedor.mon.ipc.command.CommandCallback;
import com.dorvedor.mon.ipc.command.IpcClient;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.rmon.LoggedDataSyncer;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.RmonSubscriptionNotification;
import com.dorvedor.mon.utils.log.AppLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SubscriptionHandler extends RpcHandler implements NotificationListener {
    private static final String TAG = SubscriptionHandler.class.getSimpleName();

    /**
     * The order of this list is the order of the data ids in the request that
     * createSubscriptionBundle builds.
     */
    public static final List<SubscriptionNotification.DataType> NOTIFICATION_DATA_TYPES = Arrays.asList(
            SubscriptionNotification.DataType.STATE,
            SubscriptionNotification.DataType.RECOVERABLE_ERROR,
            SubscriptionNotification.DataType.SYSTEM_ERROR);

    /**
     * Stays 0 until processRpcResponse stores the id from the response, so any notification that
     * arrives before then is wrapped with 0.
     */
    private int subscriptionId;

    @Override
    public void handleRequest(IpcRequest request, IpcClient ipcResponder, AccessoryService accessoryService,
                              BluetoothController bluetoothController, CommandCallback callback) {
        // Only one listener per subscribed-event method is allowed: if one is already registered,
        // the request is dropped with no reply and no new RPC.
        if (accessoryService.hasListener(NotificationRpc.NotificationRpcParamType.SUBSCRIBED_EVENT.getMethod())) {
            return;
        }
        super.handleRequest(request, ipcResponder, accessoryService, bluetoothController, callback);
        // TODO: should this be in the callback after receiving a response?
        this.accessoryService.registerListener(this);
    }

    @Override
    protected RpcRequest createRpcRequest(IpcRequest cmd) {
        // Reads the JSON that createSubscriptionBundle puts under KEY_RPC_JSON.
        RpcRequest rpcCommand = SubscriptionNotificationRpcRequest.fromJson(cmd.getBundle().getString("KEY_RPC_JSON"));
        rpcCommand.setCallback(new RpcResponseCallback(rpcCommand, cmd));
        return rpcCommand;
    }

    @Override
    protected void processRpcResponse(ResponseRpc responseRpc) {
        // We save the subscription ID to send in each subscription response
        final SubscriptionResponse subscriptionResponse = (SubscriptionResponse) responseRpc.getResult(rpcCommand);
        subscriptionId = subscriptionResponse.getSubscriptionId();
    }

    @Override
    protected void handleError(ErrorRpc errorRpc) {
        super.handleError(errorRpc);
        // Removing the listener after a failed subscription lets a later subscription request pass
        // the hasListener check in handleRequest.
        accessoryService.unregisterListener(this);
    }

    @Override
    public final void onMessage(String subscriptionResponse) {
        // Nothing to do
    }

    @Override
    public final void onNotification(NotificationRpc notificationResponse) {
        if (!(notificationResponse.getParams() instanceof SubscriptionNotification)) return;

        final SubscriptionNotification notification = (SubscriptionNotification) notificationResponse.getParams();
        RmonSubscriptionNotification rmonSubNotification =
                new RmonSubscriptionNotification(subscriptionId, notification);

        switch (notification.getDataId()) {
            case STATE:
                // A STATE notification is acted on only when it differs from the current state; a
                // repeat of the same state is neither stored nor forwarded.
                FlowGenState flowGenState = accessoryService.getConnectionState().flowGenState;
                FlowGenState notificationState = rmonSubNotification.getFlowGenState();
                if (flowGenState != notificationState) {
                    if (notificationState == null) {
                        AppLogger.logEvent(AppLogger.LogCategory.RPC, "null FlowGenState received but not expected.");
                    } else {
                        accessoryService.updateFlowGenState(notificationState);
                        // A running state cancels logged data syncing; any other new state
                        // schedules a sync with databaseApi.
                        if(notificationState.isRunning()) {
                            LoggedDataSyncer.cancelLoggedData(accessoryService);
                        } else {
                            LoggedDataSyncer.scheduleGldSync(accessoryService, databaseApi, AppLogger.LogCategory.IPC);
                        }
                        ipcResponder.sendNotification(rmonSubNotification);
                    }
                }
                break;
            case RECOVERABLE_ERROR:
                ipcResponder.sendNotification(rmonSubNotification);
                break;
            case SYSTEM_ERROR:
                // SYSTEM_ERROR notifications are always forwarded; only those that carry an error
                // also set SYSTEM_ERROR state and request the error log.
                ipcResponder.sendNotification(rmonSubNotification);
                if (!rmonSubNotification.hasNoError()) {
                    accessoryService.updateFlowGenState(FlowGenState.SYSTEM_ERROR);
                    LoggedDataSyncer.requestLoggedData(
                            IpcCommand.GLD_ERROR_LOG, accessoryService, databaseApi);
                }
                break;
            default:
                new StringBuilder().append(TAG).append(" SubscriptionNotification Response");
                notification.getEvents()[0].getEvent();
                break;
        }


    }

    @Override
    public final String getNotificationMethod() {
        // Returns the same method name that handleRequest checks with hasListener.
        return NotificationRpc.NotificationRpcParamType.SUBSCRIBED_EVENT.getMethod();
    }

    public static Bundle createSubscriptionBundle() {
        List<String> dataIdStrings = new ArrayList<>();
        for (SubscriptionNotification.DataType dataType : NOTIFICATION_DATA_TYPES) {
            dataIdStrings.add(dataType.getSerializedName());
        }
        // The serialized names become the dataIds, e.g. the three listed types give a
        // three-element array in list order.
        String[] dataIds = dataIdStrings.toArray(new String[dataIdStrings.size()]);
        SubscriptionNotificationRpcRequest request = new SubscriptionNotificationRpcRequest(new SubscriptionNotificationRpcRequest.GetSubscriptionNotificationRpcParams(dataIds));
        Bundle bundle = new Bundle();
        bundle.putString("KEY_RPC_JSON", request.toJson());
        return bundle;
    }



}
