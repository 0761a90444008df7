/*
 * Records the start of a therapy session at an ISO date-time. The constructor parses the date and
 * throws ParseException on bad input. getBundle does nothing if a session already exists on that
 * date; otherwise it gets or creates the sleep record, moves the connected device's MASK sync date
 * to the start and adds a new TherapySession to the record.
 */
package com.dorvedor.mon.ipc.rmon.request;

import android.os.Bundle;

import com.dorvedor.mon.bluetooth.rpc.notification.GetLoggedDataNotification.DataType;
import com.dorvedor.mon.ipc.command.QueryResult;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.model.local.DataSyncDate;
import com.dorvedor.mon.model.local.SleepRecord;
import com.dorvedor.mon.model.local.TherapySession;
import com.dorvedor.mon.model.manager.DatabaseManager;
import com.dorvedor.mon.utils.json.DateUtils;

import java.text.ParseException;
import java.util.Date;

public final class StartTherapyRequest extends QueryResult {

    private final Date startDate;

    public StartTherapyRequest(String parameters) throws ParseException {
        startDate = DateUtils.parseIsoDateTime(parameters);
    }

    @Override
    public final Bundle getBundle() {
        DatabaseManager dbManager = DatabaseManager.getInstance();
        if (dbManager.findTherapySessionOn(startDate) != null) {
            return Bundle.EMPTY;
        }
        SleepRecord sleepRecord = dbManager.getOrCreateSleepRecord(startDate);
        String fgAccountId = IpcManager.getInstance().connectionStatus.fgIdentifier;
        // The sync-date update is skipped when no device identifier is set, while the session is
        // still added.
        if (fgAccountId != null && !fgAccountId.isEmpty()) {
            DataSyncDate dataSyncDate = dbManager.getDataSyncDateForFg(fgAccountId, DataType.MASK);
            dataSyncDate.updateValue(dbManager.daoSession, DataType.MASK.getSerializedName(), startDate);
        }
        sleepRecord.addEvent(new TherapySession(startDate));
        return Bundle.EMPTY;
    }
}
