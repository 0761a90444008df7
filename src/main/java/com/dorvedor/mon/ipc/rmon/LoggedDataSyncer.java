/*
 * Requests logged data from the flow generator in two steps. It first fetches the device's
 * data-sync dates from the database through the CommandCallback, then hands a command carrying
 * those dates to accessoryService.handleIpcMessage. When a logged-data listener is already
 * registered and not processing, that listener is cancelled and a GLD_CANCEL request carrying the
 * wanted command is sent, so the old handler stops and the new request follows. scheduleGldSync
 * arms a delayed sync after therapy stops; pendingSyncTimer holds the one armed timer, is read and
 * written under the class lock, and is replaced on each reschedule. requestLoggedData and
 * cancelLoggedData pass noOpCallback, so their outcome is dropped.
 */
package com.dorvedor.mon.ipc.rmon;

import android.os.Bundle;

import com.dorvedor.mon.bluetooth.connection.AccessoryService;
import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.bluetooth.rpc.enums.GldStatus;
import com.dorvedor.mon.bluetooth.rpc.notification.NotificationRpc;
import com.dorvedor.mon.bluetooth.timeout.TimeoutThread;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.command.CommandCallback;
import com.dorvedor.mon.ipc.command.DefaultCommand;
import com.dorvedor.mon.ipc.command.IpcClient;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.command.IpcErrors.IpcError;
import com.dorvedor.mon.ipc.command.QueryResult;
import com.dorvedor.mon.ipc.command.ResponseCallback;
import com.dorvedor.mon.ipc.rmon.handler.DataSyncHandler;
import com.dorvedor.mon.ipc.rmon.handler.LoggedDataHandler;
import com.dorvedor.mon.model.json.DataSyncDates;
import com.dorvedor.mon.model.messages.JsonBundles;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.log.AppLogger.LogCategory;
import com.dorvedor.mon.utils.preferences.ServicePreferences;

public final class LoggedDataSyncer {

    /**
     * Discards every response; used where the caller does not need the outcome of a sync or
     * cancel.
     */
    private static final ResponseCallback<IpcResponse> noOpCallback = new ResponseCallback<IpcResponse>() {
        @Override
        public void onResponse(RmonResponse<IpcResponse> response) { }
    };

    /**
     * Delay between a therapy stop and the scheduled sync. It is public and mutable, and the log
     * shows it in whole seconds by integer division, so 4000 prints 4 and 2500 would print 2.
     */
    public static int SYNC_DELAY_MS = 4000;
    /**
     * The one timer currently armed by scheduleGldSync, or null. A timer that fires acts only if
     * it is still this value, which is how a reschedule retires older timers.
     */
    private static TimeoutThread pendingSyncTimer;

    /**
     * Always allows replacing a non-processing sync and drops the outcome; callback is used only
     * to query the sync dates from the database.
     */
    public synchronized static void requestLoggedData(final IpcCommand command, final AccessoryService accessoryService, final CommandCallback callback) {
        requestLoggedDataInternal(true, command, noOpCallback, accessoryService, callback);
    }

    /**
     * Has three outcomes. With no logged-data listener registered, the command is sent directly.
     * With one registered and allowWhileBusy false, a GLD_BUSY error with id -1 goes to
     * responseCallback. Otherwise a non-processing handler is cancelled and replaced through
     * GLD_CANCEL. When the listener is a DataSyncHandler in PROCESSING, nothing is sent and
     * responseCallback is not called.
     */
    public synchronized static void requestLoggedDataInternal(final boolean allowWhileBusy, final IpcCommand command, final ResponseCallback responseCallback, final AccessoryService accessoryService, final CommandCallback callback) {
        if (!accessoryService.hasListener(NotificationRpc.NotificationRpcParamType.LOGGED_DATA.getMethod())) {
            // No logged data handler yet: request directly
            sendSyncDates(command, null, responseCallback, accessoryService, callback);
            return;
        }
        if (!allowWhileBusy) {
            responseCallback.onResponse(IpcResponseFactory.errorResponseFor(-1, command, IpcError.GLD_BUSY.code, IpcError.GLD_BUSY.getMessage()));
            return;
        }
        final LoggedDataHandler handler = (LoggedDataHandler) accessoryService.getListener(NotificationRpc.NotificationRpcParamType.LOGGED_DATA.getMethod());
        // processing needs a listener of type DataSyncHandler whose status is PROCESSING; any
        // other LoggedDataHandler counts as not processing and gets cancelled.
        final boolean processing = handler != null && handler instanceof DataSyncHandler && handler.getStatus() == GldStatus.PROCESSING;

        if (!processing) {
            // Cancel existing syncing handler (status != PROCESSING)
            cancelPendingSync(accessoryService);
            // The handler is cancelled locally first, then GLD_CANCEL carries command as the
            // follow-up, which sendSyncDates nests under KEY_COMMAND with the dates under
            // KEY_DATA.
            sendSyncDates(IpcCommand.GLD_CANCEL, command, responseCallback, accessoryService, callback);
        }
    }

    /**
     * Not synchronized, unlike the request methods. It cancels the local handler, then sends a
     * bare GLD_CANCEL with no arguments or sync dates and drops the response. An armed
     * pendingSyncTimer is not touched here and still fires.
     */
    public static void cancelLoggedData(final AccessoryService accessoryService) {
        // Cancel GLD calls chain
        final ResponseCallback callback = noOpCallback;
        cancelPendingSync(accessoryService);

        // Try to cancel existing syncing handler
        final IpcRequest ipcCommand = new IpcRequest(IpcCommand.GLD_CANCEL);
        accessoryService.handleIpcMessage(new SyncResponseHandler(accessoryService, callback), ipcCommand);
    }

    /**
     * Does nothing in clinical mode or while the flow generator reports running. Otherwise it
     * announces SYNCING_GLD true and cancels and replaces any armed timer, so repeated stops
     * restart the delay: calls at 0 s and 2 s give one request at about 6 s.
     */
    public synchronized static void scheduleGldSync(final AccessoryService accessoryService, final CommandCallback callback, final LogCategory loggingCategory) {
        ServicePreferences.obtainInstance(accessoryService.getContext());
        if (ServicePreferences.isClinicalMode()) {
            return;
        }

        final FlowGenState state = accessoryService.getConnectionState().flowGenState;

        if (state.isRunning()) {
            AppLogger.logEvent(loggingCategory, "Skipping GetLoggedData on StopTherapy as accessoryService has state: " + String.valueOf(state));
        } else {
            if (pendingSyncTimer != null) {
                pendingSyncTimer.cancel();
                AppLogger.logEvent(loggingCategory, "Reset on stop therapy data sync timer");
            } else {
                AppLogger.logEvent(loggingCategory, String.format("Therapy Stopped, Calling GetLoggedData in %d seconds", SYNC_DELAY_MS / 1000));
            }
            accessoryService.sendNotification(new RmonNotification(IpcNotification.SYNCING_GLD, Boolean.TRUE));
            // The one-element array lets the listener compare against its own timer, which it
            // could not otherwise reference from inside its own initializer.
            final TimeoutThread[] timer = new TimeoutThread[1];
            timer[0] = new TimeoutThread(SYNC_DELAY_MS, new TimeoutThread.TimeoutListener() {
                @Override
                public void onTimeout() {
                    // Checked under the class lock because scheduleGldSync writes pendingSyncTimer
                    // under the same lock; a stale timer returns here without requesting.
                    synchronized (LoggedDataSyncer.class) {
                        if (pendingSyncTimer != timer[0]) {
                            return;
                        }
                        pendingSyncTimer = null;
                    }
                    // Called after the inner lock is released; requestLoggedData takes the class
                    // lock itself.
                    LoggedDataSyncer.requestLoggedData(IpcCommand.GLD_NIGHT_PROFILE, accessoryService, callback);
                }
            });
            // Assigned while the class lock is still held and before start, so the check in
            // onTimeout sees this timer as current.
            pendingSyncTimer = timer[0];
            pendingSyncTimer.start();
        }
    }

    /**
     * Cancels the handler locally only; both callers then send GLD_CANCEL to the accessory
     * service.
     */
    private static void cancelPendingSync(final AccessoryService accessoryService) {
        final LoggedDataHandler handler = (LoggedDataHandler) accessoryService.getListener(NotificationRpc.NotificationRpcParamType.LOGGED_DATA.getMethod());
        if (handler != null) {
            handler.cancel();
        }
    }

    /**
     * Reports exactly once through dataCallback. It reports null at once when the flow generator
     * has no universal identifier; otherwise it reports later from the database reply, with the
     * dates or null.
     */
    private static void fetchDataSyncDates(final AccessoryService accessoryService, final CommandCallback callback,
                                           final DataSyncCallback dataCallback) {
        final String universalId = accessoryService.getConnectionState().fgIdentifier;
        if (universalId == null || universalId.isEmpty()) {
            AppLogger.logEvent(LogCategory.IPC, "Error!! GLD Request received from a FG without universal identifier number");
            dataCallback.onDatesReceived(null);
            return;
        }
        final ResponseCallback<IpcResponse> responseCallback = new ResponseCallback<IpcResponse>() {
            @Override
            public void onResponse(RmonResponse<IpcResponse> response) {
                // A successful reply without a bundle counts as a failure; otherwise the dates are
                // read under QueryResult.queryResultKey.
                if (response.successful && response.content.data != null) {
                    final DataSyncDates dates = (DataSyncDates) response.content.data.getSerializable(QueryResult.queryResultKey);
                    dataCallback.onDatesReceived(dates);
                } else {
                    AppLogger.logEvent(LogCategory.IPC, "Error!! getting the DataSyncDates to request GLD. DatabaseService response: " + response.errorMessage);
                    dataCallback.onDatesReceived(null);
                }
            }
        };
        // The identifier goes as a JSON bundle, and the request is sent through callback rather
        // than the accessory service.
        callback.sendRequest(new DefaultCommand(IpcCommand.GET_DATA_SYNC_DATES, JsonBundles.createJsonBundle(universalId), responseCallback));
    }

    /**
     * dataCommand is read only for GLD_CANCEL and must then be non-null, since its id is nested as
     * KEY_COMMAND.
     */
    private static void sendSyncDates(final IpcCommand command, final IpcCommand dataCommand,
                                      final ResponseCallback responseCallback, final AccessoryService accessoryService, final CommandCallback callback) {
        fetchDataSyncDates(accessoryService, callback, new DataSyncCallback() {
            @Override
            public void onDatesReceived(DataSyncDates dates) {
                Bundle args;
                // A failed date lookup clears the SYNCING_GLD indicator set by scheduleGldSync and
                // reports DB_ERROR with id -1.
                if (dates == null) {
                    accessoryService.sendNotification(new RmonNotification(IpcNotification.SYNCING_GLD, Boolean.FALSE));
                    responseCallback.onResponse(IpcResponseFactory.errorResponseFor(-1, command, IpcError.DB_ERROR.code, IpcError.DB_ERROR.getMessage()));
                } else {
                    switch (command) {
                        case GLD_CANCEL:
                            // For example, GLD_CANCEL with GLD_NIGHT_PROFILE as dataCommand sends
                            // KEY_COMMAND set to GLD_NIGHT_PROFILE's id and KEY_DATA set to the
                            // dates bundle.
                            final Bundle dataBundle = DataSyncHandler.createArguments(dates);
                            args = new Bundle();
                            args.putInt("KEY_COMMAND", dataCommand.id);
                            args.putBundle("KEY_DATA", dataBundle);
                            break;
                        default:
                            args = DataSyncHandler.createArguments(dates);
                            break;
                    }
                    // Marked as coming from the BT service; the reply goes to responseCallback
                    // through SyncResponseHandler instead of to the IPC client.
                    final IpcRequest ipcCommand = new IpcRequest(command, args, null, IpcRequest.Origin.BT_SERVICE.name());
                    accessoryService.handleIpcMessage(new SyncResponseHandler(accessoryService, responseCallback), ipcCommand);
                }
            }
        });
    }

    /**
     * Routes the result of an accessory-service request to a ResponseCallback instead of an IPC
     * client; only sendResult is overridden here.
     */
    static final class SyncResponseHandler extends RmonIpcDelegate {

        final ResponseCallback callback;

        public SyncResponseHandler(IpcClient client, ResponseCallback callback) {
            super(client);
            this.callback = callback;
        }

        @Override
        public final void sendResult(final RmonResponse<IpcResponse> response) {
            callback.onResponse(response);
        }

    }

    /**
     * Receives the sync dates, or null on any failure of the lookup.
     */
    protected interface DataSyncCallback {
        void onDatesReceived(DataSyncDates dates);
    }
}
