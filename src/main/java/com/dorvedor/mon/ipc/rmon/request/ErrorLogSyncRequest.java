/*
 * Stores error and activity-log sync dates sent as JSON for the currently connected device. The
 * constructor parses the parameters into DataSyncDates. getBundle reads the connection's
 * fgIdentifier, resolves that device row, and for each of eight log types fetches its DataSyncDate
 * and writes the date carried in the payload. It then logs the payload and returns Bundle.EMPTY
 * whether or not anything was written.
 */
package com.dorvedor.mon.ipc.rmon.request;

import android.os.Bundle;

import com.dorvedor.mon.bluetooth.rpc.notification.GetLoggedDataNotification.DataType;
import com.dorvedor.mon.ipc.command.QueryResult;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.model.json.DataSyncDates;
import com.dorvedor.mon.model.local.DataSyncDate;
import com.dorvedor.mon.model.local.FgDevice;
import com.dorvedor.mon.model.manager.DatabaseManager;
import com.dorvedor.mon.utils.json.GsonFactory;
import com.dorvedor.mon.utils.log.AppLogger;

public final class ErrorLogSyncRequest extends QueryResult {

    /**
     * Holds the per-type dates from the payload; each DataType handled below is read from it with
     * get.
     */
    final DataSyncDates dates;

    public ErrorLogSyncRequest(String parameters) {
        this(GsonFactory.createGson().fromJson(parameters, DataSyncDates.class));
    }

    private ErrorLogSyncRequest(DataSyncDates dates) {
        this.dates = dates;
    }

    @Override
    public final Bundle getBundle() {
        DatabaseManager dbManager = DatabaseManager.getInstance();

        String rMonFGAccountId = IpcManager.getInstance().connectionStatus.fgIdentifier;

        // With an empty identifier no row is touched, but the log line below still runs and the
        // result is still empty.
        if (!rMonFGAccountId.isEmpty()) {
            FgDevice fgDevice = dbManager.getOrCreateFgDevice(rMonFGAccountId);

            // All eight lookups share this rowKey, so every update lands on the same device.
            Long fgId = fgDevice.rowKey;
            // Each block follows one pattern: getDataSyncDate picks the row for this device and
            // type, and updateValue writes the payload's date for that type under the type's
            // serialized name through the shared daoSession. Handling another type means adding
            // one more such block.
            DataSyncDate errorLog = dbManager.getDataSyncDate(fgId, DataType.SYSTEM_ERROR);
            errorLog.updateValue(dbManager.daoSession,
                    DataType.SYSTEM_ERROR.getSerializedName(),
                    dates.get(DataType.SYSTEM_ERROR));

            DataSyncDate sporadicActivityLog = dbManager.getDataSyncDate(fgId, DataType.SPORADIC_ACTIVITY_LOG);
            sporadicActivityLog.updateValue(dbManager.daoSession,
                    DataType.SPORADIC_ACTIVITY_LOG.getSerializedName(),
                    dates.get(DataType.SPORADIC_ACTIVITY_LOG));

            DataSyncDate frequentActivityLog = dbManager.getDataSyncDate(fgId, DataType.FREQUENT_ACTIVITY_LOG);
            frequentActivityLog.updateValue(dbManager.daoSession,
                    DataType.FREQUENT_ACTIVITY_LOG.getSerializedName(),
                    dates.get(DataType.FREQUENT_ACTIVITY_LOG));

            DataSyncDate appError = dbManager.getDataSyncDate(fgId, DataType.APP_ERROR);
            appError.updateValue(dbManager.daoSession,
                    DataType.APP_ERROR.getSerializedName(),
                    dates.get(DataType.APP_ERROR));

            DataSyncDate errorLogInfo = dbManager.getDataSyncDate(fgId, DataType.ERROR_LOG_INFO);
            errorLogInfo.updateValue(dbManager.daoSession,
                    DataType.ERROR_LOG_INFO.getSerializedName(),
                    dates.get(DataType.ERROR_LOG_INFO));

            DataSyncDate fatalError = dbManager.getDataSyncDate(fgId, DataType.FATAL_ERROR);
            fatalError.updateValue(dbManager.daoSession,
                    DataType.FATAL_ERROR.getSerializedName(),
                    dates.get(DataType.FATAL_ERROR));

            DataSyncDate recoverableError = dbManager.getDataSyncDate(fgId, DataType.RECOVERABLE_ERROR);
            recoverableError.updateValue(dbManager.daoSession,
                    DataType.RECOVERABLE_ERROR.getSerializedName(),
                    dates.get(DataType.RECOVERABLE_ERROR));

            DataSyncDate resettableError = dbManager.getDataSyncDate(fgId, DataType.RESETTABLE_ERROR);
            resettableError.updateValue(dbManager.daoSession,
                    DataType.RESETTABLE_ERROR.getSerializedName(),
                    dates.get(DataType.RESETTABLE_ERROR));
        }

        // Logged after the branch, so it also records payloads that were not written because no
        // identifier was set.
        AppLogger.logEventWithDetail(AppLogger.LogCategory.DBS,"ErrorLogQuery", "Updated Error/Activity Date " + dates + " into DataSyncDates");

        return Bundle.EMPTY;
    }
}
