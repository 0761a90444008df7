/*
 * Pulls activity and error logs from the device and appends them as JSON lines to text files,
 * advancing a sync date per log type. createRpcRequest asks for eight log types, each from just
 * after its last synced time, and keeps the request and dates on the instance. The base class then
 * registers for notifications, and handleLoggedData writes each event, stores the advanced dates
 * through the database command channel and drops types as their data completes. Activity and error
 * types go to separate file families, and the open writer and file are static, so all instances
 * share one current file.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import android.content.Context;
import android.os.Bundle;

import com.dorvedor.mon.bluetooth.rpc.notification.GetLoggedDataNotification;
import com.dorvedor.mon.bluetooth.rpc.request.GetLoggedDataRpcRequest;
import com.dorvedor.mon.bluetooth.rpc.request.RpcRequest;
import com.dorvedor.mon.bluetooth.connection.NotificationListener;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.command.DefaultCommand;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.command.ResponseCallback;
import com.dorvedor.mon.ipc.rmon.IpcResponse;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.RmonDataNotification;
import com.dorvedor.mon.model.json.DataSyncDates;
import com.dorvedor.mon.model.messages.JsonBundles;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.utils.files.FileUtils;
import com.dorvedor.mon.utils.json.TimeUtils;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.tools.RMONTools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public final class ErrorLogHandler extends LoggedDataHandler implements NotificationListener {
    protected static final String logTag = DataSyncHandler.class.getSimpleName();
    /**
     * Overwritten by each constructor and used only to resolve the log directory.
     */
    private static Context appContext;
    /**
     * Shared by all instances; closeLogWriter nulls this and logFile together, and openLogWriter
     * sets them as a pair.
     */
    private static FileWriter logWriter;
    private static File logFile;
    /**
     * Dates the current sync started from, replaced by createRpcRequest and moved forward by
     * handleLoggedData as newer events arrive.
     */
    private DataSyncDates syncDates;

    /**
     * Every type listed here is requested on each sync; the two activity types go to activity-log
     * files and the rest to error-log files.
     */
    public static final List<GetLoggedDataNotification.DataType> loggedDataTypes = Arrays.asList(
            GetLoggedDataNotification.DataType.SPORADIC_ACTIVITY_LOG,
            GetLoggedDataNotification.DataType.FREQUENT_ACTIVITY_LOG,
            GetLoggedDataNotification.DataType.SYSTEM_ERROR,
            GetLoggedDataNotification.DataType.RECOVERABLE_ERROR,
            GetLoggedDataNotification.DataType.APP_ERROR,
            GetLoggedDataNotification.DataType.RESETTABLE_ERROR,
            GetLoggedDataNotification.DataType.FATAL_ERROR,
            GetLoggedDataNotification.DataType.ERROR_LOG_INFO);

    public ErrorLogHandler() {
        appContext = RMONApplication.getInstance().getApplicationContext();
        syncDates = new DataSyncDates();
    }
    @Override
    protected final RpcRequest createRpcRequest(IpcRequest cmd) {

        Bundle bundle = cmd.getBundle();
        DataSyncDates syncDates = (DataSyncDates) bundle.getSerializable("KEY_DATA_SYNC_DATES");
        List<GetLoggedDataRpcRequest.GetLoggedDataRpcParams> rpcParams = new ArrayList<>();

        // Without stored dates under KEY_DATA_SYNC_DATES, a new DataSyncDates supplies the
        // starting points.
        if (syncDates == null) {
            syncDates = new DataSyncDates();
        }

        // Adds all the logged data types to the parameter list in loggedDataRequest
        for (final GetLoggedDataNotification.DataType loggedDataType : loggedDataTypes) {
            // Each type starts 1 ms after its last synced event so that event is not sent again; a
            // type last synced at 1000 ms is requested from 1001 ms. The dates map must hold an
            // entry for every listed type.
            rpcParams.add(new GetLoggedDataRpcRequest.GetLoggedDataRpcParams(loggedDataType.getSerializedName(), new Date(syncDates.getDataSyncDates().get(loggedDataType).getTime() + 1)));
        }

        GetLoggedDataRpcRequest rpcRequest = new GetLoggedDataRpcRequest(rpcParams.toArray(new GetLoggedDataRpcRequest.GetLoggedDataRpcParams[rpcParams.size()]));
        rpcRequest.setCallback(new RpcResponseCallback(rpcRequest, cmd));

        // Kept so the base class can mark each requested type as pending, and so handleLoggedData
        // advances the same dates the request was built from.
        this.loggedDataRequest = rpcRequest;
        this.syncDates = syncDates;

        return rpcRequest;
    }

    @Override
    public final void onMessage(String method) {
    }

    @Override
    protected final void onNotificationTimeout() {

        // On timeout the pending types are dropped and the listener is removed. The writer is
        // closed so the next write reopens a file, and clients get a timeout for the current
        // stream.
        pendingDataTypes.clear();
        this.accessoryService.unregisterListener(this);
        closeLogWriter();

        RmonDataNotification response = RmonDataNotification.timeout(logStreamId, RmonDataNotification.DataType.ERROR_LOGS);
        ipcResponder.sendNotification(response);
    }

    @Override
    protected final void handleLoggedData(GetLoggedDataNotification notification) {

        // A notification can carry several entries, possibly for different types, and each is
        // handled fully, including its database update, before the next.
        for (GetLoggedDataNotification.Data data : notification.getData()) {

            GetLoggedDataNotification.Event[] events = data.getEvents();

            // An entry without events writes nothing but still stores dates and can still complete
            // its type.
            if (events != null && events.length != 0) {

                GetLoggedDataNotification.DataType dataId = data.getDataId();

                for (GetLoggedDataNotification.Event event : events) {

                    Date dateTime = event.getTime();

                    // The stored date only moves forward: with a stored 10:00, an event at 09:59
                    // is still written but leaves the date at 10:00.
                    if (dateTime != null && TimeUtils.isAfter(dateTime, syncDates.get(dataId))) {
                        syncDates.updateDate(dataId, dateTime);
                    }

                    // Each event becomes one JSON object per line holding the data id, the event
                    // name from its type or else its raw string, and the time in UTC; if neither
                    // name is present an empty line is written.
                    String logLine = "";
                    if (event != null && event.getEvent() != null) {
                        if (event.getEvent().getEventType() != null) {
                            logLine = "{\"dataId\":\"" + dataId + "\",\"event\":\"" + event.getEvent().getEventType().getSerializedName()
                                    + "\",\"time\":\"" + new DateTime(event.getTime(), DateTimeZone.UTC).toString() + "\"}";
                        } else if (event.getEvent().getEventTypeString() != null){
                            logLine = "{\"dataId\":\"" + dataId + "\",\"event\":\"" + event.getEvent().getEventTypeString().toString()
                                    + "\",\"time\":\"" + new DateTime(event.getTime(), DateTimeZone.UTC).toString() + "\"}";
                        }
                        writeLogLine(logLine, dataId);
                    }
                }
            }

            // Updates the logged data sync dates in the database
            Bundle bundle = JsonBundles.createJsonBundle(syncDates.toString());

            // The dates are stored after every data entry, even one without events, until a line
            // fails to be written. Each entry sends clients one success or database-error
            // notification for this stream.
            DefaultCommand command = new DefaultCommand(IpcCommand.UPDATE_ERROR_LOGS_DATE, bundle, new ResponseCallback<IpcResponse>() {
                @Override
                public void onResponse(RmonResponse<IpcResponse> response) {
                    RmonDataNotification responseNotification;
                    if (response.successful) {
                        responseNotification = RmonDataNotification.success(logStreamId, RmonDataNotification.DataType.ERROR_LOGS);
                    } else {
                        responseNotification = RmonDataNotification.dbError(logStreamId, RmonDataNotification.DataType.ERROR_LOGS);
                    }
                    ipcResponder.sendNotification(responseNotification);
                }
            });

            if (complete) {
                // Dates stay where the written lines end, so the next sync asks for the rest again.
                ipcResponder.sendNotification(RmonDataNotification.dbError(logStreamId, RmonDataNotification.DataType.ERROR_LOGS));
            } else {
                databaseApi.sendRequest(command);
            }

            // Closing the writer when a type completes makes the next write look up that type's
            // own latest file.
            if (data.isComplete()) {
                pendingDataTypes.remove(data.getDataId());
                closeLogWriter();
                AppLogger.logEvent(AppLogger.LogCategory.IPC, "DataId complete: " + data.getDataId() + ", remaining dataIds: " + pendingDataTypes);
            }
        }

        // The timer covers the gap between notifications: it is stopped here and restarted while
        // types remain, so each notification gives the device another responseTimeoutMs.
        stopTimeout();

        // Once every requested type has completed or been rejected, the handler stops listening
        // and releases the file.
        if (pendingDataTypes.isEmpty()) {
            this.accessoryService.unregisterListener(this);
            closeLogWriter();
        } else {
            startTimeout(responseTimeoutMs);
        }
    }

    /**
     * Called after each completed type, at the end of a sync and on timeout, so the next write
     * opens a file again.
     */
    private synchronized void closeLogWriter() {
        RMONTools.closeQuietly(logWriter);
        logWriter = null;
        logFile = null;
    }

    private synchronized FileWriter openLogWriter(GetLoggedDataNotification.DataType dataType) throws IOException {
        // A cached writer is reused while its file has the type's prefix. Otherwise the latest
        // existing file with the type's prefix is appended to.
        String filename;
        boolean activityLog = dataType == GetLoggedDataNotification.DataType.SPORADIC_ACTIVITY_LOG ||
                dataType == GetLoggedDataNotification.DataType.FREQUENT_ACTIVITY_LOG;

        // The prefix picks the file family and is also what a cached file is matched against.
        if (activityLog) {
            filename = "airmini_activityLog_";
        } else {
            filename = "airmini_errorLog_";
        }

        // Going from a SYSTEM_ERROR write to a FREQUENT_ACTIVITY_LOG write fails the prefix test,
        // so the error file is closed and the latest activity file is looked up.
        if (logWriter == null || logFile == null || !logFile.getName().startsWith(filename)) {
            closeLogWriter();

            // Check to see if there is an existing file
            logFile = FileUtils.findLatestFile(filename, FileUtils.getActivityLogPath(appContext));

            if (logFile != null) {
                logWriter = new FileWriter(logFile, true);
            }
        }

        // Check to see if there is no open file or the file exceeds the maximum size. If so setup a new file.
        if (logWriter == null || (logFile != null && logFile.length() > (1024 * 1024 * 4))) {
            closeLogWriter();

            if (dataType != GetLoggedDataNotification.DataType.SPORADIC_ACTIVITY_LOG &&
                    dataType != GetLoggedDataNotification.DataType.FREQUENT_ACTIVITY_LOG) {
                // New files are named by prefix, the current time in epoch milliseconds and .txt.
                logFile = new File(FileUtils.getActivityLogPath(appContext), "airmini_errorLog_" + new Date(System.currentTimeMillis()).getTime() + ".txt");
            } else {
                logFile = new File(FileUtils.getActivityLogPath(appContext), "airmini_activityLog_" + new Date(System.currentTimeMillis()).getTime() + ".txt");
            }

            // The directory is ensured only when the file does not exist yet, before the writer
            // creates it.
            if (!logFile.exists()) {
                RMONTools.ensureDirectory(logFile.getAbsolutePath());
            }

            // Append mode keeps existing content if a file of that name already exists.
            logWriter = new FileWriter(logFile, true);
        }

        return logWriter;
    }

    private synchronized void writeLogLine(String logLine, GetLoggedDataNotification.DataType dataType) {
        try {
            FileWriter writer = openLogWriter(dataType);
            // Each line is flushed at once, so it reaches the file even if the writer is never
            // closed.
            writer.append(logLine).append("\n");
            writer.flush();
        } catch (IOException e) {
            // On a write failure the trace is printed and the line is lost. The sync continues,
            // but its dates are no longer stored and it reports a database error.
            complete = true;
            e.printStackTrace();
        }
    }
}
