/*
 * Syncs 25 Hz flow and pressure data by appending each raw notification message as a line to text
 * files in the 25 Hz directory, with one file series per type. buildRequest takes each type's
 * start time from the tail of its newest file. First it cuts off a trailing notification that was
 * not fully written. Then it takes the latest startTime and adds the span of the last
 * notification's samples. onMessage writes every message through writeLine, whose static writer
 * and file roll over when the type changes or a file passes 4 MiB. When both types report complete
 * the client gets success, or dbError if any write failed; a timeout closes the writer and reports
 * a timeout instead.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import android.content.Context;

import com.dorvedor.mon.bluetooth.connection.NotificationListener;
import com.dorvedor.mon.bluetooth.rpc.notification.GetLoggedDataNotification;
import com.dorvedor.mon.bluetooth.rpc.notification.NotificationRpc;
import com.dorvedor.mon.bluetooth.rpc.request.GetLoggedDataRpcRequest;
import com.dorvedor.mon.bluetooth.rpc.request.RpcRequest;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.rmon.RmonDataNotification;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.utils.files.FileUtils;
import com.dorvedor.mon.utils.json.DateUtils;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.tools.RMONTools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONException;

public final class HighResDataSyncHandler extends LoggedDataHandler implements NotificationListener {
    protected static final List<GetLoggedDataNotification.DataType> highResDataTypes = Arrays.asList(new GetLoggedDataNotification.DataType[]{GetLoggedDataNotification.DataType.FLOW_25Hz, GetLoggedDataNotification.DataType.PRESS_25Hz});
    /**
     * Group 1 captures the text of each startTime value in a raw message.
     */
    protected static final Pattern startTimePattern = Pattern.compile("\"startTime\":\"([^\"]*)\"");
    // Start time requested when no earlier high-res file exists: 2001-01-01T00:00:00Z, the device
    // epoch
    protected static final Date defaultStartDate = new DateTime(2001, 1, 1, 0, 0, 0, 0, DateTimeZone.UTC).toDate();
    protected static File currentFile;
    /**
     * Size of the tail read from the newest file; only notifications inside this tail are looked
     * at for start times.
     */
    private static int readChunkSize = 3072;
    private static FileWriter currentWriter;

    /**
     * Returns the later of the given date and every startTime in the tail, then moves it forward
     * by the sample span of the last notification. That last notification is parsed whole, and
     * null comes back if it cannot be parsed, which makes buildRequest skip the type.
     */
    private static Date parseLatestTime(Pattern pattern, Date date, String message) throws ParseException, JSONException {
        Date latestTime = date;
        Matcher startTimeMatcher = pattern.matcher(message);
        while (startTimeMatcher.find()) {
            Date time = DateUtils.parseIsoDateTime(startTimeMatcher.group(1));
            if (time.getTime() > latestTime.getTime()) {
                latestTime = time;
            }
        }
        // The last notification opening gives the final, most recent message in the tail.
        int fromIndex = message.lastIndexOf("{\"jsonrpc\":");
        if (fromIndex < 0) {
            return latestTime;
        }
        NotificationRpc notificationRpc = NotificationRpc.fromJson(message.substring(fromIndex));
        if (notificationRpc == null) {
            return null;
        }
        GetLoggedDataNotification getLoggedDataNotification = (GetLoggedDataNotification) notificationRpc.getParams();
        for (GetLoggedDataNotification.Data data : getLoggedDataNotification.getData()) {
            if (data.getPeriodic().getInterval() != null) {
                // The span is interval times the gaps between samples; for example, an interval of
                // 0.04 with 25 values adds 0.04 × 1000 × 24 = 960 ms. Each periodic entry in that
                // notification adds its own span.
                latestTime = new Date(latestTime.getTime() + (long) (data.getPeriodic().getInterval().floatValue() * 1000.0f * (data.getPeriodic().getValues().length - 1)));
            }
        }
        return latestTime;
    }

    private static GetLoggedDataRpcRequest buildRequest() {
        List<GetLoggedDataRpcRequest.GetLoggedDataRpcParams> params = new ArrayList<>();
        Context context = RMONApplication.getInstance().getApplicationContext();
        // The shared writer is reset so the first write of this sync reopens the right file.
        currentFile = null;
        closeWriter();
        for (GetLoggedDataNotification.DataType dataType : highResDataTypes) {
            String message = null;
            boolean correctedFile = false;
            try {
                // Each type's toString appears in its own name, so FLOW_25Hz maps to BlowerFlow
                // files and PRESS_25Hz to BlowerPress files.
                File latestFile = FileUtils.findLatestFile(containsFlow(dataType.toString()) ? "BlowerFlow" : "BlowerPress", FileUtils.get25HzDirPath(context));
                // Without an earlier file the request starts at defaultStartDate.
                Date startTime = defaultStartDate;
                if (latestFile != null) {
                    message = FileUtils.readTail(latestFile, readChunkSize);
                    // The text after the last logStreamId, with line breaks removed, must end in
                    // two closing braces for the last notification to count as complete; with no
                    // logStreamId the whole tail is checked.
                    int endIndex = message.lastIndexOf("\"logStreamId\":");
                    // Drop a trailing notification that was not written completely
                    if (!((endIndex != -1 ? message.substring(endIndex).replaceAll("\n", "").replaceAll("\r", "") : message).endsWith("}}"))) {
                        int jsonStart = message.lastIndexOf("{\"jsonrpc\":");
                        if (jsonStart != -1) {
                            // Cuts the file back to where the last notification began; for
                            // example, a 10,000-long file with a 200-long trailing fragment is
                            // truncated to 9,800.
                            FileUtils.truncateFile(latestFile, latestFile.length() - message.substring(jsonStart, message.length()).length());
                            correctedFile = true;
                        }
                    }
                    if (correctedFile) {
                        // The tail is read again so start times come from the repaired file.
                        message = FileUtils.readTail(latestFile, readChunkSize);
                    }
                    startTime = parseLatestTime(startTimePattern, startTime, message);
                }
                if (startTime == null) {
                    // A type whose start time cannot be worked out is left out of the request.
                    continue;
                }
                params.add(new GetLoggedDataRpcRequest.GetLoggedDataRpcParams(dataType.getSerializedName(), startTime));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new GetLoggedDataRpcRequest(params.toArray(new GetLoggedDataRpcRequest.GetLoggedDataRpcParams[params.size()]));
    }

    @Override // com.dorvedor.mon.ipc.rmon.handler.LoggedDataHandler
    protected final RpcRequest createRpcRequest(IpcRequest request) {
        GetLoggedDataRpcRequest getLoggedDataRpcRequest = buildRequest();
        getLoggedDataRpcRequest.setCallback(new RpcHandler.RpcResponseCallback(getLoggedDataRpcRequest, request));
        this.loggedDataRequest = getLoggedDataRpcRequest;
        return getLoggedDataRpcRequest;
    }

    @Override // com.dorvedor.mon.ipc.rmon.handler.LoggedDataHandler
    protected final void handleLoggedData(GetLoggedDataNotification loggedDataNotification) {
    }

    @Override // com.dorvedor.mon.bluetooth.connection.NotificationListener
    public final void onMessage(String message) {
        // Each message is written before the completion check, so the final chunk of a type is
        // saved too.
        writeLine(message);
        // Completion is found by matching text in the raw message, and the type by whichever data
        // type name it contains, flow checked first.
        if (message.contains("\"complete\":true")) {
            if (containsFlow(message)) {
                this.pendingDataTypes.remove(GetLoggedDataNotification.DataType.FLOW_25Hz);
                AppLogger.logEvent(AppLogger.LogCategory.IPC, "DataId complete: " + GetLoggedDataNotification.DataType.FLOW_25Hz.toString() + ", remaining dataIds: " + this.pendingDataTypes);
            } else if (containsPress(message)) {
                this.pendingDataTypes.remove(GetLoggedDataNotification.DataType.PRESS_25Hz);
                AppLogger.logEvent(AppLogger.LogCategory.IPC, "DataId complete: " + GetLoggedDataNotification.DataType.PRESS_25Hz.toString() + ", remaining dataIds: " + this.pendingDataTypes);
            }
        }
        stopTimeout();
        if (this.pendingDataTypes.isEmpty()) {
            this.accessoryService.unregisterListener(this);
            RmonDataNotification notification;
            // complete is set only by a failed write, so a sync with any lost line ends in dbError
            // rather than success.
            if (this.complete) {
                notification = RmonDataNotification.dbError(this.logStreamId, RmonDataNotification.DataType.HIGH_RES);
            } else {
                notification = RmonDataNotification.success(this.logStreamId, RmonDataNotification.DataType.HIGH_RES);
            }
            AppLogger.logEvent(AppLogger.LogCategory.IPC, "Sending notification to client. Type : " + notification.dataType + " result : " + notification.result);
            this.ipcResponder.sendNotification(notification);
            return;
        }
        startTimeout(this.responseTimeoutMs);
    }

    @Override // com.dorvedor.mon.ipc.rmon.handler.LoggedDataHandler
    protected final void onNotificationTimeout() {
        // Clears the pending types and closes the shared file, so the next sync starts from a
        // fresh writer.
        this.pendingDataTypes.clear();
        this.accessoryService.unregisterListener(this);
        currentFile = null;
        closeWriter();
        this.ipcResponder.sendNotification(RmonDataNotification.timeout(this.logStreamId, RmonDataNotification.DataType.HIGH_RES));
    }

    private static void closeWriter() {
        RMONTools.closeQuietly(currentWriter);
        currentWriter = null;
    }

    /**
     * Reuses the open writer when it matches the message's type. Otherwise it appends to the
     * newest file of that type. It starts a new timestamped file when no file exists or the
     * current one exceeds 4,194,304 bytes (4 MiB).
     */
    private synchronized FileWriter openWriter(String message) throws IOException {
        FileWriter writer;
        Context context = RMONApplication.getInstance().getApplicationContext();
        // A message of the other type closes the current file, so flow and pressure lines never
        // mix in one file.
        if (currentFile != null && ((currentFile.toString().contains("BlowerPress") && containsFlow(message)) || (currentFile.toString().contains("BlowerFlow") && containsPress(message)))) {
            currentFile = null;
            closeWriter();
        }
        if (currentWriter != null && currentFile != null) {
            writer = currentWriter;
        } else {
            currentFile = FileUtils.findLatestFile(containsFlow(message) ? "BlowerFlow" : "BlowerPress", FileUtils.get25HzDirPath(context));
            if (currentFile != null) {
                currentWriter = new FileWriter(currentFile, true);
            }
            writer = currentWriter;
        }
        // An over-size file is left as is, and the next lines go to a new file.
        if (writer == null || (currentFile != null && currentFile.length() > 4194304)) {
            writer = null;
        }
        if (writer == null) {
            closeWriter();
            if (containsFlow(message)) {
                currentFile = new File(FileUtils.get25HzDirPath(context), "BlowerFlow-100hz_" + new Date().getTime() + ".txt");
            } else {
                currentFile = new File(FileUtils.get25HzDirPath(context), "BlowerPress-100hz_" + new Date().getTime() + ".txt");
            }
            if (!currentFile.exists()) {
                // Creates the 25 Hz directory on first use, before the writer opens the file.
                RMONTools.ensureDirectory(currentFile.getAbsolutePath());
            }
            currentWriter = new FileWriter(currentFile, true);
        }
        return currentWriter;
    }

    private synchronized void writeLine(String message) {
        try {
            FileWriter writer = openWriter(message);
            writer.append(message).append("\n");
            writer.flush();
            // The completing message closes the file, so the next sync reopens the newest file
            // from disk.
            if (message.contains("\"complete\":true")) {
                currentFile = null;
                closeWriter();
            }
        } catch (IOException e) {
            // The line is lost, so the sync ends in a database error instead of success.
            complete = true;
            e.printStackTrace();
        }
    }

    /**
     * True when the data type name appears anywhere in the message text.
     */
    private static boolean containsPress(String message) {
        return message.contains(GetLoggedDataNotification.DataType.PRESS_25Hz.toString());
    }

    private static boolean containsFlow(String message) {
        return message.contains(GetLoggedDataNotification.DataType.FLOW_25Hz.toString());
    }
}
