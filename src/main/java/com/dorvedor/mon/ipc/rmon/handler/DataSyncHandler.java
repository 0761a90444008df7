/*
 * Downloads the logged mask, respiratory, IPAP and leak data from the device and stores it through
 * the database command channel. createRpcRequest must run first: it reads the sync dates and flags
 * from the IPC request bundle and builds one request entry per type. Incoming notifications reach
 * handleLoggedData, which gathers their data in receivedData until pendingDataTypes is empty,
 * optionally forwarding each chunk to the client. It then writes the whole batch to a temp file
 * and sends ADD_LOGGED_DATA, and the reply sets status to PROCESSED or UNKNOWN, notifies the
 * client and asks for the error log next. A response timeout between chunks discards the partial
 * batch.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import android.os.Bundle;

import com.dorvedor.mon.bluetooth.connection.NotificationListener;
import com.dorvedor.mon.bluetooth.rpc.enums.GldStatus;
import com.dorvedor.mon.bluetooth.rpc.notification.GetLoggedDataNotification;
import com.dorvedor.mon.bluetooth.rpc.request.GetLoggedDataRpcRequest;
import com.dorvedor.mon.bluetooth.rpc.request.RpcRequest;
import com.dorvedor.mon.bluetooth.rpc.response.ErrorRpc;
import com.dorvedor.mon.bluetooth.rpc.response.ResponseRpc;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.command.CommandCallback;
import com.dorvedor.mon.ipc.command.DefaultCommand;
import com.dorvedor.mon.ipc.command.IpcClient;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.command.ResponseCallback;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.IpcNotification;
import com.dorvedor.mon.ipc.rmon.IpcResponse;
import com.dorvedor.mon.ipc.rmon.LoggedDataSyncer;
import com.dorvedor.mon.ipc.rmon.RmonDataNotification;
import com.dorvedor.mon.ipc.rmon.RmonNotification;
import com.dorvedor.mon.ipc.rmon.request.LoggedDataSync;
import com.dorvedor.mon.model.json.DataSyncDates;
import com.dorvedor.mon.model.messages.JsonBundles;
import com.dorvedor.mon.utils.files.FileUtils;
import com.dorvedor.mon.utils.json.GsonFactory;
import com.dorvedor.mon.utils.log.AppLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DataSyncHandler extends LoggedDataHandler implements NotificationListener {
    /**
     * The fixed list of types requested here; its order sets the order of the entries in the
     * request.
     */
    public static final List<GetLoggedDataNotification.DataType> mainDataTypes = Arrays.asList(new GetLoggedDataNotification.DataType[]{GetLoggedDataNotification.DataType.MASK, GetLoggedDataNotification.DataType.RESPIRATORY, GetLoggedDataNotification.DataType.IPAP, GetLoggedDataNotification.DataType.LEAK});
    boolean include25Hz;
    boolean sendDataToClient;
    private DataSyncDates dataSyncDates;
    /**
     * Gathers every Data entry across notifications until all pending types are complete; cleared
     * after hand-off and on timeout, so one batch never carries into the next sync.
     */
    private List<GetLoggedDataNotification.Data> receivedData = new ArrayList<>();

    @Override // com.dorvedor.mon.ipc.rmon.handler.LoggedDataHandler
    protected RpcRequest createRpcRequest(IpcRequest request) {
        // Bundle.getBoolean returns false for a missing key, and createArguments never sets the 25
        // Hz key, so requests built that way read include25Hz as false.
        this.dataSyncDates = (DataSyncDates) request.getBundle().getSerializable("KEY_DATA_SYNC_DATES");
        this.include25Hz = request.getBundle().getBoolean("KEY_INCLUDE_25HZ_DATA");
        this.sendDataToClient = request.getBundle().getBoolean("KEY_SEND_DATA_TO_CLIENT");

        DataSyncDates dataSyncDates = this.dataSyncDates;
        List<GetLoggedDataNotification.DataType> dataTypes = mainDataTypes;

        List<GetLoggedDataRpcRequest.GetLoggedDataRpcParams> params = new ArrayList<>();
        // A missing dates object is replaced by a fresh DataSyncDates, so the loop always has a
        // map to read from.
        if (dataSyncDates == null) {
            dataSyncDates = new DataSyncDates();
        }
        for (GetLoggedDataNotification.DataType dataType : dataTypes) {
            // Each start is one millisecond past the stored date for that type, so a record
            // stamped exactly at that date falls before the start; for example, 10:00:00.000
            // becomes 10:00:00.001.
            params.add(new GetLoggedDataRpcRequest.GetLoggedDataRpcParams(dataType.getSerializedName(), new Date(dataSyncDates.getDataSyncDates().get(dataType).getTime() + 1)));
        }
        GetLoggedDataRpcRequest rpcRequest = new GetLoggedDataRpcRequest(params.toArray(new GetLoggedDataRpcRequest.GetLoggedDataRpcParams[params.size()]));
        // The callback ties the device's reply to the IPC request that asked for it, and the field
        // keeps the request for the base class.
        rpcRequest.setCallback(new RpcHandler.RpcResponseCallback(rpcRequest, request));
        this.loggedDataRequest = rpcRequest;
        return rpcRequest;
    }

    @Override // com.dorvedor.mon.ipc.rmon.handler.LoggedDataHandler
    protected void processRpcResponse(ResponseRpc response) {
        super.processRpcResponse(response);
        // Assigned after the super call, so DOWNLOADING is the status in place when this method
        // returns.
        this.status = GldStatus.DOWNLOADING;
    }

    @Override // com.dorvedor.mon.ipc.rmon.handler.LoggedDataHandler
    protected void handleError(ErrorRpc error) {
        super.handleError(error);
        // Clears the SYNCING_GLD flag so a failed request does not leave the service marked as
        // syncing.
        resetSyncingState();
    }

    @Override // com.dorvedor.mon.ipc.rmon.handler.LoggedDataHandler
    protected final void onNotificationTimeout() {
        this.status = GldStatus.UNKNOWN;
        this.receivedData.clear();
        this.pendingDataTypes.clear();
        this.accessoryService.unregisterListener(this);
        resetSyncingState();
        AppLogger.logEvent(AppLogger.LogCategory.IPC, "Error!! Received timeout waiting for NIGHT_PROFILE");
        this.ipcResponder.sendNotification(RmonDataNotification.timeout(this.logStreamId, RmonDataNotification.DataType.NIGHT_PROFILE));
    }

    @Override // com.dorvedor.mon.bluetooth.connection.NotificationListener
    public final void onMessage(String message) {
    }

    @Override
    public final void cancel() {
        stopTimeout();
        // While PROCESSING, the database callback unregisters the listener itself once storage
        // ends, so cancel leaves it registered.
        if (this.status != GldStatus.PROCESSING) {
            this.accessoryService.unregisterListener(this);
        }
    }

    @Override // com.dorvedor.mon.ipc.rmon.handler.LoggedDataHandler
    protected final void handleLoggedData(GetLoggedDataNotification loggedDataNotification) {
        String data;

        // Notifications that arrive when nothing is pending are logged and dropped, so they never
        // reach receivedData.
        if (this.pendingDataTypes.isEmpty()) {
            AppLogger.logEvent(AppLogger.LogCategory.IPC, "Receiving a GLD notification when pendingDataTypes is empty!! Notification: " + GsonFactory.createGson().toJson(loggedDataNotification));
            return;
        }
        for (GetLoggedDataNotification.Data loggedData : loggedDataNotification.getData()) {
            // The entry is kept before its type is removed, so the final, complete chunk of each
            // type is part of the stored batch.
            this.receivedData.add(loggedData);
            if (loggedData.isComplete()) {
                this.pendingDataTypes.remove(loggedData.getDataId());
                AppLogger.logEvent(AppLogger.LogCategory.IPC, "DataId complete: " + loggedData.getDataId() + ", remaining dataIds: " + this.pendingDataTypes);
            }
            if (this.sendDataToClient) {
                IpcClient ipcClient = this.ipcResponder;
                int i = this.logStreamId;
                RmonDataNotification.DataType dataType = RmonDataNotification.DataType.NIGHT_PROFILE;
                RmonDataNotification.DataResult dataResult = RmonDataNotification.DataResult.DATA;
                // Event types send their event list and periodic types their sampled values; any
                // other type sends null data.
                switch (loggedData.getDataId()) {
                    case MASK:
                    case RESPIRATORY:
                        data = GsonFactory.createGson().toJson(loggedData.getEvents());
                        break;
                    case IPAP:
                    case LEAK:
                    case PRESS_25Hz:
                    case FLOW_25Hz:
                        data = GsonFactory.createGson().toJson(loggedData.getPeriodic());
                        break;
                    default:
                        data = null;
                        break;
                }
                Bundle message = RmonDataNotification.buildBundle(dataType, dataResult, i, data);

                ipcClient.sendNotification(new RmonDataNotification(message));
            }
        }
        // The timer is stopped on each notification and restarted at the end only while types are
        // still pending.
        stopTimeout();
        if (this.pendingDataTypes.isEmpty()) {
            AppLogger.logEvent(AppLogger.LogCategory.IPC, "All expected dataIds complete");
            List<GetLoggedDataNotification.Data> dataList = this.receivedData;
            // With no data received, nothing is stored and no notification is sent, and status
            // stays as it was.
            if (!dataList.isEmpty()) {
                try {
                    final IpcCommand addCommand = IpcCommand.ADD_LOGGED_DATA;
                    final CommandCallback databaseApi = this.databaseApi;
                    // The batch goes to a temp file and only its path plus fgIdentifier travel in
                    // the command bundle, which keeps the request small whatever the batch size.
                    LoggedDataSync.SyncParams addLoggedRequest = new LoggedDataSync.SyncParams(FileUtils.createTempFileWithContent("gld", GsonFactory.createGson().toJson(dataList), true).getAbsolutePath(), this.fgIdentifier);
                    String addLoggedDataJsonParams = GsonFactory.createGson().toJson(addLoggedRequest);
                    databaseApi.sendRequest(new DefaultCommand(addCommand, JsonBundles.createJsonBundle(addLoggedDataJsonParams), new ResponseCallback<IpcResponse>() {
                        @Override
                        public final void onResponse(RmonResponse<IpcResponse> response) {
                            RmonDataNotification result;
                            // Success and failure both end the sync: the flag is cleared, the
                            // listener removed and the client notified, with dbError or success
                            // chosen from the same response.
                            if (!response.successful) {
                                AppLogger.logEvent(AppLogger.LogCategory.DBS, String.format("Error!! storing GetLoggedData %s in the Database: %s", addCommand.name(), response.errorMessage));
                                DataSyncHandler.this.status = GldStatus.UNKNOWN;
                            } else {
                                DataSyncHandler.this.status = GldStatus.PROCESSED;
                            }
                            DataSyncHandler.this.resetSyncingState();
                            DataSyncHandler.this.accessoryService.unregisterListener(DataSyncHandler.this);
                            int streamId = DataSyncHandler.this.logStreamId;
                            AppLogger.logEvent(AppLogger.LogCategory.DBS, "onAllDataStored include25Hz:" + DataSyncHandler.this.include25Hz + ", sendDataToClient:" + DataSyncHandler.this.sendDataToClient);
                            if (!response.successful) {
                                result = RmonDataNotification.dbError(streamId, RmonDataNotification.DataType.NIGHT_PROFILE);
                            } else {
                                result = RmonDataNotification.success(streamId, RmonDataNotification.DataType.NIGHT_PROFILE);
                            }
                            AppLogger.logEvent(AppLogger.LogCategory.IPC, "Sending notification to client. Type : " + result.dataType + " result : " + result.result);
                            ipcResponder.sendNotification(result);
                            // Each completed night-profile store, whether it succeeded or not, is
                            // followed by a request for the error log.
                            LoggedDataSyncer.requestLoggedData(IpcCommand.GLD_ERROR_LOG, accessoryService, databaseApi);
                        }
                    }));
                    // PROCESSING marks that storage is underway, which cancel checks before
                    // unregistering.
                    this.status = GldStatus.PROCESSING;
                } catch (IOException e) {
                    // A failed file write ends the sync the same way a failed store does: a
                    // dbError notification, then the error-log request.
                    this.status = GldStatus.UNKNOWN;
                    AppLogger.logEvent(AppLogger.LogCategory.IPC, "Error!! writing logged data to file. " + e.getMessage());
                    resetSyncingState();
                    this.accessoryService.unregisterListener(this);
                    this.ipcResponder.sendNotification(RmonDataNotification.dbError(this.logStreamId, RmonDataNotification.DataType.NIGHT_PROFILE));
                    LoggedDataSyncer.requestLoggedData(IpcCommand.GLD_ERROR_LOG, this.accessoryService, this.databaseApi);
                }
            }
            // Cleared whether or not storage started; the temp file already holds the serialized
            // copy.
            this.receivedData.clear();
            return;
        }
        startTimeout(this.responseTimeoutMs);
    }

    final void resetSyncingState() {
        this.accessoryService.sendNotification(new RmonNotification(IpcNotification.SYNCING_GLD, false));
    }

    /**
     * Builds the arguments for a sync that stores only, with client forwarding off and no 25 Hz
     * key.
     */
    public static Bundle createArguments(DataSyncDates dataSyncDates) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_DATA_SYNC_DATES", dataSyncDates);
        args.putBoolean("KEY_SEND_DATA_TO_CLIENT", false);
        return args;
    }
}
