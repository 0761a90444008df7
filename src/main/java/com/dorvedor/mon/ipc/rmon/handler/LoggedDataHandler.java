/*
 * Base for handlers that pull logged data from the device as a stream of notifications.
 * handleRequest refuses to start while another logged-data listener is registered, otherwise sends
 * the request and registers this handler with the requested types marked pending. The device's
 * reply gives the stream id and drops invalid types, then a timer watches the gaps between
 * notifications, and notifications for this stream go to the subclass's handleLoggedData, which
 * removes types as they complete. A code-33 error is retried for up to 20 seconds, and cancel,
 * errors and timeouts unregister the listener.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import com.dorvedor.mon.bluetooth.rpc.enums.GldStatus;
import com.dorvedor.mon.bluetooth.rpc.notification.GetLoggedDataNotification;
import com.dorvedor.mon.bluetooth.rpc.notification.NotificationRpc;
import com.dorvedor.mon.bluetooth.rpc.request.GetLoggedDataRpcRequest;
import com.dorvedor.mon.bluetooth.rpc.request.RpcRequest;
import com.dorvedor.mon.bluetooth.rpc.response.ErrorRpc;
import com.dorvedor.mon.bluetooth.rpc.response.GetLoggedDataResponse;
import com.dorvedor.mon.bluetooth.rpc.response.ResponseRpc;
import com.dorvedor.mon.bluetooth.connection.AccessoryService;
import com.dorvedor.mon.bluetooth.connection.BluetoothController;
import com.dorvedor.mon.bluetooth.connection.NotificationListener;
import com.dorvedor.mon.bluetooth.timeout.TimeoutThread;
import com.dorvedor.mon.ipc.command.CommandCallback;
import com.dorvedor.mon.ipc.command.IpcClient;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.rmon.IpcResponseFactory;
import com.dorvedor.mon.utils.log.AppLogger;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class LoggedDataHandler extends RpcHandler implements NotificationListener {
    protected static final String TAG = "o";

    /**
     * Allowed gap in milliseconds between the reply and the first notification and between
     * notifications; shared by all handlers and read each time a timer starts.
     */
    public static int responseTimeoutMs = 3000;

    protected GetLoggedDataRpcRequest loggedDataRequest;
    protected GldStatus status;
    /**
     * Set from the device's reply; notifications carrying any other stream id are not processed.
     */
    protected int logStreamId;
    /**
     * A list of DataIds that are currently pending. Gets removed when a notification is received with the DataId's complete
     * flag set to true.
     */
    protected Set<GetLoggedDataNotification.DataType> pendingDataTypes = Collections.newSetFromMap(new ConcurrentHashMap<GetLoggedDataNotification.DataType, Boolean>());

    private TimeoutThread timeoutTimer;
    /**
     * Time of the first code-33 error, 0 until one occurs; the retry window is measured from it.
     */
    private long firstErrorTimeMs = 0;

    protected Set<Date> syncedDates = new HashSet<>();
    /**
     * Set when a received line could not be written to its file: the sync then ends in a database
     * error.
     */
    protected boolean complete = false;

    public final GldStatus getStatus() {
        return status;
    }

    @Override
    public synchronized void handleRequest(IpcRequest command, IpcClient client, AccessoryService serviceConnection, BluetoothController btManager, CommandCallback commandCallback) {
        // Only one logged-data stream runs at a time: if any listener already holds the
        // logged-data method, the client gets error 86455 and no RPC is sent.
        if (serviceConnection.getListener(NotificationRpc.NotificationRpcParamType.LOGGED_DATA.getMethod()) != null) {
            client.sendResult(IpcResponseFactory.errorResponse(command, 86455, ""));
            return;
        }
        super.handleRequest(command, client, serviceConnection, btManager, commandCallback);

        // Tracks the requested dataIds as pending
        if(loggedDataRequest.getParams().length != 0) {
            this.accessoryService.registerListener(this);
            for(GetLoggedDataRpcRequest.GetLoggedDataRpcParams params : loggedDataRequest.getParams()) {
                // Pending types are enum values, so each param's serialized dataId is mapped back
                // to its enum.
                GetLoggedDataNotification.DataType type = GetLoggedDataNotification.DataType.fromSerializedName(params.getDataId());
                pendingDataTypes.add(type);
            }
        }
    }

    @Override
    protected void processRpcResponse(ResponseRpc rpc) {
        GetLoggedDataResponse result = (GetLoggedDataResponse) rpc.getResult(request.getCommand().rpcCommand);
        // An empty id list means nothing will be streamed, so listening stops at once; a null list
        // is treated as a stream and keeps every pending type.
        if(result.getDataIds() != null && result.getDataIds().length == 0) {
            this.accessoryService.unregisterListener(this);
        } else {
            logStreamId = result.getLogStreamId();
            // update pending data types
            if(result.getDataIds() != null) {
                for (GetLoggedDataResponse.GetLoggedDataResponseIds dataId : result.getDataIds()) {
                    // If it's not valid then remove it from pending dataTypes.
                    if(!dataId.isValid()) {
                        pendingDataTypes.remove(GetLoggedDataNotification.DataType.fromSerializedName(dataId.getDataId()));
                    }
                }
            }

            // From here on the handler waits for notifications. If none arrive within
            // responseTimeoutMs, onNotificationTimeout runs.
            startTimeout(responseTimeoutMs);
        }
    }

    @Override
    protected void handleError(ErrorRpc rpc) {
        // Code 33 makes the handler rebuild the request from the original IPC request and send it
        // again, for up to 20 seconds: with the first such error at 0 s, one at 15 s is resent and
        // one at 21 s falls through to the normal error path.
        if(rpc.getCode() == 33) {
            if(firstErrorTimeMs == 0){
                firstErrorTimeMs = System.currentTimeMillis();
            }
            boolean reachedTimeout = (System.currentTimeMillis()-firstErrorTimeMs) > 20000;

            if(!reachedTimeout) {
                // Rebuilding through createRpcRequest also replaces loggedDataRequest and, in
                // ErrorLogHandler, the sync dates.
                RpcRequest request = createRpcRequest(this.request);
                bluetoothManager.sendRpc(request);
                return;
            } else {
                AppLogger.logEvent(AppLogger.LogCategory.RPC, "NCP_ERROR_LOGGED_DATA_PREPARING timeout!!");
            }
        }

        // Any other error, or a code 33 past the window, goes through the base handling, and this
        // handler stops listening.
        super.handleError(rpc);
        this.accessoryService.unregisterListener(this);
    }

    protected final void startTimeout(long timeout) {
        // Each call creates and starts a new timer and keeps only it in timeoutTimer, which
        // stopTimeout cancels.
        timeoutTimer = new TimeoutThread(timeout, new TimeoutThread.TimeoutListener() {

            @Override
            public void onTimeout() {
                AppLogger.logEvent(AppLogger.LogCategory.RPC,"Error!! "+getClass().getSimpleName() + " timeout");
                onNotificationTimeout();
            }
        });
        timeoutTimer.start();
    }

    protected final void stopTimeout() {
        // With no timer running this returns at once, so it can be called before any restart.
        if (timeoutTimer == null) {
            return;
        }
        timeoutTimer.cancel();
        timeoutTimer = null;
    }

    public void cancel() {
        // Stops the timer and listening; pending types and the stream id are left as they are.
        stopTimeout();
        this.accessoryService.unregisterListener(this);
    }

    protected abstract void onNotificationTimeout();

    @Override
    public final String getNotificationMethod() {
        return NotificationRpc.NotificationRpcParamType.LOGGED_DATA.getMethod();
    }

    @Override
    public final void onNotification(NotificationRpc notification) {
        Serializable params = notification.getParams();
        if(!(params instanceof GetLoggedDataNotification)) {
            return;
        }

        GetLoggedDataNotification loggedData = (GetLoggedDataNotification) params;
        if (loggedData.getLogStreamId() == this.logStreamId) {
            handleLoggedData(loggedData);
        } else {
            // A notification for another stream only extends a running timer; it never starts one
            // that was stopped.
            if(timeoutTimer != null) {
                stopTimeout();
                startTimeout(responseTimeoutMs);
            }

            AppLogger.logEvent(AppLogger.LogCategory.RPC, "Error!! expecting notification for logStreamId " + this.logStreamId + ", but received for logStreamId: " + loggedData.getLogStreamId());
        }
    }

    protected abstract void handleLoggedData(GetLoggedDataNotification loggedDataNotification);
}
