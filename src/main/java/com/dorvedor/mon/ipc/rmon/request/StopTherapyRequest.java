/*
 * Ends the therapy session found on the given ISO date-time, and the constructor throws
 * ParseException on a malformed date. If no session matches, nothing changes. Otherwise the
 * session gets its end date, the connected device's MASK sync date moves to the stop time, and the
 * session row is updated and logged.
 */
package com.dorvedor.mon.ipc.rmon.request;

import android.os.Bundle;

import com.dorvedor.mon.bluetooth.rpc.notification.GetLoggedDataNotification.DataType;
import com.dorvedor.mon.ipc.command.QueryResult;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.model.local.DataSyncDate;
import com.dorvedor.mon.model.local.TherapySession;
import com.dorvedor.mon.model.manager.DatabaseManager;
import com.dorvedor.mon.utils.json.DateUtils;
import com.dorvedor.mon.utils.log.AppLogger;

import java.text.ParseException;
import java.util.Date;

public final class StopTherapyRequest extends QueryResult {

    private Date stopDate;

    public StopTherapyRequest(String parameters) throws ParseException {
        stopDate = DateUtils.parseIsoDateTime(parameters);
    }

    @Override
    public final Bundle getBundle() {
        DatabaseManager dbManager = DatabaseManager.getInstance();
        TherapySession therapySession = dbManager.findTherapySessionOn(stopDate);
        if (therapySession == null) {
            return Bundle.EMPTY;
        }
        // Must run before the DAO update below so that the stored row and the log line carry the
        // new end date.
        therapySession.endSession(stopDate);
        String fgAccountId = IpcManager.getInstance().connectionStatus.fgIdentifier;
        // Skipped for a null or empty identifier; the session is still ended and saved.
        if (fgAccountId != null && !fgAccountId.isEmpty()) {
            DataSyncDate dataSyncDate = dbManager.getDataSyncDateForFg(fgAccountId, DataType.MASK);
            dataSyncDate.updateValue(dbManager.daoSession, DataType.MASK.getSerializedName(), stopDate);
        }
        dbManager.daoSession.therapySessionDao.update(therapySession);
        AppLogger.logEvent(AppLogger.LogCategory.DBS,
                "Stopped therapy for start date: " + DateUtils.formatIso8601(therapySession.startDate) + "and stop date: " + DateUtils.formatIso8601(therapySession.endDate));
        return Bundle.EMPTY;
    }
}
