/*
 * Answers a data-sync-dates query for one device identifier: it resolves the device row, loads the
 * DataSyncDate rows keyed by that row's rowKey, wraps them in a DataSyncDates object and returns
 * it under queryResultKey. A null identifier yields Bundle.EMPTY with no database access.
 */
package com.dorvedor.mon.ipc.rmon.request;

import android.os.Bundle;

import com.dorvedor.mon.ipc.command.QueryResult;
import com.dorvedor.mon.model.json.DataSyncDates;
import com.dorvedor.mon.model.local.DataSyncDate;
import com.dorvedor.mon.model.manager.AccountManager;
import com.dorvedor.mon.model.manager.DatabaseManager;
import com.dorvedor.mon.utils.log.AppLogger;

import java.util.List;

public class DataSyncDatesQuery extends QueryResult {

    private static final String TAG = "f";
    private final String universalId;

    public DataSyncDatesQuery(String parameters) {
        this.universalId = parameters;
    }

    @Override
    public final Bundle getBundle() {
        StringBuilder logDialog = new StringBuilder();
        logDialog.append("Fg Universal Identifier:").append(universalId);

        if (universalId == null) {
            return Bundle.EMPTY;
        }

        AccountManager.getInstance();

        DatabaseManager db = DatabaseManager.getInstance();
        // Resolves the device through getOrCreateFgDevice rather than a plain lookup, so an
        // unknown identifier does not end in a null device here; the DAO then returns the rows
        // stored for that device's rowKey.
        List<DataSyncDate> list = db.daoSession.dataSyncDatesDao.findByDataSyncDatesId(db.getOrCreateFgDevice(universalId).rowKey);
        DataSyncDates dataSyncDates = new DataSyncDates(list);

        AppLogger.logEvent(AppLogger.LogCategory.DBS, "Result from DATA_SYNC_DATES query : " + dataSyncDates);

        Bundle bundle = new Bundle();
        bundle.putSerializable(queryResultKey, dataSyncDates);
        return bundle;
    }

}
