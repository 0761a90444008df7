/*
 * Checks how stored sync dates become the start times of the night-profile logged-data request.
 * The test stores dates for the device keyed by FG, then reads them back through
 * DataSyncDatesQuery. DataSyncHandler turns the query result into a request, and the test checks
 * each data type's fromTime in the request JSON. The expected fragments come from from(), which
 * adds one millisecond to the stored date.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvedor.mon.bluetooth.rpc.notification.GetLoggedDataNotification.DataType;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.command.QueryResult;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.request.DataSyncDatesQuery;
import com.dorvedor.mon.model.json.DataSyncDates;
import com.dorvedor.mon.model.local.DataSyncDate;
import com.dorvedor.mon.model.manager.DatabaseManager;
import com.dorvedor.mon.ui.base.RMONApplication;
import java.util.Date;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sync's date windows: stored dates (GET_DATA_SYNC_DATES) -> the night profile's GetLoggedData request. */
@RunWith(RobolectricTestRunner.class)
public class SyncDatesTest {
    /**
     * The device address keys both the stored rows and DataSyncDatesQuery, so the writes below and
     * query() must use the same value.
     */
    private static final String FG = "00:11:22:33:44:55";

    @Test
    public void requestStartsOneMillisecondAfterEachStoredDateAndNoEarlierThanTheWindow() {
        // Runs the app's first-launch path before any database or query call below.
        RMONApplication.getInstance().appFirstLaunch();
        DatabaseManager db = DatabaseManager.getInstance();
        Date earliest = DataSyncDates.getEarliestAllowedTimeForNow().toDate();
        assertEquals(earliest, query().get(DataType.MASK)); // a new device starts at the window

        // Three days and 250 ms into the window, so the date lies inside it and its millisecond
        // part appears in the request as 251 ms.
        Date masked = new DateTime(earliest).plusDays(3).plusMillis(250).toDate();
        db.getDataSyncDateForFg(FG, DataType.MASK).updateValue(db.daoSession, DataType.MASK.getSerializedName(), masked);
        db.getDataSyncDateForFg(FG, DataType.MASK).updateValue(db.daoSession, DataType.MASK.getSerializedName(), earliest); // never moves back
        DataSyncDate ipap = db.getDataSyncDateForFg(FG, DataType.IPAP);
        // Written through the DAO rather than updateValue, so a date before the window is stored
        // as it is.
        ipap.syncTime = new DateTime(earliest).minusDays(5).toDate(); // synced before the window: the window wins
        db.daoSession.dataSyncDatesDao.update(ipap);

        DataSyncHandler handler = new DataSyncHandler();
        String json = handler.createRpcRequest(new IpcRequest(IpcCommand.GLD_NIGHT_PROFILE, DataSyncHandler.createArguments(query()))).toJson();
        assertTrue(json, json.contains(from(DataType.MASK, masked)));
        assertTrue(json, json.contains(from(DataType.IPAP, earliest)));
        // LEAK was never written, so it gets the window start just as a new device does.
        assertTrue(json, json.contains(from(DataType.LEAK, earliest)));
    }

    private static DataSyncDates query() {
        // The query hands its result back as a Serializable in a bundle under queryResultKey,
        // hence the cast.
        return (DataSyncDates) new DataSyncDatesQuery(FG).getBundle().getSerializable(QueryResult.queryResultKey);
    }

    private static String from(DataType type, Date stored) {
        // Example: a stored time ending in .250 gives a fromTime ending in .251, printed by Joda
        // in ISO form in UTC; the key order must match the request JSON exactly.
        return "{\"dataId\":\"" + type.getSerializedName() + "\",\"fromTime\":\""
                + new DateTime(stored.getTime() + 1, DateTimeZone.UTC) + "\"}";
    }
}
