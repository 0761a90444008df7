/*
 * Keeps, per logged-data type, the time from which the next sync should start, with a floor 30
 * days before the start of the default sleep window. The no-argument constructor seeds a fixed set
 * of types with that floor. The list constructor rebuilds the map from saved rows and raises any
 * older time to the floor. updateDate and setDataSyncDates change the map afterwards and get reads
 * it, while equals and hashCode depend on the map alone.
 */
package com.dorvedor.mon.model.json;

import com.dorvedor.mon.bluetooth.rpc.notification.GetLoggedDataNotification;
import com.dorvedor.mon.model.local.DataSyncDate;
import com.dorvedor.mon.model.local.SleepRecord;
import com.dorvedor.mon.utils.json.GsonFactory;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class DataSyncDates implements Serializable {
    /**
     * Keyed by data type; for a type never put here, get returns null.
     */
    private Map<GetLoggedDataNotification.DataType, Date> dataSyncDates = new HashMap<>();

    public DataSyncDates() {
        // One Date object is computed once and shared by all twelve entries below, so every type
        // starts at the same instant.
        Date earliestAllowedTime = getEarliestAllowedTimeForNow().toDate();

        dataSyncDates.put(GetLoggedDataNotification.DataType.MASK, earliestAllowedTime);

        dataSyncDates.put(GetLoggedDataNotification.DataType.RESPIRATORY, earliestAllowedTime);

        dataSyncDates.put(GetLoggedDataNotification.DataType.IPAP, earliestAllowedTime);

        dataSyncDates.put(GetLoggedDataNotification.DataType.LEAK, earliestAllowedTime);

        dataSyncDates.put(GetLoggedDataNotification.DataType.SYSTEM_ERROR, earliestAllowedTime);

        dataSyncDates.put(GetLoggedDataNotification.DataType.RECOVERABLE_ERROR, earliestAllowedTime);

        dataSyncDates.put(GetLoggedDataNotification.DataType.SPORADIC_ACTIVITY_LOG, earliestAllowedTime);

        dataSyncDates.put(GetLoggedDataNotification.DataType.FREQUENT_ACTIVITY_LOG, earliestAllowedTime);

        dataSyncDates.put(GetLoggedDataNotification.DataType.APP_ERROR, earliestAllowedTime);

        dataSyncDates.put(GetLoggedDataNotification.DataType.RESETTABLE_ERROR, earliestAllowedTime);

        dataSyncDates.put(GetLoggedDataNotification.DataType.FATAL_ERROR, earliestAllowedTime);

        dataSyncDates.put(GetLoggedDataNotification.DataType.ERROR_LOG_INFO, earliestAllowedTime);
    }

    /**
     * Each row's syncValue gives its type. If two rows map to the same type, the later row wins.
     * An empty list leaves the map empty rather than seeded.
     */
    public DataSyncDates(List<DataSyncDate> allSaved) {
        for (DataSyncDate dataSyncDate : allSaved) {
            dataSyncDates.put(GetLoggedDataNotification.DataType.fromSerializedName(dataSyncDate.syncValue),
                    getEarliestAllowedDate(dataSyncDate.syncTime));
        }
    }

    public void updateDate(GetLoggedDataNotification.DataType dataType, Date newDate) {
        dataSyncDates.put(dataType, newDate);
    }

    @Override
    public String toString() {
        return GsonFactory.createGson().toJson(this);
    }

    public Date get(GetLoggedDataNotification.DataType dataType) {
        return dataSyncDates.get(dataType);
    }

    /**
     * Recomputed on every call rather than cached, and used both for seeding and for clamping
     * saved rows.
     */
    public static DateTime getEarliestAllowedTimeForNow() {
        return SleepRecord.defaultSleepWindow().getStart().minusDays(30);
    }

    /**
     * Returns the later of the saved time and the floor, and a time equal to the floor returns the
     * floor. Example: a row saved 45 days before the window start becomes the 30-day floor, while
     * one saved 2 days before is kept as is.
     */
    private Date getEarliestAllowedDate(Date time) {
        DateTime joda_date = getEarliestAllowedTimeForNow();
        DateTime actual = new DateTime(time);
        if (joda_date.isBefore(actual)) {
            return actual.toDate();
        }
        return joda_date.toDate();
    }

    public Map<GetLoggedDataNotification.DataType, Date> getDataSyncDates() {
        // Returns the live map, so changes made through it alter this object and its equality.
        return dataSyncDates;
    }

    public void setDataSyncDates(Map<GetLoggedDataNotification.DataType, Date> dataSyncDates) {
        this.dataSyncDates = dataSyncDates;
    }

    protected boolean canEqual(Object other) {
        return other instanceof DataSyncDates;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof DataSyncDates)) return false;
        final DataSyncDates other = (DataSyncDates) o;
        if (!other.canEqual(this)) return false;
        final Object this$dataSyncDates = this.getDataSyncDates();
        final Object other$dataSyncDates = other.getDataSyncDates();
        if (this$dataSyncDates == null ? other$dataSyncDates != null : !this$dataSyncDates.equals(other$dataSyncDates))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $dataSyncDates = this.getDataSyncDates();
        result = result * PRIME + ($dataSyncDates == null ? 0 : $dataSyncDates.hashCode());
        return result;
    }
}
